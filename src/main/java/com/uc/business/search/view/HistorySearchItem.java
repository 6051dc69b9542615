/*
 * One row in the search-history list. It reuses the shared list-row layout with the summary hidden
 * and shows a record's text beside the default icon. On tap it passes the text currently shown
 * back to the click listener. bind re-applies background, alpha and text color every time, so a
 * recycled row reflects the current night-mode setting.
 */
package com.uc.business.search.view;

import app.search.suggest.data.SearchClickListener;
import app.search.history.model.SearchRecord;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.uc.antsplayer.R;
import com.uc.antsplayer.manager.ConfigManager;
import com.uc.antsplayer.utils.DensityUtils;
import com.uc.antsplayer.utils.NightModeManager;

public class HistorySearchItem extends LinearLayout implements View.OnClickListener {
    private TextView titleView;
    private SearchRecord searchData;
    private SearchClickListener clickListener;

    private ImageView iconView;

    public HistorySearchItem(Context context) {
        this(context,null);
    }

    public HistorySearchItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.common_list_row1, this);
        titleView=findViewById(R.id.common_tv_title);
        iconView=findViewById(R.id.common_img_icon);
        View tvSummary=findViewById(R.id.common_tv_summary);
        // The summary is GONE, so it takes no space; the row height comes from the title and from
        // the padding set next.
        tvSummary.setVisibility(View.GONE);
        ((LinearLayout) findViewById(R.id.common_ll_root)).setPadding(DensityUtils.dpToPx(getContext(),16.0F),
                DensityUtils.dpToPx(getContext(),13.0F),
                DensityUtils.dpToPx(getContext(),16.0F),
                DensityUtils.dpToPx(getContext(),13.0F)+1);
        this.setOnClickListener(this);
    }

    public void bind(SearchRecord data) {
        this.searchData = data;

        // The record must be non-null; its content becomes the title, and the title is what a tap
        // reports.
        titleView.setText(searchData.content);
        iconView.setImageDrawable(getResources().getDrawable(R.drawable.icon_default));
        findViewById(R.id.common_ll_root).setBackgroundResource(R.drawable.search_history_row);
        applyNightMode(ConfigManager.getInstance().isNightMode());
        // Text color is set after applyNightMode, so it is the same in both modes; only alpha
        // differs.
        titleView.setTextColor(getResources().getColor(R.color.gray));
    }

    public void setClickListener(SearchClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Both branches set icon alpha, title alpha and the root background, so a mode switch fully
     * overwrites the previous look.
     */
    public void applyNightMode(Boolean isNightMode) {
        if (isNightMode) {
            iconView.setAlpha(NightModeManager.dimAlpha);
            titleView.setAlpha(NightModeManager.softAlpha);
            findViewById(R.id.common_ll_root).setBackgroundResource(R.drawable.common_list_row1_nightmode);
        } else {
            titleView.setAlpha(NightModeManager.fullAlpha);
            iconView.setAlpha(NightModeManager.fullAlpha);
            findViewById(R.id.common_ll_root).setBackgroundResource(R.drawable.common_list_row1);
        }
    }


    @Override
    public void onClick(View v) {
        if (clickListener!=null){
            // The keyword is read from the title view, not from the stored record, so the click
            // reports exactly the text on screen.
            String keyword=titleView.getText().toString();
            clickListener.onClick(keyword);
        }
    }
}
