/*
 * Drives the function panel of the real browser screen and records ConfigManager change events
 * through a listener. setUp opens the menu and then the function panel, so every test starts with
 * its buttons in view. The tests cover full screen and its restore button, the no-image type menu,
 * the order of the night-mode animation callbacks, the status-bar icon flag for night and day, and
 * eye mode. Eye mode waits for the eyemode.dat script synced from StubServer, then checks that
 * pages finishing while the mode is on run it and pages finishing after it is off do not.
 */
package com.uc.antsplayer.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import com.uc.antsplayer.R;
import com.uc.antsplayer.callback.StatListener;
import com.uc.antsplayer.manager.ConfigManager;
import com.uc.antsplayer.utils.ClickGuard;
import com.uc.antsplayer.utils.NightModeManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import server.StubServer;

/**
 * The function panel's full-screen and no-image buttons change ConfigManager, whose listeners hear
 * the change; full screen hides the bars and the floating button brings them back; the day/night
 * animation calls back in order; eye mode runs the synced script on the tabs' pages while on.
 */
@RunWith(RobolectricTestRunner.class)
public class ModesTest {
    private BrowserScreenFixture screen;
    /**
     * Each int or boolean change is recorded as "key=value", so a test can look for one exact
     * event.
     */
    private final List<String> heard = new ArrayList<>();
    private final StatListener listener = new StatListener() {
        public void onConfigChanged(String key, int value) {
            heard.add(key + "=" + value);
        }

        public void onConfigChanged(String key, boolean value) {
            heard.add(key + "=" + value);
        }

        // String changes are not recorded; no assertion here needs them.
        public void onConfigChanged(String key, String value) {
        }
    };

    @Before
    public void setUp() throws Exception {
        // ClickGuard's last accepted tap is static and outlives a test, while Robolectric's clock
        // starts again at each test: a later test's taps would all look "fast" and be dropped.
        // Forget that tap, as a fresh start of the app would.
        Field clicked = ClickGuard.class.getDeclaredField("clicked");
        clicked.setAccessible(true);
        clicked.setBoolean(null, false);
        screen = new BrowserScreenFixture();
        ConfigManager.getInstance().addListener(listener);
        // Opens the menu and runs 600 ms of looper time before the next tap, so the menu has come
        // up and the function button's tap is not treated as a repeat.
        screen.activity.findViewById(R.id.rl_menu).performClick();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        screen.menuView.findViewById(R.id.btn_function).performClick();
    }

    @After
    public void tearDown() {
        // The listener is removed before release, and the two settings are reset afterwards,
        // because ConfigManager is shared and keeps its values into the next test.
        ConfigManager.getInstance().removeListener(listener);
        screen.release();
        ConfigManager.getInstance().setFullScreen(false);
        ConfigManager.getInstance().setImageMode(0);
    }

    private View view(int id) {
        return screen.activity.findViewById(id);
    }

    @Test
    public void fullScreenHidesBarsAndButtonRestoresThem() {
        view(R.id.btn_fullscreen).performClick();
        assertTrue(ConfigManager.getInstance().isFullScreen());
        assertTrue(heard.contains("ENABLE_FULL_SCREEN=true"));

        // The bars are hidden and the floating button is shown only after looper time, so one
        // second is run before the visibility checks.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, view(R.id.full_screen_btn).getVisibility());
        assertEquals(View.GONE, view(R.id.toolbar_bottom).getVisibility());

        view(R.id.full_screen_btn).performClick();
        assertEquals(View.VISIBLE, view(R.id.toolbar_bottom).getVisibility());
        assertEquals(View.GONE, view(R.id.full_screen_btn).getVisibility());
        assertTrue(screen.bottomBar.isShowing());
    }

    @Test
    public void eyeModeRunsTheSyncedScriptOnEachPageWhileOn() throws Exception {
        // BrowserActivity syncs the config files 8 s after start; eyemode.dat comes from the server.
        StubServer.start();
        // Runs 8 s of looper time so BrowserActivity's delayed sync starts, and the download then
        // runs on another thread.
        ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS);
        // Waits up to 250 × 20 ms, that is 5 s, for the synced script to reach NightModeManager.
        // The assertion below then fails clearly if it never comes.
        for (int i = 0; i < 250 && NightModeManager.getInstance().getScript() == null; i++) {
            Thread.sleep(20);
        }
        String script = NightModeManager.getInstance().getScript();
        assertTrue(script.contains("eye_mode_tint"));
        screen.tabs.loadUrl("http://a.example/", 0);
        WebView page = screen.tabs.getCurrentTab().getWebView();

        view(R.id.btn_eye).performClick();
        view(R.id.item_eye_mode_on).performClick();
        ShadowLooper.idleMainLooper();
        // Turning the mode on runs the script at once on the page already open, and every page
        // that finishes afterwards runs it too.
        assertEquals(script, shadowOf(page).getLastEvaluatedJavascript());
        assertEquals(script, finishInNewTab("http://b.example/"));

        view(R.id.item_eye_mode_off).performClick();
        ShadowLooper.idleMainLooper();
        // Null means the new page ran no script at all once eye mode was off.
        assertNull(finishInNewTab("http://c.example/"));
    }

    /** Opens the URL in a new tab and finishes its page; gives the script the page ran, if any. */
    private String finishInNewTab(String url) {
        // The new tab becomes the current one, so the WebView read next is the new page.
        screen.tabs.openUrlInNewTab(url, false, true);
        WebView page = screen.tabs.getCurrentTab().getWebView();
        // Robolectric loads no pages, so the page-finished hook is called by hand on the client
        // the app installed on that WebView.
        shadowOf(page).getWebViewClient().onPageFinished(page, url);
        return shadowOf(page).getLastEvaluatedJavascript();
    }

    @Test
    public void noImageTypeMenuSetsModeAndSecondTapTurnsImagesBackOn() {
        view(R.id.btn_no_img_mode).performClick();
        assertEquals(View.VISIBLE, view(R.id.root_no_img_type_view).getVisibility());
        view(R.id.item_on_img_always).performClick();
        assertEquals(1, ConfigManager.getInstance().getImageMode());
        assertTrue(heard.contains("ENABLE_IMG=1"));

        // A second tap on the button turns images back on without the type menu, setting mode 0.
        view(R.id.btn_no_img_mode).performClick();
        assertEquals(0, ConfigManager.getInstance().getImageMode());
    }

    @Test
    public void nightModeAnimationCallsBackInOrder() {
        final List<String> calls = new ArrayList<>();
        // Built on the live activity, so bindViews finds the screen's night_mode_layout.
        NightModeAnimator animator = new NightModeAnimator(screen.activity, null);
        animator.bindViews();
        animator.switchToNight(new NightModeAnimator.NightModeCallback() {
            public void onAnimationFinished() {
                calls.add("finished");
            }

            public void onPostAnimation() {
                calls.add("post");
            }
        });
        // The overlay is visible while the animation runs and gone after one second of looper
        // time. By then the callbacks must have come in this order: finished, then post.
        assertEquals(View.VISIBLE, view(R.id.night_mode_layout).getVisibility());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.GONE, view(R.id.night_mode_layout).getVisibility());
        assertEquals("[finished, post]", calls.toString());
    }

    @Test
    public void nightModeGivesTheStatusBarLightIconsAndDayDarkOnes() {
        View decor = screen.activity.getWindow().getDecorView();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS); // past the menu's repeat guard
        screen.menuView.findViewById(R.id.btn_night_mode).performClick();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // In night mode the light-status-bar flag is cleared, so the status bar shows light icons.
        assertEquals(0, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        screen.menuView.findViewById(R.id.btn_night_mode).performClick();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // Back in day mode the flag is set again, so the icons are dark; 2 s of looper time lets
        // each switch finish first.
        assertEquals(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
}
