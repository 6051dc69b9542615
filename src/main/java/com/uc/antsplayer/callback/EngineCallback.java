package com.uc.antsplayer.callback;

import com.uc.antsplayer.tabview.TabPage2;

import java.util.Map;

/**
 * Carries the tab, the URL and extra request headers.
 */
public interface EngineCallback {

    /**
     * 在标签页中加载URL
     *
     * @param tabPage2 当前TAB
     * @param url URL地址
     * @param headers 额外的header
     */
    void loadUrl(TabPage2 tabPage2, String url, Map<String, String> headers);

}
