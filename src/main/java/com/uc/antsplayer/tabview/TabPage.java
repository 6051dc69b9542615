/*
 * Creates and drives one tab's web view: init builds a TouchWebView, applies settings from
 * ConfigManager and the tab's MenuModeStore, and installs the page, chrome and download clients.
 * The chrome client records load progress and forwards titles, icons and full-screen views to the
 * listeners, tagging titles and icons with the owner's tab index. Navigation, loading and setting
 * changes go either to the wrapper or to the raw WebView it exposes, and init must run before any
 * of them. destroy and release end the tab's life.
 */
package com.uc.antsplayer.tabview;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.uc.antsplayer.callback.BitmapCallback;
import com.uc.antsplayer.callback.CustomViewHost;
import com.uc.antsplayer.callback.GestureListener;
import com.uc.antsplayer.callback.IndexListener;
import com.uc.antsplayer.callback.PlayerMarker;
import com.uc.antsplayer.callback.ReportListener;
import com.uc.antsplayer.callback.Resettable;
import com.uc.antsplayer.callback.TouchPointListener;
import com.uc.antsplayer.callback.WebViewEventListener;
import com.uc.antsplayer.manager.ConfigManager;
import com.uc.antsplayer.manager.TabViewManager;
import com.uc.antsplayer.model.menu.MenuModeStore;
import com.uc.antsplayer.webview.ForeverWebViewClient;
import com.uc.antsplayer.webview.TouchWebView;

import java.util.Map;

/**
 * The web controller of one tab: builds the TouchWebView with its clients and forwards page events
 * to the listeners. TabPage2 owns one and swaps it between home and web content.
 */
public class TabPage {

    /**
     * Gets each received title together with the index of the tab it came from.
     */
    public interface PageLoadListener {
        void onTitleReceived(String title, int index);
    }

    /**
     * Gets each favicon with the index of its tab.
     */
    public interface PageEventListener {
        void onIconReceived(Bitmap favicon, int index);
    }

    /** The load mode of the last URL loaded into the tab (the type passed to loadUrl). */
    public static class TabState {
        /**
         * Written by loadUrl and loadUrlWithHeaders before the load starts; 0 until the first
         * load.
         */
        private int loadMode;

        public int getLoadMode() {
            return loadMode;
        }
    }

    private final TabPage2 owner;
    private TouchWebView webWrapper;
    private WebView webView;
    private MenuModeStore tabInfo;
    private final TabState tabState = new TabState();
    private WebViewEventListener eventListener;
    private CustomViewHost customViewHost;
    private ReportListener reportListener;
    private PageLoadListener pageLoadListener;
    private PageEventListener pageEventListener;
    private IndexListener progressListener;
    /**
     * Starts at 100, so a tab that has not loaded anything reads as not loading; onProgressChanged
     * and stopLoading update it.
     */
    private int progress = 100;
    /**
     * 0 until setScrollOffset sets it to 1; nothing here resets it.
     */
    private int pageFlag;
    /**
     * Vertical offset that applyPageFlag scrolls to; 0 means no scroll.
     */
    private int scrollOffset;
    private int viewportHeight;

    public TabPage(TabPage2 owner) {
        this.owner = owner;
    }

    /**
     * Stores the listeners first, because the clients installed below read these fields when
     * events arrive; the web view is built on the given activity.
     */
    public void init(PlayerMarker webHost, WebViewEventListener eventListener, CustomViewHost customViewHost,
                     ReportListener reportListener, Activity activity, MenuModeStore tabInfo,
                     View.OnLongClickListener longClickListener, TouchPointListener touchPointListener,
                     GestureListener gestureListener, PageLoadListener pageLoadListener,
                     PageEventListener pageEventListener, Resettable resettable, IndexListener progressListener) {
        this.eventListener = eventListener;
        this.customViewHost = customViewHost;
        this.reportListener = reportListener;
        this.tabInfo = tabInfo;
        this.pageLoadListener = pageLoadListener;
        this.pageEventListener = pageEventListener;
        this.progressListener = progressListener;

        webWrapper = new TouchWebView(activity, TabViewManager.getInstance().getScrollListener(),
                longClickListener, touchPointListener, gestureListener, resettable);
        // webView is the same view the wrapper shows, cast to WebView; the null-guarded methods
        // below use it directly.
        webView = (WebView) webWrapper.getView();
        // Runs after webView is assigned because applySettings ends with setNightMode, which does
        // nothing while webView is null.
        applySettings(tabInfo);
        webWrapper.setWebViewClient(new ForeverWebViewClient(eventListener, this));
        webWrapper.setWebChromeClient(chromeClient);
        webWrapper.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                        String mimetype, long contentLength) {
                // The field is read through TabPage.this at download time, so after release a
                // download is dropped. The listener gets the current page URL, the download URL
                // and the cookies CookieManager holds for the download URL.
                if (TabPage.this.reportListener != null) {
                    TabPage.this.reportListener.onDownloadStart(getUrl(), url, CookieManager.getInstance().getCookie(url),
                            userAgent, contentDisposition, mimetype, contentLength);
                }
            }
        });
    }

    private void applySettings(MenuModeStore mode) {
        WebSettings settings = webWrapper.getSettings();
        ConfigManager config = ConfigManager.getInstance();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // Images load automatically only when the image mode is 0. The text zoom that follows maps
        // font size to a percentage: -1 gives 85, 0 gives 100 and 1 gives 115.
        settings.setLoadsImagesAutomatically(config.getImageMode() == 0);
        // Font sizes are stored as -1 (small), 0 (middle) and 1 (large).
        settings.setTextZoom(100 + config.getFontSize() * 15);
        // A null or empty stored agent keeps the WebView's default one.
        String ua = config.getUserAgent();
        if (ua != null && ua.length() > 0) {
            settings.setUserAgentString(ua);
        }
        // A privacy tab keeps no cache and no form data.
        if (mode != null && mode.isPrivacyMode()) {
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            settings.setSaveFormData(false);
        }
        if (mode != null) {
            setNightMode(mode.isNightMode());
        }
    }

    private final WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Saved so that isLoading and getProgress reflect the latest value even without a
            // progressListener.
            progress = newProgress;
            if (progressListener != null) {
                progressListener.onProgressChanged(newProgress);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            if (eventListener != null) {
                eventListener.onReceivedTitle(title);
            }
            if (pageLoadListener != null) {
                // The tab index is read when the title arrives, not stored in this object.
                pageLoadListener.onTitleReceived(title, owner.getTabIndex());
            }
        }

        @Override
        public void onReceivedIcon(WebView view, Bitmap icon) {
            if (pageEventListener != null) {
                pageEventListener.onIconReceived(icon, owner.getTabIndex());
            }
        }

        // Full-screen views are passed to customViewHost and ignored when there is none.
        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            if (customViewHost != null) {
                customViewHost.showCustomView(view, callback);
            }
        }

        @Override
        public void onHideCustomView() {
            if (customViewHost != null) {
                customViewHost.hideCustomView();
            }
        }

        // With no host, these return null, as the base WebChromeClient does.
        @Override
        public Bitmap getDefaultVideoPoster() {
            return customViewHost != null ? customViewHost.getDefaultVideoPoster() : null;
        }

        @Override
        public View getVideoLoadingProgressView() {
            return customViewHost != null ? customViewHost.getVideoLoadingProgressView() : null;
        }
    };

    public void captureSnapshot(final BitmapCallback callback) {
        // Posted to the main looper so the view is drawn on the UI thread whatever thread calls
        // this; the callback may receive null.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onBitmapLoaded(getSnapshot());
            }
        });
    }

    /** A quarter-scale picture of the page, or null while the view has no size. */
    public Bitmap getSnapshot() {
        if (webView == null || webView.getWidth() <= 0 || webView.getHeight() <= 0) {
            return null;
        }
        // Integer division: a 1080x1920 view gives a 270x480 RGB_565 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(webView.getWidth() / 4, webView.getHeight() / 4, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(0.25f, 0.25f);
        // The translate is applied in the scaled space, so scroll offsets stay in page pixels: a
        // scrollY of 800 moves the drawing up 200 bitmap pixels, and the visible part of the page
        // lands in the bitmap.
        canvas.translate(-webView.getScrollX(), -webView.getScrollY());
        webView.draw(canvas);
        return bitmap;
    }

    /**
     * Loads the data with url as the base for relative links and historyUrl as the history entry;
     * does nothing after destroy.
     */
    public void loadWithParams(String url, String data, String mimeType, String encoding, String historyUrl) {
        if (webView != null) {
            webView.loadDataWithBaseURL(url, data, mimeType, encoding, historyUrl);
        }
    }

    public void loadUrl(String url, int type) {
        tabState.loadMode = type;
        webWrapper.loadUrl(url);
    }

    /**
     * Null headers fall back to plain loadUrl; either way the type is stored first.
     */
    public void loadUrlWithHeaders(String url, int type, Map<String, String> headers) {
        if (headers == null) {
            loadUrl(url, type);
            return;
        }
        tabState.loadMode = type;
        webWrapper.loadUrlWithHeaders(url, headers);
    }

    public WebView getWebView() {
        return webView;
    }

    public View getView() {
        return webWrapper.getView();
    }

    public int getPageFlag() {
        return pageFlag;
    }

    /** Re-applies the display mode and scroll offset once a page has finished. */
    public void applyPageFlag() {
        // An offset of 0 skips the scroll, leaving the page where it is.
        if (webView != null && scrollOffset != 0) {
            webView.scrollTo(0, scrollOffset);
        }
    }

    public MenuModeStore getTabInfo() {
        return tabInfo;
    }

    public TabState getTabState() {
        return tabState;
    }

    public void onPause() {
        webWrapper.onPause();
    }

    public void onResume() {
        webWrapper.onResume();
    }

    /**
     * Stopping only pauses the wrapper, the same as onPause.
     */
    public void onStop() {
        webWrapper.onPause();
    }

    public void destroy() {
        webWrapper.destroy();
        // After this, methods guarded by webView != null do nothing and getSnapshot returns null.
        webView = null;
    }

    /**
     * Clears the host and four listeners but not eventListener; each callback checks its field for
     * null, so events for the cleared ones are then skipped.
     */
    public void release() {
        customViewHost = null;
        reportListener = null;
        pageLoadListener = null;
        pageEventListener = null;
        progressListener = null;
    }

    public void setScrollOffset(int offset) {
        scrollOffset = offset;
        // Marks the page as having an offset for applyPageFlag; getPageFlag then returns 1.
        pageFlag = 1;
    }

    public void setViewportHeight(int height) {
        viewportHeight = height;
        // The height is stored even when it is 0 or negative, but only a positive height becomes
        // the view's minimum height.
        if (webView != null && height > 0) {
            webView.setMinimumHeight(height);
        }
    }

    /**
     * Turns zoom support and the built-in zoom controls on or off together; the on-screen zoom
     * buttons stay hidden, as set in applySettings.
     */
    public void setZoomEnabled(boolean enabled) {
        WebSettings settings = webWrapper.getSettings();
        if (settings != null) {
            settings.setSupportZoom(enabled);
            settings.setBuiltInZoomControls(enabled);
        }
    }

    public void setDisplayMode(int mode) {
        WebSettings settings = webWrapper.getSettings();
        if (settings != null) {
            settings.setLoadsImagesAutomatically(mode == 0);
        }
    }

    public void setTextZoom(int zoom) {
        WebSettings settings = webWrapper.getSettings();
        if (settings != null) {
            settings.setTextZoom(zoom);
        }
    }

    public void setTabVisible(boolean visible) {
        View view = webWrapper.getView();
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setUserAgent(String userAgent) {
        WebSettings settings = webWrapper.getSettings();
        if (settings != null) {
            settings.setUserAgentString(userAgent);
        }
    }

    public void setNightMode(boolean night) {
        if (webView != null) {
            // Opaque dark grey in night mode, opaque white otherwise.
            webView.setBackgroundColor(night ? 0xFF222222 : 0xFFFFFFFF);
        }
    }

    public boolean canGoBack() {
        return webWrapper.canGoBack();
    }

    public boolean canNavigateBack() {
        return webWrapper.canGoBack();
    }

    public boolean canGoForward() {
        return webWrapper.canGoForward();
    }

    public void goBack() {
        if (webView != null) {
            webView.goBack();
        }
    }

    public void navigateBack() {
        goBack();
    }

    public void navigateForward() {
        if (webView != null) {
            webView.goForward();
        }
    }

    public void reload() {
        if (webView != null) {
            webView.reload();
        }
    }

    public void stopLoading() {
        if (webView != null) {
            webView.stopLoading();
        }
        // Reset even when webView is gone, so isLoading turns false at once instead of waiting for
        // a progress callback.
        progress = 100;
    }

    public boolean isLoading() {
        // For example, 40 during a load counts as loading; 100, after onProgressChanged(100) or
        // stopLoading, does not.
        return progress < 100;
    }

    public String getOriginalUrl() {
        return webWrapper.getOriginalUrl();
    }

    public String getTitle() {
        return webWrapper.getTitle();
    }

    public String getUrl() {
        return webWrapper.getUrl();
    }

    public int getProgress() {
        return progress;
    }

    /**
     * The script runs only while webView exists, and its result is passed to callback.
     */
    public void evaluateJavascript(String script, boolean unused, ValueCallback<String> callback) {
        if (webView != null) {
            webView.evaluateJavascript(script, callback);
        }
    }
}
