/*
 * Pins the string rules in UrlUtils and HashUtils with fixed inputs and expected answers. These
 * cover address-or-keyword detection, the host key of a URL, same-host and prefix matching, query
 * parsing, and the checks that accept or reject a typed logo address.
 */
package com.uc.antsplayer.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The URL rules the search box (address or keyword), the page-started icon switch, the engine
 * match and the logo dialogs rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class UrlRulesTest {

    @Test
    public void typedTextIsAddressOrKeyword() {
        // Bare domains and padded full URLs count as addresses, while text with a space, a single
        // word or an empty string counts as a keyword.
        assertTrue(UrlUtils.isUrl("baidu.com"));
        assertTrue(UrlUtils.isUrl(" https://m.sm.cn/s?q=a "));
        assertFalse(UrlUtils.isUrl("hello world"));
        assertFalse(UrlUtils.isUrl("weather"));
        assertFalse(UrlUtils.isUrl(""));

        assertTrue(UrlUtils.isValidUrl("http://a.com/x"));
        assertFalse(UrlUtils.isValidUrl("about:blank"));
        assertFalse(UrlUtils.isValidUrl("file:///android_asset/home.html"));
    }

    @Test
    public void siteKeyAndEngineMatch() {
        String url = "http://www.baidu.com/s?wd=a%20b";
        // The key is the host alone, without scheme, path or query, and getImageName gives the
        // same key for that host.
        assertEquals("www.baidu.com", UrlUtils.toKey(url));
        assertEquals(UrlUtils.toKey(url), UrlUtils.getImageName("www.baidu.com"));
        assertTrue(UrlUtils.isSameHost(url, "https://www.baidu.com/other"));
        assertFalse(UrlUtils.isSameHost(url, "https://m.baidu.com/s"));

        // The first pattern is a prefix of the URL apart from the scheme, but the second differs
        // in its path and does not match. getParams percent-decodes values, turning %20 into a
        // space.
        assertTrue(UrlUtils.matches("https://www.baidu.com/s?", url));
        assertFalse(UrlUtils.matches("https://www.baidu.com/web?ie=utf8", url));
        assertEquals("a b", UrlUtils.getParams(url).get("wd"));
    }

    @Test
    public void logoAddressChecksRejectNonPages() {
        assertFalse(HashUtils.isUnsupportedScheme("baidu.com"));
        assertTrue(HashUtils.hasValidChars("baidu.com"));
        assertFalse(HashUtils.isActionUrl("baidu.com"));
        assertFalse(HashUtils.isInternalPage("baidu.com"));
        assertTrue(HashUtils.isValidUrl("baidu.com"));

        assertTrue(HashUtils.isIllegalUrl("ftp://x.com"));
        assertFalse(HashUtils.isLegalUrl("x.com/<b>"));
        assertTrue(HashUtils.hasIllegalPart("javascript:alert(1)"));
        assertTrue(HashUtils.hasIllegalSymbol("about:blank"));
        assertFalse(HashUtils.isAllowedUrl("not a site"));

        // Both name helpers must agree on the same input. hash(" Baidu") shows that leading space
        // is skipped and one upper-case letter results.
        assertEquals(HashUtils.getLogoText("Baidu"), HashUtils.toFileNamePart("Baidu"));
        assertEquals("B", HashUtils.hash(" Baidu"));
    }
}
