package com.uc.antsplayer.callback;

/** Listener for ConfigManager's change notifications. */
public interface StatListener {
    /**
     * An int, a string or a boolean setting changed.
     */
    void onConfigChanged(String key, int value);

    void onConfigChanged(String key, String value);

    void onConfigChanged(String flag, boolean enabled);
}
