/*
 * Shows a saved remote image logo on the UI thread, but only if the tile still has its view and
 * points at the same url.
 */
package com.uc.antsplayer.homepage.customlogo;

import android.text.TextUtils;

class ApplyUrlBitmapTask implements Runnable {
    final SaveUrlBitmapTask saveTask;

    ApplyUrlBitmapTask(SaveUrlBitmapTask saveTask) {
        this.saveTask = saveTask;
    }

    @Override
    public void run() {
            // Unlike ApplyBitmapTask, no "logo_draw" entry is deleted here.
            if(saveTask.listener.logoItem.logoView != null && TextUtils.equals(saveTask.listener.url, saveTask.listener.logoItem.item.url)){
                saveTask.listener.logoItem.setBitmapToLogoView(saveTask.bitmap);
            }
    }
}
