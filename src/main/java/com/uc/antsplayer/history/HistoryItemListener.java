/*
 * Reports a history item's checked-state change, or a click carrying its URL.
 */
package com.uc.antsplayer.history;

public interface HistoryItemListener {
    void onCheckedChange();

    void onClick(String url);
}
