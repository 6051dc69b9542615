/*
 * Exercises TabViewManager inside BrowserScreenFixture: loading, back, forward and home, opening,
 * closing and recovering tabs, the switcher's tap and swipe gestures, page events, and link
 * long-press menus. Since pages never really load, tests push back-list entries through the shadow
 * and call the tab's WebViewClient and WebChromeClient callbacks themselves. Two custom shadows
 * record the pause state or supply a link's href and text. Each test gets a fresh fixture in setUp
 * that tearDown releases; closedTabIsRecovered also calls release and setUp partway through to act
 * out a restart.
 */
package com.uc.antsplayer.tabview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.uc.antsplayer.R;
import com.uc.antsplayer.history.HistoryDatabase;
import com.uc.antsplayer.history.HistoryRecord;
import com.uc.antsplayer.manager.TabViewManager;
import com.uc.antsplayer.manager.ThreadManager;
import com.uc.antsplayer.view.BrowserScreenFixture;
import com.uc.antsplayer.view.MultiWindowView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The tab manager as the app's own start joins it (the real BrowserActivity). Robolectric's
 * WebView loads nothing, so page events are sent through the tab's own clients the way a WebView
 * would call them.
 */
@RunWith(RobolectricTestRunner.class)
public class TabViewManagerTest {
    /**
     * The fixture builds the browser screen; tabs caches its manager, and setUp replaces both
     * fields when it is called again.
     */
    private BrowserScreenFixture screen;
    private TabViewManager tabs;

    @Before
    public void setUp() {
        screen = new BrowserScreenFixture();
        tabs = screen.tabs;
    }

    @After
    public void tearDown() {
        screen.release();
    }

    private WebView currentWebView() {
        return tabs.getCurrentTab().getWebView();
    }

    /** Loads in the current tab and commits the page to the WebView's back list, as a loaded page would. */
    private void loadAndCommit(String url) {
        tabs.loadUrl(url, 0);
        // goBack and goForward in the first test rely on these pushed entries, because loadUrl
        // adds nothing to the shadow's back list.
        shadowOf(currentWebView()).pushEntryToHistory(url);
    }

    @Test
    public void loadsInCurrentAndNewTabAndMovesBackForwardHome() {
        assertTrue(tabs.isHomePage());
        loadAndCommit("http://a.example/");
        assertFalse(tabs.isHomePage());
        assertEquals("http://a.example/", tabs.getCurrentUrl());
        loadAndCommit("http://b.example/");

        tabs.goBack();
        assertEquals("http://a.example/", tabs.getCurrentUrl());
        tabs.goForward();
        assertEquals("http://b.example/", tabs.getCurrentUrl());
        // Going home does not drop the page: goForward from home is expected to return to b.
        tabs.goHome();
        assertTrue(tabs.isHomePage());
        tabs.goForward();
        assertFalse(tabs.isHomePage());
        assertEquals("http://b.example/", tabs.getCurrentUrl());

        int first = tabs.getCurrentIndex();
        // The third argument decides whether the new tab becomes current: true makes c current,
        // false leaves c in front while d opens as the third tab.
        tabs.openUrlInNewTab("http://c.example/", false, true);
        assertEquals(2, tabs.getTabCount());
        assertEquals("http://c.example/", tabs.getCurrentUrl());
        tabs.openUrlInNewTab("http://d.example/", false, false);
        assertEquals(3, tabs.getTabCount());
        assertEquals("http://c.example/", tabs.getCurrentUrl());
        tabs.switchToTab(first);
        assertEquals("http://b.example/", tabs.getCurrentUrl());
    }

    @Test
    public void closedTabIsRecovered() {
        tabs.loadUrl("http://a.example/", 0);
        tabs.openUrlInNewTab("http://closed.example/", false, true);
        tabs.closeTab(tabs.getCurrentIndex());
        assertEquals(1, tabs.getTabCount());
        assertEquals("http://a.example/", tabs.getCurrentUrl());

        final boolean[] offered = {false};
        // offered is read right after the call, so the callback has to run synchronously when a
        // closed page can be recovered.
        tabs.checkRecoverablePages(() -> offered[0] = true);
        assertTrue(offered[0]);
        // BrowserActivity's "recover" tip opens lastClosedUrl.
        tabs.loadUrl(tabs.lastClosedUrl, 0);
        assertEquals("http://closed.example/", tabs.getCurrentUrl());

        // The open page survives a restart the same way.
        tabs.syncState();
        screen.release();
        setUp();
        assertTrue(tabs.isHomePage());
        assertEquals("http://closed.example/", tabs.lastClosedUrl);
    }

    @Test
    public void tabSwitcherListsAndSwitchesTabs() {
        tabs.loadUrl("http://a.example/", 0);
        int first = tabs.getCurrentIndex();
        tabs.openUrlInNewTab("http://b.example/", false, true);

        // A second after start the app reads the touch slop on its worker; the user's tap comes later.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        shadowOf(ThreadManager.getWorkerHandler().getLooper()).idle();
        screen.activity.findViewById(R.id.rl_multiwindow).performClick();
        MultiWindowView switcher = screen.activity.findViewById(R.id.multi_window_view);
        LinearLayout list = switcher.findViewById(R.id.multi_window_list);
        assertEquals(2, list.getChildCount());
        assertEquals(View.VISIBLE, switcher.getVisibility());

        View firstCard = list.getChildAt(0);
        long now = SystemClock.uptimeMillis();
        // Down and up 50 ms apart at the same point make a tap rather than a swipe, so the card is
        // expected to switch tabs and hide the switcher.
        firstCard.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        firstCard.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        assertEquals(first, tabs.getCurrentIndex());
        assertEquals("http://a.example/", tabs.getCurrentUrl());
        assertEquals(View.GONE, switcher.getVisibility());
    }

    /** Two tabs in the switcher, opened as above and laid out; returns its card list. */
    private LinearLayout openSwitcherOnTwoTabs() {
        tabs.loadUrl("http://a.example/", 0);
        tabs.openUrlInNewTab("http://b.example/", false, true);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        shadowOf(ThreadManager.getWorkerHandler().getLooper()).idle();
        screen.activity.findViewById(R.id.rl_multiwindow).performClick();
        // The 100 ms idle lets the switcher lay out, so cards have a real width when
        // cardDraggedPastItsWidthClosesItsTab reads getWidth.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return screen.activity.findViewById(R.id.multi_window_view).findViewById(R.id.multi_window_list);
    }

    /** A finger goes down at x 10 on the first card, moves sideways through xs 10 ms apart, and lifts. */
    private void swipeFirstCard(LinearLayout list, float... xs) {
        View card = list.getChildAt(0);
        long now = SystemClock.uptimeMillis();
        card.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        for (int i = 0; i < xs.length; i++) {
            // Move i is sent at now + 10·i + 10 and the lift 10 ms after the last move. For xs 20,
            // 30 that means moves at 10 and 20 ms and a lift at 30 ms at x 30: a 20 px flick in 30
            // ms.
            card.dispatchTouchEvent(MotionEvent.obtain(now, now + 10 * i + 10, MotionEvent.ACTION_MOVE, xs[i], 10, 0));
        }
        card.dispatchTouchEvent(MotionEvent.obtain(now, now + 10 * xs.length + 10, MotionEvent.ACTION_UP,
                xs[xs.length - 1], 10, 0));
        // Idling a second lets any close animation run to its end before the tab count is checked.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @Test
    public void quickShortFlickOnACardClosesItsTab() {
        swipeFirstCard(openSwitcherOnTwoTabs(), 20, 30);
        assertEquals(1, tabs.getTabCount());
    }

    @Test
    public void cardDraggedPastItsWidthClosesItsTab() {
        LinearLayout list = openSwitcherOnTwoTabs();
        // A single move to the card's width plus 50 px gives a drag longer than the card itself.
        swipeFirstCard(list, list.getChildAt(0).getWidth() + 50);
        assertEquals(1, tabs.getTabCount());
    }

    /** Keeps whether the WebView was last paused or resumed. */
    @Implements(WebView.class)
    public static class ShadowPausingWebView extends ShadowWebView {
        /**
         * Read back through Shadow.extract after navigation, so the test can see whether the page
         * was left paused.
         */
        boolean paused;

        @Implementation
        protected void onPause() {
            paused = true;
        }

        @Implementation
        protected void onResume() {
            paused = false;
        }
    }

    @Test
    @Config(shadows = ShadowPausingWebView.class)
    public void homeShowsTheHomeViewAndBackShowsTheResumedPage() {
        loadAndCommit("http://a.example/");
        View home = tabs.getTabPageController().getContentView();
        View web = screen.activity.findViewById(R.id.content_frame);
        tabs.goHome();
        assertEquals(View.VISIBLE, home.getVisibility());
        assertEquals(View.GONE, web.getVisibility());
        tabs.goBack();
        assertFalse(tabs.isHomePage());
        assertEquals(View.VISIBLE, web.getVisibility());
        // Returning from home must resume the page's WebView, not just show it again.
        assertFalse(((ShadowPausingWebView) Shadow.extract(currentWebView())).paused);
    }

    @Test
    public void startUpTabPageEventsAreRecordedAndShownAndItsVideoGoesFullScreen() throws Exception {
        tabs.loadUrl("http://history.example/", 0);
        WebView webView = currentWebView();
        ShadowWebView shadow = shadowOf(webView);
        shadow.getWebViewClient().onPageStarted(webView, "http://history.example/", null);
        // An error for a sub-resource, such as a missing picture, is not expected to stop the page
        // from being recorded once.
        shadow.getWebViewClient().onReceivedError(webView, -2, "lookup", "http://history.example/missing.png");
        shadow.getWebViewClient().onPageFinished(webView, "http://history.example/");

        List<HistoryRecord> records = null;
        // History is written asynchronously, so this polls up to 50 times at 20 ms, about one
        // second, idling the main looper between reads.
        for (int i = 0; i < 50; i++) {
            ShadowLooper.idleMainLooper();
            records = HistoryDatabase.getInstance().queryHistory(10, false);
            if (!records.isEmpty()) {
                break;
            }
            Thread.sleep(20);
        }
        assertEquals(1, records.size());
        assertEquals("http://history.example/", records.get(0).url);
        assertEquals("http://history.example/",
                ((TextView) screen.activity.findViewById(R.id.text_url)).getText().toString());

        View video = new View(screen.activity);
        // A custom view from the page, such as a video, is expected to be attached to the window
        // when onShowCustomView is called.
        shadow.getWebChromeClient().onShowCustomView(video, () -> {});
        assertTrue(video.isAttachedToWindow());
    }

    @Test
    public void longPressOnLinkOpensMenuAndOpenInNewTab() {
        tabs.loadUrl("http://page.example/", 0);
        WebView webView = currentWebView();
        shadowOf(webView).setHitTestResult(
                ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, "http://link.example/"));

        // WebView.performLongClick goes to its provider, which Robolectric leaves empty; a real
        // provider ends in the view's long-click listener, called here directly.
        assertTrue(shadowOf(webView).getOnLongClickListener().onLongClick(webView));
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(menu);
        assertTrue(menu.isShowing());
        menu.getContentView().findViewById(R.id.item_open_new_ll).performClick();

        assertEquals(2, tabs.getTabCount());
        assertEquals("http://link.example/", tabs.getCurrentUrl());
    }

    /** A page whose long-pressed anchor has text: the WebView hands href and text to the message. */
    @Implements(WebView.class)
    public static class ShadowAnchorWebView extends ShadowWebView {
        @Implementation
        protected void requestFocusNodeHref(Message msg) {
            // The href and the anchor text go into the message's data bundle under "url" and
            // "title", where the copy-text item reads them.
            msg.getData().putString("url", "http://link.example/");
            msg.getData().putString("title", "Link text");
        }
    }

    @Test
    @Config(shadows = ShadowAnchorWebView.class)
    public void longPressOnLinkCopiesItsText() {
        tabs.loadUrl("http://page.example/", 0);
        WebView webView = currentWebView();
        shadowOf(webView).setHitTestResult(
                ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, "http://link.example/"));
        shadowOf(webView).getOnLongClickListener().onLongClick(webView);
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.item_copy_link_text_ll).performClick();

        ClipboardManager clipboard = (ClipboardManager) screen.activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard gets the anchor text supplied by the shadow, not the link URL.
        assertEquals("Link text", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
