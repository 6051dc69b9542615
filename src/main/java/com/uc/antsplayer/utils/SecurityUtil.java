/*
 * Both digests take a new MessageDigest from md5() on each call, so concurrent callers share no
 * digest state. Both turn the 16-byte result into text through toHex.
 */
package com.uc.antsplayer.utils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as 32 lower-case hex digits: of a string's UTF-8 bytes (file-name keys) and of a
 * file's contents (compared with the md5 a server sends).
 */
public final class SecurityUtil {

    /**
     * Null for null input.
     */
    public static String getMD5(String text) {
        if (text == null) {
            return null;
        }
        MessageDigest md = md5();
        return toHex(md.digest(text.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * Null when the file cannot be read.
     */
    public static String getFileMd5(String path) {
        MessageDigest md = md5();
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            // The file is hashed in 8 KiB chunks, so memory use does not grow with file size. Only
            // the first n bytes of each read go into the digest.
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                md.update(buffer, 0, n);
            }
            return toHex(md.digest());
        } catch (IOException e) {
            // A missing path also lands here, because FileNotFoundException is an IOException.
            Logger.error(e);
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    Logger.error(e);
                }
            }
        }
    }

    private static MessageDigest md5() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must support MD5, so this rethrow is not expected to run.
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Each byte gives two digits, high nibble first, and the masks drop the sign: byte -1
            // (0xFF) gives "ff" and 0x0A gives "0a". The output is therefore always 32 lower-case
            // characters.
            sb.append(Character.forDigit((b >> 4) & 0xF, 16));
            sb.append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString();
    }
}
