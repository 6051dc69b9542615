/*
 * Passes the platform horizontal style as defStyleAttr, so the bar draws as a line, and fixes the
 * maximum at 100 so progress reads as a percentage.
 */
package com.uc.antsplayer.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Thin horizontal page-load progress bar (0-100) under the address bar.
 */
public class CommonProgressBar1 extends ProgressBar {

    public CommonProgressBar1(Context context) {
        this(context, null);
    }

    public CommonProgressBar1(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        setMax(100);
    }
}
