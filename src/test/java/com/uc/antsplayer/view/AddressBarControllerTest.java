/*
 * Uses the real browser screen to check two things. The refresh button adds exactly one reload on
 * the current tab's WebView, and the "more" popup's first two rows open the bookmark editor and a
 * share chooser for the loaded URL.
 */
package com.uc.antsplayer.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.uc.antsplayer.R;
import com.uc.antsplayer.bookmark.EditBookmarkActivity;
import com.uc.antsplayer.utils.ConfigWrapper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The address bar's refresh button reloads the page, and its "more" list opens the bookmark editor
 * for a new bookmark and the share chooser.
 */
@RunWith(RobolectricTestRunner.class)
public class AddressBarControllerTest {
    /**
     * A new fixture per test, released in tearDown, so each test starts a fresh BrowserActivity.
     */
    private BrowserScreenFixture screen;

    @Before
    public void setUp() {
        screen = new BrowserScreenFixture();
        // Every test starts with this URL loaded; the bookmark and share assertions expect it.
        screen.tabs.loadUrl("http://a.example/", 0);
    }

    @After
    public void tearDown() {
        screen.release();
    }

    /**
     * Each call clicks the more button again and reads the newest popup, so a row must be fetched
     * after the previous popup's action has run.
     */
    private TextView moreMenuRow(int position) {
        screen.activity.findViewById(R.id.tool_bar_more).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return (TextView) ((ViewGroup) popup.getContentView()).getChildAt(position);
    }

    @Test
    public void refreshReloadsAndMoreMenuAddsBookmarkAndShares() {
        // The count is read before the click, so the assertion below holds whatever reloads the
        // page load already caused.
        int reloads = shadowOf(screen.tabs.getCurrentTab().getWebView()).getReloadInvocations();
        screen.activity.findViewById(R.id.btn_refresh).performClick();
        assertEquals(reloads + 1, shadowOf(screen.tabs.getCurrentTab().getWebView()).getReloadInvocations());

        // Brings the bar's bookmark state up to date for this URL, so row 0 reads as adding a
        // bookmark.
        screen.addressBar.updateBookmarkState(screen.tabs.getCurrentUrl());
        TextView add = moreMenuRow(0);
        assertEquals(screen.activity.getString(R.string.menu_item_add_bookmark), add.getText().toString());
        add.performClick();
        Intent edit = shadowOf(screen.activity).getNextStartedActivity();
        assertEquals(EditBookmarkActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("http://a.example/", edit.getStringExtra("url"));
        // Adding from this menu also stores 1 under DEFAULT_BOOKMARK_HISTORY in ConfigWrapper; -1
        // is only the default when the key is missing.
        assertEquals(1, ConfigWrapper.getInt("DEFAULT_BOOKMARK_HISTORY", -1));

        moreMenuRow(1).performClick();
        Intent share = shadowOf(screen.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent text = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(true, text.getStringExtra(Intent.EXTRA_TEXT).contains("http://a.example/"));
    }
}
