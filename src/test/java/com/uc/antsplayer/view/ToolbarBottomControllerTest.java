/*
 * Checks, under Robolectric, the bottom toolbar of a browser screen built by BrowserScreenFixture:
 * clicks on its back, forward, home, menu and tabs slots, the arrows' enabled state, and that
 * releasing the screen removes the toolbar from ConfigManager's listeners. Each test gets its own
 * fixture in setUp, and tearDown releases whatever fixture the screen field holds at the end.
 * Before an arrow is checked, the tests call syncArrows to feed the current tab's flags into
 * updateEnabledState.
 */
package com.uc.antsplayer.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.uc.antsplayer.R;
import com.uc.antsplayer.manager.ConfigManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;

/**
 * The bottom toolbar's five slots drive the tab manager and the menu the way BrowserActivity's
 * navigation listener joins them; the arrows' enabled state follows updateEnabledState.
 */
@RunWith(RobolectricTestRunner.class)
public class ToolbarBottomControllerTest {
    /**
     * Replaced in each setUp and released in tearDown, so a test that releases it early must put a
     * live fixture back.
     */
    private BrowserScreenFixture screen;

    @Before
    public void setUp() {
        screen = new BrowserScreenFixture();
    }

    @After
    public void tearDown() {
        screen.release();
    }

    private View view(int id) {
        return screen.activity.findViewById(id);
    }

    private void syncArrows() {
        // Reads all four flags from whichever tab is current at call time, so call it after each
        // navigation that an arrow check depends on.
        screen.bottomBar.updateEnabledState(screen.tabs.isHomePage(), screen.tabs.getCurrentTab().isLoading(),
                screen.tabs.getCurrentTab().canGoForward(), screen.tabs.getCurrentTab().canGoBack());
    }

    /** Loads in the current tab and commits the page to the WebView's back list, as a loaded page would. */
    private void loadAndCommit(String url) {
        screen.tabs.loadUrl(url, 0);
        shadowOf(screen.tabs.getCurrentTab().getWebView()).pushEntryToHistory(url);
    }

    @Test
    public void slotsGoBackForwardHomeAndOpenMenuAndTabs() {
        // A fresh screen starts with the back arrow off, before any page is committed.
        assertFalse(view(R.id.rl_backward).isEnabled());
        loadAndCommit("http://a.example/");
        loadAndCommit("http://b.example/");
        // Two commits leave a.example behind b.example in the history, so canGoBack is true and
        // the back arrow turns on.
        syncArrows();
        assertTrue(view(R.id.rl_backward).isEnabled());

        // Back moves the tab to a.example, and the forward arrow is checked only after syncArrows
        // reads the new history position.
        view(R.id.rl_backward).performClick();
        assertEquals("http://a.example/", screen.tabs.getCurrentUrl());
        syncArrows();
        assertTrue(view(R.id.rl_forward).isEnabled());
        view(R.id.rl_forward).performClick();
        assertEquals("http://b.example/", screen.tabs.getCurrentUrl());
        view(R.id.rl_home).performClick();
        assertTrue(screen.tabs.isHomePage());

        // Opening the menu shows menu_done_view and hides menu_shown; tapping rl_menu_done
        // reverses the two.
        view(R.id.rl_menu).performClick();
        assertEquals(View.VISIBLE, screen.menuView.getVisibility());
        assertEquals(View.VISIBLE, view(R.id.menu_done_view).getVisibility());
        assertEquals(View.GONE, view(R.id.menu_shown).getVisibility());
        view(R.id.rl_menu_done).performClick();
        assertEquals(View.GONE, view(R.id.menu_done_view).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.menu_shown).getVisibility());

        view(R.id.rl_multiwindow).performClick();
        assertEquals(View.VISIBLE, view(R.id.multi_window_view).getVisibility());
    }

    @Test
    public void closedScreenLeavesNoListenerOnTheConfig() throws Exception {
        // Releasing here lets the listener check run before tearDown would.
        screen.release();
        // The private listeners field is read by reflection, so renaming or retyping it in
        // ConfigManager breaks this test at run time, not at compile time.
        Field listeners = ConfigManager.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        assertFalse(((List<?>) listeners.get(ConfigManager.getInstance())).contains(screen.bottomBar));
        screen = new BrowserScreenFixture(); // for tearDown
    }

    @Test
    public void arrowsFollowFlagsOnHomeButBackStaysOnOnWebPages() {
        // On the home page with every flag false, both arrows are off.
        screen.bottomBar.updateEnabledState(true, false, false, false);
        assertFalse(view(R.id.rl_backward).isEnabled());
        assertFalse(view(R.id.rl_forward).isEnabled());
        // Off the home page (loading, no history either way) the back arrow is still on, while
        // forward follows its false flag.
        screen.bottomBar.updateEnabledState(false, true, false, false);
        assertTrue(view(R.id.rl_backward).isEnabled());
        assertFalse(view(R.id.rl_forward).isEnabled());
        // On the home page with both history flags true, both arrows are on.
        screen.bottomBar.updateEnabledState(true, false, true, true);
        assertTrue(view(R.id.rl_backward).isEnabled());
        assertTrue(view(R.id.rl_forward).isEnabled());
    }
}
