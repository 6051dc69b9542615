/*
 * Tests the search panel inside the real browser screen built by BrowserScreenFixture, with a
 * StubServer started once for the class. Each test opens the panel by tapping the address bar or a
 * hot word, acts on it, and reads the current tab's URL after draining the main looper. History
 * and suggestion results arrive from other threads, so waitFor keeps idling the main looper and
 * polling a condition for up to five seconds. Reflection reads the panel's history page and the
 * managers' listener lists, to check which views are registered and that leaving the browser
 * unregisters them.
 */
package com.uc.antsplayer.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.uc.antsplayer.R;
import com.uc.antsplayer.common.ui.SearchEngineDialog;
import com.uc.antsplayer.history.HistoryManager;
import com.uc.antsplayer.manager.ConfigManager;
import com.uc.antsplayer.view.BrowserScreenFixture;
import com.uc.antsplayer.view.SearchFrame;
import com.uc.business.search.view.AutoLinefeedView;
import com.uc.business.search.view.HotSearchView;
import com.xuexiang.xui.widget.textview.marqueen.MarqueeView;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import server.StubServer;

/**
 * The search panel as the app's own start joins it: the real BrowserActivity opens it from the
 * address bar, with the quick-input row as its host, over the real engine, history and config
 * managers; searches load in the current tab.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchFrameTest {
    /**
     * A new fixture for each test; tearDown releases it unless the test already did so and set it
     * to null.
     */
    private BrowserScreenFixture screen;
    private SearchFrame frame;

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    @Before
    public void setUp() {
        screen = new BrowserScreenFixture();
    }

    @After
    public void tearDown() {
        // Null when a test has released the screen itself, which must not be released twice.
        if (screen != null) {
            screen.release();
        }
    }

    private void openFrame() {
        frame = screen.activity.findViewById(R.id.search_frame);
        // Tapping the address text opens the panel; idle then runs whatever the tap posted.
        screen.activity.findViewById(R.id.text_url).performClick();
        idle();
    }

    /**
     * Drains the main looper first, so a load queued by the search action has reached the tab
     * before its URL is read.
     */
    private String loaded() {
        idle();
        return screen.tabs.getCurrentUrl();
    }

    @Test
    public void typedKeywordIsSearchedAndSavedToSearchHistory() throws Exception {
        openFrame();
        EditText input = frame.findViewById(R.id.edit_text);
        input.setText("kitten cat");
        TextView button = frame.findViewById(R.id.btn_search);
        // With text in the box the button reads "search" and not cancel.
        assertEquals(screen.activity.getString(R.string.search), button.getText().toString());
        button.performClick();

        // The default engine with the keyword URL-encoded, the space as "+".
        assertEquals("https://m.sm.cn/s?q=kitten+cat", loaded());
        assertEquals(View.GONE, frame.getVisibility());
        // The search-history page lists the keyword once the history worker has stored it.
        final ListView history = historyList();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return rowTexts(history).contains("kitten cat");
            }
        });
    }

    @Test
    public void goWithAnEmptyBoxSearchesTheHotWordHint() throws Exception {
        // The home search box flips the hot words fetched at start; a tap opens the panel with the shown one as hint.
        final MarqueeView marquee = screen.activity.findViewById(R.id.search_box_text_view);
        // Waits until the marquee holds more than one child, which the test takes as the fetched
        // hot words having arrived.
        waitFor(() -> marquee.getChildCount() > 1);
        marquee.getCurrentView().performClick();
        idle();
        frame = screen.activity.findViewById(R.id.search_frame);
        EditText input = frame.findViewById(R.id.edit_text);
        // The hint is the shown hot word, and it is what a Go with an empty box should search.
        final String hint = input.getHint().toString();
        assertTrue(input.getText().toString().isEmpty());

        input.onEditorAction(EditorInfo.IME_ACTION_GO);
        assertEquals(SearchEngineManager.getInstance().getSearchUrl(hint), loaded());
        final ListView history = historyList();
        waitFor(() -> rowTexts(history).contains(hint));
        // The empty typed text must not be stored as a history row of its own.
        assertFalse(rowTexts(history).contains(""));
    }

    @Test
    public void goWithAnEmptyBoxAndNoHotWordIsRefused() throws Exception {
        // A page loaded first, so a refused search can be seen to leave the tab unchanged.
        screen.tabs.loadUrl("http://a.example/", 0);
        openFrame();
        EditText input = frame.findViewById(R.id.edit_text);
        input.setText("");
        // With empty text and no hot word, the button offers cancel.
        assertEquals(screen.activity.getString(R.string.cancel),
                ((TextView) frame.findViewById(R.id.btn_search)).getText().toString());

        input.onEditorAction(EditorInfo.IME_ACTION_GO);
        assertEquals(screen.activity.getString(R.string.edittext_empty_tip), ShadowToast.getTextOfLatestToast());
        // The tab still shows the earlier page and the panel stays open.
        assertEquals("http://a.example/", loaded());
        assertEquals(View.VISIBLE, frame.getVisibility());
        // A later search goes through the same history worker: it is the only row.
        HistoryManager.getInstance().addSearchHistory("marker");
        final ListView history = historyList();
        waitFor(() -> rowTexts(history).contains("marker"));
        // Exactly one row shows that the refused empty search stored nothing before "marker".
        assertEquals(1, rowTexts(history).size());
    }

    @Test
    public void historyKeywordTapSearchesIt() throws Exception {
        HistoryManager.getInstance().addSearchHistory("cats");
        openFrame();
        final ListView history = historyList();
        // History loads asynchronously; waits until the adapter exists and holds the one saved
        // keyword.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return history.getAdapter() != null && history.getAdapter().getCount() == 1;
            }
        });
        // getView builds the row outside the list; clicking it searches its keyword.
        history.getAdapter().getView(0, null, history).performClick();
        assertEquals("https://m.sm.cn/s?q=cats", loaded());
    }

    @Test
    public void typingShowsSuggestionsAndAChipSearches() throws Exception {
        HistoryManager.getInstance().addSearchHistory("cats and dogs");
        // A visited page whose title and address both contain "cat", to appear among the
        // suggestion rows.
        HistoryManager.getInstance().addHistory("https://cats.example/", "All about cats", 1);
        openFrame();
        ((EditText) frame.findViewById(R.id.edit_text)).setText("cat");

        final View results = frame.findViewById(R.id.search_result_view);
        final AutoLinefeedView chips = frame.findViewById(R.id.view_result_part1);
        final ListView rows = frame.findViewById(R.id.lv_result_part2);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Two chips, the search-this header and the past search, and two rows in the list.
                return chips.getChildCount() == 2 && rows.getAdapter().getCount() == 2;
            }
        });
        assertEquals(View.VISIBLE, results.getVisibility());
        // The first chip is the search label followed by the query in quotes.
        assertEquals(screen.activity.getString(R.string.search) + "\"cat\"", ((TextView) chips.getChildAt(0)).getText().toString());
        // A search hides the panel and clears the results, so both views are taken first.
        View pastSearch = chips.getChildAt(1);
        View visitedPage = rows.getAdapter().getView(1, null, rows);
        pastSearch.performClick();
        assertEquals("https://m.sm.cn/s?q=cats+and+dogs", loaded());
        // The visited page row (after the chip header) opens its address as a URL load.
        visitedPage.performClick();
        assertEquals("https://cats.example/", loaded());
    }

    @Test
    public void pickingAnotherEngineRepeatsTheSearchWithIt() throws Exception {
        openFrame();
        frame.setSearchKey("kitten");
        // showEngineChooser(true) opens a SearchEngineDialog, which ShadowDialog reports as the
        // latest dialog.
        frame.showEngineChooser(true);
        SearchEngineDialog dialog = (SearchEngineDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.list);
        // Six engines in the list the dialog shows.
        assertEquals(6, list.getAdapter().getCount());
        // Picking position 0 stores engine 0 and runs "kitten" again with it.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);

        assertEquals(0, ConfigManager.getInstance().getSearchEngineValue());
        assertEquals("https://m.baidu.com/s?word=kitten", loaded());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void onlyTheShownHotWordPageListensForHotWords() throws Exception {
        openFrame();
        int pages = 0;
        // Counts HotSearchView instances among the engine manager's hot-word listeners; exactly
        // one means only the shown page registered.
        for (Object listener : listeners(SearchEngineManager.getInstance(), "hotWordListeners")) {
            pages += listener instanceof HotSearchView ? 1 : 0;
        }
        assertEquals(1, pages);
    }

    @Test
    public void leavingTheBrowserReleasesTheSearchHistoryPage() throws Exception {
        openFrame();
        // The history page is taken before release so the test can look for that same object in
        // HistoryManager's listeners afterwards.
        Field page = SearchFrame.class.getDeclaredField("historySearchView");
        page.setAccessible(true);
        final Object history = page.get(frame);
        screen.release();
        screen = null;
        // Polled, so the test passes only once the page has left HistoryManager's listeners,
        // whenever within five seconds that happens.
        waitFor(() -> !listeners(HistoryManager.getInstance(), "listeners").contains(history));
    }

    @Test
    public void leavingTheBrowserReleasesTheQuickInputRow() throws Exception {
        View row = screen.activity.findViewById(R.id.quick_input);
        screen.release();
        screen = null;
        // Checked at once, with no waiting, unlike the history page.
        assertFalse(listeners(ConfigManager.getInstance(), "listeners").contains(row));
    }

    private static List<?> listeners(Object manager, String name) throws Exception {
        // Reads a declared field by name from the manager's own class; the cast requires that
        // field to be a List.
        Field field = manager.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (List<?>) field.get(manager);
    }

    private ListView historyList() throws Exception {
        // The pager holds its pages only while they are near the shown one; read the page itself.
        Field page = SearchFrame.class.getDeclaredField("historySearchView");
        page.setAccessible(true);
        // The list view inside the history page, read even when the pager has not attached that
        // page.
        return ((View) page.get(frame)).findViewById(R.id.list);
    }

    private static List<String> rowTexts(ListView list) {
        List<String> texts = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        // Until the page has data the list may have no adapter; the null check then gives an empty
        // list.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            // Each row is built through the adapter and its title text collected.
            texts.add(((TextView) row.findViewById(R.id.common_tv_title)).getText().toString());
        }
        return texts;
    }

    static void idle() {
        // Runs every main-looper task that is due now.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Worker and background threads answer asynchronously; their results are posted to the UI. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // A five-second deadline on the wall clock, since worker threads run in real time.
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            idle();
            // Checked after idling, so results that workers posted to the main looper are already
            // applied.
            if (condition.call()) {
                return;
            }
            // Fails with "timed out" once the deadline has passed.
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Advances Robolectric's clock by 50 ms so delayed posts become due, then sleeps so
            // real worker threads can progress.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }
}
