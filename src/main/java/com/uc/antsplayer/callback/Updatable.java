/*
 * One no-argument hook that asks the implementer to update itself.
 */
package com.uc.antsplayer.callback;

/**
 * 可更新接口
 */
public interface Updatable {

    void update();

}
