/*
 * Background step of the host-logo path: it writes the bitmap to the logo directory under the host
 * md5, then posts ApplyBitmapTask.
 */
package com.uc.antsplayer.homepage.customlogo;

import android.graphics.Bitmap;

import com.uc.antsplayer.manager.ThreadManager;
import com.uc.antsplayer.utils.BitmapFileUtil;

class SaveBitmapTask implements Runnable {
    final Bitmap bitmap;
    final LogoImageListener listener;

    SaveBitmapTask(LogoImageListener listener, Bitmap bitmap) {
        this.listener = listener;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        BitmapFileUtil.saveBitmap(bitmap, LogoManager.getInstance().getLogoDirPath(), listener.md5);
        // Posted only after the write, so the view updates once the file exists.
        ThreadManager.runOnUiThread(new ApplyBitmapTask(this));
    }
}
