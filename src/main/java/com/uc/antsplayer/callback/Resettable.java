/*
 * One no-argument hook through which the holder triggers a reset.
 */
package com.uc.antsplayer.callback;

/**
 * 可重置接口，用于执行重置操作或回调
 */
public interface Resettable {

    void reset();

}
