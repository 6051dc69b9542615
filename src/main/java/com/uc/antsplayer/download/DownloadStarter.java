/*
 * Packs a download request into a DownloadInfo and hands it, with the only-Wi-Fi setting, to
 * DownloadService through an Intent started on the application context. Image requests are a
 * preset form of the same call.
 */
package com.uc.antsplayer.download;

import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.uc.antsplayer.ForEverApp;
import com.uc.antsplayer.manager.ConfigManager;
import com.uc.antsplayer.utils.ConfigWrapper;

public class DownloadStarter {

    /**
     * An empty or null userAgent is replaced by the configured one. The other arguments pass into
     * DownloadInfo unchanged, and startImageDownload passes 0 for contentLength.
     */
    public static void startDownload(String pageUrl, String url, String cookies, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        if (TextUtils.isEmpty(userAgent)) {
            // With no stored user agent this is empty, and the engine sets no User-Agent of its own.
            userAgent = ConfigManager.getInstance().getUserAgent();
        }

        DownloadInfo info = new DownloadInfo();
        info.setUrl(url);
        info.setPageUrl(pageUrl);
        info.setCookies(cookies);
        info.setUserAgent(userAgent);
        info.setContentDisposition(contentDisposition);
        info.setMimetype(mimetype);
        info.setContentLength(contentLength);

        Intent intent = new Intent(ForEverApp.getInstance(), DownloadService.class);
        // The only-Wi-Fi flag is read here, when the request is made, so the service gets the
        // setting that was current when the download was asked for.
        intent.putExtra("key_only_wifi_download", ConfigManager.getInstance().isOnlyWifiDownload());
        intent.putExtra("DownloadInfo", info);
        // Only an exact image/jpeg type is tagged as an image, and TextUtils.equals also accepts a
        // null mimetype without failing.
        if (TextUtils.equals("image/jpeg", mimetype)) {
            intent.putExtra("type", "image");
        }

        // From API level O an app may not start a background service while it is in the
        // background, so the foreground form is used there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ForEverApp.getInstance().startForegroundService(intent);
        } else {
            ForEverApp.getInstance().startService(intent);
        }
    }

    /**
     * Goes through startDownload with image/jpeg, so the request is always tagged as an image and
     * the user agent falls back to the configured one.
     */
    public static void startImageDownload(String pageUrl, String url) {
        DownloadStarter.startDownload(pageUrl, url, null, null, null, "image/jpeg", 0);
    }
}
