/*
 * A snapshot of connectivity plus the Wi-Fi-only setting, which blockingStatus reduces to the raw
 * status a task must wait in.
 */
package com.uc.antsplayer.download_refactor;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.uc.antsplayer.download_refactor.engine.DownloadEngine;

/**
 * The network state and the Wi-Fi-only setting at the moment a task is started.
 */
public class DownloadEnvironment {
    public final boolean networkAvailable;
    public final boolean wifi;
    public final boolean onlyWifi;

    DownloadEnvironment(boolean networkAvailable, boolean wifi, boolean onlyWifi) {
        this.networkAvailable = networkAvailable;
        this.wifi = wifi;
        this.onlyWifi = onlyWifi;
    }

    public static DownloadEnvironment current() {
        Context context = DownloadEngine.getInstance().getContext();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        boolean connected = info != null && info.isConnected();
        // Any connected type other than mobile counts as Wi-Fi, so ethernet passes the Wi-Fi-only
        // check too.
        boolean wifi = connected && info.getType() != ConnectivityManager.TYPE_MOBILE;
        return new DownloadEnvironment(connected, wifi, DownloadTaskManager.getInstance().onlyWifiDownload);
    }

    /**
     * The raw status a task must wait in, or 0 when it may transfer now.
     */
    public int blockingStatus() {
        // No network is checked first: offline with Wi-Fi-only on gives waiting-for-network, not
        // queued-for-Wi-Fi.
        if (!networkAvailable) {
            return StatusMapper.RAW_WAITING_FOR_NETWORK;
        }
        if (onlyWifi && !wifi) {
            return StatusMapper.RAW_QUEUED_FOR_WIFI;
        }
        return 0;
    }
}
