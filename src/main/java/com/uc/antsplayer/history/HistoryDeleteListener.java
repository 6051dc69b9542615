package com.uc.antsplayer.history;

/**
 * Callback invoked with no arguments after a delete has been performed.
 */
public interface HistoryDeleteListener {
    void notifyDelete();
}
