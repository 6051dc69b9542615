/*
 * Tests strings against regular expressions; matches() must cover the whole string, so each
 * pattern without + accepts only one character.
 */
package com.uc.antsplayer.utils;

import java.util.regex.Pattern;

public class StringCheckUtils {
    public static String toUpperCaseIfLetter(String name) {
        // Only a one-letter string is changed: "a" becomes "A", while "ab" is returned unchanged.
        return name.matches("[a-zA-Z]") ? name.toUpperCase() : name;
    }

    public static boolean isAlphaNumeric(String str) {
        return str.matches("[a-zA-Z0-9]+");
    }

    public static boolean isChineseOnly(String toCheck) {
        // True only for exactly one character in this range: "中" passes, "中文" does not.
        return Pattern.compile("[\u4e00-\u9fa5]").matcher(toCheck).matches();
    }

    public static boolean isAlphaNumericStrict(String name) {
        return name.matches("[a-zA-Z0-9]+");
    }

    public static boolean isAsciiSymbol(String name) {
        // Accepts one printable ASCII character that is not a letter or digit: "!" passes, but
        // "!!" and "a" do not.
        return name.matches("((?=[\\x21-\\x7e]+)[^A-Za-z0-9])");
    }
}
