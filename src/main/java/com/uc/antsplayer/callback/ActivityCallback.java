package com.uc.antsplayer.callback;

import android.app.Activity;

import com.uc.antsplayer.manager.ConfigManager;

/**
 * Activity回调接口
 */
public interface ActivityCallback {
    /**
     * exit is the only hook that also receives the ConfigManager.
     */
    void exit(ConfigManager config, Activity activity);

    void onExitRequested(Activity activity);

    void clearBrowsingData(Activity activity);
}
