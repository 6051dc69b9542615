/*
 * A pair of no-argument callbacks, onStart and onStop.
 */
package com.uc.antsplayer.callback;

public interface PairListener {

    void onStart();

    void onStop();

}
