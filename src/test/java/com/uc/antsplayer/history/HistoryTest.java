/*
 * Tests browsing history and search keywords through HistoryManager, HistoryView in a plain
 * activity and the history tab of BookmarkActivity. The manager does its work on ThreadManager's
 * worker and reports back on the main thread, so each step is followed by settle(), which waits
 * for the worker to catch up and then runs the main looper. setUp resets ClickGuard's flag,
 * initialises the manager on the current Application and empties both tables, so each test starts
 * at zero rows. The tests cover recording, privacy mode, and deleting by long press, by checked
 * rows and by check-all, each behind a confirm dialog.
 */
package com.uc.antsplayer.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.uc.antsplayer.R;
import com.uc.antsplayer.bookmark.BookmarkActivity;
import com.uc.antsplayer.callback.EditModeListener;
import com.uc.antsplayer.manager.ConfigManager;
import com.uc.antsplayer.manager.ThreadManager;
import com.uc.antsplayer.utils.ClickGuard;

import app.search.history.model.SearchQueryCallback;
import app.search.history.model.SearchRecord;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import se.emilsjolander.stickylistheaders.WrapperView;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
    private final HistoryManager manager = HistoryManager.getInstance();

    @Before
    public void setUp() throws Exception {
        // ClickGuard's last tap is static and outlives Robolectric's per-test clock reset, so a tap
        // from an earlier test would lie "in the future" and swallow this test's first tap.
        java.lang.reflect.Field clicked = ClickGuard.class.getDeclaredField("clicked");
        // Clears the static flag directly, since nothing else resets it between tests.
        clicked.setAccessible(true);
        clicked.setBoolean(null, false);
        manager.init(RuntimeEnvironment.getApplication());
        manager.deleteAllHistory();
        manager.deleteAllSearchHistory();
        // The two deletions are queued on the worker, so the test waits for them before adding its
        // own rows.
        settle();
    }

    /** Waits until the worker has run everything posted so far, then runs the main looper. */
    private static void settle() {
        // Runs twice: main-thread callbacks run in the first round may queue more worker tasks,
        // and the second marker waits for those too.
        for (int round = 0; round < 2; round++) {
            final CountDownLatch done = new CountDownLatch(1);
            // The marker goes behind everything posted so far; once it runs, the earlier work is
            // treated as done.
            ThreadManager.postToWorker(new Runnable() {
                @Override
                public void run() {
                    done.countDown();
                }
            });
            // Waits at most 100 times 20 ms, about two seconds, idling the main looper in between
            // so worker tasks waiting on main-thread work can proceed. Running out of time does
            // not fail the test.
            for (int i = 0; i < 100 && done.getCount() > 0; i++) {
                ShadowLooper.idleMainLooper();
                try {
                    done.await(20, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * Asks for up to 200 visited records; the callback fills the list once settle has let the
     * query and its reply run.
     */
    private List<HistoryRecord> visited() {
        final List<HistoryRecord> out = new ArrayList<HistoryRecord>();
        manager.queryVisitedHistory(200, new com.uc.antsplayer.callback.QueryResultListener() {
            @Override
            public void notifyQueryResult(List<HistoryRecord> records) {
                out.addAll(records);
            }
        });
        settle();
        return out;
    }

    private List<String> urls(List<HistoryRecord> records) {
        List<String> out = new ArrayList<String>();
        for (HistoryRecord r : records) {
            out.add(r.url);
        }
        return out;
    }

    /**
     * Shows the view without a callback for URL taps. Whenever a row's check changes, the view's
     * check-all state is brought back in step.
     */
    private HistoryView showHistory(Activity activity, EditModeListener dataSource) {
        final HistoryView view = new HistoryView(activity);
        view.setupView(new HistoryItemListener() {
            @Override
            public void onCheckedChange() {
                view.syncCheckAll();
            }

            @Override
            public void onClick(String url) {
            }
        }, null, dataSource, 2);
        activity.setContentView(view);
        settle();
        return view;
    }

    /**
     * Taps the middle button of the newest dialog, which confirms, then settles so the deletion
     * and the list refresh both land.
     */
    private static void confirmDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.common_btn_middle).performClick();
        settle();
    }

    @Test
    public void recordsVisitsAndKeywordsAndListsVisitsUnderTheirDay() {
        manager.addHistory("http://a.example/", "A", 1);
        manager.addHistory("http://b.example/", "B", 1);
        manager.addSearchHistory("weather");
        settle();

        final List<String> keywords = new ArrayList<String>();
        manager.querySearchHistory(10, new SearchQueryCallback() {
            @Override
            public void notifyQueryResult(List<SearchRecord> list) {
                for (SearchRecord r : list) {
                    keywords.add(r.content);
                }
            }
        });
        settle();
        // Only the one keyword was recorded, so the query returns exactly it.
        assertEquals("[weather]", keywords.toString());
        assertEquals("B", manager.queryTitle("http://b.example/"));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HistoryView view = showHistory(activity, null);
        StickyListHeadersListView list = (StickyListHeadersListView) view.findViewById(R.id.list);
        HistoryAdapter adapter = (HistoryAdapter) list.getAdapter();
        assertEquals(2, adapter.getCount());
        // Both visits were made on the same day, so they share one header. The header text equals
        // the first ten characters of the row's timestamp.
        assertEquals(adapter.getHeaderId(0), adapter.getHeaderId(1));
        String day = adapter.getItem(0).timestamp.substring(0, 10);
        assertEquals(day, ((android.widget.TextView) adapter.getHeaderView(0, null, list)).getText().toString());
        assertEquals(2, manager.getHistoryItems(100, true).size());

        // The trash button clears the visited pages, after a confirm.
        ShadowLooper.idleMainLooper(1, TimeUnit.MINUTES); // past ClickGuard's 500 ms
        // Once confirmed, the trash button empties the visited table and the adapter shown in the
        // view.
        view.findViewById(R.id.trash).performClick();
        confirmDialog();
        assertTrue(visited().isEmpty());
        assertEquals(0, adapter.getCount());
    }

    @Test
    public void privacyModeRecordsNothing() {
        // The finally restores normal mode even if the add throws, so later tests record again.
        ConfigManager.getInstance().setPrivacyMode(true);
        try {
            manager.addHistory("http://secret.example/", "S", 1);
            settle();
        } finally {
            ConfigManager.getInstance().setPrivacyMode(false);
        }
        assertTrue(visited().isEmpty());
    }

    @Test
    public void bookmarkScreenHistoryTabDeletesOneByLongPressThenCheckedThenAll() {
        manager.addHistory("http://a.example/", "A", 1);
        manager.addHistory("http://b.example/", "B", 1);
        manager.addHistory("http://c.example/", "C", 1);
        manager.addHistory("http://d.example/", "D", 1);
        settle();
        BookmarkActivity screen = Robolectric.buildActivity(BookmarkActivity.class).setup().get();
        screen.findViewById(R.id.tab_history).performClick();
        settle();
        HistoryView view = (HistoryView) screen.findViewById(R.id.history_view);
        StickyListHeadersListView list = (StickyListHeadersListView) view.findViewById(R.id.list);
        ListView rows = list.getWrappedList();
        // Measures and lays out the wrapped list at 480×800, so getChildAt returns real row views.
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 800);
        HistoryAdapter adapter = (HistoryAdapter) list.getAdapter();

        // One: long-press a row, "delete", confirm.
        String first = adapter.getItem(0).url;
        // Calls the long-press listener directly for position 0, which opens the popup menu read
        // on the next line.
        rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(0), 0, 0);
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.item_delete_history).performClick();
        confirmDialog();
        // Three rows remain, the long-pressed URL is gone, and the adapter shows the same count.
        assertEquals(3, visited().size());
        assertFalse(urls(visited()).contains(first));
        assertEquals(3, adapter.getCount());

        // Checked: tick two rows, delete, confirm.
        rows.layout(0, 0, 480, 800);
        // Lays out again so the children match the three remaining rows before they are ticked.
        List<String> ticked = new ArrayList<String>();
        for (int i = 0; i < 2; i++) {
            ticked.add(adapter.getItem(i).url);
            View row = rows.getChildAt(i);
            // The sticky-header list can wrap a row in WrapperView; unwrapping reaches the row's
            // own checkbox.
            if (row instanceof WrapperView) {
                row = ((WrapperView) row).getItem();
            }
            row.findViewById(R.id.common_check).performClick();
        }
        ShadowLooper.idleMainLooper(1, TimeUnit.MINUTES); // past ClickGuard's 500 ms
        view.findViewById(R.id.btn_delete).performClick();
        confirmDialog();
        List<String> left = urls(visited());
        assertEquals(1, left.size());
        // The one row left is neither of the two ticked URLs.
        assertFalse(left.contains(ticked.get(0)) || left.contains(ticked.get(1)));

        // All: check all, delete, confirm.
        view.findViewById(R.id.tv_check_all).performClick();
        // Moves the clock past ClickGuard's window after the check-all tap, so the delete tap is
        // not dropped.
        ShadowLooper.idleMainLooper(1, TimeUnit.MINUTES);
        view.findViewById(R.id.btn_delete).performClick();
        confirmDialog();
        assertTrue(visited().isEmpty());
        // With no history left, the import-bookmark area is shown.
        assertEquals(View.VISIBLE, view.findViewById(R.id.import_bookmark_rl).getVisibility());
    }
}
