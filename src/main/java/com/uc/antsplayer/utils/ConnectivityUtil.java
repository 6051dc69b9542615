/*
 * Each query asks ConnectivityManager for the active network afresh through activeNetwork, so the
 * answers follow the current connection rather than a cached one. A missing service, no active
 * network and a network that is not yet connected all read as offline. setNetworkState only stores
 * a value in a private field.
 */
package com.uc.antsplayer.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state of the active connection. getNetworkState gives NETWORK_NONE, NETWORK_WIFI or
 * NETWORK_MOBILE; setNetworkState keeps the last value read.
 */
public final class ConnectivityUtil {

    public static final int NETWORK_NONE = -1;
    public static final int NETWORK_MOBILE = 0;
    public static final int NETWORK_WIFI = 1;

    private static int networkState = NETWORK_NONE;

    /**
     * Null when the system returns no ConnectivityManager or no network is active; every caller
     * treats null as offline.
     */
    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifi(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static int getNetworkState(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null || !info.isConnected()) {
            return NETWORK_NONE;
        }
        // Any connected type other than TYPE_WIFI falls into NETWORK_MOBILE.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? NETWORK_WIFI : NETWORK_MOBILE;
    }

    public static void setNetworkState(int state) {
        networkState = state;
    }
}
