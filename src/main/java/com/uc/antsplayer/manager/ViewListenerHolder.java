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

    private TouchPointListener itemListener;

    private CustomViewHost releasable;

    private WebViewEventListener pageListener;

    /**
     * Cleared by release(), so the next getInstance() call builds a new holder. Code still holding
     * the old one keeps using it.
     */
    private static ViewListenerHolder instance;

    /**
     * Public, so instances made here are separate from the shared one returned by getInstance().
     */
    public ViewListenerHolder() {
    }

    public static ViewListenerHolder getInstance() {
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
     * Only the main and page listeners are cleared here. The long-click and item listeners stay
     * set. releasable has release() called on it but stays referenced.
     */
    public void release() {
        mainListener = null;
        if (releasable != null) {
            releasable.release();
        }
        pageListener = null;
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

    public TouchPointListener getItemListener() {
        return itemListener;
    }

    public void setItemListener(TouchPointListener itemListener) {
        this.itemListener = itemListener;
    }

    public CustomViewHost getReleasable() {
        return releasable;
    }

    public void setReleasable(CustomViewHost releasable) {
        this.releasable = releasable;
    }

    public WebViewEventListener getPageListener() {
        return pageListener;
    }

    public void setPageListener(WebViewEventListener pageListener) {
        this.pageListener = pageListener;
    }

}
