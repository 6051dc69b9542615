/*
 * Callback for a task's byte counts and its transfer speed.
 */
package com.uc.antsplayer.download_refactor.listener;

public interface ProgressListener {

    void onProgress(long id, long currentBytes, long totalBytes, long speed);
}
