package com.uc.antsplayer.utils;

import android.os.Build;

import java.util.Locale;

/**
 * Tells the vendor ROMs apart whose status bars need their own dark-text calls: MIUI on Xiaomi
 * devices, Flyme on Meizu devices (Flyme names itself in the build display id).
 */
public final class RomUtils {

    public static boolean isMiui() {
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isFlyme() {
        return Build.DISPLAY != null && Build.DISPLAY.toLowerCase(Locale.ROOT).contains("flyme");
    }
}
