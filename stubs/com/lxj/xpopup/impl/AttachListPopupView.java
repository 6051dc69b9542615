// Stand-in for XPopup's attach list popup (com.lxj.xpopup, a JitPack library no registry here
// serves): a PopupWindow holding one row per item under the anchor view. A tapped
// row closes the popup, then reports its position and text.
package com.lxj.xpopup.impl;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lxj.xpopup.interfaces.OnSelectListener;

public class AttachListPopupView {
    private final Context context;
    private final View atView;
    private final boolean hasShadowBg;
    private final String[] data;
    private final int[] iconIds;
    private final OnSelectListener listener;
    private PopupWindow popupWindow;

    public AttachListPopupView(Context context, View atView, boolean hasShadowBg, String[] data, int[] iconIds,
                               OnSelectListener listener) {
        this.context = context;
        this.atView = atView;
        this.hasShadowBg = hasShadowBg;
        this.data = data;
        this.iconIds = iconIds;
        this.listener = listener;
    }

    public AttachListPopupView show() {
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(Color.WHITE);
        int padH = (int) (16 * density);
        int padV = (int) (12 * density);
        for (int i = 0; i < data.length; i++) {
            final int position = i;
            final String text = data[i];
            TextView row = new TextView(context);
            row.setText(text);
            row.setTextColor(Color.BLACK);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(padH, padV, padH * 2, padV);
            row.setCompoundDrawablePadding(padH / 2);
            if (iconIds != null && i < iconIds.length && iconIds[i] != 0) {
                row.setCompoundDrawablesWithIntrinsicBounds(iconIds[i], 0, 0, 0);
            }
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Here the popup closes before onSelect runs, whereas XPopup calls onSelect
                    // first and then dismisses (when auto-dismiss is on).
                    popupWindow.dismiss();
                    if (listener != null) {
                        listener.onSelect(position, text);
                    }
                }
            });
            list.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        popupWindow = new PopupWindow(list, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popupWindow.setElevation(8 * density);
        if (atView != null) {
            popupWindow.showAsDropDown(atView);
        } else if (context instanceof Activity) {
            popupWindow.showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        }
        if (hasShadowBg && context instanceof Activity) {
            final Activity activity = (Activity) context;
            final WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            final float oldAlpha = lp.alpha;
            // Dimming lowers the whole activity window's alpha here, unlike XPopup, which draws a
            // translucent shadow layer behind the popup.
            lp.alpha = 0.6f;
            activity.getWindow().setAttributes(lp);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    lp.alpha = oldAlpha;
                    activity.getWindow().setAttributes(lp);
                }
            });
        }
        return this;
    }
}
