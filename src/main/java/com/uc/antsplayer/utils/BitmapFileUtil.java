package com.uc.antsplayer.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.uc.antsplayer.ForEverApp;
import com.uc.antsplayer.photo.ImageResultHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * File and bitmap I/O: bitmaps read from and saved to files (PNG), whole files read and written,
 * assets copied, text logos drawn, and the handler waiting for an image-pick result.
 * The reads return null when the file is missing or unreadable.
 */
public class BitmapFileUtil {

    /** Side of a drawn text logo, in dp. */
    private static final int LOGO_SIZE_DP = 40;
    private static final int LOGO_BACKGROUND = 0xFF4A90E2;

    /** Text logos already drawn, by text; cleared by clearCache(). */
    private static final Map<String, Bitmap> logoCache = new HashMap<>();

    private static ImageResultHandler activityResultHandler;

    // ---- bitmaps ----

    public static Bitmap decodeFile(String path) {
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
            return null;
        }
        return BitmapFactory.decodeFile(path);
    }

    public static Bitmap loadBitmap(String path) {
        return decodeFile(path);
    }

    public static Bitmap readBitmap(String path) {
        return decodeFile(path);
    }

    /**
     * Writes the bitmap as PNG to dir/name, creating dir. A null bitmap writes nothing.
     */
    public static void saveBitmap(Bitmap bitmap, String dir, String name) {
        if (bitmap == null) {
            return;
        }
        File folder = new File(dir);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(new File(folder, name));
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Logger.error(e);
        } finally {
            close(out);
        }
    }

    public static void saveBitmapToFile(Bitmap bitmap, String dir, String name) {
        saveBitmap(bitmap, dir, name);
    }

    /**
     * A square logo with the text drawn white and centred on a coloured background.
     */
    public static Bitmap createLogoBitmap(String text) {
        String key = text == null ? "" : text;
        synchronized (logoCache) {
            Bitmap cached = logoCache.get(key);
            if (cached != null) {
                return cached;
            }
        }
        int size = (int) (LOGO_SIZE_DP * ForEverApp.getAppContext().getResources().getDisplayMetrics().density + 0.5f);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(LOGO_BACKGROUND);
        if (key.length() > 0) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.WHITE);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(Math.min(size * 0.5f, size * 0.8f / key.length()));
            Rect bounds = new Rect();
            paint.getTextBounds(key, 0, key.length(), bounds);
            canvas.drawText(key, size / 2f, size / 2f - bounds.exactCenterY(), paint);
        }
        synchronized (logoCache) {
            logoCache.put(key, bitmap);
        }
        return bitmap;
    }

    public static void clearCache() {
        synchronized (logoCache) {
            logoCache.clear();
        }
    }

    // ---- files ----

    public static void copyAssetFile(Context context, String assetName, File target) throws IOException {
        File parent = target.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        writeStreamToFile(context.getAssets().open(assetName), target);
    }

    /**
     * Copies the stream into the file, replacing it, and closes the stream.
     */
    public static void writeStreamToFile(InputStream in, File file) throws IOException {
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } finally {
            close(in);
            close(out);
        }
    }

    public static byte[] readBytes(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream((int) file.length());
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        } catch (IOException e) {
            Logger.error(e);
            return null;
        } finally {
            close(in);
        }
    }

    public static byte[] readFile(File file) {
        return readBytes(file);
    }

    /**
     * Writes the bytes to the file, replacing it; a failure is logged.
     */
    public static void writeBytes(File file, byte[] bytes) {
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(bytes);
        } catch (IOException e) {
            Logger.error(e);
        } finally {
            close(out);
        }
    }

    public static boolean deleteFile(File file) {
        return file != null && file.delete();
    }

    public static void closeCursor(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    /**
     * Size for display: bytes, KB, MB or GB with one decimal, e.g. "44.0 GB".
     */
    public static String formatFileSize(long size) {
        if (size < 1024) {
            return size + " B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = size;
        int unit = -1;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f %s", value, units[unit]);
    }

    /**
     * A Uri other apps may open (the APK installer): a FileProvider content Uri from Android 7 on,
     * a file Uri before.
     */
    public static Uri getFileUri(File file) {
        Context context = ForEverApp.getAppContext();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        }
        return Uri.fromFile(file);
    }

    // ---- image-pick result ----

    public static ImageResultHandler getActivityResultHandler() {
        return activityResultHandler;
    }

    public static void clearActivityResultHandler() {
        activityResultHandler = null;
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // nothing left to do with a stream that fails to close
            }
        }
    }
}
