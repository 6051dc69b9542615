/*
 * The checked state lives in one field, and the image follows it. onClick and outside callers both
 * go through setChecked, the single place where the state, the image and the listener call change.
 */
package com.uc.antsplayer.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.uc.antsplayer.R;

/**
 * A check box drawn as an image. A tap toggles it; every change of state, by tap or by
 * setChecked, is reported to the OnCheckChangedListener.
 */
public class CommonCheckBox1 extends ImageView implements View.OnClickListener {

    private boolean checked;
    private OnCheckChangedListener listener;

    public CommonCheckBox1(Context context) {
        this(context, null);
    }

    public CommonCheckBox1(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Starts with the unchecked image, which matches the field's default of false.
        setImageResource(R.drawable.common_check_off);
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        setChecked(!checked);
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean isChecked) {
        // Returns early when the state is unchanged, so setting the same value again neither
        // redraws nor notifies.
        if (checked == isChecked) {
            return;
        }
        checked = isChecked;
        setImageResource(isChecked ? R.drawable.common_check_on : R.drawable.common_check_off);
        // With no listener set, changes still happen but nobody is told.
        if (listener != null) {
            listener.onCheckChanged(this, isChecked);
        }
    }

    public void setOnCheckedChangedListener(OnCheckChangedListener listener) {
        this.listener = listener;
    }
}
