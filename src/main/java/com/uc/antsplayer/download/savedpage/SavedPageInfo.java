/*
 * Holds one saved page's title, size, backing file and checked flag.
 */
package com.uc.antsplayer.download.savedpage;

import java.io.File;

public class SavedPageInfo {
	String title;
	long size;
	File file;
	boolean checked;
}
