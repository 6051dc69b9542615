/*
 * Carries one batch removal into DownloadDb's thread. For each task it reloads the row, deletes
 * both files if asked, and deletes the row, then posts RemovalFinishedRunnable back to the worker.
 */
package com.uc.antsplayer.download_refactor;

import java.util.ArrayList;

class TaskRemovalRunnable implements Runnable {

    final DownloadTaskManager manager;
    final ArrayList<DownloadInfo> list;
    final boolean removeFiles;
    final long[] taskIds;


    TaskRemovalRunnable(DownloadTaskManager manager, ArrayList<DownloadInfo> list, boolean removeFiles, long[] taskIds) {
        this.manager = manager;
        this.list = list;
        this.removeFiles = removeFiles;
        this.taskIds = taskIds;
    }


    @Override
    public void run() {
        this.manager.assertOnLooperOne();

        for (int index = 0; index < this.list.size(); ++index) {
            DownloadInfo info = this.list.get(index);
            // Placeholders hold only an id, so this load supplies filePath and extraPath before
            // the file deletes.
            this.manager.downloadDb.loadInfo(info.id, info);
            if (this.removeFiles) {
                this.manager.deleteFile(info.filePath);
                this.manager.deleteFile(info.extraPath);
            }

            this.manager.downloadDb.delete(info.id);
        }

        // The map is changed only on the worker, so clearing entries and notifying are handed back
        // there.
        this.manager.postToWorker(new RemovalFinishedRunnable(this));
    }
}
