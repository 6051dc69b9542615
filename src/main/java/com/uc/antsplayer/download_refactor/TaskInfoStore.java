/*
 * Writes single columns of one task's row by id through the shared database singleton. Each write
 * runs synchronously on the calling thread, so DownloadDb.init must have run first.
 */
package com.uc.antsplayer.download_refactor;

import android.content.ContentValues;
import android.content.Context;

import com.uc.antsplayer.download_refactor.database.DownloadDb;

/**
 * Keeps a task's resume data (bytes written, total, ETag) in its row while it transfers.
 */
public class TaskInfoStore {

    public TaskInfoStore(Context context) {
    }

    /**
     * Each call is its own update and its boolean result is dropped, so an id with no row changes
     * nothing and reports nothing.
     */
    public void saveProgress(long id, long currentBytes, long totalBytes) {
        ContentValues values = new ContentValues();
        values.put("current_bytes", currentBytes);
        values.put("total_bytes", totalBytes);
        DownloadDb.getInstance().update(id, values);
    }

    public void saveEtag(long id, String etag) {
        ContentValues values = new ContentValues();
        values.put("etag", etag);
        DownloadDb.getInstance().update(id, values);
    }

    /**
     * Stores the count passed in as it is; it does not add to the stored value.
     */
    public void countFailure(long id, int numFailed) {
        ContentValues values = new ContentValues();
        values.put("numfailed", numFailed);
        DownloadDb.getInstance().update(id, values);
    }
}
