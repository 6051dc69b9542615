/*
 * Receives the bitmap for a remote image logo requested by LogoItem.loadRemoteLogo and hands
 * non-null results to a background SaveUrlBitmapTask.
 */
package com.uc.antsplayer.homepage.customlogo;

import android.graphics.Bitmap;

import com.android.volley.Response;
import com.uc.antsplayer.manager.ThreadManager;

class LogoUrlImageListener implements Response.Listener<Bitmap> {
    /**
     * url is the page address and imageUrl the image address; SaveUrlBitmapTask names cache files
     * after both.
     */
    final String url;
    final String imageUrl;
    final LogoItem logoItem;
    LogoUrlImageListener(LogoItem logoItem, String url, String imageUrl) {
        this.logoItem = logoItem;
        this.url = url;
        this.imageUrl = imageUrl;
    }

    @Override
    public void onResponse(Bitmap bitmap) {
        if (bitmap != null) {
            ThreadManager.runOnBackground(new SaveUrlBitmapTask(this, bitmap));
        }
    }
}
