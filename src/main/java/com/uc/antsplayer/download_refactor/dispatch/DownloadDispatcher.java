/*
 * Both entry points guess a file name and pass it to dispatch with a target folder. dispatch makes
 * sure the folder exists, picks the target file and shows a waiting notice if the network is
 * blocking transfers. It then queues a DownloadRequest with the task manager. The notice appears
 * before the task is added and does not stop it being added.
 */
package com.uc.antsplayer.download_refactor.dispatch;

import android.content.Context;
import android.content.Intent;
import android.webkit.URLUtil;

import com.uc.antsplayer.ForEverApp;
import com.uc.antsplayer.R;
import com.uc.antsplayer.download.DownloadAlertDialog;
import com.uc.antsplayer.download_refactor.DownloadEnvironment;
import com.uc.antsplayer.download_refactor.DownloadRequest;
import com.uc.antsplayer.download_refactor.DownloadTaskManager;
import com.uc.antsplayer.download_refactor.StatusMapper;

import java.io.File;

/**
 * Turns a download request from the service into an engine task: picks the file name and the
 * folder (the download folder, images in the image folder), warns when the network holds the task
 * off, and hands it to DownloadTaskManager.
 */
public class DownloadDispatcher {

    private static DownloadDispatcher instance;

    public static synchronized DownloadDispatcher getInstance() {
        if (instance == null) {
            instance = new DownloadDispatcher();
        }
        return instance;
    }

    public void download(Context context, String url, String userAgent, String contentDisposition, String mimetype,
                         long contentLength, String referer, String cookies, boolean overwrite) {
        // URLUtil.guessFileName draws on the Content-Disposition value and the MIME type, when
        // given, as well as the URL.
        String fileName = URLUtil.guessFileName(url, contentDisposition, mimetype);
        dispatch(context, ForEverApp.getInstance().getDownloadRootPath(), fileName, url, userAgent, referer, mimetype,
                contentLength, cookies, overwrite);
    }

    public void downloadImage(Context context, String url, String userAgent, String referer, String mimetype,
                              String cookies, boolean overwrite) {
        // Images pass no Content-Disposition and a total length of 0.
        String fileName = URLUtil.guessFileName(url, null, mimetype);
        dispatch(context, ForEverApp.getInstance().getImageDirPath(), fileName, url, userAgent, referer, mimetype,
                0, cookies, overwrite);
    }

    private void dispatch(Context context, String dirPath, String fileName, String url, String userAgent, String referer,
                          String mimetype, long contentLength, String cookies, boolean overwrite) {
        File dir = new File(dirPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // When overwrite is set, an existing file with this name becomes the target as it is.
        File target = new File(dir, fileName);
        if (!overwrite) {
            target = uniqueFile(dir, fileName);
        }

        warnIfHeldOff(context);

        DownloadRequest request = new DownloadRequest(url, target.getAbsolutePath())
                .setUserAgent(userAgent)
                .setCookie(cookies)
                .setReferer(referer)
                .setMimeType(mimetype)
                .setTotalBytes(contentLength);
        DownloadTaskManager.getInstance().addNewTask(request);
    }

    /**
     * A blocking status of 0 means transfers may run. The Wi-Fi queue raw status selects the Wi-Fi
     * message, and any other nonzero value selects the general network one. FLAG_ACTIVITY_NEW_TASK
     * is needed because context need not be an activity.
     */
    private void warnIfHeldOff(Context context) {
        int blocked = DownloadEnvironment.current().blockingStatus();
        if (blocked == 0) {
            return;
        }
        int message = blocked == StatusMapper.RAW_QUEUED_FOR_WIFI
                ? R.string.download_wait_for_wifi : R.string.download_wait_for_network;
        Intent intent = new Intent(context, DownloadAlertDialog.class);
        intent.putExtra("message", context.getString(message));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * "name.ext", or "name(1).ext", "name(2).ext"... when taken.
     */
    private static File uniqueFile(File dir, String fileName) {
        // For example, if "clip.mp4" exists, "clip(1).mp4" is tried, then "clip(2).mp4", and the
        // first free name is returned. Because of the dot > 0 test, a name such as ".nomedia", or
        // one with no dot, keeps no extension, so ".nomedia" becomes ".nomedia(1)". The loop has
        // no bound and ends only on a free name.
        File file = new File(dir, fileName);
        if (!file.exists()) {
            return file;
        }
        int dot = fileName.lastIndexOf('.');
        String base = dot > 0 ? fileName.substring(0, dot) : fileName;
        String ext = dot > 0 ? fileName.substring(dot) : "";
        for (int i = 1; ; i++) {
            file = new File(dir, base + "(" + i + ")" + ext);
            if (!file.exists()) {
                return file;
            }
        }
    }
}
