/*
 * Callback with no arguments, fired after history records are added or deleted.
 */
package com.uc.antsplayer.history;

public interface HistoryChangeListener {
    void onHistoryChanged();
}
