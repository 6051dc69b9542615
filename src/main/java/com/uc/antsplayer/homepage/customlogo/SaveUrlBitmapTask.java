/*
 * Background step of the remote-image path: it writes one bitmap up to three times into the logo
 * directory, then posts ApplyUrlBitmapTask to the UI thread. Each copy is skipped when its name
 * would be empty.
 */
package com.uc.antsplayer.homepage.customlogo;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.uc.antsplayer.manager.ThreadManager;
import com.uc.antsplayer.utils.BitmapFileUtil;
import com.uc.antsplayer.utils.Logger;
import com.uc.antsplayer.utils.SecurityUtil;
import com.uc.antsplayer.utils.UrlUtils;

class SaveUrlBitmapTask implements Runnable {
    final Bitmap bitmap;
    final LogoUrlImageListener listener;

    SaveUrlBitmapTask(LogoUrlImageListener listener, Bitmap bitmap) {
        this.listener = listener;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        // This copy is named by the bare host of the page url; with no host it is skipped and a
        // log line is written.
        String host = UrlUtils.getHost(listener.url);
        if(!TextUtils.isEmpty(host)) {
            BitmapFileUtil.saveBitmap(bitmap, LogoFiles.getLogoDir(), host);
        } else {
            Logger.log("onResponse", "saveBitmapToFile ~~~host~ is null !!~~  ");
        }
        // This copy is named by the md5 of the page url.
        String md5url = SecurityUtil.getMD5(listener.url);
        if (!TextUtils.isEmpty(md5url)) {
            BitmapFileUtil.saveBitmap(bitmap, LogoFiles.getLogoDir(), md5url);

        }
        // This copy is named by the md5 of the image url, which LogoItem.bindItem reads to skip
        // the download next time.
        String md5imgUrl = SecurityUtil.getMD5(listener.imageUrl);
        if(!TextUtils.isEmpty(md5imgUrl)){
            BitmapFileUtil.saveBitmap(bitmap, LogoFiles.getLogoDir(), md5imgUrl);
        }
        ThreadManager.runOnUiThread(new ApplyUrlBitmapTask(this));
    }
}
