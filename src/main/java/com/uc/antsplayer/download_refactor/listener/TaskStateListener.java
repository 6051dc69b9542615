/*
 * Fed by engine callbacks, it keeps two structures in memory: the ids whose mapped status is
 * pending (1) or running (2), and each id's file name. After each change, publish compares "any
 * task active" with the last value it sent and broadcasts only when that flips, so repeated status
 * updates send nothing. Progress callbacks update the download service's shared notification
 * builder, with the stored name as the title.
 */
package com.uc.antsplayer.download_refactor.listener;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.uc.antsplayer.download.DownloadService;
import com.uc.antsplayer.download_refactor.DownloadItemInfo;
import com.uc.antsplayer.download_refactor.engine.DownloadEngine;
import com.uc.antsplayer.download_refactor.util.NotificationUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Tells the browser whether any task is pending or running (action_has_downloading_task) and shows
 * the progress of the latest task in the download service's notification.
 */
public class TaskStateListener implements TaskCallback {

    /**
     * Ids whose latest known mapped status is 1 or 2.
     */
    private final Set<Long> activeIds = new HashSet<>();
    private final Map<Long, String> names = new HashMap<>();
    /**
     * The last value broadcast. It starts false, so nothing is sent until a task first becomes
     * active.
     */
    private boolean hasActive;

    /**
     * Paused (4), successful (8) or failed (16) removes the id, so one call handles every status
     * change.
     */
    private void track(long id, int status) {
        if (status == 1 || status == 2) {
            activeIds.add(id);
        } else {
            activeIds.remove(id);
        }
    }

    private void publish() {
        boolean active = !activeIds.isEmpty();
        if (active != hasActive) {
            hasActive = active;
            Intent intent = new Intent("com.uc.antsplayer.action_has_downloading_task");
            intent.putExtra("HAS_DOWNLOADING_TASK", active);
            DownloadEngine.getInstance().getContext().sendBroadcast(intent);
        }
    }

    @Override
    public void onTaskAdded(boolean success, long id, DownloadItemInfo item) {
        if (success) {
            names.put(id, item.mFilePath == null ? "" : new File(item.mFilePath).getName());
            track(id, item.mStatus);
            publish();
        }
    }

    @Override
    public void onTasksRemoved(boolean success, long[] ids) {
        // The ids are dropped whatever success says.
        for (long id : ids) {
            activeIds.remove(id);
            names.remove(id);
        }
        publish();
    }

    @Override
    public void onStatusChanged(long id, int status, int reason) {
        track(id, status);
        publish();
    }

    @Override
    public void onTasksLoaded(ArrayList<DownloadItemInfo> items) {
        for (DownloadItemInfo item : items) {
            names.put(item.mId, item.mFilePath == null ? "" : new File(item.mFilePath).getName());
            track(item.mId, item.mStatus);
        }
        publish();
    }

    @Override
    public void onProgressUpdated(long id, long currentBytes, long totalBytes, long speed) {
        if (DownloadService.notificationBuilder == null) {
            return;
        }
        // The product is formed in long before the cast; for example, 512 of 2048 bytes gives 25.
        // A total of 0 or -1 gives 0 and an indeterminate bar.
        int percent = totalBytes > 0 ? (int) (currentBytes * 100 / totalBytes) : 0;
        // An id never seen by onTaskAdded or onTasksLoaded has no stored name, so the title
        // becomes null.
        DownloadService.notificationBuilder.setContentTitle(names.get(id));
        DownloadService.notificationBuilder.setProgress(100, percent, totalBytes <= 0);
        NotificationManager nm = (NotificationManager) DownloadEngine.getInstance().getContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 1001 replaces one shared notification on every update rather than adding
        // one per task.
        nm.notify(1001, NotificationUtils.build(DownloadService.notificationBuilder));
    }

    @Override
    public void onTaskEvent(long id, int event) {
    }

    @Override
    public void onRetryStarted() {
    }
}
