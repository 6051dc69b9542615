/*
 * Tests the home page's site tiles: LogoManager's list and the logo_config file it saves, the home
 * grid, edit mode, the LogoCache parsers and listener cleanup. setUp clears the LogoManager
 * singleton and ClickGuard's flag, so every test starts as a first run would. LogoManager saves on
 * a worker, so tests wait through await, which polls a condition while idling the main looper, and
 * read the saved state through logoConfig. Edit-mode tests cover reordering, renaming, deleting
 * and adding a site that is typed, taken from history or bookmarks, or recommended by the server.
 * One test clears the singleton again after saving, so the titles it reads come from a manager
 * rebuilt from the file.
 */
package com.uc.antsplayer.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.uc.antsplayer.R;
import com.uc.antsplayer.bookmark.BookmarkInfo;
import com.uc.antsplayer.bookmark.BookmarkManager;
import com.uc.antsplayer.config.AppVersion;
import com.uc.antsplayer.history.HistoryManager;
import com.uc.antsplayer.homepage.customlogo.EditLogoAdapter;
import com.uc.antsplayer.homepage.customlogo.EditLogoView;
import com.uc.antsplayer.homepage.customlogo.HomeLogoView;
import com.uc.antsplayer.homepage.customlogo.LogoCache;
import com.uc.antsplayer.homepage.customlogo.LogoCategory;
import com.uc.antsplayer.homepage.customlogo.LogoItem;
import com.uc.antsplayer.homepage.customlogo.LogoItem2;
import com.uc.antsplayer.homepage.customlogo.LogoManager;
import com.uc.antsplayer.homepage.customlogo.NavigateListView;
import com.uc.antsplayer.homepage.customlogo.RecommendItem;
import com.uc.antsplayer.manager.ConfigManager;
import com.uc.antsplayer.tabview.HomePageView;
import com.uc.antsplayer.utils.ClickGuard;
import com.uc.antsplayer.utils.ConfigWrapper;
import com.uc.antsplayer.view.BrowserScreenFixture;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HomeLogoTest {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        ConfigWrapper.init();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // LogoManager is a process singleton; each test starts as a fresh install would.
        Field f = LogoManager.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        // ClickGuard's last tap outlives the clock each test restarts; a fresh process has none.
        Field clicked = ClickGuard.class.getDeclaredField("clicked");
        clicked.setAccessible(true);
        clicked.set(null, false);
    }

    /** LogoManager saves on its worker; idle the UI thread until the condition holds. */
    private static void await(Callable<Boolean> condition) throws Exception {
        // Tries at most 500 times with 10 ms sleeps, about five seconds. A last idle and assert
        // then fail the test if the condition still does not hold.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        ShadowLooper.idleMainLooper();
        assertTrue(condition.call());
    }

    /** The saved file as text; org.json writes "/" as "\/", so that is turned back for matching URLs. */
    private String logoConfig() throws Exception {
        // Reads logo_config from the activity's files directory as UTF-8 text.
        return new String(Files.readAllBytes(new File(activity.getFilesDir(), "logo_config").toPath()), "UTF-8")
                .replace("\\/", "/");
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (LogoItem2 item : LogoManager.getInstance().getLogos()) {
            titles.add(item.title);
        }
        return titles;
    }

    private void addAndWait(long id, String title, String url) throws Exception {
        // Reads the count before adding; waiting for one more tile shows the add has gone through
        // even if the manager applies it on its worker.
        final int count = LogoManager.getInstance().getLogoCount();
        LogoManager.getInstance().addLogo(id, title, url);
        await(() -> LogoManager.getInstance().getLogoCount() == count + 1);
    }

    @Test
    public void firstRunTilesShowAndATapOpensTheSiteInTheCurrentTab() throws Exception {
        BrowserScreenFixture screen = new BrowserScreenFixture();
        // A first run has exactly one tile, and the file it saves already holds the fav.logo.home
        // URL.
        assertEquals(1, LogoManager.getInstance().getLogoCount());
        assertTrue(logoConfig().contains("http://fav.logo.home"));
        addAndWait(-1, "Site", "http://site.example/");

        HomeLogoView grid = screen.activity.findViewById(R.id.view_homepage_logo);
        // Three children: the first-run tile, the added site, and the add tile in last place, as
        // the two text checks confirm.
        assertEquals(3, grid.getChildCount());
        assertEquals("收藏夹", ((TextView) grid.getChildAt(0).findViewById(R.id.tv_logo)).getText().toString());
        assertEquals("添加", ((TextView) grid.getChildAt(2).findViewById(R.id.tv_logo)).getText().toString());

        // Tapping the middle tile loads its URL in the current tab.
        grid.getChildAt(1).performClick();
        assertEquals("http://site.example/", screen.tabs.getCurrentUrl());
        screen.release();
    }

    @Test
    public void editModeReordersRenamesDeletesAndSavesToLogoConfig() throws Exception {
        addAndWait(-1, "A", "http://a.example/");
        addAndWait(-1, "B", "http://b.example/");
        activity.setContentView(R.layout.browser_edit_logo);
        EditLogoView editView = (EditLogoView) activity.findViewById(R.id.editlogo_view);
        editView.enterEditMode(0, 0, null, false, false);
        assertTrue(editView.isEditing());
        android.widget.GridView grid = (android.widget.GridView) activity.findViewById(R.id.edit_logo_grid);
        EditLogoAdapter adapter = (EditLogoAdapter) grid.getAdapter();
        // Four entries once A and B are added to the first-run tile.
        assertEquals(4, adapter.getCount());

        // Moves B from position 2 to 1, ahead of A, and ends the drag so the new order is kept.
        adapter.moveItem(2, 1);
        adapter.endDrag();
        // Rename B through the tap dialog.
        grid.performItemClick(adapter.getView(1, null, grid), 1, 1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_title)).setText("B2");
        dialog.findViewById(R.id.tv_add).performClick();
        // Delete the favourites tile with its badge.
        adapter.getView(0, null, grid).findViewById(R.id.delete).performClick();
        editView.exitEditMode();
        assertFalse(editView.isShown());

        // Waits until the file holds the new title and no longer holds the first-run URL. Clearing
        // the instance then makes titles() read from a manager built afresh, which must give B2
        // then A.
        await(() -> logoConfig().contains("B2") && !logoConfig().contains("fav.logo.home"));
        Field f = LogoManager.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        List<String> expected = new ArrayList<>();
        expected.add("B2");
        expected.add("A");
        assertEquals(expected, titles());
    }

    @Test
    public void typedSiteIsCheckedAddedAndSaved() throws Exception {
        activity.setContentView(R.layout.browser_edit_logo);
        EditLogoView editView = (EditLogoView) activity.findViewById(R.id.editlogo_view);
        // The last argument opens edit mode with the add panel shown, as the visibility check
        // confirms.
        editView.enterEditMode(0, 0, null, false, true);
        View navi = activity.findViewById(R.id.custom_navi_view);
        assertEquals(View.VISIBLE, navi.getVisibility());

        activity.findViewById(R.id.line_custom_edit).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_title)).setText("Bad");
        ((EditText) dialog.findViewById(R.id.et_url)).setText("javascript:alert(1)");
        dialog.findViewById(R.id.tv_add).performClick();
        // A javascript: URL is refused, so only the first-run tile remains.
        assertEquals(1, LogoManager.getInstance().getLogoCount());

        activity.findViewById(R.id.line_custom_edit).performClick();
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_title)).setText("Typed");
        ((EditText) dialog.findViewById(R.id.et_url)).setText("typed.example");
        dialog.findViewById(R.id.tv_add).performClick();
        await(() -> logoConfig().contains("http://typed.example"));
        // The panel closes after the add, and so does edit mode it was opened for.
        assertEquals(View.GONE, navi.getVisibility());
        assertFalse(editView.isEditing());
    }

    @Test
    public void serverRecommendationsAndCategoriesParseAndAdd() throws Exception {
        // The reply is wrapped in cb(...) and carries cv set to the version name. Parsing against
        // any other version, such as the name plus "x", returns null.
        String v = AppVersion.getVersionName();
        String reply = "cb({\"cv\":\"" + v + "\",\"data\":[{\"id\":\"501\",\"url\":\"http://rec.example/\","
                + "\"img\":\"http://img.example/501.png\",\"title\":\"Rec\",\"des\":\"d\",\"timestamp\":\"1\"}]});";
        assertNull(LogoCache.parseRecommendList(reply, v + "x"));
        List<LogoItem2> recs = LogoCache.parseRecommendList(reply, v);
        assertEquals(1, recs.size());

        RecommendItem row = new RecommendItem(activity);
        row.bindLogo(recs.get(0));
        View add = row.findViewById(R.id.btn_add);
        assertFalse(add.isSelected());
        // The add button becomes selected once the site is in the manager, and isUserAdded(501)
        // ties the tile to the server's id.
        add.performClick();
        await(() -> LogoManager.getInstance().containsUrl("http://rec.example/"));
        assertTrue(add.isSelected());
        assertTrue(LogoManager.getInstance().isUserAdded(501));

        // The category list is bare JSON, and its cv is checked against getVersion rather than
        // getVersionName.
        String categories = "{\"cv\":\"" + AppVersion.getVersion() + "\",\"data\":[{\"id\":\"7\",\"img\":\"http://img.example/7.png\","
                + "\"title\":\"News\",\"des\":\"n\",\"timestamp\":\"1\"}]}";
        List<LogoCategory> parsed = LogoCache.parseClassifyList(categories, AppVersion.getVersion());
        assertEquals(7, parsed.get(0).categoryId);
        assertEquals("News", parsed.get(0).title);
    }

    @Test
    public void siteFromHistoryAndFromBookmarksIsAddedAndSaved() throws Exception {
        // Records one visit and one bookmark as the sources for the two adds below.
        HistoryManager.getInstance().init(activity);
        HistoryManager.getInstance().addHistory("http://visited.example/", "Visited", 1);
        await(() -> !HistoryManager.getInstance().getHistoryItems(100, true).isEmpty());
        BookmarkManager.getInstance().addBookmark("Marked", "http://marked.example/", BookmarkInfo.ROOT_ID);

        activity.setContentView(R.layout.browser_edit_logo);
        HomeLogoView home = new HomeLogoView(activity, null);
        activity.addContentView(home, new ViewGroup.LayoutParams(-1, -2));
        home.setLogos(LogoManager.getInstance().getLogos());
        home.setIEditLogo((EditLogoView) activity.findViewById(R.id.editlogo_view));
        // The home add tile opens edit mode with the add panel.
        home.getChildAt(home.getChildCount() - 1).performClick();
        // The home add tile has opened the add panel, whose source list is reused for both history
        // and bookmarks.
        NavigateListView list = (NavigateListView) activity.findViewById(R.id.view_navigate_list);
        ListView rows = (ListView) list.findViewById(R.id.classify_recommend_list);

        activity.findViewById(R.id.line_custom_from_history).performClick();
        assertEquals(View.VISIBLE, list.getVisibility());
        // Adds the first history row, then the back button returns to the add panel.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.btn_add).performClick();
        list.findViewById(R.id.common_img_back).performClick();
        activity.findViewById(R.id.line_custom_from_favorite).performClick();
        // ClickGuard drops a tap within 500 ms of the last; the user's next add comes later.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.btn_add).performClick();
        // Done leaves edit mode, after which the file must hold both added URLs.
        activity.findViewById(R.id.edit_logo_done).performClick();

        await(() -> logoConfig().contains("http://visited.example/") && logoConfig().contains("http://marked.example/"));
        List<String> expected = new ArrayList<>();
        expected.add("收藏夹");
        expected.add("Visited");
        expected.add("Marked");
        // The two added sites follow the first-run tile in the order they were added.
        assertEquals(expected, titles());
    }

    @Test
    public void closedBrowserLeavesNoHomePageListenerOnTheManagers() throws Exception {
        // Opens and releases a browser screen, then reads the private listeners list of each of
        // the two managers.
        new BrowserScreenFixture().release();
        for (Object manager : new Object[] {LogoManager.getInstance(), ConfigManager.getInstance()}) {
            Field f = manager.getClass().getDeclaredField("listeners");
            f.setAccessible(true);
            for (Object listener : (List<?>) f.get(manager)) {
                // The prefix check also catches nested and anonymous classes declared inside
                // HomePageView, since their names begin with its name.
                assertFalse(listener.getClass().getName().startsWith(HomePageView.class.getName()));
            }
        }
    }

    /** A server list whose middle entry has a non-numeric id; the parsers cache the whole array. */
    private static String listWithABadId() {
        // A well-formed entry with id "7".
        String site = "{\"id\":\"7\",\"url\":\"http://a.example/\",\"img\":\"http://img.example/7.png\","
                + "\"title\":\"A\",\"des\":\"d\",\"timestamp\":\"1\"}";
        // Three entries whose middle one has id "x", wrapped with cv "v", which each test passes
        // as the expected version.
        return "{\"cv\":\"v\",\"data\":[" + site + "," + site.replace("\"7\"", "\"x\"") + "," + site + "]}";
    }

    @Test
    public void cachedCategoriesSkipAnEntryWithANonNumericId() throws Exception {
        LogoCache.parseClassifyList(listWithABadId(), "v");
        // The cache is written asynchronously; reading back two entries shows the whole array was
        // cached and the bad entry skipped on load.
        await(() -> LogoCache.loadClassifyCache() != null && LogoCache.loadClassifyCache().size() == 2);
    }

    @Test
    public void cachedSitesOfACategorySkipAnEntryWithANonNumericId() throws Exception {
        LogoCache.parseCategoryItems(listWithABadId(), "v", 7);
        // The sites of category 7 are cached under the key "c7".
        await(() -> LogoCache.loadCategoryCache("c7") != null && LogoCache.loadCategoryCache("c7").size() == 2);
    }

    @Test
    public void cachedRecommendationsSkipAnEntryWithANonNumericId() throws Exception {
        LogoCache.parseRecommendList(listWithABadId(), "v");
        // Recommendations follow the same rule: of the three cached entries, two load.
        await(() -> LogoCache.loadRecommendCache() != null && LogoCache.loadRecommendCache().size() == 2);
    }
}
