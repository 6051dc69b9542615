package com.uc.antsplayer.view.switchbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/**
 * On/off switch of the settings rows. setChecked and setCheckedAnimated both report to the
 * CompoundButton.OnCheckedChangeListener; the animated one is used for taps on the row.
 */
public class SwitchButton extends Switch {

    public SwitchButton(Context context) {
        super(context);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Switch animates its thumb on setChecked once it is laid out, so this is setChecked.
     */
    public void setCheckedAnimated(boolean checked) {
        setChecked(checked);
    }
}
