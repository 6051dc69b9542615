package com.uc.antsplayer.download_refactor.listener;

import com.uc.antsplayer.download_refactor.DownloadItemInfo;

import java.util.ArrayList;

/**
 * Task events of the download engine. Status and reason are the mapped values (StatusMapper).
 */
public interface TaskCallback {

    void onTaskAdded(boolean success, long id, DownloadItemInfo item);

    void onTasksRemoved(boolean success, long[] ids);

    void onStatusChanged(long id, int status, int reason);

    void onTasksLoaded(ArrayList<DownloadItemInfo> items);

    void onProgressUpdated(long id, long currentBytes, long totalBytes, long speed);

    void onTaskEvent(long id, int event);

    void onRetryStarted();
}
