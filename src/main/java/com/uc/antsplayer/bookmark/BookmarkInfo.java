package com.uc.antsplayer.bookmark;

import java.io.Serializable;

/**
 * One row of the bookmark table: a bookmark (TYPE_BOOKMARK) or a folder (TYPE_FOLDER). parentId is
 * the id of the folder it sits in, ROOT_ID for the top level. Serializable because screens pass it
 * in Intent extras.
 */
public class BookmarkInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public static final int TYPE_BOOKMARK = 0;
    public static final int TYPE_FOLDER = 1;
    public static final int ROOT_ID = 0;

    public int id;
    public String name;
    public String url;
    public int type = TYPE_BOOKMARK;
    public int parentId = ROOT_ID;
}
