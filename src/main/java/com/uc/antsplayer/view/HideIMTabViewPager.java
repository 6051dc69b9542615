/*
 * Builds its children in code: a 44 dp title row on top and a ViewPager below it taking the
 * remaining height. The pager's adapter serves the views in pageViews by position. Titles and
 * pages are set separately, so they line up only when both lists share an order, and a title's
 * index is the page it opens. markTitles recolours every title from the pager's current item
 * whenever the page, the titles or the style change.
 */
package com.uc.antsplayer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.uc.antsplayer.R;
import com.uc.antsplayer.callback.BackPressListener;
import com.uc.antsplayer.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The search panel's pager: a row of page titles above a ViewPager of the given page views. A
 * title tap opens its page; any touch tells the hide-keyboard listener. Style 1 is day, 2 night.
 */
public class HideIMTabViewPager extends LinearLayout {
    private LinearLayout titleBar;
    private ViewPager viewPager;
    private List<View> pageViews = new ArrayList<>();
    private BackPressListener hideImListener;
    /**
     * 1 is day and the default, 2 is night; setStyle and markTitles treat any other value as day.
     */
    private int style = 1;

    public HideIMTabViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        titleBar = new LinearLayout(context);
        titleBar.setOrientation(HORIZONTAL);
        addView(titleBar, new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(context, 44)));
        viewPager = new ViewPager(context);
        // A fixed id lets the ViewPager save and restore its current page across recreation.
        viewPager.setId(R.id.search_pager);
        // Height 0 with weight 1 gives the pager all the height the title row leaves.
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pageViews.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page view is its own key, which is why instantiateItem returns the view
                // itself.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = pageViews.get(position);
                // A view can have only one parent, so the same view must not appear twice among
                // the pages the pager holds at once.
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Keeps the title colours in step with swipes as well as with taps.
                markTitles();
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Acts only on ACTION_DOWN, so one gesture notifies once, and the event still continues to
        // the pager and the titles.
        if (ev.getAction() == MotionEvent.ACTION_DOWN && hideImListener != null) {
            hideImListener.onBackPressed();
        }
        return super.onInterceptTouchEvent(ev);
    }

    public void setHideImListener(BackPressListener listener) {
        this.hideImListener = listener;
    }

    public void setPageViews(List<View> views) {
        pageViews = views;
        // The list is kept as given, so later changes to it need another call;
        // notifyDataSetChanged makes the pager read the new count.
        viewPager.getAdapter().notifyDataSetChanged();
    }

    public void setTitles(List<String> titles) {
        titleBar.removeAllViews();
        for (int i = 0; i < titles.size(); i++) {
            TextView title = new TextView(getContext());
            title.setText(titles.get(i));
            title.setGravity(Gravity.CENTER);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            // Copied into a final local so that each click listener keeps its own index.
            final int page = i;
            title.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(page);
                }
            });
            // Width 0 with weight 1 splits the row evenly; for example, three titles each get a
            // third of the width.
            titleBar.addView(title, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        markTitles();
    }

    public void setSelectedPage(int index) {
        // Jumps without the scroll animation. markTitles also runs directly, because
        // onPageSelected does not fire when index is already the current page.
        viewPager.setCurrentItem(index, false);
        markTitles();
    }

    public void setOnPageChangedListener(ViewPager.OnPageChangeListener listener) {
        // Adds rather than replaces, so the internal title-colour listener keeps working beside
        // the caller's listener.
        viewPager.addOnPageChangeListener(listener);
    }

    public void setStyle(int style) {
        this.style = style;
        titleBar.setBackgroundResource(style == 2 ? R.color.night_black_25 : R.color.white);
        markTitles();
    }

    private void markTitles() {
        int current = viewPager.getCurrentItem();
        for (int i = 0; i < titleBar.getChildCount(); i++) {
            TextView title = (TextView) titleBar.getChildAt(i);
            int color;
            if (i == current) {
                // The selected title uses the same colour in both styles; only the unselected
                // titles change for night mode.
                color = R.color.search_tab_selected;
            } else {
                color = style == 2 ? R.color.search_tab_normal_night : R.color.search_tab_normal;
            }
            title.setTextColor(getResources().getColor(color));
        }
    }
}
