package com.uc.antsplayer.utils;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.WebStorage;
import android.webkit.WebView;

/**
 * Wipes what web pages left behind: the WebView cache, cookies and web storage. Call it on the
 * main thread (it creates a WebView).
 */
public class CacheCleaner {

    public static void clear(Context context) {
        WebView webView = new WebView(context);
        webView.clearCache(true);
        webView.destroy();
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookies(null);
        cookieManager.flush();
        WebStorage.getInstance().deleteAllData();
    }
}
