/*
 * Wraps an Android WebView behind WebViewWrapper, forwarding calls only while the view is alive,
 * and turns touches into callbacks for touch points, long presses, horizontal back/forward swipes
 * and scroll state. Touch handling lives in the anonymous WebView subclass, which records the down
 * state, watches moves for tap slop and swipes, and on release schedules scroll checks. Those
 * checks run on a Handler shared with the wrapper: one message polls for the page top every 200 ms
 * from construction, another polls after each release until scrolling settles. destroy() stops the
 * polling and releases the view.
 */
package com.uc.antsplayer.webview;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.uc.antsplayer.config.AppConfig;
import com.uc.antsplayer.callback.GestureListener;
import com.uc.antsplayer.callback.Resettable;
import com.uc.antsplayer.callback.ScrollListener;
import com.uc.antsplayer.callback.TouchPointListener;
import com.uc.antsplayer.callback.WebViewWrapper;
import com.uc.antsplayer.manager.ConfigManager;
import com.uc.antsplayer.manager.TabViewManager;
import com.uc.antsplayer.manager.ThreadManager;
import com.uc.antsplayer.utils.DensityUtils;

import java.util.Map;

public class TouchWebView implements WebViewWrapper {
    private float downX;
    private float downY;
    /**
     * Written on ACTION_DOWN by the view subclass, which does not shadow it, and read by
     * dispatchScrollChange after release; it is the one piece of touch state the two share.
     */
    private float downScrollY;
    private float lastX;
    private float lastY;
    private long downTime;
    private boolean tapPending;
    private int lastScrollY;
    /**
     * Starts at 100 and is reapplied by loadUrl after each load; setTextZoom only updates it while
     * the view is alive.
     */
    private int textZoom = 100;
    /**
     * Set to true by the view's own destroy(); together with a null webView it gates the guarded
     * methods and the handler.
     */
    private boolean destroyed = false;

    private ScrollListener scrollCallback;
    private View.OnLongClickListener longClickListener;
    private TouchPointListener pressCallback;
    private GestureListener gestureCallback;
    private Resettable touchTracker;
    private WebView webView;

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the wrapper. Both
     * polling loops re-arm only after passing the guard, so once the view is destroyed or nulled
     * no message reschedules itself.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (webView == null || destroyed) {
                return;
            }
            switch (msg.what) {
                case 1001://检查是否到顶部
                    // Runs for the wrapper's whole life, not only after touches, so while the page
                    // stays at the top the listener receives onDragEnd again every 200 ms.
                    if (webView.getScrollY() == 0) {
                        scrollCallback.onDragEnd();
                    }

                    handler.sendMessageDelayed(handler.obtainMessage(1001), 200);
                    break;
                case 1000:
                    // Settling check after a release: re-reads scrollY every 10 ms while it
                    // changes and reports onScrollChanged once two reads match. E.g. reads of 300,
                    // 340, 340 report on the third read; lastScrollY persists between gestures, so
                    // a position unchanged since the last check reports on the first read.
                    int s = webView.getScrollY();
                    if (lastScrollY != s) {
                        lastScrollY = s;
                        handler.sendMessageDelayed(handler.obtainMessage(1000), 10);
                    } else {
                        scrollCallback.onScrollChanged();
                    }
                    break;
            }
        }
    };


    public TouchWebView(Context context, ScrollListener scrollCallback,
                        View.OnLongClickListener longClickListener,
                        TouchPointListener pressCallback,
                        GestureListener gestureCallback, Resettable touchTracker
    ) {
        this.pressCallback = pressCallback;
        this.scrollCallback = scrollCallback;
        this.longClickListener = longClickListener;
        this.gestureCallback = gestureCallback;
        this.touchTracker = touchTracker;
        this.destroyed = false;
        webView = new WebView(context) {
            // the view keeps its own touch state
            private float downX;
            private float downY;
            private float lastX;
            private float lastY;
            private boolean tapPending;
            private long downTime;

            @Override
            public boolean onTouchEvent(MotionEvent ev) {
                // getAction keeps the pointer-index bits, so only the primary DOWN, MOVE and UP
                // reach the handlers; CANCEL and pointer actions go straight to WebView.
                int action = ev.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        return handleTouchDown(ev);
                    case MotionEvent.ACTION_MOVE:
                        return handleTouchMove(ev);
                    case MotionEvent.ACTION_UP:
                        return handleTouchUp(ev);
                }
                return super.onTouchEvent(ev);
            }

            // Starts a gesture: resets touchTracker, marks a possible tap, stamps the time and
            // stores scrollY in the wrapper's downScrollY. The point given to pressCallback mixes
            // coordinates: x stays view-relative while y adds the view's top on screen, e.g. y 50
            // in a view whose top is at 200 gives 250. Returning super's result keeps WebView's
            // own press handling.
            private boolean handleTouchDown(MotionEvent event) {
                TouchWebView.this.touchTracker.reset();
                lastX = event.getX();
                lastY = event.getY();
                tapPending = true;
                downTime = System.currentTimeMillis();
                downScrollY = TouchWebView.this.webView.getScrollY();
                int[] location = new int[2];
                TouchWebView.this.webView.getLocationOnScreen(location);
                pressCallback.onTouchPoint(event.getX(), event.getY() + location[1]);
                downX = event.getX();
                downY = event.getY();
                TouchWebView.this.gestureCallback.onTouchDown(downX, downY);
                ConfigManager.getInstance().notifyHideIm();
                return super.onTouchEvent(event);
            }

            // Tap slop is measured between consecutive events, not from the down point, so a slow
            // drag in steps below the dp2px(5) threshold keeps tapPending; if that threshold is 10
            // px, moving 8 px per event never clears it.
            private boolean handleTouchMove(MotionEvent event) {
                float currentX = event.getX();
                float currentY = event.getY();
                if (tapPending) {
                    if (Math.abs(lastX - currentX) >= DensityUtils.dp2px(TouchWebView.this.webView.getContext(), 5.0f)
                            || Math.abs(lastY - currentY) >= DensityUtils.dp2px(TouchWebView.this.webView.getContext(), 5.0f)) {
                        tapPending = false;
                    }
                }
                lastX = currentX;
                lastY = currentY;
                float deltaX = currentX - downX;
                float deltaY = currentY - downY;
                // Mode 2 accepts a mostly horizontal drag anywhere: rightward goes back, leftward
                // goes forward only when the current tab can. Mode 1 needs the gesture to start
                // within edgeSize of the left edge (back, in either direction) or the right edge
                // (forward); any other mode never swipes.
                int slidingMode = ConfigManager.getInstance().getSlidingBackForward();
                if (slidingMode == 2) {
                    if (deltaX > 0 && Math.abs(deltaX) > AppConfig.swipeThreshold && Math.abs(deltaX) > Math.abs(deltaY)) {
                        handleSwipeBack(event);
                        // Returning true without calling super keeps WebView from scrolling on
                        // this move; the swipe callback fires again on every later move that still
                        // passes the test, with the growing distance.
                        return true;
                    } else if (deltaX < 0 && Math.abs(deltaX) > AppConfig.swipeThreshold && Math.abs(deltaX) > Math.abs(deltaY)) {
                        if (TabViewManager.getInstance().getCurrentTab().canGoForward()) {
                            handleSwipeForward(event);
                            return true;
                        }
                    }
                } else if (slidingMode == 1) {
                    if (downX < AppConfig.edgeSize && Math.abs(deltaX) > AppConfig.swipeThreshold) {
                        handleSwipeBack(event);
                        return true;
                    } else if (TouchWebView.this.webView.getWidth() - downX < AppConfig.edgeSize && Math.abs(deltaX) > AppConfig.swipeThreshold) {
                        if (TabViewManager.getInstance().getCurrentTab().canGoForward()) {
                            handleSwipeForward(event);
                            return true;
                        }
                    }
                }
                return super.onTouchEvent(event);
            }

            // Release: 10 ms later the settling poll starts, and 30 ms later dispatchScrollChange
            // compares scrollY with the value stored at down.
            private boolean handleTouchUp(MotionEvent event) {
                long currentTime = System.currentTimeMillis();
                ThreadManager.postDelayed(new Runnable() {
                    public void run() {
                        TouchWebView.this.dispatchScrollChange();
                    }
                }, 30L);
                handler.sendMessageDelayed(handler.obtainMessage(1000), 10);
                gestureCallback.onTouchUp(event.getX(), event.getY());
                downX = 0f;
                // A press held 1000 ms or more without crossing the slop is consumed, so WebView
                // never sees this up; e.g. down at 0 ms and up at 1200 ms in place returns true.
                if (tapPending) {
                    long longPressDuration = currentTime - downTime;
                    if (longPressDuration >= 1000) {
                        tapPending = false;
                        return true;
                    }
                }
                tapPending = false;
                return super.onTouchEvent(event);
            }

            // Reports the horizontal distance from the down point, e.g. down at 40 and now at 160
            // gives 120, then feeds WebView a copy of this event turned into ACTION_CANCEL,
            // keeping the pointer index, so it drops the gesture it was tracking. The copy passes
            // through this onTouchEvent, whose switch hands CANCEL to super, and is recycled
            // afterwards.
            private void handleSwipeBack(MotionEvent event) {
                gestureCallback.onSwipeBack(Math.abs(event.getX() - downX));
                MotionEvent cancelEvent = MotionEvent.obtain(event);
                cancelEvent.setAction((event.getActionIndex() << MotionEvent.ACTION_POINTER_INDEX_SHIFT) | MotionEvent.ACTION_CANCEL
                );
                onTouchEvent(cancelEvent);
                cancelEvent.recycle();
            }

            // Same steps as handleSwipeBack, reporting onSwipeForward instead.
            private void handleSwipeForward(MotionEvent event) {
                gestureCallback.onSwipeForward(Math.abs(event.getX() - downX));
                MotionEvent cancelEvent = MotionEvent.obtain(event);
                cancelEvent.setAction((event.getActionIndex() << MotionEvent.ACTION_POINTER_INDEX_SHIFT) | MotionEvent.ACTION_CANCEL
                );
                onTouchEvent(cancelEvent);
                cancelEvent.recycle();
            }

            @Override
            public void loadUrl(String url) {
                // A NullPointerException from WebView.loadUrl is swallowed, so in that case the
                // call silently does nothing.
                try {
                    super.loadUrl(url);
                } catch (NullPointerException e) {
                }
            }

            @Override
            public void setOverScrollMode(int mode) {
                // Any Throwable from setting the over-scroll mode is dropped and never reaches the
                // caller.
                try {
                    super.setOverScrollMode(mode);
                } catch (Throwable ignored) {
                }
            }

            // Sets the wrapper's destroyed flag, since this subclass has none of its own, so
            // afterwards the guarded wrapper methods and the handler leave the view alone.
            public void destroy() {
                super.destroy();
                destroyed = true;
            }
        };
        webView.setOnLongClickListener(longClickListener);

        // Touches are handled once, in the view's own onTouchEvent above.
        webView.setAlwaysDrawnWithCacheEnabled(true);
        webView.setAnimationCacheEnabled(true);
        webView.setScrollbarFadingEnabled(true);
        // The per-WebView third-party cookie setting exists only from Lollipop, so older devices
        // skip it.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptThirdPartyCookies(webView, true);
        }
        // Starts the top-of-page poll; it keeps rescheduling itself until destroy() clears the
        // handler's queue.
        Message messageScroll = handler.obtainMessage(1001);
        handler.sendMessageDelayed(messageScroll, 200);
    }

    /**
     * Compares scrollY now with the value at ACTION_DOWN: further down reports onFlingEnd, further
     * up onDragStart, unchanged reports nothing and returns false. E.g. down at 500 and now 800
     * calls onFlingEnd. The null check also covers the 30 ms runnable firing after destroy, when
     * webView is already null.
     */
    private boolean dispatchScrollChange() {
        if (webView != null && !destroyed) {
            float checkY = webView.getScrollY();
            if (checkY > downScrollY) {
                scrollCallback.onFlingEnd();
                return true;
            } else if (checkY < downScrollY) {
                scrollCallback.onDragStart();
                return true;
            }
        }

        return false;
    }

    private boolean onTouchDown(MotionEvent ev) {
        touchTracker.reset();
        lastX = ev.getX();
        lastY = ev.getY();
        tapPending = true;
        downTime = System.currentTimeMillis();
        downScrollY = webView.getScrollY();
        int[] location = new int[2];
        webView.getLocationOnScreen(location);
        pressCallback.onTouchPoint(ev.getX(),ev.getY()+location[1]);
        downX = ev.getX();
        downY = ev.getY();
        gestureCallback.onTouchDown(downX, downY);
        ConfigManager.getInstance().notifyHideIm();
        return false;
    }

    private boolean onTouchMove(MotionEvent ev) {
        float x = ev.getX();
        float y = ev.getY();
        if (tapPending) {
            if (Math.abs(lastX - x) < DensityUtils.dp2px(webView.getContext(), 5f)
                    && Math.abs(lastY - y) < DensityUtils.dp2px(webView.getContext(), 5f)) {
            } else {
                tapPending = false;
            }
        }
        lastX = x;
        lastY = y;
        float byX = x - downX;
        float byY = y - downY;
        int slidingBackForward = ConfigManager.getInstance().getSlidingBackForward();
        if (slidingBackForward == 2) {
            if (byX > 0 && Math.abs(byX) > AppConfig.swipeThreshold && Math.abs(byX) > Math.abs(byY)) {
                handleSwipeBack(ev);
                return true;
            } else if (byX < 0 && Math.abs(byX) > AppConfig.swipeThreshold && Math.abs(byX) > Math.abs(byY)) {
                if (TabViewManager.getInstance().getCurrentTab().canGoForward()) {
                    handleSwipeForward(ev);
                    return true;
                }
            }
        } else if (slidingBackForward == 1) {
            if (downX < AppConfig.edgeSize && Math.abs(byX) > AppConfig.swipeThreshold) {
                handleSwipeBack(ev);
                return true;
            } else if (webView.getWidth() - downX < AppConfig.edgeSize && Math.abs(byX) > AppConfig.swipeThreshold) {
                if (TabViewManager.getInstance().getCurrentTab().canGoForward()) {
                    handleSwipeForward(ev);
                    return true;
                }
            }
        }
        return false;
    }

    private boolean onTouchUp(MotionEvent ev) {
        // check long click
        long now = System.currentTimeMillis();
        ThreadManager.postDelayed(new Runnable() {
            @Override
            public void run() {
                dispatchScrollChange();
            }
        }, 30);
        Message messageScroll = handler.obtainMessage(1000);
        handler.sendMessageDelayed(messageScroll, 10);
        gestureCallback.onTouchUp(ev.getX(), ev.getY());
        downX = 0f;
        if (tapPending) {
            long touchTime = now - downTime;
            if (touchTime >= 1000) {
                tapPending = false;
                return true;
            }
        }
        tapPending = false;
        return false;
    }


    private void handleSwipeBack(MotionEvent ev) {
        gestureCallback.onSwipeBack(Math.abs(ev.getX() - downX));
        MotionEvent event2 = MotionEvent.obtain(ev);
        event2.setAction((ev.getActionIndex() << MotionEvent.ACTION_POINTER_INDEX_SHIFT) | MotionEvent.ACTION_CANCEL
        );
        webView.onTouchEvent(event2);
        event2.recycle();
    }

    private void handleSwipeForward(MotionEvent ev) {
        gestureCallback.onSwipeForward(Math.abs(ev.getX() - downX));
        MotionEvent event2 = MotionEvent.obtain(ev);
        event2.setAction((ev.getActionIndex() << MotionEvent.ACTION_POINTER_INDEX_SHIFT) | MotionEvent.ACTION_CANCEL
        );
        webView.onTouchEvent(event2);
        event2.recycle();
    }

    /**
     * The wrapper methods from here on forward only while webView is non-null and not destroyed;
     * otherwise they do nothing or return an empty value.
     */
    @Override
    public void goBack() {
        if (webView != null && !destroyed) {
            webView.goBack();
        }
    }

    @Override
    public void goForward() {
        if (webView != null && !destroyed) {
            webView.goForward();
        }
    }

    @Override
    public String getOriginalUrl() {
        if (webView != null && !destroyed) {
            return webView.getOriginalUrl();
        } else {
            // Returns "" rather than null after destroy, as getTitle and getUrl do.
            return "";
        }
    }


    @Override
    public void reload() {
        if (webView != null && !destroyed) {
            webView.reload();
        }
    }


    @Override
    public void destroy() {
        // Order matters: the callback and queued handler messages go first so no poll reaches the
        // listener during teardown, and the view is detached from its parent before it is stopped
        // and destroyed. webView.destroy() sets destroyed, and nulling the field makes repeat
        // calls skip the block.
        if (webView != null && !destroyed) {
            scrollCallback = null;
            handler.removeCallbacksAndMessages(null);
            ViewParent p = webView.getParent();
            if (p != null) {
                ((ViewGroup) p).removeView(webView);
            }
            webView.stopLoading();
            webView.getSettings().setJavaScriptEnabled(false);
            webView.clearHistory();
            webView.clearView();
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
    }

    @Override
    public float getScale() {
        if (webView != null && !destroyed) {
            return webView.getScale();
        }
        // 0 after destroy, which is not a real scale value.
        return 0;
    }

    @Override
    public void setTextZoom(int zoom) {
        if (webView != null && !destroyed) {
            textZoom = zoom;
            webView.getSettings().setTextZoom(textZoom);
        }
    }

    @Override
    public void loadUrlWithHeaders(String url, Map<String, String> headers) {
        if (webView != null && !destroyed) {
            webView.loadUrl(url, headers);
        }
    }

    @Override
    public String getTitle() {
        if (webView != null && !destroyed) {
            return webView.getTitle();
        } else {
            return "";
        }
    }


    @Override
    public String getUrl() {
        if (webView != null && !destroyed) {
            return webView.getUrl();
        } else {
            return "";
        }
    }

    @Override
    public View getView() {
        // Unguarded: returns null once destroy() has run, because destroy nulls the field.
        return webView;
    }

    @Override
    public void stopLoading() {
        if (webView != null && !destroyed) {
            webView.stopLoading();
        }
    }

    @Override
    public void setBackgroundColor(int color) {
        if (webView != null && !destroyed) {
            webView.setBackgroundColor(color);
        }
    }

    @Override
    public void setDownloadListener(DownloadListener listener) {
        if (webView != null && !destroyed) {
            webView.setDownloadListener(listener);
        }
    }

    @Override
    public WebSettings getSettings() {
        if (webView != null && !destroyed) {
            return webView.getSettings();
        } else {
            // null after destroy, so callers must check before using the settings.
            return null;
        }
    }

    @Override
    public boolean canGoBack() {
        if (webView != null && !destroyed) {
            return webView.canGoBack();
        }
        return false;
    }

    @Override
    public void loadUrl(String url) {
        if (webView != null && !destroyed) {
            webView.loadUrl(url);
            // Text zoom is reapplied after each plain load so the stored value holds;
            // loadUrlWithHeaders does not reapply it.
            webView.getSettings().setTextZoom(textZoom);
        }
    }

    @Override
    public void setWebViewClient(WebViewClient client) {
        if (webView != null && !destroyed) {
            webView.setWebViewClient(client);
        }
    }

    @Override
    public void clearCache(boolean includeDiskFiles) {
        if (webView != null && !destroyed) {
            webView.clearCache(includeDiskFiles);
        }
    }

    @Override
    public int getContentHeight() {
        if (webView != null && !destroyed) {
            return webView.getContentHeight();
        }
        // 0 after destroy, the same as for an empty page.
        return 0;
    }

    @Override
    public void onPause() {
        if (webView != null && !destroyed) {
            webView.onPause();
        }
    }

    @Override
    public void onResume() {
        if (webView != null && !destroyed) {
            webView.onResume();
        }
    }

    @Override
    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        if (webView != null && !destroyed) {
            webView.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        }
    }

    @Override
    public boolean canGoForward() {
        if (webView != null && !destroyed) {
            return webView.canGoForward();
        }
        return false;
    }

    @Override
    public void setWebChromeClient(WebChromeClient client) {
        if (webView != null && !destroyed) {
            webView.setWebChromeClient(client);
        }
    }

    @Override
    public void saveWebArchive(String basename, boolean autoname, ValueCallback<String> callback) {
        if (webView != null && !destroyed) {
            webView.saveWebArchive(basename, autoname, callback);
        }
    }

}
