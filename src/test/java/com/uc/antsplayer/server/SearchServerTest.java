package com.uc.antsplayer.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.uc.antsplayer.manager.ConfigManager;
import com.uc.antsplayer.search.SearchEngineManager;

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
        ConfigManager.getInstance().setSearchEngineV(null);

        SearchEngineManager.getInstance().init2();
        Waits.until("engine list", () -> "2".equals(ConfigManager.getInstance().getSearchEngineV()));

        assertTrue(ConfigManager.getInstance().getSearchEngineList().contains("\"version\":\"2\""));
    }

    @Test
    public void hotWordsAreLoaded() throws Exception {

        SearchEngineManager.getInstance().fetchHotWords();
        Waits.until("hot words", () -> !SearchEngineManager.getInstance().getHotWords().isEmpty());

        // the app asks for 20 words; the server holds more
        assertEquals(20, SearchEngineManager.getInstance().getHotWords().size());
        assertTrue(SearchEngineManager.getInstance().getH5Url("天气预报").startsWith("https://m.sogou.com/"));
    }
}
