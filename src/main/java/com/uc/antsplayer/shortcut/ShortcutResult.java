package com.uc.antsplayer.shortcut;

/**
 * Lookup outcome; index -1 and an empty title mean no match.
 */
public class ShortcutResult {
	public int index = -1;
	public String title = "";
}
