/*
 * Drives the app's start under Robolectric, with StubServer started once before any test. The test
 * walks a first run: the application's first_run file exists, and SplashActivity shows the consent
 * dialog and starts nothing until its middle button is clicked. The browser intent then carries
 * the launch URL, and BrowserActivity makes it the current tab's URL. A second SplashActivity in
 * the same test checks that consent is remembered and no dialog appears.
 */
package com.uc.antsplayer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.uc.antsplayer.ForEverApp;
import com.uc.antsplayer.R;
import com.uc.antsplayer.manager.ConfigManager;
import com.uc.antsplayer.manager.TabViewManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import server.StubServer;

/** The app's own start: ForEverApp, the consent dialog in SplashActivity, then BrowserActivity with the launch intent. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    @Test
    public void firstStartAsksConsentThenOpensTheLaunchUrlInTheBrowser() {
        ForEverApp app = (ForEverApp) RuntimeEnvironment.getApplication();
        // The file is expected to exist before any activity is built.
        assertTrue(new File(app.getFilesDir(), "first_run").exists());

        Intent launch = new Intent(Intent.ACTION_VIEW, Uri.parse("http://start.example/page"));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(consent.isShowing());
        // While the dialog is up, the splash must not have started anything.
        assertNull(shadowOf(splash).getNextStartedActivity());

        consent.findViewById(R.id.common_btn_middle).performClick();
        // Runs work the click posted to the main looper before the result is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ConfigManager.getInstance().isPrivacyShown());
        // no splash ad is ever filled, so the browser opens at once
        Intent browserIntent = shadowOf(splash).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), browserIntent.getComponent().getClassName());
        // The data URI of the ACTION_VIEW intent reaches the browser as the goto extra.
        assertEquals("http://start.example/page", browserIntent.getStringExtra("com.uc.antsplayer.BrowserActivity.goto"));
        assertTrue(splash.isFinishing());

        Robolectric.buildActivity(BrowserActivity.class, browserIntent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // Building BrowserActivity with that intent and idling makes the current tab load the
        // launch URL.
        assertEquals("http://start.example/page", TabViewManager.getInstance().getCurrentUrl());

        // a later start skips the consent dialog and opens the browser at once
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The latest dialog is still the first one, so the second start showed no consent dialog.
        assertEquals(consent, ShadowDialog.getLatestDialog());
        assertEquals(BrowserActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }
}
