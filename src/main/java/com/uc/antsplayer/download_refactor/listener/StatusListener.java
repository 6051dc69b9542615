package com.uc.antsplayer.download_refactor.listener;

/**
 * Receives the raw database status a task moves to.
 */
public interface StatusListener {

    void updateStatus(long id, int rawStatus);
}
