package com.uc.antsplayer.photo;

import android.content.Intent;

/**
 * Takes the result of the image pick BrowserActivity started (request code 12).
 */
public interface ImageResultHandler {
    void handleResult(int requestCode, int resultCode, Intent data);
}
