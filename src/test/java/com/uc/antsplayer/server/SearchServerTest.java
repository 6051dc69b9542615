/*
 * Exercises SearchEngineManager against the stub server. init() fetches the engine list into
 * ConfigManager, and fetchHotWords() loads the list that getHotWords() returns. Both fetches
 * complete asynchronously, so each test polls with Waits.until before it asserts. The managers are
 * singletons shared by all three tests, which is why the stored version is cleared first and the
 * refetch test compares object references.
 */
package com.uc.antsplayer.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.uc.antsplayer.manager.ConfigManager;
import com.uc.antsplayer.search.SearchEngineManager;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StubServer;

/** Search over https: the engine list with its version is fetched and kept; the partner's hot words are loaded. */
@RunWith(RobolectricTestRunner.class)
public class SearchServerTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    @Test
    public void engineListIsFetchedAndStored() throws Exception {
        // Clearing the version means the wait can pass only after init stores the server's "2"; a
        // value left over from earlier would satisfy it at once.
        ConfigManager.getInstance().setSearchEngineV(null);

        SearchEngineManager.getInstance().init();
        Waits.until("engine list", () -> "2".equals(ConfigManager.getInstance().getSearchEngineV()));

        assertTrue(ConfigManager.getInstance().getSearchEngineList().contains("\"version\":\"2\""));
    }

    @Test
    public void hotWordsAreLoaded() throws Exception {

        SearchEngineManager.getInstance().fetchHotWords();
        Waits.until("hot words", () -> !SearchEngineManager.getInstance().getHotWords().isEmpty());

        // the app asks for 20 words; the server holds more
        assertEquals(20, SearchEngineManager.getInstance().getHotWords().size());
        assertTrue(SearchEngineManager.getInstance().getSearchUrl("天气预报").startsWith("https://m.sogou.com/"));
    }

    @Test
    public void aLaterFetchReplacesTheHotWords() throws Exception {
        final SearchEngineManager engines = SearchEngineManager.getInstance();
        // The private hotWordsJson field is read by reflection, because getHotWords alone cannot
        // tell an old load from a new one with the same words.
        final Field words = SearchEngineManager.class.getDeclaredField("hotWordsJson");
        words.setAccessible(true);
        engines.fetchHotWords();
        Waits.until("hot words", () -> words.get(engines) != null);
        final Object first = words.get(engines);

        // a new home tab fetches them again
        engines.fetchHotWords();
        // The wait uses reference inequality, not equals, so a second fetch that returns identical
        // content still counts as a replacement.
        Waits.until("hot words again", () -> words.get(engines) != first);
        assertEquals(20, engines.getHotWords().size());
        // The count stays at 20 and the first word is unchanged, so the refetch replaces the list
        // rather than appending to it.
        assertEquals("天气预报", engines.getHotWords().get(0));
    }
}
