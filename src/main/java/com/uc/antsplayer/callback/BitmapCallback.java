package com.uc.antsplayer.callback;

import android.graphics.Bitmap;

/**
 * 位图回调接口
 */
public interface BitmapCallback {
    /**
     * 位图加载完成时调用
     *
     * @param bitmap 加载完成的位图对象
     */
    void onBitmapLoaded(Bitmap bitmap);
}
