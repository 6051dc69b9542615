package com.uc.antsplayer.callback;

/** 操作结果回调 */
public interface ResultCallback {
    /**
     * 回调结果
     *
     * @param url        页面地址
     * @param tabId      标签ID
     */
    void onResult(String url, int tabId, boolean pageStarted);
}
