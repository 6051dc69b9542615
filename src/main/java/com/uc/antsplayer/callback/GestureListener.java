package com.uc.antsplayer.callback;

public interface GestureListener {

    void onGestureStart();

    void onScrollX(float distance);

    void onScrollY(float distance);

    void onFling(float velocityX, float velocityY);

    /**
     * Pinch reports the scale and only the horizontal focus coordinate.
     */
    void onPinch(float scale, float focusX);

}
