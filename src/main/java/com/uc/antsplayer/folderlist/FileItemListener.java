/*
 * Callback that receives the tapped entry's path and whether it is a folder.
 */
package com.uc.antsplayer.folderlist;

public interface FileItemListener {
	void onItemClick(String path, boolean isFolder);
}
