/*
 * One callback, onDismiss, that takes no arguments and returns nothing.
 */
package com.uc.antsplayer.callback;

/**
 * 可关闭接口
 */
public interface Dismissable {

    void onDismiss();

}
