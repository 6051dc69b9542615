package com.uc.antsplayer.model.menu;

/**
 * The modes a tab (or the menu) is built with: full screen, night, privacy, and the tab's id.
 */
public class MenuModeStore {

    private final boolean fullScreen;
    private final boolean nightMode;
    private final boolean privacyMode;
    private int tabId;

    public MenuModeStore(boolean fullScreen, boolean nightMode, boolean privacyMode, int tabId) {
        this.fullScreen = fullScreen;
        this.nightMode = nightMode;
        this.privacyMode = privacyMode;
        this.tabId = tabId;
    }

    public boolean isNightMode() {
        return nightMode;
    }

    public boolean isPrivacyMode() {
        return privacyMode;
    }

    public int getTabId() {
        return tabId;
    }

    public void setTabId(int tabId) {
        this.tabId = tabId;
    }
}
