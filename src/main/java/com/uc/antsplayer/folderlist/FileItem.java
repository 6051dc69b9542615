/*
 * Plain holder for one file or folder row; childCount is displayed only for folders.
 */
package com.uc.antsplayer.folderlist;

/**
 * 文件或文件夹列表项
 */
public class FileItem {
    public String name;
    public String path;
    public boolean folder;
    public int childCount;
}
