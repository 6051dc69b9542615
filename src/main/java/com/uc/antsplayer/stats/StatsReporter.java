package com.uc.antsplayer.stats;

import com.uc.antsplayer.config.AppConfig;
import com.uc.antsplayer.utils.Logger;
import com.uc.antsplayer.utils.SysUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Usage events are recorded locally, in the log; nothing is sent anywhere.
 * Also builds the query of the app's own server requests: the common parameters (channel and
 * version) and single parameters.
 */
public final class StatsReporter {

    private static final String TAG = "StatsReporter";

    private StatsReporter() {
    }

    // ---- events ----

    public static void onEvent(String event) {
        record(event, null);
    }

    public static void onEvent(String event, Map<String, String> params) {
        record(event, params);
    }

    public static void onEventWithParams(String event, Map<String, String> params) {
        record(event, params);
    }

    public static void report(String event) {
        record(event, null);
    }

    public static void report(String event, Map<String, String> params) {
        record(event, params);
    }

    public static void reportEvent(String event) {
        record(event, null);
    }

    public static void reportEvent(String event, Map<String, String> params) {
        record(event, params);
    }

    public static void reportEventWithValues(String event, Map<String, String> values) {
        record(event, values);
    }

    public static void reportEventWithParams(String event, Map<String, String> params) {
        record(event, params);
    }

    private static void record(String event, Map<String, String> params) {
        Logger.debug(TAG, params == null || params.isEmpty() ? event : event + " " + params);
    }

    // ---- request URLs ----

    /**
     * Appends the channel and the app version ("channel", "ver").
     */
    public static String appendCommonParams(String url) {
        url = appendParam(url, "channel", String.valueOf(AppConfig.channelId));
        return appendParam(url, "ver", SysUtils.getVersionName());
    }

    public static String addCommonParams(String url) {
        return appendCommonParams(url);
    }

    /**
     * Appends name=value (value URL-encoded; an empty value for null), after "?" or "&".
     */
    public static String appendParam(String url, String name, String value) {
        String encoded = "";
        if (value != null) {
            try {
                encoded = URLEncoder.encode(value, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                Logger.error(e);
            }
        }
        return url + (url.indexOf('?') < 0 ? "?" : "&") + name + "=" + encoded;
    }

    public static String addParam(String url, String name, String value) {
        return appendParam(url, name, value);
    }

    /**
     * The URL to request. The parameters are already in it, so it is returned as it is.
     */
    public static String buildUrl(String url) {
        return url;
    }

    public static String buildRequestUrl(String url) {
        return buildUrl(url);
    }
}
