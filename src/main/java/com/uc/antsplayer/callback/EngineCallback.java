package com.uc.antsplayer.callback;

import com.uc.antsplayer.tabview.TabPage2;

import java.util.Map;

/**
 * Carries the tab, the engine name and extra string parameters.
 */
public interface EngineCallback {

    /**
     * 选择引擎
     *
     * @param tabPage2 当前TAB
     * @param name 引擎名称
     * @param params 参数
     */
    void onEngineSelected(TabPage2 tabPage2, String name, Map<String, String> params);

}
