/*
 * Binds an Activity and its left, middle and right panels, and holds an int state that is set
 * directly or through animateTo.
 */
package com.uc.antsplayer.callback;

import android.app.Activity;
import android.view.View;

public interface ToolbarController {

    void refresh();

    void setState(int state);

    void bind(Activity activity, View rightPanel, View middlePanel, View leftPanel);

    void animateTo(int newState, boolean animate);

    int getState();

}
