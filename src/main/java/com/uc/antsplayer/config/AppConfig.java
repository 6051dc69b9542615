package com.uc.antsplayer.config;

import android.content.res.Resources;

/**
 * Values shared by the whole app while it runs. ForEverApp and BrowserActivity fill in the screen
 * metrics, channel and start-up flags; the gesture distances are set here from the screen density.
 */
public class AppConfig {

    /** Screen size in px; BrowserActivity keeps width < height except while in landscape. */
    public static int screenWidth;
    public static int screenHeight;

    /** Channel number from the prefs or the UMENG_CHANNEL meta-data. */
    public static int channelId;

    public static int dp20;
    public static int dp100;

    /** ViewConfiguration's scaled touch slop, set by BrowserActivity shortly after start. */
    public static int touchSlop;

    /** 6 shows the privacy dialog with four links instead of two. */
    public static int privacyStyle;

    public static boolean fullScreen;
    public static boolean editLogoGuideShown;
    public static boolean logoFullHandled;
    public static boolean slideGuideShown;

    /** Whether the address bar lies over the page instead of above it. */
    public static boolean overlayMode;

    /** A page taller than 1.2 times this, in px at its current scale, raises a memory warning. */
    public static final int SIZE_THRESHOLD = 20000;

    /** A search engine whose redirect list holds ",redirectFlag," is chosen as the default. */
    public static String redirectFlag = "";

    /** Remote home-logo images are this prefix plus the MD5 of the host plus ".png". */
    public static String logoUrlPrefix = "http://api.navsite.example/logo/";

    /** Horizontal distance in px a swipe must pass to go back or forward in a page. */
    public static int swipeThreshold;
    /** Width in px of the screen edge where an edge swipe starts (TouchWebView). */
    public static int edgeSize;
    /** Width in px of the screen edge where a back/forward slide starts (BottomTipController). */
    public static int edgeWidth;
    /** Distance in px from the edge at which a back/forward slide completes. */
    public static int slideThreshold;

    static {
        float density = Resources.getSystem().getDisplayMetrics().density;
        edgeSize = (int) (20 * density + 0.5f);
        edgeWidth = edgeSize;
        swipeThreshold = (int) (100 * density + 0.5f);
        slideThreshold = swipeThreshold;
    }
}
