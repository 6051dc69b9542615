/*
 * One config line: a display title and its @@-separated urls.
 */
package com.uc.antsplayer.shortcut;

public class ShortcutEntry {
    public String title;
    public String[] urls;
}
