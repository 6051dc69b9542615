package com.uc.antsplayer.cache;

import android.graphics.Bitmap;

import androidx.collection.LruCache;

import com.uc.antsplayer.utils.SecurityUtil;

/**
 * lruCache is static and created by the first constructor call, so all instances share it.
 */
public class MemoryCache {

    /**
     * 静态缓存实例
     */
    public static LruCache<String, Bitmap> lruCache;

    /**
     * 构造函数，初始化LRU缓存
     */
    public MemoryCache() {
        // The budget is one eighth of the VM heap limit, in bytes: a 256 MB maxMemory gives 32 MB.
        int maxSize = (int) (Runtime.getRuntime().maxMemory() / 8);

        if (lruCache == null) {
            lruCache = new LruCache<String, Bitmap>(maxSize) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    // The size is in bytes, matching maxSize: a 100x100 ARGB_8888 bitmap is 400 × 100
                    // = 40,000.
                    return value.getRowBytes() * value.getHeight();
                }
            };
        }
    }

    /**
     * 从缓存获取bitmap
     *
     * @param szUrl 图片URL地址
     * @return 缓存的bitmap，未找到返回null
     */
    public Bitmap get(String szUrl) {
        // Same key derivation as DiskImageCache, so the URL maps to the same truncated MD5.
        String szMd5 = SecurityUtil.getMD5(szUrl).substring(10);

        return lruCache.get(szMd5);
    }

    /**
     * 将bitmap存入缓存
     *
     * @param szUrl 图片URL地址
     * @param bmp   要缓存的bitmap
     */
    public void put(String szUrl, Bitmap bmp) {
        // Required because LruCache.put rejects null values.
        if (bmp != null) {
            String szMd5 = SecurityUtil.getMD5(szUrl).substring(10);

            lruCache.put(szMd5, bmp);
        }
    }

}
