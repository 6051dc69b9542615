package com.uc.antsplayer.base.config;

/**
 * Names shared between ConfigManager, its listeners and the stats reporter.
 * - Preference keys ConfigManager stores through ConfigWrapper.
 * - One-off flags ConfigManager sends to its listeners' onConfigChanged. The reset and reload view
 *   events are the same flags BrowserActivity handles as KEY_RESET_ICON and KEY_PAGE_REFRESH.
 * - Stats event names.
 */
public final class ConfigKeys {

    // preference keys
    public static final String ENABLE_ALPHA_DRAG = "ENABLE_ALPHA_DRAG";
    public static final String ENABLE_ALPHA_OPTION = "ENABLE_ALPHA_OPTION";
    public static final String ENABLE_EXTRA_OPTION = "ENABLE_EXTRA_OPTION";

    // listener flags
    public static final String KEY_PAGE_REFRESH = "KEY_PAGE_REFRESH";
    public static final String KEY_RESET_ICON = "KEY_RESET_ICON";
    public static final String KEY_OPEN_BOOKMARK = "KEY_OPEN_BOOKMARK";
    public static final String KEY_OPEN_HISTORY = "KEY_OPEN_HISTORY";
    public static final String UPDATE_VIEW_EVENT = "UPDATE_VIEW_EVENT";
    public static final String RESET_VIEW_EVENT = KEY_RESET_ICON;
    public static final String RELOAD_VIEW_EVENT = KEY_PAGE_REFRESH;

    // stats events
    public static final String HINT_SEARCH_CLICK = "hint_search_click";
    public static final String hotSearchClick = "hot_search_click";

    private ConfigKeys() {
    }
}
