/*
 * Shows one recommended link row: an icon read from a cached file, a title and a summary filled in
 * later, and an arrow for a second action. bind hands up to two DescriptionLoadTask jobs to
 * ThreadManager.execute: one keyed by the item's iconUrl feeds the title, and one keyed by its
 * normalized link feeds the summary. Each job is tagged with the row's keyword, so setDependencies
 * must run before bind for any load to start. The callbacks apply text only while both keyword and
 * source still match. A tap on the arrow goes to the action listener; a tap elsewhere goes to the
 * history listener.
 */
package com.uc.business.search.adapter;

import app.search.suggest.data.DescriptionLoadTask;
import app.search.suggest.data.ItemActionListener;
import app.search.suggest.data.TextLoadCallback;
import app.search.suggest.data.recommend.RecommendData;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.uc.antsplayer.R;
import com.uc.antsplayer.history.HistoryItemListener;
import com.uc.antsplayer.manager.ConfigManager;
import com.uc.antsplayer.manager.ThreadManager;
import com.uc.antsplayer.utils.BitmapFileUtil;
import com.uc.antsplayer.utils.NightModeManager;
import com.uc.antsplayer.utils.UrlUtils;

public class RecommendItem extends LinearLayout implements View.OnClickListener {
    //建议是图标，网址，标题
    private TextView titleView;
    private TextView summaryView;
    private ImageView iconView;
    private RecommendData itemData;
    private HistoryItemListener historyListener;
    private ItemActionListener actionListener;
    /**
     * The keyword that loads are started with; callbacks drop text tagged with any other keyword.
     */
    private String keyword;

    private ImageView arrowView;

    /**
     * This callback writes to the title. A result is dropped unless its keyword
     * equals the row's current keyword and its source is still the row's item, so a recycled row
     * never shows text loaded for an earlier search or an earlier item.
     */
    private TextLoadCallback titleCallback=new TextLoadCallback() {
        @Override
        public void onTextLoaded(final String keyword, final String source, final String text) {
            if (TextUtils.equals(keyword,RecommendItem.this.keyword)){
                if (titleView!=null){
                // The callback may arrive on a worker thread, so the view is only touched on the
                // main thread, where bind also runs.
                ThreadManager.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // Title loads are keyed by the raw iconUrl, exactly as bind passed it, so
                        // the source is compared unnormalized.
                        if (itemData != null && TextUtils.equals(source, itemData.iconUrl))
                            titleView.setText(Html.fromHtml(text));
                    }
                });
                }
            }
        }
    };

    /**
     * Same checks as above; the loaded text goes to the summary.
     */
    private TextLoadCallback summaryCallback=new TextLoadCallback() {
        @Override
        public void onTextLoaded(final String keyword, final String source, final String text) {
            if (TextUtils.equals(keyword,RecommendItem.this.keyword)){
                if (summaryView!=null){
                    ThreadManager.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            // The summary task was started with the normalized link, so the source
                            // is compared with the link normalized the same way.
                            if (itemData != null && TextUtils.equals(source, UrlUtils.normalize(itemData.link)))
                                summaryView.setText(Html.fromHtml(text));
                        }
                    });
                }
            }
        }
    };

    public RecommendItem(Context context) {
        this(context,null);
    }

    /**
     * These hold the most recent tasks; stale results from older ones are dropped by the
     * callbacks' keyword and source checks.
     */
    private DescriptionLoadTask titleTask;
    private DescriptionLoadTask summaryTask;

    public RecommendItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.recommend_item, this);
        titleView=findViewById(R.id.common_tv_title);
        summaryView=findViewById(R.id.common_tv_summary);
        iconView=findViewById(R.id.common_img_icon);
        arrowView=findViewById(R.id.common_img_right);
        arrowView.setOnClickListener(this);
        this.setOnClickListener(this);
    }

    public void bind(RecommendData data) {
        this.itemData=data;
        // A null item is still stored, which makes any pending callback discard its text; the row
        // keeps whatever it showed before.
        if (itemData==null)
            return;
        if (!TextUtils.isEmpty(itemData.iconUrl)) {
            String url = itemData.iconUrl;
            // Loads start only once setDependencies has supplied a keyword; with a null keyword,
            // the title keeps its previous text.
            if (keyword != null) {
                titleTask=new DescriptionLoadTask(url, keyword, titleCallback);
                ThreadManager.execute(titleTask);
            }
        }
        if (!TextUtils.isEmpty(itemData.link)) {
            String url = itemData.link;
            url = UrlUtils.normalize(url);

            if (keyword != null) {
                summaryTask=new DescriptionLoadTask(url, keyword, summaryCallback);
                ThreadManager.execute(summaryTask);
            }
        }
        // The icon cache path is filesDir/icon/ plus a name derived from the link; when loadBitmap
        // returns null, the default icon is shown instead.
        String fileName = String.format("%s/%s/%s",
                getContext().getFilesDir().toString(),
                "icon",
                UrlUtils.toFileName(itemData.link));
        Bitmap bitmap = BitmapFileUtil.loadBitmap(fileName);
        if (bitmap != null) {
            iconView.setImageBitmap(bitmap);
        } else {
            iconView.setImageDrawable(getResources().getDrawable(R.drawable.icon_default));
        }
        // Applied on every bind so recycled rows follow the current mode: night mode gives icon,
        // arrow and summary dimAlpha and the title softAlpha.
        if (ConfigManager.getInstance().isNightMode()) {
            setBackgroundResource(R.drawable.common_list_row1_nightmode);
            iconView.setAlpha(NightModeManager.dimAlpha);
            arrowView.setAlpha(NightModeManager.dimAlpha);
            summaryView.setAlpha(NightModeManager.dimAlpha);
            titleView.setAlpha(NightModeManager.softAlpha);
        } else {
            setBackgroundResource(R.drawable.common_list_row1);
            iconView.setAlpha(NightModeManager.fullAlpha);
            arrowView.setAlpha(NightModeManager.fullAlpha);
            summaryView.setAlpha(NightModeManager.fullAlpha);
            titleView.setAlpha(NightModeManager.fullAlpha);
        }
        titleView.setTextColor(getResources().getColorStateList(R.color.common_font_color_selector_2));
    }

    public void setDependencies(HistoryItemListener historyListener,
                                ItemActionListener actionListener, String keyword) {
        this.historyListener = historyListener;
        this.actionListener = actionListener;
        this.keyword = keyword;
    }

    @Override
    public void onClick(View v) {
        // The arrow is checked first and returns, so an arrow tap never also reaches the history
        // listener; a tap anywhere else goes to the history listener if one is set.
        if (v.equals(arrowView)) {
            actionListener.onItemAction(itemData.link);
            return;
        }
        if (historyListener != null) {
            historyListener.onClick(itemData.link);
        }
    }
}
