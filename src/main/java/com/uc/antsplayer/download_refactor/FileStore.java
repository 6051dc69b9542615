package com.uc.antsplayer.download_refactor;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Opens a task's target file for writing from a given offset.
 */
public class FileStore {

    public FileStore(Context context) {
    }

    /**
     * Keeps the first {@code offset} bytes (fewer if the file is shorter) and returns the file
     * positioned at its end.
     */
    public RandomAccessFile openAt(String path, long offset) throws IOException {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        RandomAccessFile out = new RandomAccessFile(file, "rw");
        long keep = Math.min(offset, out.length());
        out.setLength(keep);
        out.seek(keep);
        return out;
    }
}
