package com.uc.antsplayer.utils;

import android.os.SystemClock;

/**
 * Ignores repeated taps: a tap within 500 ms of the last accepted tap is "fast" and the caller
 * drops it. isFastClick and isFastDoubleClick share one clock.
 */
public final class ClickGuard {

    private static final long INTERVAL = 500L;

    private static boolean clicked;
    private static long lastClickTime;

    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        if (clicked && now - lastClickTime < INTERVAL) {
            return true;
        }
        clicked = true;
        lastClickTime = now;
        return false;
    }

    public static boolean isFastDoubleClick() {
        return isFastClick();
    }
}
