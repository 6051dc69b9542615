/*
 * Process-wide singleton driven by a WebChromeClient's custom-view callbacks. init must first give
 * it an Activity context. showCustomView wraps the page's video view in a black holder added to
 * the decor view, keeps the callback and current orientation, forces landscape and sets
 * VideoPlayerManager's flag. hideCustomView undoes these steps and tells the page through the
 * stored callback, and release hides the view and drops the context.
 */
package com.uc.antsplayer.video;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * HTML5 full-screen video: the page's video view is laid over the activity's window in landscape
 * until the page (or back) hides it.
 */
public class VideoViewManager {
    private static VideoViewManager instance;
    private Context context;
    private FrameLayout fullscreenHolder;
    private WebChromeClient.CustomViewCallback customViewCallback;
    private int savedOrientation;

    public static synchronized VideoViewManager getInstance() {
        if (instance == null) {
            instance = new VideoViewManager();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context;
    }

    public void showCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        // Only one holder can exist at a time. A second request is refused at once by telling the
        // page its view is hidden, which leaves the showing video untouched.
        if (fullscreenHolder != null) {
            callback.onCustomViewHidden();
            return;
        }
        // The cast needs init to have received an Activity; an application context would throw
        // ClassCastException here.
        Activity activity = (Activity) context;
        fullscreenHolder = new FrameLayout(activity);
        fullscreenHolder.setBackgroundColor(Color.BLACK);
        fullscreenHolder.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        ((ViewGroup) activity.getWindow().getDecorView()).addView(fullscreenHolder,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        customViewCallback = callback;
        // Saved before switching to landscape so that hideCustomView can restore whatever
        // orientation the activity had requested before.
        savedOrientation = activity.getRequestedOrientation();
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        VideoPlayerManager.getInstance().setFullScreen(true);
    }

    public void hideCustomView() {
        if (fullscreenHolder == null) {
            return;
        }
        Activity activity = (Activity) context;
        ((ViewGroup) activity.getWindow().getDecorView()).removeView(fullscreenHolder);
        fullscreenHolder = null;
        activity.setRequestedOrientation(savedOrientation);
        VideoPlayerManager.getInstance().setFullScreen(false);
        // The page is told last, after the holder is removed and the orientation restored.
        if (customViewCallback != null) {
            customViewCallback.onCustomViewHidden();
            customViewCallback = null;
        }
    }

    public Bitmap getDefaultVideoPoster() {
        // A 1x1 ARGB bitmap whose pixels start at zero, so the page's poster area is transparent.
        return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
    }

    public View getVideoLoadingProgressView() {
        return new ProgressBar(context);
    }

    /**
     * Hides first so that the holder and the orientation are restored while the context is still
     * set.
     */
    public void release() {
        hideCustomView();
        context = null;
    }
}
