package com.uc.antsplayer.callback;

/**
 * Seven arguments, six of them strings, so callers must keep the order exactly.
 */
public interface ReportListener {

    /**
     * 下载开始
     *
     * @param pageUrl            网页地址
     * @param url                下载地址
     * @param cookies            cookies
     * @param userAgent          userAgent
     * @param contentDisposition content-Disposition
     * @param mimetype           mime-type
     * @param contentLength      文件大小
     */
    void onDownloadStart(String pageUrl, String url, String cookies, String userAgent, String contentDisposition, String mimetype, long contentLength);

}
