/*
 * Opens the main menu through the bottom bar's menu slot in setUp, then taps its items and checks
 * the intent, config flag or page each tap should change. tap moves Robolectric's main-looper
 * clock 600 ms before each click, which clears the 500 ms guard, and 100 ms after it so that
 * posted work runs. Started activities are read in order from the activity's shadow, so each check
 * takes its intent before the next tap. The night and privacy test puts both modes back to their
 * starting values before it goes on.
 */
package com.uc.antsplayer.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.uc.antsplayer.R;
import com.uc.antsplayer.bookmark.BookmarkActivity;
import com.uc.antsplayer.bookmark.EditBookmarkActivity;
import com.uc.antsplayer.download.DownloadActivity;
import com.uc.antsplayer.manager.ConfigManager;
import com.uc.antsplayer.utils.ClickGuard;
import com.uc.antsplayer.setting.SettingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.time.Duration;

/**
 * Each main-menu item, tapped on the real menu view, reaches MainMenuActions' result. Taps are
 * spaced past the menu's 500 ms repeat guard.
 */
@RunWith(RobolectricTestRunner.class)
public class ToolbarMenuViewTest {
    private BrowserScreenFixture screen;

    @Before
    public void setUp() throws Exception {
        // ClickGuard's last accepted tap is static and outlives a test, while Robolectric's clock
        // starts again at each test: a later test's taps would all look "fast" and be dropped.
        // Forget that tap, as a fresh start of the app would.
        Field clicked = ClickGuard.class.getDeclaredField("clicked");
        clicked.setAccessible(true);
        // The target is null because the field is static.
        clicked.setBoolean(null, false);
        screen = new BrowserScreenFixture();
        // Every test starts with the menu open, so tap finds item views inside menuView.
        screen.activity.findViewById(R.id.rl_menu).performClick();
    }

    @After
    public void tearDown() {
        screen.release();
    }

    private void tap(int id) {
        // 600 ms is past the 500 ms guard counted from the previous accepted tap, so this click is
        // not dropped as a repeat.
        ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS);
        screen.menuView.findViewById(id).performClick();
        // Runs what the click posted within the next 100 ms before the caller checks the result.
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    private Intent nextStarted() {
        // Takes the oldest started intent not yet read, or null if there is none; a tap that
        // starts nothing leaves the queue as it was.
        return shadowOf(screen.activity).getNextStartedActivity();
    }

    @Test
    public void itemsOpenScreensShareAndAddFavourite() {
        tap(R.id.btn_setting);
        assertEquals(SettingActivity.class.getName(), nextStarted().getComponent().getClassName());
        tap(R.id.btn_favorite);
        assertEquals(BookmarkActivity.class.getName(), nextStarted().getComponent().getClassName());
        tap(R.id.btn_download);
        Intent download = nextStarted();
        assertEquals(DownloadActivity.class.getName(), download.getComponent().getClassName());
        // Only the extra's presence is checked, not its value.
        assertTrue(download.hasExtra("key_only_wifi_download"));
        tap(R.id.btn_share);
        // Share goes through a chooser, so the action is checked rather than a component.
        assertEquals(Intent.ACTION_CHOOSER, nextStarted().getAction());
        // A page is loaded first so that add-favourite has a current URL, which the edit screen
        // gets under the url extra.
        screen.tabs.loadUrl("http://a.example/", 0);
        tap(R.id.btn_add_favorite);
        Intent edit = nextStarted();
        assertEquals(EditBookmarkActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("http://a.example/", edit.getStringExtra("url"));
    }

    @Test
    public void itemsFlipNightAndPrivacyModesAndOpenFunctionPanel() {
        ConfigManager config = ConfigManager.getInstance();
        // The starting values are read rather than assumed, so the checks hold whatever mode the
        // config starts in.
        boolean night = config.isNightMode();
        boolean privacy = config.isPrivacyMode();
        tap(R.id.btn_night_mode);
        assertEquals(!night, config.isNightMode());
        tap(R.id.btn_privacy_mode);
        assertEquals(!privacy, config.isPrivacyMode());
        // Both modes are restored, then the looper is idled so any main-thread work the restore
        // queued runs before the next tap.
        config.setPrivacyMode(privacy);
        config.postNightMode(night);
        ShadowLooper.idleMainLooper();

        tap(R.id.btn_function);
        assertEquals(View.VISIBLE, screen.activity.findViewById(R.id.root_function_view).getVisibility());
        // The function panel opens while the menu is still shown.
        assertTrue(screen.menuView.isShown());
    }

    @Test
    public void refreshReloadsTheCurrentPage() {
        screen.tabs.loadUrl("http://a.example/", 0);
        // The count is taken after loadUrl, so the check isolates the single reload the tap
        // causes.
        int loadsBefore = shadowOf(screen.tabs.getCurrentTab().getWebView()).getReloadInvocations();
        tap(R.id.btn_refresh);
        assertEquals(loadsBefore + 1, shadowOf(screen.tabs.getCurrentTab().getWebView()).getReloadInvocations());
        // Refresh keeps the tab on its web page instead of going home.
        assertFalse(screen.tabs.isHomePage());
    }
}
