package com.uc.antsplayer.utils;

import com.uc.antsplayer.ForEverApp;
import com.uc.antsplayer.manager.ThreadManager;

import java.io.File;

/**
 * Night and eye-protect mode for pages.
 * - Alpha constants the views use in night mode: View.setAlpha values (float) and
 *   Drawable.setAlpha values (int, 0-255).
 * - The eye-mode script: the config file "eyemode.dat" that FileConfigSyncTask stores in the files
 *   dir. loadScriptAsync() reads it at start and reload() again when a new copy arrives; tabs
 *   take it from getScript().
 * - The current eye mode, set by ConfigManager.
 */
public class NightModeManager {

    public static final float fullAlpha = 1.0f;
    public static final float dayAlpha = 1.0f;
    public static final float softAlpha = 0.7f;
    public static final float dimAlpha = 0.5f;
    public static final float nightAlpha = 0.5f;
    public static final float halfAlpha = 0.5f;
    public static final float faintAlpha = 0.2f;

    /** Drawable alpha of an enabled icon. */
    public static final int maxColorValue = 255;
    /** Drawable alpha of a disabled icon in night mode. */
    public static final int maxCacheSize = 80;

    private static final String SCRIPT_FILE = "eyemode.dat";

    private static NightModeManager instance;

    private volatile String script;
    private volatile int eyeMode;

    private NightModeManager() {
    }

    public static synchronized NightModeManager getInstance() {
        if (instance == null) {
            instance = new NightModeManager();
        }
        return instance;
    }

    /**
     * Reads the script on the worker thread; a missing file leaves the current script.
     */
    public void loadScriptAsync() {
        ThreadManager.postToWorker(new Runnable() {
            @Override
            public void run() {
                File file = new File(ForEverApp.getAppContext().getFilesDir(), SCRIPT_FILE);
                byte[] data = BitmapFileUtil.readBytes(file);
                if (data != null) {
                    script = new String(data);
                }
            }
        });
    }

    /**
     * Reads the script again, after a new eyemode.dat was stored.
     */
    public void reload() {
        loadScriptAsync();
    }

    public String getScript() {
        return script;
    }

    public void setNightMode(int eyeMode) {
        this.eyeMode = eyeMode;
    }

    public int getEyeMode() {
        return eyeMode;
    }
}
