package com.uc.antsplayer.callback;

/**
 * Bottom toolbar button callbacks: back, forward, tabs, menu and home.
 */
public interface PlayerListener {

    void onBack();

    void onForward();

    void onMultiWindow();

    void onMenu();

    void onHome();

}
