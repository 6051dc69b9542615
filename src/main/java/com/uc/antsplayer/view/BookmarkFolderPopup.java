/*
 * Shows a long-press menu for one bookmark folder in a focusable popup with delete and modify
 * entries. The constructor inflates and sizes it, and showAt places it over the anchor. Each click
 * first dismisses the popup. Delete then asks for confirmation before BookmarkManager removes the
 * folder. Modify opens the folder editor with the folder and its parent.
 */
package com.uc.antsplayer.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.uc.antsplayer.R;
import com.uc.antsplayer.bookmark.BookmarkCreateNewFolderActivity;
import com.uc.antsplayer.bookmark.BookmarkInfo;
import com.uc.antsplayer.bookmark.BookmarkManager;
import com.uc.antsplayer.common.ui.CommonDialog;
import com.uc.antsplayer.stats.StatsReporter;
import com.uc.antsplayer.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class BookmarkFolderPopup extends PopupWindow implements View.OnClickListener {

    private Context context;
    /**
     * The folder this menu acts on. Both the delete and modify paths read it.
     */
    private final BookmarkInfo bookmarkInfo;
    private View anchorView;

    public BookmarkFolderPopup(Context context, BookmarkInfo bookmarkInfo, View view) {
        this.context = context;
        this.bookmarkInfo = bookmarkInfo;
        this.anchorView = view;
        initPopup(context);
    }

    private void initPopup(Context context) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.menu_longclick_bookmarl_folder, null);
        contentView.findViewById(R.id.item_delete_folder).setOnClickListener(this);
        contentView.findViewById(R.id.item_modify_folder).setOnClickListener(this);
        // Fixed size of 120×92dp. For example, at density 2 this gives 240×184px.
        setWidth(DensityUtils.dip2px(context, 120));
        setHeight(DensityUtils.dip2px(context, 92));
        // Focusable with a background set, so a back press or outside touch dismisses the popup.
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.white)));
        setContentView(contentView);
    }

    /**
     * Nothing is deleted unless OK is pressed. Cancel only closes the dialog.
     */
    private void confirmDelete(final List<BookmarkInfo> bookmarkInfos) {
        final CommonDialog dialog = new CommonDialog(context, context.getString(R.string.tips),
                context.getString(R.string.bookmark_delete_content));
        dialog.setDescText(context.getResources().getString(R.string.delete_folder_warn));
        dialog.setDescColor(context.getResources().getColor(R.color.dialog_ssl_description_text_color));
        dialog.setContentText(context.getString(R.string.delete_folder_tip));
        dialog.setCancelButton(context.getString(R.string.cancel),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

        dialog.setOkButton(context.getString(R.string.ok),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // Deletes the listed bookmarks and reports event "a26".
                        BookmarkManager.getInstance().deleteBookmark(bookmarkInfos);
                        StatsReporter.reportEvent("a26");
                    }
                });
        dialog.show();
    }

    public void showAt(int offset) {
        // The vertical offset of −height/3 pulls the popup up over the anchor's lower third. For
        // example, a 90px anchor gives −30px. This relies on the anchor having been measured.
        showAsDropDown(anchorView, offset, -anchorView.getMeasuredHeight() / 3);
    }

    @Override
    public void onClick(View view) {
        // Dismissed before dispatch, so the popup closes for any click, including unknown ids.
        dismiss();
        switch (view.getId()) {
            case R.id.item_delete_folder:
                // Wrapped in a one-element list because the delete path takes a list.
                List<BookmarkInfo> list = new ArrayList<>();
                list.add(bookmarkInfo);
                confirmDelete(list);
                break;
            case R.id.item_modify_folder:
                Intent intent = new Intent(context, BookmarkCreateNewFolderActivity.class);
                intent.putExtra("key_type", "modify_folder");
                // "info" carries the parent folder, looked up by parentId, while
                // "modify_folder_info" carries the folder itself.
                intent.putExtra("info", BookmarkManager.getInstance().queryBookmarkInfoById(bookmarkInfo.parentId));
                intent.putExtra("modify_folder_info", bookmarkInfo);
                context.startActivity(intent);
                break;
            default:
                break;
        }
    }
}
