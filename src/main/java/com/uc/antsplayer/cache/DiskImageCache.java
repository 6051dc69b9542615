/*
 * Stores bitmaps as PNG files in the app cache directory. Each file is named by the URL's MD5
 * string with its first ten characters dropped, which is the same key MemoryCache uses. Loading a
 * file also fills the shared in-memory LRU.
 */
package com.uc.antsplayer.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.uc.antsplayer.ForEverApp;
import com.uc.antsplayer.utils.SecurityUtil;

import java.io.File;
import java.io.FileOutputStream;

public class DiskImageCache {

    /** 内存缓存实例 */
    private MemoryCache memoryCache = new MemoryCache();

    /** 获取缓存目录 */
    private static File getCacheDir() {
        // When the app reports no path this returns null, and new File(null, name) then treats the
        // name as a relative path.
        String cacheDirPath = ForEverApp.getInstance().getCacheDirPath();
        if (cacheDirPath != null) {
            return new File(cacheDirPath);
        }

        return null;
    }

    /**
     * 从磁盘加载位图
     *
     * @param url 图片URL
     * @return 加载的位图，不存在时返回null
     */
    public Bitmap loadBitmap(String url) {

        Bitmap result = null;

        String md5Key = SecurityUtil.getMD5(url).substring(10);
        File file = new File(getCacheDir(), md5Key);

        if (file.exists()) {
            result = BitmapFactory.decodeFile(file.getAbsolutePath());
            // A file that fails to decode gives null, which MemoryCache.put ignores, and null is
            // then returned.
            memoryCache.put(url, result);
        }

        return result;
    }

    /**
     * 保存位图到磁盘
     *
     * @param url    图片URL
     * @param bitmap 位图对象
     */
    public void saveBitmap(String url, Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }

        try {
            String fileName = SecurityUtil.getMD5(url).substring(10);
            File f = new File(getCacheDir(), fileName);
            try (FileOutputStream out = new FileOutputStream(f)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
