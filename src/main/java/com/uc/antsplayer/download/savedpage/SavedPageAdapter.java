/*
 * Supplies SavedPageItem rows for the saved-page list and keeps one edit-mode flag shared by every
 * row.
 */
package com.uc.antsplayer.download.savedpage;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.uc.antsplayer.base.BaseAdapter2;

public class SavedPageAdapter extends BaseAdapter2<SavedPageInfo> {

    private boolean editMode;

    public SavedPageAdapter(Context context) {
        super(context);
    }

    @Override
    public void bindView(View convertView, int position, SavedPageInfo data) {
        // The cast holds because newView always returns a SavedPageItem; editMode is copied before
        // bind so the row draws in the current mode.
        SavedPageItem item = (SavedPageItem) convertView;
        item.editMode = editMode;
        item.bind(data);
    }

    public void setEditMode(boolean isEdit) {
        editMode = isEdit;
        notifyDataSetChanged();
    }

    @Override
    public View newView(Context context, SavedPageInfo data, ViewGroup parent, int position) {
        return new SavedPageItem(context);
    }

    /**
     * Sets the flag on each data object, then redraws the rows.
     */
    public void setAllChecked(boolean isChecked) {
        for (int i = 0; i < mData.size(); i++) {
            mData.get(i).checked = isChecked;
        }
        notifyDataSetChanged();
    }

}
