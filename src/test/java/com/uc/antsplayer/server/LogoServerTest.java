package com.uc.antsplayer.server;

import static org.junit.Assert.assertEquals;

import com.uc.antsplayer.homepage.customlogo.ClassifyView;
import com.uc.antsplayer.homepage.customlogo.LogoCache;
import com.uc.antsplayer.homepage.customlogo.LogoItem2;
import com.uc.antsplayer.homepage.customlogo.RecommendView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import server.StubServer;

/** Logo lists: recommendations and categories come from the server, are parsed against the sent cv, and cached. */
@RunWith(RobolectricTestRunner.class)
public class LogoServerTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    @Test
    public void recommendationsAreLoadedAndCached() throws Exception {
        RecommendView view = new RecommendView(RuntimeEnvironment.getApplication(), null);

        view.requestData(false);
        Waits.until("recommend list", () -> LogoCache.loadRecommendCache() != null);

        List<LogoItem2> items = LogoCache.loadRecommendCache();
        assertEquals(5, items.size());
        assertEquals("新浪新闻", items.get(0).title);
    }

    @Test
    public void categoriesAreLoadedAndCached() throws Exception {
        ClassifyView view = new ClassifyView(RuntimeEnvironment.getApplication(), null);

        view.loadCategories(false);
        Waits.until("categories", () -> LogoCache.loadClassifyCache() != null);

        assertEquals(3, LogoCache.loadClassifyCache().size());
    }
}
