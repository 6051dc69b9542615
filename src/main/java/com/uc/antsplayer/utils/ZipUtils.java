/*
 * Walks every entry of a ZipFile in order. Directory entries become folders; file entries are
 * copied through an 8 KB buffer to the same relative path under destDir. Parent folders are made
 * on demand, since an archive need not list a directory entry before the files inside it. Read and
 * write errors propagate to the caller, and the outer finally still closes the archive.
 */
package com.uc.antsplayer.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

/**
 * Extracts a zip archive into a directory, keeping the entries' relative paths and overwriting
 * files already there.
 */
public final class ZipUtils {

    public static void unzip(File zip, String destDir) throws ZipException, IOException {
        ZipFile zipFile = new ZipFile(zip);
        try {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File target = new File(destDir, entry.getName());
                if (entry.isDirectory()) {
                    // The result of mkdirs is not checked; a folder that could not be made shows
                    // up as an IOException when a file inside it is opened for writing.
                    target.mkdirs();
                    continue;
                }
                File parent = target.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                InputStream in = zipFile.getInputStream(entry);
                OutputStream out = new FileOutputStream(target);
                try {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    out.close();
                    in.close();
                }
            }
        } finally {
            zipFile.close();
        }
    }
}
