/*
 * Declares what a WebChromeClient custom-view host supplies: show and hide the view, a default
 * poster, a loading view, and release.
 */
package com.uc.antsplayer.callback;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebChromeClient;

public interface CustomViewHost {

    /**
     * 隐藏自定义View
     */
    void hideCustomView();

    Bitmap getDefaultVideoPoster();

    /**
     * 加载视频自定义View
     */
    View getVideoLoadingProgressView();

    /**
     * 显示自定义View
     *
     * @param cv 视频view
     * @param cp view的回调
     */
    void showCustomView(View cv, WebChromeClient.CustomViewCallback cp);

    void release();

}
