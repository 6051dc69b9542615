package com.uc.antsplayer.callback;

public interface ProgressListener {

    void onProgress(int current, boolean data);

    /**
     * Page changes also report the total, unlike onProgress and onVisibilityChanged.
     */
    void onPageChanged(int current, boolean data, int total);

    void onVisibilityChanged(int visibility, boolean data);

    void onComplete();

}
