/*
 * get() creates one shared instance on its first call and makes the directory if needed. put
 * writes "expiry\nvalue" to the file named by the key. read checks that header and returns the
 * rest, and getAsJSONArray parses that rest as a JSON array. I/O, header and JSON failures are
 * logged or dropped and end as a lost write or a null read, never an exception.
 */
package com.uc.antsplayer.utils;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Disk cache of text values with an expiry, one file per key under cacheDir/DataCache. A file
 * holds the expiry time in milliseconds on its first line and the value after it. An expired
 * entry is deleted when read and reads as absent.
 */
public final class DataCache {

    private static DataCache instance;

    private final File dir;

    private DataCache(File dir) {
        this.dir = dir;
    }

    /**
     * The Context is used only on the first call; later calls return the same instance whatever
     * context they pass.
     */
    public static synchronized DataCache get(Context context) {
        if (instance == null) {
            File dir = new File(context.getCacheDir(), "DataCache");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            instance = new DataCache(dir);
        }
        return instance;
    }

    public void put(String key, JSONArray value, int seconds) {
        // The 1000L makes the product a long, so a large seconds value cannot overflow int. For
        // example, a put at 1,000,000 ms with 60 seconds stores 1,060,000.
        long expiry = System.currentTimeMillis() + seconds * 1000L;
        String content = expiry + "\n" + value.toString();
        OutputStream out = null;
        try {
            // FileOutputStream truncates an existing file, so a second put under the same key
            // replaces the old value and expiry.
            out = new FileOutputStream(new File(dir, key));
            out.write(content.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Logger.error(e);
        } finally {
            close(out);
        }
    }

    /**
     * The cached text, or null when absent or expired.
     */
    public String read(String key) {
        File file = new File(dir, key);
        if (!file.exists()) {
            return null;
        }
        String content;
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            // The buffer is sized from the file length. The loop repeats because a single read may
            // return fewer bytes, and off counts the bytes actually read.
            byte[] data = new byte[(int) file.length()];
            int off = 0;
            int n;
            while (off < data.length && (n = in.read(data, off, data.length - off)) != -1) {
                off += n;
            }
            content = new String(data, 0, off, StandardCharsets.UTF_8);
        } catch (IOException e) {
            Logger.error(e);
            return null;
        } finally {
            close(in);
        }
        int split = content.indexOf('\n');
        long expiry;
        try {
            // With no newline, split is -1 and substring throws StringIndexOutOfBoundsException.
            // That is caught here along with NumberFormatException, so a malformed file is
            // deleted.
            expiry = Long.parseLong(content.substring(0, split));
        } catch (RuntimeException e) {
            file.delete();
            return null;
        }
        // An entry with expiry 1,060,000 is still returned at exactly 1,060,000 ms and deleted
        // from 1,060,001 on.
        if (System.currentTimeMillis() > expiry) {
            file.delete();
            return null;
        }
        // Only the first newline separates the header, so the value itself may contain newlines.
        return content.substring(split + 1);
    }

    public JSONArray getAsJSONArray(String key) {
        String text = read(key);
        if (text == null) {
            return null;
        }
        try {
            return new JSONArray(text);
        } catch (JSONException e) {
            Logger.error(e);
            return null;
        }
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                Logger.error(e);
            }
        }
    }
}
