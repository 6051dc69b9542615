/*
 * Shows and hides a panel, animated or immediately, and reports whether it is showing.
 */
package com.uc.antsplayer.callback;

public interface PanelController {

    void hide();

    void hideImmediately();

    void showImmediately();

    boolean isShowing();

    void show();

}
