package com.uc.antsplayer.history;

/**
 * Callback invoked with no arguments each time the history list has been reloaded.
 */
public interface HistoryDeleteListener {
    void onHistoryLoaded();
}
