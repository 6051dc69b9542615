/*
 * Two-level Volley image cache: lookups try the in-memory LRU first, then the PNG files on disk,
 * and stores write to both. Both layers use the same MD5-derived key, and every MemoryCache
 * instance shares one static LRU.
 */
package com.uc.antsplayer.cache;

import android.graphics.Bitmap;

import com.android.volley.toolbox.ImageLoader;

public class CompositeImageCache implements ImageLoader.ImageCache {

    /** 内存缓存实例 */
    private MemoryCache memoryCache = new MemoryCache();

    /** 磁盘缓存实例 */
    private DiskImageCache diskCache = new DiskImageCache();

    /**
     * 从磁盘加载位图
     *
     * @param url 图片URL
     * @return 加载的位图，未找到返回null
     */
    private Bitmap loadFromDisk(String url) {
        return diskCache.loadBitmap(url);
    }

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
        Bitmap bitmap = loadFromMemory(url);

        if (bitmap != null) {
            return bitmap;
        }

        // On a disk hit, loadBitmap also puts the bitmap into the shared LRU, so the next lookup
        // for this URL is served from memory.
        return loadFromDisk(url);
    }

    /** {@inheritDoc} */
    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        if (bitmap != null) {
            memoryCache.put(url, bitmap);
            diskCache.saveBitmap(url, bitmap);
        }
    }
}
