/*
 * Drives the custom-logo views against the stub server. The recommend and category views request
 * their lists, the edit panel shows the categories and then a tapped category's sites, and a home
 * tile fetches its logo picture. Each load finishes off the test thread, so every check goes
 * through Waits.until, which idles the main looper and polls for up to 15 seconds. The first two
 * tests read their results back from LogoCache, not from the views, so that cache is the state
 * their assertions share.
 */
package com.uc.antsplayer.server;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.uc.antsplayer.R;
import com.uc.antsplayer.config.AppConfig;
import com.uc.antsplayer.homepage.customlogo.ClassifyView;
import com.uc.antsplayer.homepage.customlogo.EditLogoView;
import com.uc.antsplayer.homepage.customlogo.HomeLogoView;
import com.uc.antsplayer.homepage.customlogo.LogoCache;
import com.uc.antsplayer.homepage.customlogo.LogoItem2;
import com.uc.antsplayer.homepage.customlogo.RecommendView;
import com.uc.antsplayer.utils.SecurityUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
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
        // Five items with 新浪新闻 first is what the stub server holds, so changing the served list
        // means changing these numbers.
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

    @Test
    public void addPanelShowsTheCategoriesAndATappedOneListsItsSites() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Once edit mode is entered, the category grid is expected to fill with the server's 3
        // categories; the count is polled because the load is asynchronous.
        activity.setContentView(R.layout.browser_edit_logo);
        ((EditLogoView) activity.findViewById(R.id.editlogo_view)).enterEditMode(0, 0, null, false, true);
        GridView grid = activity.findViewById(R.id.classify_view);
        Waits.until("category grid", () -> grid.getAdapter().getCount() == 3);

        // getView(0, null, grid) builds a fresh view for the first category and clicks it, so the
        // click does not depend on the grid having been laid out. The site list gets its adapter
        // later, which is why the wait checks for null before reading the count.
        grid.getAdapter().getView(0, null, grid).performClick();
        ListView sites = activity.findViewById(R.id.classify_recommend_list);
        Waits.until("sites of the category", () -> sites.getAdapter() != null && sites.getAdapter().getCount() == 3);
    }

    @Test
    public void tileOfAListedSiteShowsTheServedLogo() throws Exception {
        LogoItem2 site = new LogoItem2();
        site.title = "京东";
        site.url = "https://m.jd.com/";
        // The site carries only a title and a URL, so the tile's picture has to come from the
        // server. The wait reads index 1 of getCompoundDrawables, which is the top drawable.
        HomeLogoView grid = new HomeLogoView(RuntimeEnvironment.getApplication(), null);
        grid.setLogos(Collections.singletonList(site));
        TextView logo = (TextView) grid.getChildAt(0).findViewById(R.id.real_logo);

        // the served placeholder is solid #3b82f6 (the title picture is drawn on #4a90e2)
        Waits.until("served logo", () -> ((BitmapDrawable) logo.getCompoundDrawables()[1]).getBitmap().getPixel(0, 0) == 0xff3b82f6);
        // The logo address is the prefix plus the MD5 of the host plus ".png". A host the server
        // does not list must get 404 rather than a default picture.
        URL unlisted = new URL(AppConfig.logoUrlPrefix + SecurityUtil.getMD5("unlisted.example") + ".png");
        assertEquals(404, ((HttpURLConnection) unlisted.openConnection()).getResponseCode());
    }
}
