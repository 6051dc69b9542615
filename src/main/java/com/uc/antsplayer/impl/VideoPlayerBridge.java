/*
 * Relays the web client's custom-view requests for full-screen video, the default poster and the
 * loading view to the shared VideoViewManager. The constructor initialises that manager with the
 * given context, so the bridge must be built before any of the other methods are called. Each
 * method passes its call through unchanged.
 */
package com.uc.antsplayer.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebChromeClient;

import com.uc.antsplayer.callback.CustomViewHost;
import com.uc.antsplayer.video.VideoViewManager;

public class VideoPlayerBridge
implements CustomViewHost {
    public VideoPlayerBridge(Context context) {
        VideoViewManager.getInstance().init(context);
    }

    @Override
    public void hideCustomView() {
        VideoViewManager.getInstance().hideCustomView();
    }

    @Override
    public Bitmap getDefaultVideoPoster() {
        return VideoViewManager.getInstance().getDefaultVideoPoster();
    }

    @Override
    public View getVideoLoadingProgressView() {
        return VideoViewManager.getInstance().getVideoLoadingProgressView();
    }

    @Override
    public void showCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        VideoViewManager.getInstance().showCustomView(view, callback);
    }

    @Override
    public void release() {
        VideoViewManager.getInstance().release();
    }
}
