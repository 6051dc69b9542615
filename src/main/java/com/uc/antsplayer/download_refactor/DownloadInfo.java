/*
 * Holds one task's stored fields and runs its transfer on a worker thread named for its id. attach
 * decides whether to start; transfer opens the connection, continues from a safe offset, writes
 * through FileStore, saves progress to TaskInfoStore, and reports progress, status and events
 * through the listeners. stop runs on another thread and ends the transfer by setting the volatile
 * stopped flag and closing the live socket and connection, which are the state the two threads
 * share. The paused status then comes from the worker, or from stop itself when no worker is
 * alive.
 */
package com.uc.antsplayer.download_refactor;

import android.content.Context;
import android.text.TextUtils;

import com.uc.antsplayer.download_refactor.listener.ItemListener;
import com.uc.antsplayer.download_refactor.listener.ProgressListener;
import com.uc.antsplayer.download_refactor.listener.StatusListener;

import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One live task: fetches url into filePath over HTTP(S) on its own thread, continuing a partial
 * file with a Range request, and reports progress and raw status to the manager.
 */
public class DownloadInfo {

    /** A running transfer was held off because the network changed to mobile with Wi-Fi-only on. */
    public static final int EVENT_NET_CHANGED = 1;

    /**
     * Progress is saved and reported at most once per 500 ms, limiting store writes and callbacks.
     */
    private static final long PROGRESS_INTERVAL_MS = 500;

    public long id;
    public String url;
    public String referer;
    public String mimeType;
    public String filePath;
    public String extraPath;
    public String userAgent;
    public String cookie;
    public String etag;
    public int status;
    /**
     * 0 lets the task run; stop sets 1, and attach starts nothing while it is nonzero.
     */
    public int control;
    public long currentBytes;
    /**
     * -1 marks an unknown length here and in the store.
     */
    public long totalBytes = -1;
    public int numFailed;
    public long finishDate;

    private final TaskInfoStore infoStore;
    private final FileStore fileStore;
    private final ProgressListener progressListener;
    private final ItemListener itemListener;
    private final StatusListener statusListener;

    private volatile boolean stopped;
    private volatile HttpURLConnection connection;
    private volatile InputStream input;
    private Thread thread;

    public DownloadInfo(Context context, TaskInfoStore infoStore, FileStore fileStore, ProgressListener progressListener,
                        ItemListener itemListener, StatusListener statusListener) {
        this.infoStore = infoStore;
        this.fileStore = fileStore;
        this.progressListener = progressListener;
        this.itemListener = itemListener;
        this.statusListener = statusListener;
    }

    /**
     * Starts the transfer when the task is set to run and the environment allows it; otherwise the
     * task is left waiting for the network or for Wi-Fi.
     */
    public void attach(DownloadEnvironment environment) {
        // Nothing starts for a task set to stop, one already successful, or one with an empty url.
        if (control != 0 || status == StatusMapper.RAW_SUCCESS || TextUtils.isEmpty(url)) {
            return;
        }
        int blocked = environment.blockingStatus();
        // The blocking raw status is reported instead of starting; the task waits until attach is
        // called again.
        if (blocked != 0) {
            statusListener.updateStatus(id, blocked);
            return;
        }
        // A live worker means the transfer is already running, so no second thread starts.
        if (thread != null && thread.isAlive()) {
            return;
        }
        // Reset before starting so a task stopped earlier can run again.
        stopped = false;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                transfer();
            }
        }, "download-" + id);
        thread.start();
    }

    public void stop() {
        // The flag ends the loop after the current read, and closing the inner socket stream
        // breaks a read already blocked. Paused is reported here only when no worker is alive; a
        // live worker reports it on its way out.
        control = 1;
        stopped = true;
        closeSocket(input);
        HttpURLConnection conn = connection;
        if (conn != null) {
            conn.disconnect();
        }
        if (thread == null || !thread.isAlive()) {
            statusListener.updateStatus(id, StatusMapper.RAW_PAUSED_BY_APP);
        }
    }

    public DownloadItemInfo toItemInfo() {
        DownloadItemInfo item = new DownloadItemInfo();
        item.mId = id;
        item.mStatus = StatusMapper.toStatus(status);
        item.mReason = StatusMapper.toReason(status);
        item.mUrl = url;
        item.mReferer = referer;
        item.mMediaType = mimeType;
        item.mFilePath = filePath;
        item.mCurrentBytes = currentBytes;
        item.mTotalBytes = totalBytes;
        item.mCookie = cookie;
        item.mUserAgent = userAgent;
        item.mFinishDate = finishDate;
        return item;
    }

    private void transfer() {
        statusListener.updateStatus(id, StatusMapper.RAW_RUNNING);
        RandomAccessFile out = null;
        InputStream in = null;
        // Continues from the smaller of the stored count and the file size, so 40 KB recorded but
        // 30 KB on disk restarts at 30 KB.
        long start = Math.min(currentBytes, new File(filePath).length());
        long written = start;
        try {
            // A known total already reached finishes without a request.
            if (totalBytes > 0 && start >= totalBytes) {
                finish(start);
                return;
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            connection = conn;
            conn.setConnectTimeout(20000);
            conn.setReadTimeout(20000);
            if (!TextUtils.isEmpty(userAgent)) {
                conn.setRequestProperty("User-Agent", userAgent);
            }
            if (!TextUtils.isEmpty(cookie)) {
                conn.setRequestProperty("Cookie", cookie);
            }
            if (!TextUtils.isEmpty(referer)) {
                conn.setRequestProperty("Referer", referer);
            }
            // Range asks for the bytes from start onward; If-Range with the stored ETag asks the
            // server to send the whole file instead if it has changed.
            if (start > 0) {
                conn.setRequestProperty("Range", "bytes=" + start + "-");
                if (!TextUtils.isEmpty(etag)) {
                    conn.setRequestProperty("If-Range", etag);
                }
            }
            int code = conn.getResponseCode();
            // 200 carries the full body, so start drops to 0 and openAt empties the file; 206
            // keeps the offset; any other code is a failure.
            if (code == HttpURLConnection.HTTP_OK) {
                // The server sent the whole file: start over.
                start = 0;
            } else if (code != HttpURLConnection.HTTP_PARTIAL) {
                fail();
                return;
            }
            long length = conn.getContentLengthLong();
            // Content-Length covers only the part sent, so resuming at 30,000 with 70,000 to come
            // gives a total of 100,000; no length leaves -1.
            totalBytes = length > 0 ? start + length : -1;
            String newEtag = conn.getHeaderField("ETag");
            // The ETag is stored only when it is new or differs, avoiding a write on every resume.
            if (newEtag != null && !newEtag.equals(etag)) {
                etag = newEtag;
                infoStore.saveEtag(id, newEtag);
            }
            // openAt cuts the file to start and seeks there; saving progress right after keeps the
            // store in line with the cut file.
            out = fileStore.openAt(filePath, start);
            written = start;
            infoStore.saveProgress(id, written, totalBytes);
            // Published for stop() on the other thread, which closes its socket to break a blocked
            // read.
            input = in = conn.getInputStream();
            byte[] buffer = new byte[8192];
            long lastTime = 0;
            long lastBytes = written;
            int n;
            // The flag is tested before each read; a read blocked when stop() runs ends instead as
            // an IOException from the closed socket.
            while (!stopped && (n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                written += n;
                currentBytes = written;
                long now = System.currentTimeMillis();
                if (now - lastTime >= PROGRESS_INTERVAL_MS) {
                    // Bytes since the last report scaled to per second: 600,000 bytes over 500 ms
                    // gives 1,200,000; the first report has no baseline and gives 0.
                    long speed = lastTime == 0 ? 0 : (written - lastBytes) * 1000 / (now - lastTime);
                    lastTime = now;
                    lastBytes = written;
                    infoStore.saveProgress(id, written, totalBytes);
                    progressListener.onProgress(id, written, totalBytes, speed);
                }
            }
            currentBytes = written;
            infoStore.saveProgress(id, written, totalBytes);
            // Leaving the loop by the flag means paused, not finished, even if the stream also hit
            // its end.
            if (stopped) {
                statusListener.updateStatus(id, StatusMapper.RAW_PAUSED_BY_APP);
                return;
            }
            // Reaching end of stream finishes with the bytes written as the total, so an unknown
            // -1 becomes the real size.
            finish(written);
        } catch (IOException e) {
            currentBytes = written;
            infoStore.saveProgress(id, written, totalBytes);
            // After stop, an IOException comes from the closed socket and counts as a pause, not a
            // failure.
            if (stopped) {
                statusListener.updateStatus(id, StatusMapper.RAW_PAUSED_BY_APP);
                return;
            }
            // Network state is read again: if a condition now blocks, the task waits in that
            // status instead of failing, and a move to mobile under Wi-Fi-only also sends
            // EVENT_NET_CHANGED; with nothing blocking, the error is a failure.
            int blocked = DownloadEnvironment.current().blockingStatus();
            if (blocked == 0) {
                fail();
            } else {
                statusListener.updateStatus(id, blocked);
                if (blocked == StatusMapper.RAW_QUEUED_FOR_WIFI) {
                    itemListener.onTaskEvent(id, EVENT_NET_CHANGED);
                }
            }
        } finally {
            // input and connection are cleared so a later stop() finds nothing left to close; the
            // connection is read and cleared before disconnecting.
            input = null;
            closeQuietly(in);
            closeQuietly(out);
            HttpURLConnection conn = connection;
            connection = null;
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void finish(long bytes) {
        // The total becomes the final count, and the store, the progress listener (with speed 0)
        // and the status all report completion.
        totalBytes = bytes;
        infoStore.saveProgress(id, bytes, bytes);
        progressListener.onProgress(id, bytes, bytes, 0);
        statusListener.updateStatus(id, StatusMapper.RAW_SUCCESS);
    }

    private void fail() {
        // The failure count is kept in memory and persisted before the error status goes out.
        numFailed++;
        infoStore.countFailure(id, numFailed);
        statusListener.updateStatus(id, StatusMapper.RAW_HTTP_ERROR);
    }

    /**
     * Closes the socket stream under the JDK's HttpURLConnection wrappers: their close(), and so
     * disconnect(), waits for a read blocked on them and then leaves the socket open.
     */
    private static void closeSocket(InputStream stream) {
        InputStream inner = stream;
        try {
            java.lang.reflect.Field field = FilterInputStream.class.getDeclaredField("in");
            field.setAccessible(true);
            while (inner instanceof FilterInputStream) {
                inner = (InputStream) field.get(inner);
            }
        } catch (Exception e) {
            return;
        }
        // A null or unwrapped stream leaves inner equal to stream, so nothing is closed here and
        // disconnect in stop() is left to end the transfer.
        if (inner != stream) {
            closeQuietly(inner);
        }
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
