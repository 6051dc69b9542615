package com.uc.antsplayer.impl;

import com.uc.antsplayer.callback.ReportListener;
import com.uc.antsplayer.download.DownloadStarter;

/**
 * The tabs' download handler: a download the WebView offers starts through DownloadStarter.
 */
public class MainViewListener implements ReportListener {

    @Override
    public void onDownloadStart(String pageUrl, String url, String cookies, String userAgent, String contentDisposition,
                         String mimetype, long contentLength) {
        DownloadStarter.startDownload(pageUrl, url, cookies, userAgent, contentDisposition, mimetype, contentLength);
    }
}
