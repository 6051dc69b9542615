package com.uc.antsplayer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * The floating button shown in full-screen mode (R.id.full_screen_btn); a tap brings the bars
 * back. FullScreenController places it near the bottom-right corner.
 */
public class FullScreenButton extends ImageView {

    public FullScreenButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Puts the button's top-left corner at (left, top) within its parent, in pixels. */
    public void setPosition(int left, int top) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) getLayoutParams();
        params.leftMargin = left;
        params.topMargin = top;
        setLayoutParams(params);
    }
}
