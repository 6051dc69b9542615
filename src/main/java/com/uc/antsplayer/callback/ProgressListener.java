package com.uc.antsplayer.callback;

public interface ProgressListener {

    void onProgress(int current, boolean data);

    /**
     * Page changes also report the total, unlike onProgress and onSelected.
     */
    void onPageChanged(int current, boolean data, int total);

    void onSelected(int position, boolean data);

    void onComplete();

}
