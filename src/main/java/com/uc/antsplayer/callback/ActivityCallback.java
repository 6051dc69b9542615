package com.uc.antsplayer.callback;

import android.app.Activity;

import com.uc.antsplayer.manager.ConfigManager;

/**
 * Activity回调接口
 */
public interface ActivityCallback {
    /**
     * onAttach is the only hook that also receives the ConfigManager.
     */
    void onAttach(ConfigManager config, Activity activity);

    void onCreate(Activity activity);

    void onDetach(Activity activity);
}
