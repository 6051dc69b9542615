/*
 * Applies a saved host logo on the UI thread once SaveBitmapTask has written it to disk.
 */
package com.uc.antsplayer.homepage.customlogo;

import android.text.TextUtils;

class ApplyBitmapTask implements Runnable {
    final SaveBitmapTask saveTask;

    ApplyBitmapTask(SaveBitmapTask saveTask) {
        this.saveTask = saveTask;
    }

    @Override
    public void run() {
            // Drops stale results: the tile may have been rebound to another url while the request
            // ran.
            if(saveTask.listener.logoItem.logoView != null && TextUtils.equals(saveTask.listener.url, saveTask.listener.logoItem.item.url)){
                // Removes the generated "logo_draw" fallback before the real image is shown.
                LogoFiles.deleteLogo("logo_draw", saveTask.listener.logoItem.item);
                saveTask.listener.logoItem.setBitmapToLogoView(saveTask.bitmap);
            }
    }
}
