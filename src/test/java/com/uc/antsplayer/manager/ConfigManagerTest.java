/*
 * Checks that ConfigManager writes settings to storage and tells its listeners about them. Each
 * test builds fresh instances through the constructor, which stand for an app restart and know
 * only what storage holds. A test changes settings, drains the main looper so work queued by the
 * post* calls has run, then compares the recorded listener calls and the values a reloaded
 * instance reads. The last test writes an old boolean image setting straight into the "config"
 * preferences and checks how a new instance maps it.
 */
package com.uc.antsplayer.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.uc.antsplayer.ForEverApp;
import com.uc.antsplayer.callback.StatListener;
import com.uc.antsplayer.utils.NightModeManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConfigManagerTest {

    /** Records what ConfigManager tells its listeners, as "KEY=value". */
    private static class RecordingListener implements StatListener {
        /**
         * The three overloads append to this one list in arrival order, so a test can check both
         * which keys fired and their sequence.
         */
        final List<String> calls = new ArrayList<>();

        @Override
        public void onConfigChanged(String eventId, int value) {
            calls.add(eventId + "=" + value);
        }

        @Override
        public void onConfigChanged(String key, String value) {
            calls.add(key + "=" + value);
        }

        @Override
        public void onConfigChanged(String flag, boolean enabled) {
            calls.add(flag + "=" + enabled);
        }
    }

    /** A second ConfigManager, as after a restart: it knows only what storage holds. */
    private static ConfigManager newConfigManager() throws Exception {
        // setAccessible lets the test call the declared constructor even if it is private, giving
        // an instance apart from any shared one. loadAll then fills it from storage, so a second
        // instance sees only persisted values.
        Constructor<ConfigManager> c = ConfigManager.class.getDeclaredConstructor();
        c.setAccessible(true);
        ConfigManager config = c.newInstance();
        config.loadAll();
        return config;
    }

    @Test
    public void settingsAreStoredReloadedAndReachListeners() throws Exception {
        ConfigManager config = newConfigManager();
        RecordingListener listener = new RecordingListener();
        config.addListener(listener);

        config.setFontSize(2);
        config.postNightMode(true);
        // Anything postNightMode queued on the main looper runs here, before the assertions; the
        // expected order is FONT_SIZE first, as it was set first.
        ShadowLooper.idleMainLooper();

        assertEquals(Arrays.asList("FONT_SIZE=2", "ENABLE_NIGHT_MODE=true"), listener.calls);
        // A new instance reads storage only, so 2 and true here prove the values were written and
        // not just held in memory.
        ConfigManager reloaded = newConfigManager();
        assertEquals(2, reloaded.getFontSize());
        assertTrue(reloaded.isNightMode());
    }

    @Test
    public void eyeModeIsAppliedOnlyWhenItChanges() throws Exception {
        ConfigManager config = newConfigManager();
        // The eye mode starts at 1, so posting 3 twice is one real change followed by a repeat of
        // the same value.
        assertEquals(1, config.getEyeMode());
        RecordingListener listener = new RecordingListener();
        config.addListener(listener);

        config.postEyeMode(3);
        config.postEyeMode(3);
        ShadowLooper.idleMainLooper();

        // Only one EYE_MODE entry: the second post of 3 met a mode already at 3 and notified no
        // one.
        assertEquals(Arrays.asList("EYE_MODE=3"), listener.calls);
        // The new mode also reaches NightModeManager's shared instance and storage, checked
        // through a fresh ConfigManager on the next line.
        assertEquals(3, NightModeManager.getInstance().getEyeMode());
        assertEquals(3, newConfigManager().getEyeMode());
    }

    @Test
    public void imageModeStoredAsOldBooleanLoadsAsNoImages() throws Exception {
        // commit writes synchronously, so the ConfigManager built next already sees ENABLE_IMG
        // stored in its boolean form as false.
        ForEverApp.getInstance().getSharedPreferences("config", Context.MODE_MULTI_PROCESS).edit()
                .putBoolean("ENABLE_IMG", false).commit();

        // The stored false maps to image mode 2, the mode the test name calls no images.
        assertEquals(2, newConfigManager().getImageMode());
    }
}
