/*
 * SearchEngineManager notifies these listeners after it rebuilds its hot word titles.
 */
package com.uc.antsplayer.callback;

/**
 * 热词更新监听器
 */
public interface HotWordListener {

    void onHotWordsUpdated();

}
