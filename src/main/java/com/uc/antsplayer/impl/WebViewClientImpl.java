/*
 * Receives page events from every tab's web view client and fans them out. Page start and finish
 * reset and complete the toolbar progress through the PairedListener. URL changes go to each
 * registered ResultCallback together with the tab id, and finished pages are written to history.
 * Requests are checked against the ad-block service, non-web links are handed to other apps, and
 * find-in-page and back-forward queries act on whichever tab TabViewManager reports as current at
 * call time.
 */
package com.uc.antsplayer.impl;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.HttpAuthHandler;
import android.webkit.WebBackForwardList;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.uc.antsplayer.callback.PairedListener;
import com.uc.antsplayer.callback.ResultCallback;
import com.uc.antsplayer.callback.ScrollListener;
import com.uc.antsplayer.callback.WebViewEventListener;
import com.uc.antsplayer.history.HistoryManager;
import com.uc.antsplayer.manager.AdBlockServiceConnector;
import com.uc.antsplayer.manager.ConfigManager;
import com.uc.antsplayer.manager.TabViewManager;
import com.uc.antsplayer.service.IAdBlockService;
import com.uc.antsplayer.tabview.TabPage;

import java.io.ByteArrayInputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The page-event hub every tab's ForeverWebViewClient reports to: records finished pages in
 * history, asks the ad-block service about each request, reports progress to the toolbar and URL
 * changes to the ResultCallbacks, and runs find-in-page on the current tab.
 */
public class WebViewClientImpl implements WebViewEventListener {
    private Activity activity;
    private AdBlockServiceConnector adBlockConnector;
    private HistoryManager historyManager;
    private ScrollListener scrollListener;
    private PairedListener progressListener;
    private boolean adToastEnabled = true;
    /**
     * Copy-on-write, so a callback can add or remove listeners while notifyResult is iterating.
     */
    private final List<ResultCallback> resultListeners = new CopyOnWriteArrayList<>();

    public WebViewClientImpl(Activity activity, AdBlockServiceConnector adBlockConnector, HistoryManager historyManager,
                             ScrollListener scrollListener, PairedListener progressListener) {
        this.activity = activity;
        this.adBlockConnector = adBlockConnector;
        this.historyManager = historyManager;
        this.scrollListener = scrollListener;
        this.progressListener = progressListener;
    }

    public void setAdToastEnabled(boolean enabled) {
        adToastEnabled = enabled;
    }

    /**
     * Looked up on each call, so these methods follow tab switches without holding on to a
     * WebView.
     */
    private WebView currentWebView() {
        TabPage tab = TabViewManager.getInstance().getCurrentTab();
        return tab != null ? tab.getWebView() : null;
    }

    private void notifyResult(String url, int tabId, boolean notify) {
        for (ResultCallback callback : resultListeners) {
            callback.onResult(url, tabId, notify);
        }
    }

    @Override
    public void findAllAsync(String text, WebView.FindListener listener) {
        // Find-in-page always targets the current tab. With no tab, the call does nothing and the
        // listener is not set.
        WebView webView = currentWebView();
        if (webView != null) {
            webView.setFindListener(listener);
            webView.findAllAsync(text);
        }
    }

    public void findNext(boolean forward) {
        WebView webView = currentWebView();
        if (webView != null) {
            webView.findNext(forward);
        }
    }

    public void clearMatches() {
        WebView webView = currentWebView();
        if (webView != null) {
            webView.clearMatches();
        }
    }

    /** The tab's progress, as its WebChromeClient reports it. */
    public void onIndexChanged(int progress) {
        onProgressChanged(progress);
    }

    /** ForeverWebViewClient passes the page flag before the tab id here. */
    @Override
    public void onVisitedHistoryUpdated(WebView view, String url, boolean isReload, int pageFlag, int tabId) {
        // History updates report the new URL to the callbacks with notify = false.
        notifyResult(url, tabId, false);
    }

    @Override
    public void onReceivedTitle(String title) {
    }

    /** ForeverWebViewClient reports a page start here, with the tab id. */
    @Override
    public void onPageStarted(WebView view, String url, int tabId) {
        // The two-argument overload tells ConfigManager and resets progress to 0 first. The
        // callbacks then get notify = true, while history updates and finished pages send false.
        onPageStarted(view, url);
        notifyResult(url, tabId, true);
    }

    @Override
    public void setAdBlockConnector(AdBlockServiceConnector connector) {
        adBlockConnector = connector;
    }

    /** ForeverWebViewClient reports a finished page here: it goes into history and gets the eye-mode script. */
    @Override
    public void onPageFinished(WebView view, String url, int tabId, int pageFlag) {
        // Pages served from the app's bundled assets are kept out of history.
        if (historyManager != null && url != null && !url.startsWith("file:///android_asset/")) {
            historyManager.addHistory(url, view.getTitle(), 1);
        }
        TabViewManager.getInstance().applyEyeMode(view);
        // Progress is reported as 100 before the callbacks hear of the finished URL.
        onPageStopped();
        notifyResult(url, tabId, false);
    }

    @Override
    public void onPageStopped() {
        if (progressListener != null) {
            progressListener.onProgressChanged(100, true);
        }
    }

    @Override
    public void onPageStarted(WebView view, String url) {
        ConfigManager.getInstance().notifyPageStarted(url);
        if (progressListener != null) {
            progressListener.onProgressChanged(0, true);
        }
    }

    @Override
    public void onProgressVisible(boolean visible) {
        if (progressListener != null) {
            // 0 and 8 are View.VISIBLE and View.GONE.
            progressListener.onVisibilityChanged(visible ? 0 : 8, visible);
        }
    }

    @Override
    public WebBackForwardList copyBackForwardList() {
        WebView webView = currentWebView();
        return webView != null ? webView.copyBackForwardList() : null;
    }

    /** A request the ad-block rules match gets an empty answer and is counted. */
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
        // Returning null lets the WebView load the request as usual. This happens with no
        // connector, with ad-block turned off, with the service not bound yet, or on any exception
        // from the service.
        if (adBlockConnector == null || !ConfigManager.getInstance().isAdBlockEnabled()) {
            return null;
        }
        IAdBlockService service = adBlockConnector.getService();
        if (service == null) {
            return null;
        }
        try {
            if (service.shouldBlock(url)) {
                ConfigManager.getInstance().addAdBlockedCount(1, adToastEnabled);
                // An empty text/plain body stands in for the blocked resource. The blocked count
                // rises by one, and adToastEnabled is passed on to ConfigManager with it.
                return new WebResourceResponse("text/plain", "utf-8", new ByteArrayInputStream(new byte[0]));
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    /** Web schemes load in the tab; any other scheme is handed to the app that handles it. */
    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        // Returning false keeps these schemes loading in the tab; a null URL is also left to the
        // WebView.
        if (url == null || url.startsWith("http://") || url.startsWith("https://") || url.startsWith("file://")
                || url.startsWith("about:") || url.startsWith("javascript:") || url.startsWith("data:")) {
            return false;
        }
        try {
            // An intent: URL is parsed into the intent it describes. Any other scheme, for example
            // tel: or mailto:, becomes an ACTION_VIEW for the app registered for it.
            Intent intent = url.startsWith("intent:") ? Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                    : new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // BROWSABLE limits the target to activities that accept links opened from a browser.
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            activity.startActivity(intent);
        } catch (Exception e) {
            // No app takes the link: it is dropped.
        }
        // Returns true in every case, so the tab never tries to load the URL itself, even when no
        // app took it.
        return true;
    }

    @Override
    public void onProgressChanged(int progress) {
        if (progressListener != null) {
            progressListener.onProgressChanged(progress, true);
        }
    }

    @Override
    public void addResultListener(ResultCallback callback) {
        // A callback already registered is not added again, so it is notified once per event.
        if (!resultListeners.contains(callback)) {
            resultListeners.add(callback);
        }
    }

    @Override
    public void removeResultListener(ResultCallback callback) {
        resultListeners.remove(callback);
    }

    @Override
    public void onReceivedErrorCode(WebView view, int code, String description, String failingUrl) {
    }

    @Override
    public void onReceivedHttpAuth(WebView web, HttpAuthHandler handler, String host, String realm) {
        // Every HTTP authentication request is cancelled, and no login prompt is shown.
        handler.cancel();
    }
}
