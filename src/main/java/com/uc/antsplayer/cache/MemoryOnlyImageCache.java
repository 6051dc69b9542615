/*
 * Volley image cache backed only by the static LRU that all MemoryCache instances share. A miss
 * returns null, and null bitmaps are never stored, so each URL maps to a real bitmap or to
 * nothing.
 */
package com.uc.antsplayer.cache;

import android.graphics.Bitmap;

import com.android.volley.toolbox.ImageLoader;

public class MemoryOnlyImageCache implements ImageLoader.ImageCache {

    /** 内存缓存实例 */
    private MemoryCache memoryCache = new MemoryCache();

    /**
     * 从内存缓存加载位图
     *
     * @param url 图片URL
     * @return 加载的位图，未找到返回null
     */
    private Bitmap loadFromMemory(String url) {
        return memoryCache.get(url);
    }

    /** {@inheritDoc} */
    @Override
    public Bitmap getBitmap(String url) {
        return loadFromMemory(url);
    }

    /** {@inheritDoc} */
    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        if (bitmap != null) {
            memoryCache.put(url, bitmap);
        }
    }
}
