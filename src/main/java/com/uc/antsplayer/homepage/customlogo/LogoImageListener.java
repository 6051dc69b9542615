/*
 * Receives the bitmap from the host-logo request made by LogoItem. Non-null results go to a
 * background SaveBitmapTask, which later applies the image on the UI thread.
 */
package com.uc.antsplayer.homepage.customlogo;

import android.graphics.Bitmap;

import com.android.volley.Response;
import com.uc.antsplayer.manager.ThreadManager;

class LogoImageListener implements Response.Listener<Bitmap> {
    /**
     * md5 of the lowercased host; SaveBitmapTask uses it as the file name.
     */
    final String md5;
    final String url;
    final LogoItem logoItem;

    LogoImageListener(LogoItem logoItem, String md5, String url) {
        this.logoItem = logoItem;
        this.md5 = md5;
        this.url = url;
    }

    @Override
    public void onResponse(Bitmap bitmap) {
        if (bitmap != null) {
            ThreadManager.runOnBackground(new SaveBitmapTask(this, bitmap));
        }
    }
}
