package com.uc.antsplayer.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.uc.antsplayer.R;
import com.uc.antsplayer.bookmark.BookmarkInfo;
import com.uc.antsplayer.bookmark.BookmarkManager;
import com.uc.antsplayer.bookmark.EditBookmarkActivity;
import com.uc.antsplayer.common.ui.CommonDialog;
import com.uc.antsplayer.stats.StatsReporter;
import com.uc.antsplayer.manager.TabViewManager;
import com.uc.antsplayer.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Popup menu shown when user presses and holds a bookmark item.
 * Supports open in background, modify, share, and delete operations.
 */
public class BookmarkMenu extends PopupWindow implements View.OnClickListener {
    private Context context;
    private final BookmarkInfo bookmark;
    private View anchorView;

    /** Switches to the current tab, or to the first tab if none is selected. */
    private void openCurrentTab() {
        List<TabViewManager.TabItem> tabs = TabViewManager.getInstance().getTabs();
        int idx = TabViewManager.getInstance().getCurrentIndex();
        if (tabs != null && tabs.size() > 0) {
            // A current index of -1 means no tab is selected, so the first tab is used. The size
            // check keeps get(0) off an empty list.
            TabViewManager.getInstance().switchToTab(tabs.get(idx == -1 ? 0 : idx).id);
        }
    }

    /**
     * Inflates the popup layout and configures all buttons.
     * Sets up click listeners for open, modify, share, and delete actions.
     */
    private void initView(Context context) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.menu_longclick_bookmark, null);

        rootView.findViewById(R.id.item_open_back).setOnClickListener(this);
        rootView.findViewById(R.id.item_delete_bookmark).setOnClickListener(this);
        rootView.findViewById(R.id.item_modify).setOnClickListener(this);
        rootView.findViewById(R.id.item_share).setOnClickListener(this);
        // A fixed 184 dp height gives four rows of 46 dp. Adding or removing an item in the layout
        // means changing this height.
        setWidth(DensityUtils.dpToPx(context, 120.0F));
        setHeight(DensityUtils.dpToPx(context, 184.0F));
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.white)));
        setContentView(rootView);
    }

    /** Opens a share chooser with a formatted string containing the bookmark URL. */
    private void shareBookmark() {
        // The shared text is the prefix string, then the URL, a space and the suffix string.
        String shareString = context.getResources().getString(
                R.string.share_bookmark) + bookmark.url + " "
                + context.getResources().getString(R.string.share_from);
        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_TEXT, shareString);
        share.setType("text/plain");
        context.startActivity(Intent.createChooser(share,
                context.getResources().getString(R.string.share)));
    }

    /**
     * Shows a confirmation dialog before deleting bookmarks.
     * Reports click stats on confirmation.
     *
     * @param infos List of bookmarks to delete.
     */
    private void confirmDelete(final List<BookmarkInfo> infos) {
        final CommonDialog dialog = new CommonDialog(context, context.getString(R.string.tips),
                context.getString(R.string.bookmark_delete_content));
        dialog.setCancelButton(context.getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setOkButton(context.getString(R.string.ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Deletion and its stat happen only on OK. Cancel just closes the dialog.
                BookmarkManager.getInstance().deleteBookmark(infos);
                StatsReporter.report("a26");
            }
        });
        dialog.show();
    }

    /**
     * Shows the popup anchored to the anchor view.
     *
     * @param offsetX X offset from the anchor.
     */
    public void showAt(int offsetX) {
        // The negative y offset lifts the popup over the bottom third of the anchor. For example,
        // a 90 px anchor puts the popup's top 30 px above the anchor's bottom edge. An anchor that
        // has not been measured gives an offset of 0.
        showAsDropDown(anchorView, offsetX, -anchorView.getMeasuredHeight() / 3);
    }

    /**
     * Handles menu item clicks for open, modify, delete, and share actions.
     */
    @Override
    public void onClick(View v) {
        // The popup is dismissed before any action runs, so it is never left open behind the
        // dialog, chooser or editor.
        dismiss();
        int id = v.getId();
        switch (id) {
            case R.id.item_open_back:
                StatsReporter.report("Bookmarks_Background_Open_click");
                // openCurrentTab runs after openUrl, so the current tab is reselected once the URL
                // has been handed to the tab manager.
                TabViewManager.getInstance().openUrl(bookmark.url, false, false);
                openCurrentTab();
                break;
            case R.id.item_delete_bookmark:
                // deleteBookmark takes a list, so the single bookmark is wrapped.
                List<BookmarkInfo> info = new ArrayList<>();
                info.add(this.bookmark);
                confirmDelete(info);
                break;

            case R.id.item_modify:
                Intent intent = new Intent(this.context, EditBookmarkActivity.class);
                // The "info" extra carries the parent folder's record, looked up by parentId. The
                // bookmark's own fields travel as separate extras.
                intent.putExtra("info", BookmarkManager.getInstance().queryBookmarkInfoById(bookmark.parentId));
                intent.putExtra("id", bookmark.id);
                intent.putExtra("name", bookmark.name);
                intent.putExtra("type", bookmark.type);
                intent.putExtra("url", bookmark.url);
                this.context.startActivity(intent);
                ((Activity) this.context).overridePendingTransition(
                        R.anim.slide_in_from_right, R.anim.slide_out_to_left);
                break;
            case R.id.item_share:
                shareBookmark();
                break;
        }
    }

    /**
     * @param context  The context to create the popup in.
     * @param bookmark The bookmark entry the menu applies to.
     * @param anchorView The view to anchor the popup to.
     */
    public BookmarkMenu(Context context, BookmarkInfo bookmark, View anchorView) {
        this.context = context;
        this.bookmark = bookmark;
        this.anchorView = anchorView;
        // initView runs last, after all fields are assigned.
        initView(context);
    }
}
