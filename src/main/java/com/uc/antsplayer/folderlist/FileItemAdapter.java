/*
 * Creates a new FileItemView for each row, all sharing the one listener, and rebinds reused rows
 * by casting to FileItemView, so newView must keep returning that type.
 */
package com.uc.antsplayer.folderlist;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * 文件列表适配器
 */
public class FileItemAdapter extends com.uc.antsplayer.base.BaseAdapter2<FileItem> {

    private FileItemListener listener;

    public FileItemAdapter(Context context, FileItemListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    public void bindView(View view, int i, FileItem fileItem) {
        ((FileItemView) view).bindItem(fileItem);
    }

    @Override
    public View newView(Context context, FileItem item, ViewGroup viewGroup, int i) {
        return new FileItemView(context, listener);
    }
}
