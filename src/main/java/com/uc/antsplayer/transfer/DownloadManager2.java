/*
 * Lazily created singleton that starts DownloadActivity from the given activity, passing the
 * current wifi-only download setting as the extra "key_only_wifi_download".
 */
package com.uc.antsplayer.transfer;

import android.app.Activity;
import android.content.Intent;

import com.uc.antsplayer.R;
import com.uc.antsplayer.download.DownloadActivity;
import com.uc.antsplayer.manager.ConfigManager;

/**
 * Opens the download manager screen.
 */
public class DownloadManager2 {

    private static DownloadManager2 instance;

    /**
     * Synchronized so that concurrent first calls still create one instance.
     */
    public static synchronized DownloadManager2 getInstance() {
        if (instance == null) {
            instance = new DownloadManager2();
        }
        return instance;
    }

    public void open(Activity activity) {
        Intent intent = new Intent(activity, DownloadActivity.class);
        intent.putExtra("key_only_wifi_download", ConfigManager.getInstance().isOnlyWifiDownload());
        activity.startActivity(intent);
        // Called after startActivity so the slide-in and slide-out pair applies to this
        // transition.
        activity.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
    }
}
