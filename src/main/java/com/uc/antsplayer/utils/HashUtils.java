package com.uc.antsplayer.utils;

import android.text.TextUtils;

import java.util.Locale;

/**
 * Title and URL rules for home-page logos, shared by the add-site dialog and the edit dialog.
 * The two dialogs check the same things under different names, one name per dialog:
 * cleanTitle/filterTitle and isAllSpecialChars/isAllSpecialChar for the title;
 * isIllegalUrl/isUnsupportedScheme,
 * isLegalUrl/hasValidChars, hasIllegalPart/isActionUrl, hasIllegalSymbol/isInternalPage,
 * isAllowedUrl/isValidUrl for the URL. getLogoText, toFileNamePart and hash give the same text,
 * which is both drawn on a text logo and appended to its file name.
 */
public final class HashUtils {

    /** Characters that may not appear in an address typed by the user. */
    private static final String ILLEGAL_URL_CHARS = "<>\"{}|\\^`";

    private static final String[] ACTION_SCHEMES = {
            "javascript:", "mailto:", "tel:", "sms:", "smsto:", "intent:"
    };

    private static final String[] INTERNAL_SCHEMES = {
            "about:", "file:", "content:", "data:"
    };

    // ---- title ----

    /**
     * Drops control and format characters (line breaks, zero-width marks) and trims.
     */
    public static String cleanTitle(String title) {
        if (title == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(title.length());
        for (int i = 0; i < title.length(); i++) {
            char c = title.charAt(i);
            if (Character.isISOControl(c) || Character.getType(c) == Character.FORMAT) {
                continue;
            }
            sb.append(c);
        }
        return sb.toString().trim();
    }

    public static String filterTitle(String title) {
        return cleanTitle(title);
    }

    private static boolean isSpecialChar(char c) {
        return !Character.isLetterOrDigit(c) && !Character.isSpaceChar(c) && !Character.isWhitespace(c);
    }

    /**
     * True for non-empty text with no letter or digit in it.
     */
    public static boolean isAllSpecialChars(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            if (Character.isLetterOrDigit(text.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static boolean isAllSpecialChar(String text) {
        return isAllSpecialChars(text);
    }

    /**
     * True for non-empty text that is only blank characters (such as the full-width space, which
     * trim() keeps).
     */
    public static boolean isPlaceholderEntireString(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (!Character.isSpaceChar(c) && !Character.isWhitespace(c)) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when the text has at least one character that is not a letter, digit or blank.
     */
    public static boolean containsSpecialChar(String text) {
        if (text == null) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            if (isSpecialChar(text.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * The text drawn on a text logo: the first character of the trimmed title, "" when empty.
     */
    public static String getLogoText(String title) {
        if (title == null) {
            return "";
        }
        String s = title.trim();
        if (s.isEmpty()) {
            return "";
        }
        return s.substring(0, s.offsetByCodePoints(0, 1));
    }

    public static String toFileNamePart(String title) {
        return getLogoText(title);
    }

    public static String hash(String title) {
        return getLogoText(title);
    }

    // ---- url ----

    private static String lower(String url) {
        return url == null ? "" : url.trim().toLowerCase(Locale.ROOT);
    }

    /**
     * True when the address names a scheme ("x://") other than http and https.
     */
    public static boolean isIllegalUrl(String url) {
        String s = lower(url);
        int end = s.indexOf("://");
        if (end <= 0) {
            return false;
        }
        String scheme = s.substring(0, end);
        return !scheme.equals("http") && !scheme.equals("https");
    }

    public static boolean isUnsupportedScheme(String url) {
        return isIllegalUrl(url);
    }

    /**
     * True for a non-empty address without blanks, control characters or any of &lt;&gt;"{}|\^`.
     */
    public static boolean isLegalUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        for (int i = 0; i < url.length(); i++) {
            char c = url.charAt(i);
            if (Character.isWhitespace(c) || Character.isSpaceChar(c) || Character.isISOControl(c)
                    || ILLEGAL_URL_CHARS.indexOf(c) >= 0) {
                return false;
            }
        }
        return true;
    }

    public static boolean hasValidChars(String url) {
        return isLegalUrl(url);
    }

    /**
     * True for addresses that run an action instead of opening a page (javascript:, mailto:,
     * tel:, sms:, smsto:, intent:).
     */
    public static boolean hasIllegalPart(String url) {
        String s = lower(url);
        for (String scheme : ACTION_SCHEMES) {
            if (s.startsWith(scheme)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isActionUrl(String url) {
        return hasIllegalPart(url);
    }

    /**
     * True for the browser's own or local pages (about:, file:, content:, data:).
     */
    public static boolean hasIllegalSymbol(String url) {
        String s = lower(url);
        for (String scheme : INTERNAL_SCHEMES) {
            if (s.startsWith(scheme)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isInternalPage(String url) {
        return hasIllegalSymbol(url);
    }

    /**
     * True when the address is a web address, with or without http(s)://.
     */
    public static boolean isAllowedUrl(String url) {
        return UrlUtils.isUrl(url);
    }

    public static boolean isValidUrl(String url) {
        return isAllowedUrl(url);
    }
}
