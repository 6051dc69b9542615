/*
 * Shows a long-press popup for a single history record with two actions, opening its URL without
 * leaving the current tab and deleting the record after a confirmation dialog. The constructor
 * stores the record and anchor and builds the content at once, so showAt can be called right after
 * construction. Every tap first dismisses the popup, then either asks TabViewManager to open the
 * URL and reselects the current tab, or opens the confirmation dialog whose OK button deletes the
 * record by its id through HistoryManager.
 */
package com.uc.antsplayer.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.uc.antsplayer.R;
import com.uc.antsplayer.common.ui.CommonDialog;
import com.uc.antsplayer.history.HistoryManager;
import com.uc.antsplayer.history.HistoryRecord;
import com.uc.antsplayer.manager.TabViewManager;
import com.uc.antsplayer.utils.DensityUtils;

import java.util.List;

/**
 * Long-press popup menu for history records.
 * Provides "Open in Background" and "Delete" options.
 */
public class HistoryMenu extends PopupWindow implements View.OnClickListener {
    private Context context;
    private HistoryRecord historyItem;
    private View anchorView;

    /** Switches to the current tab, or to the first tab if none is selected. */
    private void openCurrentTab() {
        // If there are no tabs, or the list is null, nothing is switched; an index of -1 falls
        // back to the first tab, so with three tabs and no current index tabs.get(0) is chosen.
        List<TabViewManager.TabItem> tabs = TabViewManager.getInstance().getTabs();
        int idx = TabViewManager.getInstance().getCurrentIndex();
        if (tabs != null && tabs.size() > 0) {
            TabViewManager.getInstance().switchToTab(tabs.get(idx == -1 ? 0 : idx).id);
        }
    }

    private void initView(Context context) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.menu_longclick_history, null);
        rootView.findViewById(R.id.menu_bg);
        rootView.findViewById(R.id.item_open_back).setOnClickListener(this);
        rootView.findViewById(R.id.item_delete_history).setOnClickListener(this);
        setWidth(DensityUtils.dpToPx(context, 120.0F));
        setHeight(DensityUtils.dpToPx(context, 92.0F));
        // Focusable together with a non-null background drawable lets the popup close on the back
        // key or an outside tap.
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.white)));
        setContentView(rootView);
    }

    /** Shows a confirmation dialog before deleting this history record. */
    private void confirmClear() {
        final CommonDialog dialog = new CommonDialog(context, context.getString(R.string.tips),
                context.getString(R.string.history_clean_content));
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
                // Deletion uses only the record's id, so it removes the stored record even if the
                // captured object's other fields are stale.
                HistoryManager.getInstance().deleteHistoryById(historyItem.id);
            }
        });
        dialog.show();
    }

    public void showAt(int offsetX) {
        // The negative y offset pulls the popup up over the anchor: a measured height of 150 px
        // gives -150 / 3 = -50, so it overlaps the anchor's lower third.
        showAsDropDown(anchorView, offsetX, -anchorView.getMeasuredHeight() / 3);
    }

    @Override
    public void onClick(View v) {
        // Dismissing first means the confirmation dialog never appears on top of this popup.
        dismiss();
        switch (v.getId()) {
            case R.id.item_open_back:
                TabViewManager.getInstance().openUrl(historyItem.url, false, false);
                // After openUrl, the tab at the current index is switched to again, so the user
                // stays on the tab they were viewing.
                openCurrentTab();
                break;
            case R.id.item_delete_history:
                confirmClear();
                break;
        }
    }

    /**
     * @param context     the context for creating the popup layout.
     * @param anchorView  the view to anchor the popup relative to.
     * @param historyItem the history record this menu applies to.
     */
    public HistoryMenu(Context context, HistoryRecord historyItem, View anchorView) {
        this.context = context;
        this.historyItem = historyItem;
        this.anchorView = anchorView;
        initView(context);
    }
}
