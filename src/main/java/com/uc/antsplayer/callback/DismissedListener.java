/*
 * One no-argument callback, onDismissed, separate from Dismissable's onDismiss.
 */
package com.uc.antsplayer.callback;

/**
 * 关闭完成监听器，用于通知组件已完全关闭
 */
public interface DismissedListener {

    void onDismissed();

}
