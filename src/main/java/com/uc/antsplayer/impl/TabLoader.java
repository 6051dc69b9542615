/*
 * Loads a URL into a tab on the UI thread. A tab still on its home page with no back history first
 * gets its web controller rebuilt. The viewport height from TabViewManager is then applied before
 * the page is loaded and shown, with any extra headers.
 */
package com.uc.antsplayer.impl;

import com.uc.antsplayer.model.menu.MenuModeStore;
import com.uc.antsplayer.callback.EngineCallback;
import com.uc.antsplayer.manager.ConfigManager;
import com.uc.antsplayer.manager.TabViewManager;
import com.uc.antsplayer.manager.ThreadManager;
import com.uc.antsplayer.tabview.TabPage2;

import java.util.Map;

public class TabLoader
implements EngineCallback {
    @Override
    public void loadUrl(final TabPage2 tabPage, final String url, final Map<String, String> headers) {
        ThreadManager.runOnUiThread(new Runnable(){

            @Override
            public void run() {
                // A tab still on its home page with no back history first rebuilds its web
                // controller from the current full-screen, night and privacy settings.
                if (tabPage.isHomeShowing() && !tabPage.canGoBack()) {
                    MenuModeStore menuMode = new MenuModeStore(ConfigManager.getInstance().isFullScreen(), ConfigManager.getInstance().isNightMode(), ConfigManager.getInstance().isPrivacyMode(), tabPage.getTabIndex());
                    tabPage.reloadWebController(menuMode);
                }
                // The viewport height is set on every load, before loadAndShow, so the page starts
                // at the current height.
                tabPage.setViewportHeight(TabViewManager.getInstance().getViewportHeight());
                tabPage.loadAndShow(url, headers);
            }
        });
    }
}
