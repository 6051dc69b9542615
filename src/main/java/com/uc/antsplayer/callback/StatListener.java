package com.uc.antsplayer.callback;

/** 统计监听器，记录事件、数值和标志 */
public interface StatListener {
    /**
     * Three recording shapes: an int value, a string value, a boolean flag.
     */
    void recordEvent(String key, int value);

    void recordValue(String key, String value);

    void recordFlag(String flag, boolean enabled);
}
