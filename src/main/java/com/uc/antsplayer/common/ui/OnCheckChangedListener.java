/*
 * Callback that reports a view's new checked state.
 */
package com.uc.antsplayer.common.ui;

import android.view.View;

public interface OnCheckChangedListener
{
	public void onCheckChanged(View v, boolean isChecked);
}
