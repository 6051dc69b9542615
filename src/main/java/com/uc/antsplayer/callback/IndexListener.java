package com.uc.antsplayer.callback;

/**
 * 进度监听器，用于通知页面加载进度
 */
public interface IndexListener {
    /**
     * Reports the page load progress.
     */
    void onProgressChanged(int progress);
}
