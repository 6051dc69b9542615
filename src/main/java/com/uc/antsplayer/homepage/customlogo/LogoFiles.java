/*
 * Builds paths for logo bitmaps under the app's files directory and saves or deletes those files
 * on ThreadManager runnables. Both saveLogo and deleteLogo name a file by the url's file name,
 * falling back to the url's MD5, followed by a suffix, inside a subdirectory chosen by the caller.
 */
package com.uc.antsplayer.homepage.customlogo;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.uc.antsplayer.ForEverApp;
import com.uc.antsplayer.manager.ThreadManager;
import com.uc.antsplayer.utils.BitmapFileUtil;
import com.uc.antsplayer.utils.HashUtils;
import com.uc.antsplayer.utils.SecurityUtil;
import com.uc.antsplayer.utils.UrlUtils;

import java.io.File;

public final class LogoFiles {
    /**
     * Ends with a separator, so getLogoPath(name) equals getLogoDir() followed by name.
     */
    public static String getLogoDir() {
        return ForEverApp.getInstance().getFilesDir().toString() + File.separator + "logo_dir" + File.separator;
    }

    public static String getLogoPath(String filename) {
        return ForEverApp.getInstance().getFilesDir().toString() + File.separator + "logo_dir" + File.separator + filename;
    }

    /**
     * content is appended to the base name, so if getFileName returns n and content is c, the file
     * is named n followed by c. The bitmap is written later inside the runnable, so it must stay
     * usable until then.
     */
    public static void saveLogo(String dirName, String url, String content, Bitmap bitmap) {

        final String fileName = UrlUtils.getFileName(url);
        // Joined with '/' rather than File.separator; dirName is taken as a subdirectory of the
        // files directory.
        final String filePath = String.format("%s/%s", ForEverApp.getContext().getFilesDir().toString(), dirName);

        ThreadManager.execute(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(fileName)) {
                    BitmapFileUtil.saveBitmap(bitmap, filePath, SecurityUtil.getMD5(url) + content);
                } else {
                    BitmapFileUtil.saveBitmap(bitmap, filePath, fileName + content);
                }

            }
        });

    }

    public static void deleteLogo(final String dirName, final LogoItem2 item) {
        // The name is the url's file name, or its MD5 as saveLogo uses, plus
        // HashUtils.toFileNamePart(title). It matches saveLogo only when content was that same
        // title part.
        final String urlName = UrlUtils.getFileName(item.url);
        final String fileName = (TextUtils.isEmpty(urlName) ? SecurityUtil.getMD5(item.url) : urlName) + HashUtils.toFileNamePart(item.title);
        final String filePath = String.format("%s/%s", ForEverApp.getContext().getFilesDir().toString(), dirName);
        ThreadManager.execute(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(fileName)) {
                    BitmapFileUtil.deleteFile(new File(filePath, fileName));
                }
            }

        });
    }
}
