/*
 * Inflates its button layout into itself as a horizontal row. The three getters then hand out the
 * buttons, so the owning dialog sets their text, visibility and click handlers.
 */
package com.uc.antsplayer.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;

import com.uc.antsplayer.R;

/**
 * Button row of the common dialogs: Cancel (common_btn_left), OK (common_btn_middle) and an
 * Option button (common_btn_right), hidden until used.
 */
public class CommonBottomBar2 extends LinearLayout {

    private Button cancelButton;
    private Button okButton;
    private Button optionButton;

    /**
     * Delegates with null attributes, so a bar built in code is set up the same way as one from
     * XML.
     */
    public CommonBottomBar2(Context context) {
        this(context, null);
    }

    public CommonBottomBar2(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // Inflating with this as root makes the buttons children of this bar. That is why the
        // findViewById calls below must follow it.
        LayoutInflater.from(context).inflate(R.layout.common_bottom_bar2, this);
        cancelButton = (Button) findViewById(R.id.common_btn_left);
        okButton = (Button) findViewById(R.id.common_btn_middle);
        optionButton = (Button) findViewById(R.id.common_btn_right);
    }

    public Button getButtonOK() {
        return okButton;
    }

    public Button getButtonCancel() {
        return cancelButton;
    }

    public Button getButtonOption() {
        return optionButton;
    }
}
