package com.uc.antsplayer.callback;

/**
 * The old value is an int while the new value is a String.
 */
public interface ValueListener {

    /**
     * 值发生变化时调用
     *
     * @param oldValue  变化前的值
     * @param newValue  变化后的值
     * @param fromUser  是否由用户操作触发
     */
    void onValueChanged(int oldValue, String newValue, boolean fromUser);

}
