/*
 * One no-argument callback that signals a refresh.
 */
package com.uc.antsplayer.callback;

public interface RefreshListener {

    /**
     * 刷新事件
     */
    void onRefresh();

}
