/*
 * Receives touch-down and touch-up coordinates, the gesture start, and back or forward swipe
 * distances.
 */
package com.uc.antsplayer.callback;

public interface GestureListener {

    void onGestureStart();

    void onSwipeBack(float distance);

    void onSwipeForward(float distance);

    void onTouchUp(float x, float y);

    void onTouchDown(float x, float y);

}
