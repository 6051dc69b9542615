package com.uc.antsplayer.callback;

/**
 * Playback control callbacks: play, pause request, stop and track navigation.
 */
public interface PlayerListener {

    void onPlay();

    void onPauseRequested();

    void onStop();

    void onNext();

    void onPrevious();

}
