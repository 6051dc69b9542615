/*
 * Acts on two of the engine's callbacks and leaves the rest empty. A successful add sends a
 * broadcast carrying the file's name, and a network-change event opens a dialog activity. Both use
 * the context held by DownloadEngine, so the engine must be initialised before events arrive.
 */
package com.uc.antsplayer.download_refactor.listener;

import android.content.Context;
import android.content.Intent;

import com.uc.antsplayer.download.DownloadNetChangeDialog;
import com.uc.antsplayer.download_refactor.DownloadInfo;
import com.uc.antsplayer.download_refactor.DownloadItemInfo;
import com.uc.antsplayer.download_refactor.engine.DownloadEngine;

import java.io.File;
import java.util.ArrayList;

/**
 * Reports each new download to the browser (action_add_download_statistics) and warns when a
 * transfer is held off because the network changed to mobile.
 */
public class TaskEventListener implements TaskCallback {

    @Override
    public void onTaskAdded(boolean success, long id, DownloadItemInfo item) {
        // Failed adds and tasks with no file path send nothing. Only the last path segment goes
        // into DOWNLOAD_FILENAME, not the folder.
        if (success && item.mFilePath != null) {
            Intent intent = new Intent("com.uc.antsplayer.action_add_download_statistics");
            intent.putExtra("DOWNLOAD_FILENAME", new File(item.mFilePath).getName());
            DownloadEngine.getInstance().getContext().sendBroadcast(intent);
        }
    }

    @Override
    public void onTaskEvent(long id, int event) {
        // All other event codes are ignored. FLAG_ACTIVITY_NEW_TASK lets an application context
        // start the dialog.
        if (event == DownloadInfo.EVENT_NET_CHANGED) {
            Context context = DownloadEngine.getInstance().getContext();
            Intent intent = new Intent(context, DownloadNetChangeDialog.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    @Override
    public void onTasksRemoved(boolean success, long[] ids) {
    }

    @Override
    public void onStatusChanged(long id, int status, int reason) {
    }

    @Override
    public void onTasksLoaded(ArrayList<DownloadItemInfo> items) {
    }

    @Override
    public void onProgressUpdated(long id, long currentBytes, long totalBytes, long speed) {
    }

    @Override
    public void onRetryStarted() {
    }
}
