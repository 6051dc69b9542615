package com.uc.antsplayer.callback;

import android.app.Activity;
import android.view.View;

public interface ToolbarController {

    void refresh();

    void setState(int state);

    /**
     * Three View parameters share a type, so argument order must be kept.
     */
    void bind(Activity activity, View view, View view2, View view3);

    void animateTo(int anim, boolean enter);

    int getState();

}
