package com.uc.antsplayer.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.uc.antsplayer.R;
import com.uc.antsplayer.callback.SearchBarHost;
import com.uc.antsplayer.callback.ValueListener;
import com.uc.antsplayer.common.ui.SearchEngineDialog;
import com.uc.antsplayer.history.HistoryManager;
import com.uc.antsplayer.manager.ConfigManager;
import com.uc.antsplayer.view.SearchFrame;
import com.uc.business.search.view.AutoLinefeedView;
import com.uc.business.search.view.QuickInputView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The search panel as BrowserActivity joins it: a SearchFrame with the browser as ValueListener
 * and the quick-input row as SearchBarHost, over the real engine, history and config managers.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchFrameTest {
    private Activity activity;
    private SearchFrame frame;
    private final List<String> opened = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        SearchEngineManagerTest.resetSingletons();
        Field f = HistoryManager.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        HistoryManager.getInstance().init(activity.getApplicationContext());
    }

    private void openFrame() {
        RelativeLayout root = new RelativeLayout(activity);
        activity.setContentView(root);
        frame = new SearchFrame(activity, null);
        root.addView(frame, new RelativeLayout.LayoutParams(-1, -1));
        Host host = new Host(activity);
        root.addView(host, new RelativeLayout.LayoutParams(-1, 100));
        frame.attachControllers(new ValueListener() {
            @Override
            public void onValueChanged(int type, String url, boolean fromUser) {
                opened.add(type + " " + url);
            }
        }, host);
        frame.onViewClick("", null);
        idle();
    }

    @Test
    public void typedKeywordIsSearchedAndSavedToSearchHistory() throws Exception {
        openFrame();
        EditText input = frame.findViewById(R.id.edit_text);
        input.setText("kitten cat");
        TextView button = frame.findViewById(R.id.btn_search);
        assertEquals(activity.getString(R.string.search), button.getText().toString());
        button.performClick();

        assertEquals("5 https://m.sm.cn/s?q=kitten+cat", opened.get(0));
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
    public void historyKeywordTapSearchesIt() throws Exception {
        HistoryManager.getInstance().addSearchHistory("cats");
        openFrame();
        final ListView history = historyList();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return history.getAdapter() != null && history.getAdapter().getCount() == 1;
            }
        });
        history.getAdapter().getView(0, null, history).performClick();
        assertEquals("5 https://m.sm.cn/s?q=cats", opened.get(0));
    }

    @Test
    public void typingShowsSuggestionsAndAChipSearches() throws Exception {
        HistoryManager.getInstance().addSearchHistory("cats and dogs");
        HistoryManager.getInstance().addHistory("https://cats.example/", "All about cats", 1);
        openFrame();
        ((EditText) frame.findViewById(R.id.edit_text)).setText("cat");

        final View results = frame.findViewById(R.id.search_result_view);
        final AutoLinefeedView chips = frame.findViewById(R.id.view_result_part1);
        final ListView rows = frame.findViewById(R.id.lv_result_part2);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return chips.getChildCount() == 2 && rows.getAdapter().getCount() == 2;
            }
        });
        assertEquals(View.VISIBLE, results.getVisibility());
        assertEquals(activity.getString(R.string.search) + "\"cat\"", ((TextView) chips.getChildAt(0)).getText().toString());
        // A search hides the panel and clears the results, so both views are taken first.
        View pastSearch = chips.getChildAt(1);
        View visitedPage = rows.getAdapter().getView(1, null, rows);
        pastSearch.performClick();
        assertEquals("5 https://m.sm.cn/s?q=cats+and+dogs", opened.get(0));
        // The visited page row (after the chip header) opens its address as a URL load.
        visitedPage.performClick();
        assertEquals("2 https://cats.example/", opened.get(1));
    }

    @Test
    public void pickingAnotherEngineRepeatsTheSearchWithIt() throws Exception {
        openFrame();
        frame.setSearchKey("kitten");
        frame.showEngineChooser(true);
        SearchEngineDialog dialog = (SearchEngineDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.list);
        assertEquals(6, list.getAdapter().getCount());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);

        assertEquals(0, ConfigManager.getInstance().getSearchEngineValue());
        assertEquals("2 https://m.baidu.com/s?word=kitten", opened.get(0));
        assertFalse(dialog.isShowing());
    }

    private ListView historyList() throws Exception {
        // The pager holds its pages only while they are near the shown one; read the page itself.
        Field page = SearchFrame.class.getDeclaredField("historySearchView");
        page.setAccessible(true);
        return ((View) page.get(frame)).findViewById(R.id.list);
    }

    private static List<String> rowTexts(ListView list) {
        List<String> texts = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            texts.add(((TextView) row.findViewById(R.id.common_tv_title)).getText().toString());
        }
        return texts;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Worker and background threads answer asynchronously; their results are posted to the UI. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    /** The quick-input row's place in BrowserActivity's layout, as SearchFrame drives it. */
    static class Host extends View implements SearchBarHost {
        private int topMargin;

        Host(Context context) {
            super(context);
        }

        public void onOpen() {
        }

        public void setInputListener(QuickInputView.InputListener listener) {
        }

        public void onClose() {
            setVisibility(VISIBLE);
        }

        public int getTopMargin() {
            return topMargin;
        }

        public void setTopMargin(int margin) {
            topMargin = margin;
        }
    }
}
