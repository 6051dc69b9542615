/*
 * Tests the find-in-page bar. One test builds it by hand in a bare Activity whose RelativeLayout
 * root holds the inflated bar layout and a content frame, and records every SearchCallback call in
 * a list. It checks that typing reports the query, and that a match count shows as "current/total"
 * with the arrows enabled by position. It also checks that closing clears, hides and notifies. The
 * other test uses the full browser screen fixture and checks that the page's top margin is zero
 * after closing.
 */
package com.uc.antsplayer.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.uc.antsplayer.R;
import com.uc.antsplayer.view.BrowserScreenFixture;
import com.uc.antsplayer.view.SearchBar;
import com.uc.antsplayer.view.SearchCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The find bar as BrowserActivity drives it: typing asks for all matches, the page's answer is
 * shown as "a/b" with the arrows enabled accordingly, next/previous move, close clears.
 */
@RunWith(RobolectricTestRunner.class)
public class FindInPageTest {

    @Test
    public void findBarReportsMatchesAndMoves() {
        // A plain Activity is enough here because SearchBar is given its views and callback
        // directly.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RelativeLayout root = new RelativeLayout(activity);
        activity.setContentView(root);
        activity.getLayoutInflater().inflate(R.layout.search_page_bar, root);
        FrameLayout content = new FrameLayout(activity);
        // -1 for width and height is MATCH_PARENT; content is the view handed to SearchBar as the
        // page area.
        root.addView(content, new RelativeLayout.LayoutParams(-1, -1));
        // The last entry is the most recent callback, which the assertions read at calls.size() -
        // 1.
        final List<String> calls = new ArrayList<>();
        SearchBar bar = new SearchBar(activity, new SearchCallback() {
            public void onQueryChanged(String query) {
                calls.add("find " + query);
            }

            public void onNext() {
                calls.add("next");
            }

            public void onPrevious() {
                calls.add("prev");
            }

            public void onClose() {
                calls.add("close");
            }
        }, content);

        bar.openSearch();
        // Marked as searching here, so the test can later see isSearching turn false on close.
        bar.setSearching(true);
        assertTrue(bar.isVisible());
        ((EditText) activity.findViewById(R.id.edit_text_search_page)).setText("fox");
        // The query callback has fired by the time setText returns; no looper is idled in between.
        assertEquals("find fox", calls.get(calls.size() - 1));

        // Match 1 of 3 is the first match, so there is no previous match (prev disabled) but there
        // is a next one.
        bar.updateResultCount(1, 3);
        TextView count = activity.findViewById(R.id.search_page_result_tv);
        assertEquals("1/3", count.getText().toString());
        assertFalse(activity.findViewById(R.id.search_page_prev_layout).isEnabled());
        assertTrue(activity.findViewById(R.id.search_page_next_layout).isEnabled());
        activity.findViewById(R.id.search_page_next_layout).performClick();
        assertEquals("next", calls.get(calls.size() - 1));

        // Cleared so the close sequence can be read from index 0.
        calls.clear();
        activity.findViewById(R.id.tv_close_search_page).performClick();
        // Closing clears the query (an empty find clears the page's matches), then tells the page.
        assertEquals("find ", calls.get(0));
        assertTrue(calls.contains("close"));
        assertEquals("", ((EditText) activity.findViewById(R.id.edit_text_search_page)).getText().toString());
        assertFalse(bar.isVisible());
        assertFalse(bar.isSearching());
        // The count view is hidden again after close.
        assertEquals(View.GONE, count.getVisibility());
    }

    @Test
    public void closingTheFindBarGivesThePageItsSpaceBack() {
        BrowserScreenFixture screen = new BrowserScreenFixture();
        // what the address bar's "find in page" row does
        screen.activity.openFindBar();
        // content_frame is the page container whose top margin must be back to 0 once the bar is
        // closed.
        View page = screen.activity.findViewById(R.id.content_frame);
        screen.activity.findViewById(R.id.tv_close_search_page).performClick();

        assertEquals(0, ((ViewGroup.MarginLayoutParams) page.getLayoutParams()).topMargin);
        // Ends the fixture's browser screen, since this test creates it itself rather than in a
        // shared setup.
        screen.release();
    }
}
