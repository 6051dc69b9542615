package com.uc.antsplayer.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

/**
 * Snapshots of views and of the screen.
 */
public class BitmapUtils {

    /**
     * Draws the view into a bitmap scaled by sx, sy. Null when the view has no size yet.
     */
    public static Bitmap captureView(View view, float sx, float sy, Bitmap.Config config) {
        int width = (int) (view.getWidth() * sx);
        int height = (int) (view.getHeight() * sy);
        if (width <= 0 || height <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, config);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(sx, sy);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * As above, with the pixel format chosen by quality: 0.9 and over keeps alpha and full colour
     * (ARGB_8888), lower uses RGB_565.
     */
    public static Bitmap captureView(View view, float sx, float sy, float quality) {
        return captureView(view, sx, sy, quality >= 0.9f ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
    }

    public static Bitmap decodeResource(Context context, int resId) {
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }

    /**
     * Snapshot of the activity's window. Without includeStatusBar the part above the visible
     * frame is cut off; without includeNavigationBar the part below it.
     */
    public static Bitmap captureScreen(Activity activity, boolean includeStatusBar, boolean includeNavigationBar) {
        View decorView = activity.getWindow().getDecorView();
        Bitmap bitmap = captureView(decorView, 1f, 1f, Bitmap.Config.ARGB_8888);
        if (bitmap == null || (includeStatusBar && includeNavigationBar)) {
            return bitmap;
        }
        Rect frame = new Rect();
        decorView.getWindowVisibleDisplayFrame(frame);
        int top = includeStatusBar ? 0 : Math.max(0, frame.top);
        int bottom = includeNavigationBar ? bitmap.getHeight() : Math.min(bitmap.getHeight(), frame.bottom);
        if (bottom <= top) {
            return bitmap;
        }
        return Bitmap.createBitmap(bitmap, 0, top, bitmap.getWidth(), bottom - top);
    }
}
