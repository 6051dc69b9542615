package com.uc.antsplayer.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.uc.antsplayer.manager.ConfigManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/**
 * The engine list as SearchEngineManager loads it (saved setting, else the bundled asset) and the
 * search URLs it builds from the engine chosen in ConfigManager.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchEngineManagerTest {

    /** The singletons outlive a test in Robolectric's sandbox; each test starts from a new app. */
    static void resetSingletons() throws Exception {
        for (Class<?> c : new Class<?>[]{SearchEngineManager.class, ConfigManager.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    @Before
    public void setUp() throws Exception {
        resetSingletons();
    }

    @Test
    public void keywordBecomesTheChosenEnginesSearchUrl() throws Exception {
        SearchEngineManager engines = SearchEngineManager.getInstance();
        // Default engine index 3 of the bundled list; the keyword is URL-encoded.
        assertEquals("https://m.sm.cn/s?q=a+b%26c", engines.getSearchUrl("a b&c"));

        ConfigManager.getInstance().setSearchEngine(0);
        String url = engines.getSearchUrl("猫");
        assertEquals("https://m.baidu.com/s?word=%E7%8C%AB", url);
        assertTrue(engines.isSearchUrl(url));
        assertFalse(engines.isSearchUrl("https://m.sm.cn/s?q=x"));
        // Any engine's own search page with its keyword parameter counts as an engine search.
        assertTrue(engines.hasEngineKeyword("https://m.sm.cn/s?q=x"));
        assertFalse(engines.hasEngineKeyword("https://m.sm.cn/about?x=1"));
    }

    @Test
    public void savedListComesBeforeTheAsset() throws Exception {
        ConfigManager.getInstance().setSearchEngineList("{\"code\":\"0\",\"version\":\"7\",\"dataList\":["
                + engine(3, "D", "https://d.example/find?", "k") + ","
                + engine(0, "A", "https://a.example/s?", "q") + ","
                + engine(1, "B", "https://b.example/s?lang=en", "q") + ","
                + engine(2, "C", "https://c.example/s?", "w") + "]}");
        SearchEngineManager engines = SearchEngineManager.getInstance();

        assertEquals(4, engines.getEngineList().size());
        // The stored index 3 counts in sort order, as the fetch and the chooser stored it.
        assertEquals("https://d.example/find?k=x", engines.getSearchUrl("x"));
        ConfigManager.getInstance().setSearchEngine(1);
        // A prefix that already has a query gets "&" before the keyword parameter.
        assertEquals("https://b.example/s?lang=en&q=x", engines.getSearchUrl("x"));
    }

    @Test
    public void aSelectedHotWordNoLongerListedIsNone() {
        // The home box had its fourth hot word shown; a later fetch failed and cleared the words.
        SearchEngineManager.getInstance().setSelectedHotWordIndex(3);
        assertEquals("", SearchEngineManager.getInstance().getSelectedHotWord());
    }

    static String engine(int sort, String name, String url, String key) {
        return "{\"sort\":" + sort + ",\"engineName\":\"" + name + "\",\"engineFlag\":\"" + name
                + "\",\"url\":\"" + url + "\",\"engineKeyWord\":\"" + key
                + "\",\"enginePic\":\"\",\"isDefault\":\"0\",\"redirectUrl\":\"\"}";
    }
}
