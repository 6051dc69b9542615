package com.uc.antsplayer.tabview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.uc.antsplayer.R;
import com.uc.antsplayer.callback.GestureListener;
import com.uc.antsplayer.config.AppConfig;
import com.uc.antsplayer.callback.IndexListener;
import com.uc.antsplayer.callback.PairedListener;
import com.uc.antsplayer.callback.PlayerMarker;
import com.uc.antsplayer.callback.Resettable;
import com.uc.antsplayer.callback.ScrollListener;
import com.uc.antsplayer.history.HistoryDatabase;
import com.uc.antsplayer.history.HistoryManager;
import com.uc.antsplayer.history.HistoryRecord;
import com.uc.antsplayer.impl.MainViewListener;
import com.uc.antsplayer.impl.TabViewOnLongClickListener;
import com.uc.antsplayer.impl.VideoPlayerBridge;
import com.uc.antsplayer.impl.WebViewClientImpl;
import com.uc.antsplayer.manager.ConfigManager;
import com.uc.antsplayer.manager.TabViewManager;
import com.uc.antsplayer.manager.ViewListenerHolder;
import com.uc.antsplayer.view.MultiWindowView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.util.List;

/**
 * The tab manager as BrowserActivity joins it (minus the home page container). Robolectric's
 * WebView loads nothing, so page events are sent through the tab's own ForeverWebViewClient the
 * way a WebView would call it.
 */
@RunWith(RobolectricTestRunner.class)
public class TabViewManagerTest {
    private Activity activity;
    private TabViewManager tabs;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppConfig.touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
        FrameLayout root = new FrameLayout(activity);
        ContentFrame contentFrame = new ContentFrame(activity, null);
        contentFrame.setId(R.id.content_frame);
        root.addView(contentFrame);
        activity.setContentView(root);

        HistoryManager.getInstance().init(activity);
        ViewListenerHolder holder = new ViewListenerHolder();
        holder.setMainListener(new MainViewListener());
        holder.setPageListener(new WebViewClientImpl(activity, null, HistoryManager.getInstance(), scroll, paired));
        holder.setReleasable(new VideoPlayerBridge(activity));
        TabViewOnLongClickListener longClick = new TabViewOnLongClickListener(activity, 1080, 1920, root);
        holder.setLongClickListener(longClick);
        holder.setItemListener(longClick);

        tabs = TabViewManager.getInstance();
        tabs.init(new PlayerMarker() {}, holder, ConfigManager.getInstance(), activity, null, scroll, null,
                gesture, null, null, resettable, null, null, progress);
        tabs.restoreTabs();
    }

    @After
    public void tearDown() {
        tabs.destroy();
    }

    private WebView currentWebView() {
        return tabs.getCurrentTab().getWebView();
    }

    /** Loads in the current tab and commits the page to the WebView's back list, as a loaded page would. */
    private void loadAndCommit(String url) {
        tabs.loadUrl(url, 0);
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
        tabs.goHome();
        assertTrue(tabs.isHomePage());
        tabs.goForward();
        assertFalse(tabs.isHomePage());
        assertEquals("http://b.example/", tabs.getCurrentUrl());

        int first = tabs.getCurrentIndex();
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
        tabs.checkRecoverablePages(() -> offered[0] = true);
        assertTrue(offered[0]);
        // BrowserActivity's "recover" tip opens lastClosedUrl.
        tabs.loadUrl(tabs.lastClosedUrl, 0);
        assertEquals("http://closed.example/", tabs.getCurrentUrl());

        // The open page survives a restart the same way.
        tabs.syncState();
        tabs.destroy();
        tabs = TabViewManager.getInstance();
        setUp();
        assertTrue(tabs.isHomePage());
        assertEquals("http://closed.example/", tabs.lastClosedUrl);
    }

    @Test
    public void tabSwitcherListsAndSwitchesTabs() {
        tabs.loadUrl("http://a.example/", 0);
        int first = tabs.getCurrentIndex();
        tabs.openUrlInNewTab("http://b.example/", false, true);

        MultiWindowView switcher = new MultiWindowView(activity, null);
        switcher.showTabs(tabs, null, false, null);
        LinearLayout list = switcher.findViewById(R.id.multi_window_list);
        assertEquals(2, list.getChildCount());
        assertEquals(View.VISIBLE, switcher.getVisibility());

        View firstCard = list.getChildAt(0);
        long now = SystemClock.uptimeMillis();
        firstCard.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        firstCard.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        assertEquals(first, tabs.getCurrentIndex());
        assertEquals("http://a.example/", tabs.getCurrentUrl());
        assertEquals(View.GONE, switcher.getVisibility());
    }

    @Test
    public void finishedPageIsRecordedInHistory() throws Exception {
        tabs.loadUrl("http://history.example/", 0);
        WebView webView = currentWebView();
        ShadowWebView shadow = shadowOf(webView);
        shadow.getWebViewClient().onPageStarted(webView, "http://history.example/", null);
        shadow.getWebViewClient().onPageFinished(webView, "http://history.example/");

        List<HistoryRecord> records = null;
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

    private final ScrollListener scroll = new ScrollListener() {
        public void onDragStart() {}
        public void onDragEnd() {}
        public void onFlingEnd() {}
        public void onScrollChanged() {}
    };
    private final PairedListener paired = new PairedListener() {
        public void onFirstChanged(int first, boolean triggered) {}
        public void onSecondChanged(int second, boolean triggered) {}
    };
    private final Resettable resettable = () -> {};
    private final IndexListener progress = index -> {};
    private final GestureListener gesture = null;
}
