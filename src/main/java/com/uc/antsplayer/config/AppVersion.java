package com.uc.antsplayer.config;

import com.uc.antsplayer.utils.SysUtils;

/**
 * The app version sent as "cv" with the home-logo data requests; the replies are only used when
 * they carry the same "cv".
 */
public class AppVersion {

    public static String getVersion() {
        return SysUtils.getVersionName();
    }

    public static String getVersionName() {
        return getVersion();
    }
}
