/*
 * Turns a long-press on a WebView into a popup menu. onTouchPoint keeps the last finger position.
 * onLongClick reads the WebView's hit test, builds the image, link or image-link menu with a
 * screenshot of the window, and places it at that position, shifted so it stays inside the given
 * screen size. Any other hit type is left to the view's default long-press handling.
 */
package com.uc.antsplayer.impl;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.uc.antsplayer.callback.TouchPointListener;
import com.uc.antsplayer.view.LongClickImageMenu;
import com.uc.antsplayer.view.LongClickLinkMenu;
import com.uc.antsplayer.view.LongClickPageMenu;

/**
 * Long-press on a page: by the WebView's hit type opens the image, link or image-link menu at the
 * last touch point (TouchWebView reports it on every touch-down).
 */
public class TabViewOnLongClickListener implements View.OnLongClickListener, TouchPointListener {
    private Activity activity;
    private int screenWidth;
    private int screenHeight;
    private ViewGroup rootView;
    private float touchX;
    private float touchY;

    public TabViewOnLongClickListener(Activity activity, int screenWidth, int screenHeight, ViewGroup rootView) {
        this.activity = activity;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.rootView = rootView;
    }

    @Override
    public void onTouchPoint(float x, float y) {
        touchX = x;
        touchY = y;
    }

    @Override
    public boolean onLongClick(View v) {
        // The cast assumes this listener is only ever set on WebViews.
        WebView webView = (WebView) v;
        WebView.HitTestResult result = webView.getHitTestResult();
        if (result == null) {
            return false;
        }
        String extra = result.getExtra();
        String title = webView.getTitle();
        String url = webView.getUrl();
        android.widget.PopupWindow menu;
        switch (result.getType()) {
            case WebView.HitTestResult.IMAGE_TYPE:
                menu = new LongClickImageMenu(activity, extra, url, title, captureScreen());
                break;
            case WebView.HitTestResult.SRC_ANCHOR_TYPE:
                LongClickLinkMenu linkMenu = new LongClickLinkMenu(activity, extra, title, url, captureScreen());
                // The link text comes from the "title" entry of the anchor's data bundle.
                linkMenu.setLinkText(focusNodeHref(webView).getString("title"));
                menu = linkMenu;
                break;
            case WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE:
                // For an image inside a link, extra holds the image URL. The anchor's href is used
                // as the link, and the image URL is the fallback when no href is given.
                menu = new LongClickPageMenu(activity, extra, linkOf(webView, extra), title, url, null, captureScreen());
                break;
            // Returning false for every other hit type leaves the long-press to the view's default
            // handling.
            default:
                return false;
        }
        menu.showAtLocation(rootView, Gravity.NO_GRAVITY, menuX(menu), menuY(menu));
        return true;
    }

    /** The anchor under the finger: the WebView hands its href ("url") and text ("title") to a message. */
    private android.os.Bundle focusNodeHref(WebView webView) {
        android.os.Message msg = new android.os.Handler(android.os.Looper.getMainLooper()).obtainMessage();
        webView.requestFocusNodeHref(msg);
        return msg.getData();
    }

    /** The anchor around a long-pressed image. */
    private String linkOf(WebView webView, String fallback) {
        String href = focusNodeHref(webView).getString("url");
        return href != null ? href : fallback;
    }

    private Bitmap captureScreen() {
        View decor = activity.getWindow().getDecorView();
        if (decor.getWidth() <= 0 || decor.getHeight() <= 0) {
            return null;
        }
        // RGB_565 has no alpha and takes two bytes per pixel. Before the window is laid out (zero
        // width or height), no screenshot is made and the menu gets null.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.RGB_565);
        decor.draw(new android.graphics.Canvas(bitmap));
        return bitmap;
    }

    /** Keeps the menu on screen: it opens left of the finger when it would run off the right edge. */
    private int menuX(android.widget.PopupWindow menu) {
        // Example: screen 1080 wide, touch at 900, menu 400 wide. Since 1300 > 1080, x = 500. A
        // menu wider than the touch x is pinned at 0.
        int x = (int) touchX;
        return x + menu.getWidth() > screenWidth ? Math.max(0, x - menu.getWidth()) : x;
    }

    private int menuY(android.widget.PopupWindow menu) {
        // The same rule applies vertically: a menu that would pass the bottom edge opens above the
        // finger.
        int y = (int) touchY;
        return y + menu.getHeight() > screenHeight ? Math.max(0, y - menu.getHeight()) : y;
    }
}
