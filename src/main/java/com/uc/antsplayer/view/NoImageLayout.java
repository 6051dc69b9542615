package com.uc.antsplayer.view;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.uc.antsplayer.R;

/**
 * Holds the views of the "no image" mode overlay.
 */
public class NoImageLayout {
    private ImageView greyLemonIcon;
    private View noImgLayout;
    private ImageView colorLemonIcon;
    private Activity activity;
    public NoImageLayout(Activity activity, View rootView) {
        this.activity = activity;
    }

    /** Cache references to both lemon icon views and the container layout. */
    public void bindViews() {
        // Call this after setContentView, otherwise all three fields stay null.
        noImgLayout = activity.findViewById(R.id.noimg_layout);
        colorLemonIcon = (ImageView) activity.findViewById(R.id.noimg_color_lemon);
        greyLemonIcon = (ImageView) activity.findViewById(R.id.noimg_grey_lemon);
    }

}
