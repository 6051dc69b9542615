package com.uc.antsplayer.view;

/**
 * Listener for tab page lifecycle events.
 */
public interface TabPageListener {
    /**
     * Each call receives the page the change applies to.
     */
    void onTabRemoved(TabPage page);

    void onTabSelected(TabPage page);
}
