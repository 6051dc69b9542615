package com.uc.antsplayer.cropedit;

import android.graphics.Bitmap;

/**
 * Holds the screenshot handed to CropEditActivity (set by the address bar's edit item and the
 * function panel's paint item) and the screen bitmap a long-press menu keeps while it is open.
 */
public class CropEditHelper {
    private static Bitmap bitmap;
    private static Bitmap screenBitmap;

    public static void clear() {
        bitmap = null;
        screenBitmap = null;
    }

    public static void setBitmap(Bitmap image) {
        bitmap = image;
    }

    /**
     * The same setter under the name AddressBarController calls; goes once that caller says
     * setBitmap.
     */
    public static void setImage(Bitmap image) {
        setBitmap(image);
    }

    public static Bitmap getBitmap() {
        return bitmap;
    }

    public static void setScreenBitmap(Bitmap image) {
        screenBitmap = image;
    }

    public static void releaseScreenBitmap() {
        if (screenBitmap != null && !screenBitmap.isRecycled()) {
            screenBitmap.recycle();
        }
        screenBitmap = null;
    }
}
