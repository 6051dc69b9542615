package com.uc.antsplayer.bookmark;

import java.util.List;

/**
 * Told by BookmarkManager after bookmarks change, on the thread that changed them. resId is the
 * text of the tip to show when showToast is true; list holds the rows that changed.
 */
public interface IBookmarkObserver {
    void notifyBookmarkChanged(int resId, List<BookmarkInfo> list, boolean showToast);
}
