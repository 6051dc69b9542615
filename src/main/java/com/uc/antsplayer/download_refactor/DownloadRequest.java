/*
 * Collects one new task: url and file path fixed at construction, optional fields through chained
 * setters. buildValues turns it into a new task row with zero progress, RAW_NEW status, run
 * control 0 and no failures.
 */
package com.uc.antsplayer.download_refactor;

import android.content.ContentValues;

/**
 * What the dispatcher asks the engine to fetch; buildValues gives the new row of the tasks table.
 */
public class DownloadRequest {
    private final String url;
    private final String filePath;
    private String userAgent;
    private String cookie;
    private String referer;
    private String mimeType;
    private long totalBytes = -1;

    public DownloadRequest(String url, String filePath) {
        this.url = url;
        this.filePath = filePath;
    }

    public DownloadRequest setUserAgent(String userAgent) {
        this.userAgent = userAgent;
        return this;
    }

    public DownloadRequest setCookie(String cookie) {
        this.cookie = cookie;
        return this;
    }

    public DownloadRequest setReferer(String referer) {
        this.referer = referer;
        return this;
    }

    public DownloadRequest setMimeType(String mimeType) {
        this.mimeType = mimeType;
        return this;
    }

    public DownloadRequest setTotalBytes(long totalBytes) {
        // A size of zero or less becomes -1, the unknown marker DownloadInfo also uses:
        // setTotalBytes(0) stores -1.
        this.totalBytes = totalBytes > 0 ? totalBytes : -1;
        return this;
    }

    public ContentValues buildValues() {
        ContentValues values = new ContentValues();
        values.put("url", url);
        values.put("file_path", filePath);
        // Fields never set are put as null values.
        values.put("user_agent", userAgent);
        values.put("cookie", cookie);
        values.put("referer", referer);
        values.put("mimetype", mimeType);
        values.put("total_bytes", totalBytes);
        values.put("current_bytes", 0);
        values.put("status", StatusMapper.RAW_NEW);
        values.put("control", 0);
        values.put("numfailed", 0);
        return values;
    }
}
