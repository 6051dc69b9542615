/*
 * Holds the listeners and callback objects the browser's view layer shares, in one lazily created
 * singleton with plain setters and getters. Components store their callbacks here and others fetch
 * them by type. Nothing is validated, and each getter returns null until its setter runs.
 * release() drops the singleton reference, so the next getInstance() builds a fresh, empty holder,
 * while callers that kept the old object still see its remaining fields.
 */
package com.uc.antsplayer.manager;

import android.view.View;

import com.uc.antsplayer.callback.CustomViewHost;
import com.uc.antsplayer.callback.EngineCallback;
import com.uc.antsplayer.callback.ReportListener;
import com.uc.antsplayer.callback.TouchPointListener;
import com.uc.antsplayer.callback.WebViewEventListener;

/**
 * 浏览器视图层监听持有器
 */
public class ViewListenerHolder {

    private ReportListener mainListener;

    private View.OnLongClickListener longClickListener;

    private TouchPointListener touchPointListener;

    private CustomViewHost customViewHost;

    private WebViewEventListener pageListener;

    private static ViewListenerHolder instance;

    /**
     * Public, so an instance made with new is separate from the shared one that getInstance()
     * returns.
     */
    public ViewListenerHolder() {
    }

    public static ViewListenerHolder getInstance() {
        // The unsynchronized first check skips the lock once an instance exists. The inner check
        // stops two racing threads from each creating one.
        if (instance == null) {
            synchronized (ViewListenerHolder.class) {
                if (instance == null) {
                    instance = new ViewListenerHolder();
                }
            }
        }
        return instance;
    }

    /**
     * Only the main and page listeners are cleared here. The long-click and touch-point listeners stay
     * set. customViewHost has release() called on it but stays referenced.
     */
    public void release() {
        mainListener = null;
        if (customViewHost != null) {
            customViewHost.release();
        }
        pageListener = null;
        // After this, getInstance() creates a new holder whose fields all start out null.
        instance = null;
    }

    public ReportListener getMainListener() {
        return mainListener;
    }

    public void setMainListener(ReportListener mainListener) {
        this.mainListener = mainListener;
    }

    public void bindUpdater(EngineCallback updater) {

    }


    public View.OnLongClickListener getLongClickListener() {
        return longClickListener;
    }

    public void setLongClickListener(View.OnLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    public TouchPointListener getTouchPointListener() {
        return touchPointListener;
    }

    public void setTouchPointListener(TouchPointListener touchPointListener) {
        this.touchPointListener = touchPointListener;
    }

    public CustomViewHost getCustomViewHost() {
        return customViewHost;
    }

    public void setCustomViewHost(CustomViewHost customViewHost) {
        this.customViewHost = customViewHost;
    }

    public WebViewEventListener getPageListener() {
        return pageListener;
    }

    public void setPageListener(WebViewEventListener pageListener) {
        this.pageListener = pageListener;
    }

}
