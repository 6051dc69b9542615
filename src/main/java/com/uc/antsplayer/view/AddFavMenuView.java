package com.uc.antsplayer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The add-to-favourites overlay of the main screen (R.id.addfav_view). BrowserActivity's back key
 * closes it while it is active.
 */
public class AddFavMenuView extends FrameLayout {

    public AddFavMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isActive() {
        return getVisibility() == VISIBLE;
    }

    public void dismiss() {
        setVisibility(GONE);
    }
}
