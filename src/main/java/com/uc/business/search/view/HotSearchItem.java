/*
 * One row in the hot-search list, built on the shared list-row layout with its summary hidden. It
 * shows a keyword beside the default icon and re-applies night-mode alpha and background on each
 * bind. On tap it hands the displayed text to the click listener and records the click with the
 * search engine manager and the stats reporter.
 */
package com.uc.business.search.view;

import app.search.suggest.data.SearchClickListener;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.uc.antsplayer.R;
import com.uc.antsplayer.base.config.ConfigKeys;
import com.uc.antsplayer.manager.ConfigManager;
import com.uc.antsplayer.search.SearchEngineManager;
import com.uc.antsplayer.stats.StatsReporter;
import com.uc.antsplayer.utils.DensityUtils;
import com.uc.antsplayer.utils.NightModeManager;

public class HotSearchItem extends LinearLayout implements View.OnClickListener {
    private TextView titleView;
    private String keyword;
    private SearchClickListener clickListener;

    private ImageView iconView;

    public HotSearchItem(Context context) {
        this(context,null);
    }

    public HotSearchItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.common_list_row1, this);
        titleView=findViewById(R.id.common_tv_title);
        iconView=findViewById(R.id.common_img_icon);
        View tvSummary=findViewById(R.id.common_tv_summary);
        // The summary is GONE, so the row is a single line; the padding set next is 16 dp on the
        // sides, 13 dp at top and bottom, and 1 extra px at the bottom.
        tvSummary.setVisibility(View.GONE);
        ((LinearLayout) findViewById(R.id.common_ll_root)).setPadding(DensityUtils.dpToPx(getContext(),16.0F),
                DensityUtils.dpToPx(getContext(),13.0F),
                DensityUtils.dpToPx(getContext(),16.0F),
                DensityUtils.dpToPx(getContext(),13.0F)+1);
        this.setOnClickListener(this);
    }

    public void bind(String keyword) {
        this.keyword =keyword;
        titleView.setText(keyword);
        iconView.setImageDrawable(getResources().getDrawable(R.drawable.icon_default));
        findViewById(R.id.common_ll_root).setBackgroundResource(R.drawable.search_history_row);
        // Night mode is read on every bind so recycled rows follow the current setting; text color
        // is set afterwards and is the same in both modes.
        applyNightMode(ConfigManager.getInstance().isNightMode());
        titleView.setTextColor(getResources().getColor(R.color.gray));
    }

    public void setClickListener(SearchClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Both branches set icon alpha, title alpha and the root background, so switching modes fully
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
        // Reporting happens only when a listener is set, so a row with no listener neither passes
        // the keyword on nor logs the click.
        if (clickListener!=null){
            // The text is read from the title view, so the click reports exactly what is
            // displayed.
            String keyword=titleView.getText().toString();
            clickListener.onClick(keyword);
            //点击搜索结果的日志
            SearchEngineManager.getInstance().reportSogouAction("click");
            StatsReporter.report(ConfigKeys.hotSearchClick);
        }
    }
}
