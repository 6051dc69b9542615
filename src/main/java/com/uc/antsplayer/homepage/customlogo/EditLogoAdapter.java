/*
 * Backs the logo editing grid with a list of LogoItem2 that may end in an add tile titled "添加".
 * Each getView call builds a new cell from one of three kinds. The last-slot add tile calls the
 * listener's onAddClick. A regular cell shows its title, icon and delete button. While a drag is
 * in progress, the cell at holdPosition becomes a blank placeholder. moveItem and removeItem edit
 * the list in place, set the changed flag and refresh the grid, and getLogoList returns a copy
 * without the add tile.
 */
package com.uc.antsplayer.homepage.customlogo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.uc.antsplayer.ForEverApp;
import com.uc.antsplayer.R;
import com.uc.antsplayer.common.ui.DragGridView;
import com.uc.antsplayer.manager.ConfigManager;
import com.uc.antsplayer.utils.BitmapFileUtil;
import com.uc.antsplayer.utils.Logger;
import com.uc.antsplayer.utils.HashUtils;
import com.uc.antsplayer.utils.SecurityUtil;

import java.util.ArrayList;
import java.util.List;

public class EditLogoAdapter extends BaseAdapter {

    /**
     * The constructor and setLogos store the given list itself, and moveItem and removeItem edit
     * that same object, so its holder sees every reorder and deletion.
     */
    public  List<LogoItem2> logos;
    private Context context;
    /**
     * Set by any move or removal and never reset here; read through isChanged.
     */
    private boolean changed;
    private boolean dragging;
    /**
     * Target index of the latest move; getView draws the placeholder there while dragging is true.
     */
    private int holdPosition = -1;
    /**
     * Overwritten on every regular getView call, so it only refers to the most recently built
     * cell.
     */
    private TextView titleView;
    private LogoActionListener listener;
    private DragGridView gridView;

    public void setDragEnabled(boolean enabled) {

    }

    /**
     * Clearing the flag lets the next refresh draw the held cell normally; this method does not
     * call notifyDataSetChanged itself.
     */
    public void endDrag() {
        dragging = false;
    }

    public EditLogoAdapter(Context context, List<LogoItem2> logos, LogoActionListener listener, DragGridView gridView) {
        changed = false;
        dragging = false;
        this.context = context;
        this.logos = logos;
        this.listener = listener;
        this.gridView = gridView;
    }

    public void setLogos(List<LogoItem2> logos) {
        this.logos = logos;
        notifyDataSetChanged();
    }

    /**
     * The list is changed and the grid notified before the listener and the DragGridView are told,
     * so both see the shortened data; an invalid location throws from List.remove.
     */
    public void removeItem(int location) {
        logos.remove(location);
        changed = true;
        notifyDataSetChanged();
        listener.onItemRemoved();
        gridView.onItemRemoved(location);
    }

    public void moveItem(int oldPosition, int newPosition) {
        holdPosition = newPosition;
        LogoItem2 item = getItem(oldPosition);
        // The item is inserted first and the old slot deleted after, with indices adjusted for the
        // shift. Moving 1 to 3 in [A,B,C,D,E] adds B at 4, giving [A,B,C,D,B,E], then removes
        // index 1, giving [A,C,D,B,E]. Moving 3 to 1 adds D at 1, giving [A,D,B,C,D,E], then
        // removes index 4, since the old slot moved one to the right.
        if (oldPosition < newPosition) {
            logos.add(newPosition + 1, item);
            logos.remove(oldPosition);
        } else {
            logos.add(newPosition, item);
            logos.remove(oldPosition + 1);
        }
        changed = true;
        dragging = true;
        notifyDataSetChanged();
        ConfigManager.getInstance().setUserType();
    }

    @Override
    public LogoItem2 getItem(int position) {
        // Returns null for a null or empty list; otherwise an out-of-range position throws from
        // List.get.
        if (logos == null || logos.size() == 0) {
            return null;
        } else {
            return logos.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes whenever items are moved or removed.
        return position;
    }

    /**
     * Works on a copy, so dropping the add tile never touches the adapter's list; only the last
     * element is checked because getView treats the add tile as valid only there.
     */
    public List<LogoItem2> getLogoList() {
        List<LogoItem2> result = new ArrayList();
        result.addAll(this.logos);
        int i = this.logos.size() - 1;
        if (logos.get(i).title.equals("添加")) {
            result.remove(i);
        }
        return result;
    }

    public boolean isChanged() {
        return changed;
    }

    @Override
    public int getCount() {
        return logos == null ? 0 : logos.size();
    }

    /**
     * Picks a bitmap in priority order. An item with id at most zero and a URL tries LogoManager's
     * cached bitmap, then the item's own bitmap, then one drawn from the URL and the title's logo
     * text. Otherwise a file in the logo directory named by the MD5 of imageUrl is read. Otherwise
     * LogoManager's bitmap-or-default for the URL is used, with logo_default as the last fallback.
     */
    private void applyIcon(TextView view, LogoItem2 item) {
        Bitmap bitmap = null;
        if (item.id <= 0 && !TextUtils.isEmpty(item.url)) {
            bitmap = LogoManager.getInstance().getLogoBitmap(item.url);
            if (bitmap == null) {
                bitmap = LogoManager.getInstance().getLogoItemBitmap(item);
                if (bitmap == null) {
                    bitmap = LogoManager.getInstance().loadDrawBitmap(item.url, HashUtils.getLogoText(item.title));
                }
            }
        } else if (!TextUtils.isEmpty(item.imageUrl)) {
            String imageMd5 = SecurityUtil.getMD5(item.imageUrl);
            bitmap = BitmapFileUtil.readBitmap((LogoFiles.getLogoDir() + imageMd5));
        } else if (!TextUtils.isEmpty(item.url)) {
            bitmap = LogoManager.getInstance().getLogoBitmapOrDefault(item.url);
        }

        Drawable drawable = null;

        if (bitmap != null) {
            drawable = new BitmapDrawable(bitmap);
        } else {
            drawable = ForEverApp.getAppContext().getResources().getDrawable(R.drawable.logo_default);
        }
        // setCompoundDrawables draws with the drawable's own bounds, so they are set to the icon
        // size first; without them the icon would have empty bounds.
        drawable.setBounds(0, 0, HomeLogoView.getIconPxSize(), HomeLogoView.getIconPxSize());
        view.setCompoundDrawables(null, drawable, null, null);
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View itemView;

        // A tile counts as the add tile only when it is the last element and has exactly that
        // title; the same title elsewhere is drawn as a normal logo.
        if (position == logos.size() -1 && logos.get(position).title.equals("添加")) {//最后一个逻辑，添加
        	// No convertView reuse: every call inflates a new cell.
        	itemView = LayoutInflater.from(this.context).inflate(R.layout.item_edit_logo, null);
            TextView title = itemView.findViewById(R.id.tv_logo);
            title.setText(ForEverApp.getAppContext().getResources().getString(R.string.url_add));
            Drawable drawable = this.context.getResources().getDrawable(R.drawable.edit_logo_add);
            drawable.setBounds(0, 0, HomeLogoView.getIconPxSize(), HomeLogoView.getIconPxSize());
            title.setCompoundDrawables(null, drawable, null, null);
            itemView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    EditLogoAdapter.this.listener.onAddClick();
                }
            });
            ImageView delete = itemView.findViewById(R.id.delete);
            delete.setVisibility(View.GONE);

        } else {
            itemView = LayoutInflater.from(this.context).inflate(R.layout.item_edit_logo, null);
            this.titleView = itemView.findViewById(R.id.tv_logo);
            LogoItem2 item;
            // During a drag, the cell at holdPosition shows the position drawable with no text or
            // delete control, marking the drop spot.
            if (this.dragging && position == this.holdPosition) {
                Logger.debug("DragAdapter", "pos:" + position);
                Logger.debug("DragAdapter", "holdPosition:" + this.holdPosition);
                ImageView deleteVisible = itemView.findViewById(R.id.delete);
                deleteVisible.setVisibility(View.GONE);
                Drawable drawable = this.context.getResources().getDrawable(R.drawable.logo_position);
                drawable.setBounds(0, 0, HomeLogoView.getIconPxSize(), HomeLogoView.getIconPxSize());
                this.titleView.setCompoundDrawables(null, drawable, null, null);
                this.titleView.setText("");
            } else {
                item = getItem(position);
                this.titleView.setText(item.title);
                ImageView delete = itemView.findViewById(R.id.delete);
                delete.setVisibility(View.VISIBLE);
                delete.setImageResource(R.drawable.edit_logo_delete);
                this.titleView.setTextColor(this.context.getResources().getColor(R.color.hint_foreground_dark));
                applyIcon(this.titleView, item);
            }
            // The listener captures this call's position, so a tap removes whatever item is at
            // that index; each removal refreshes the grid, which rebinds cells with updated
            // positions.
            itemView.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                	//删除某个logo栏目
                    EditLogoAdapter.this.removeItem(position);
                }
            });

        }
        return itemView;
    }
}
