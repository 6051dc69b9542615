package com.uc.antsplayer.utils;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Patterns;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * URL rules. isUrl tells typed text that is an address from a search keyword; isValidUrl accepts
 * only loaded http(s) pages. getHost is the one site key: toKey, toFileName, getFileName and
 * getImageName give the same name, so files saved under one are found under the others.
 */
public final class UrlUtils {

    /**
     * True for text with a scheme ("x://...") or a web address without one ("baidu.com",
     * "m.sm.cn/s?q=1", "192.168.1.1:8080"); false for empty text or text with spaces.
     */
    public static boolean isUrl(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        String s = text.trim();
        if (s.isEmpty()) {
            return false;
        }
        for (int i = 0; i < s.length(); i++) {
            if (Character.isWhitespace(s.charAt(i))) {
                return false;
            }
        }
        int schemeEnd = s.indexOf("://");
        if (schemeEnd > 0) {
            return s.length() > schemeEnd + 3;
        }
        return Patterns.WEB_URL.matcher(s).matches();
    }

    /**
     * True when the URL is an http or https address with a host.
     */
    public static boolean isValidUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Uri uri = Uri.parse(url.trim());
        String scheme = uri.getScheme();
        return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
                && !TextUtils.isEmpty(uri.getHost());
    }

    /**
     * Trims the text; null or blank text gives null.
     */
    public static String normalize(String text) {
        if (text == null) {
            return null;
        }
        String s = text.trim();
        return s.isEmpty() ? null : s;
    }

    /**
     * The URL without its http:// or https:// prefix.
     */
    public static String toDisplayUrl(String url) {
        if (url == null) {
            return null;
        }
        String lower = url.toLowerCase(Locale.ROOT);
        if (lower.startsWith("http://")) {
            return url.substring(7);
        }
        if (lower.startsWith("https://")) {
            return url.substring(8);
        }
        return url;
    }

    /**
     * The host of the URL; a URL without a scheme is read as http. Null when there is none.
     */
    public static String getHost(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        String s = url.trim();
        if (!s.contains("://")) {
            s = "http://" + s;
        }
        String host = Uri.parse(s).getHost();
        return TextUtils.isEmpty(host) ? null : host;
    }

    public static String toKey(String url) {
        return getHost(url);
    }

    public static String toFileName(String url) {
        return getHost(url);
    }

    public static String getFileName(String url) {
        return getHost(url);
    }

    public static String getImageName(String url) {
        return getHost(url);
    }

    public static boolean isSameHost(String url1, String url2) {
        String host1 = getHost(url1);
        String host2 = getHost(url2);
        return host1 != null && host1.equalsIgnoreCase(host2);
    }

    /**
     * True when url has the same host and path as the engine prefix; scheme and query are not
     * compared.
     */
    public static boolean matches(String prefix, String url) {
        if (TextUtils.isEmpty(prefix) || TextUtils.isEmpty(url)) {
            return false;
        }
        if (!isSameHost(prefix, url)) {
            return false;
        }
        return TextUtils.equals(pathOf(prefix), pathOf(url));
    }

    private static String pathOf(String url) {
        String s = url.trim();
        if (!s.contains("://")) {
            s = "http://" + s;
        }
        String path = Uri.parse(s).getPath();
        if (path == null || path.isEmpty()) {
            return "/";
        }
        return path;
    }

    /**
     * The decoded query parameters of the URL; the first value wins for repeated names.
     */
    public static Map<String, String> getParams(String url) {
        Map<String, String> params = new HashMap<>();
        if (TextUtils.isEmpty(url)) {
            return params;
        }
        Uri uri = Uri.parse(url.trim());
        if (uri.isOpaque()) {
            return params;
        }
        for (String name : uri.getQueryParameterNames()) {
            params.put(name, uri.getQueryParameter(name));
        }
        return params;
    }
}
