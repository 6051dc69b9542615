/*
 * Plain history_main row plus a selection flag used by the list.
 */
package com.uc.antsplayer.history;

public class HistoryRecord {
	public int id;
	public String url;
	public String title;
	public int source;
	public String timestamp;
	public boolean selected = false;
}
