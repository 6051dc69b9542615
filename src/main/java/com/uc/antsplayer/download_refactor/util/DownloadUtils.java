/*
 * Holds the application context set by init and uses it to ask the media scanner to index finished
 * files.
 */
package com.uc.antsplayer.download_refactor.util;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.text.TextUtils;

import com.uc.antsplayer.ForEverApp;

public class DownloadUtils {

    private static Context appContext;

    public static void init() {
        appContext = ForEverApp.getAppContext();
    }

    /**
     * Makes a finished file visible to the media store (galleries, music players).
     */
    public static void handleCompletedFile(String path) {
        // Before init, or for a null or empty path, nothing is scanned.
        if (appContext != null && !TextUtils.isEmpty(path)) {
            MediaScannerConnection.scanFile(appContext, new String[]{path}, null, null);
        }
    }
}
