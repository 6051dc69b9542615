package com.uc.antsplayer.utils;

import android.os.Build;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The device key sent as the form field "kw" with the automatic update check: the device model,
 * URL-encoded. It is sent only when the device reports a model.
 */
public final class DeviceUtil {

    public static boolean needReportKey() {
        return !TextUtils.isEmpty(Build.MODEL);
    }

    public static String getKeyword() {
        try {
            return URLEncoder.encode(Build.MODEL, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Logger.error(e);
            return Build.MODEL;
        }
    }
}
