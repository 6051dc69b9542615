package com.uc.antsplayer.callback;

/**
 * Delivers one touch coordinate pair per call.
 */
public interface TouchPointListener {

    /**
     * 触摸点
     *
     * @param x 触摸点的x
     * @param y 触摸点的y
     */
    void onTouchPoint(float x, float y);

}
