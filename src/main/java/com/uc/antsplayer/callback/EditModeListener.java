/*
 * Receives the new edit state as a single boolean flag.
 */
package com.uc.antsplayer.callback;

/** 编辑模式监听器，用于通知编辑状态变化 */
public interface EditModeListener {
    void onEditStateChanged(boolean editing);
}
