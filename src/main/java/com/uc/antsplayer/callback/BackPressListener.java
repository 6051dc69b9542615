/*
 * Single no-argument callback, onBackPressed, for back-button handling.
 */
package com.uc.antsplayer.callback;

public interface BackPressListener {

    /**
     * 当返回按钮被按下时调用
     */
    void onBackPressed();

}
