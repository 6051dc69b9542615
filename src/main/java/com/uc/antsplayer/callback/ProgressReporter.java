/*
 * Reports an int progress value for a given URL.
 */
package com.uc.antsplayer.callback;

/**
 * 进度上报接口
 */
public interface ProgressReporter {
    void onProgress(String url, int progress);
}
