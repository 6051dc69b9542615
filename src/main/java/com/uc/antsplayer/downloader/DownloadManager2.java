/*
 * Each call starts its own thread, which fetches the URL with HttpURLConnection and streams the
 * body into the destination file. It then reports success to the callback on that same thread, not
 * on the caller's.
 */
package com.uc.antsplayer.downloader;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a URL into a file on a background thread and reports whether it worked.
 */
public class DownloadManager2 {

    public interface DownloadCallback {
        void onDownloadFinished(boolean success);
    }

    /**
     * Used both as the connect timeout and as the read timeout, in milliseconds.
     */
    private static final int DEFAULT_TIMEOUT_MS = 30000;
    private static DownloadManager2 instance;

    public static synchronized DownloadManager2 getInstance() {
        if (instance == null) {
            instance = new DownloadManager2();
        }
        return instance;
    }

    public void download(Context context, String url, File dest, DownloadCallback callback) {
        downloadWithTimeout(context, url, dest, callback, DEFAULT_TIMEOUT_MS);
    }

    public void downloadWithTimeout(Context context, final String url, final File dest, final DownloadCallback callback,
                                    final int timeoutMs) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The callback may be null. It runs on the worker thread, so UI work must be
                // posted elsewhere.
                boolean ok = fetch(url, dest, timeoutMs);
                if (callback != null) {
                    callback.onDownloadFinished(ok);
                }
            }
        }, "DownloadManager2").start();
    }

    private boolean fetch(String url, File dest, int timeoutMs) {
        HttpURLConnection conn = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(timeoutMs);
            conn.setReadTimeout(timeoutMs);
            // Any status other than 200 fails before any file is touched, so an existing file at
            // dest stays as it was.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            File parent = dest.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            in = conn.getInputStream();
            // FileOutputStream truncates dest, so an earlier file there is overwritten from the
            // start.
            out = new FileOutputStream(dest);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            // On any I/O error the partially written file is deleted, and false is returned.
            dest.delete();
            return false;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException ignored) {
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
