/*
 * Shows a full-screen list of cards, one per tab from TabViewManager.getTabPages, over a bitmap
 * the caller passes in, and hides itself when a card is picked, a new home tab is opened or back
 * is tapped. showTabs must run first, because it stores the manager that the card and button
 * callbacks call into and the landscape flag that fillCards reads. The cards are rebuilt from
 * scratch on each show, on an orientation change while shown, and after a removal that leaves card
 * and tab counts unequal. dismiss clears them, and release also drops the manager.
 */
package com.uc.antsplayer.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.uc.antsplayer.R;
import com.uc.antsplayer.manager.TabViewManager;
import com.uc.antsplayer.tabview.TabPage2;

/**
 * The tab switcher: one TabPage card per tab (thumbnail and title) over the blurred screen. A tap
 * on a card switches to its tab, a swipe or its close button closes it, "new" opens a home tab.
 */
public class MultiWindowView extends FrameLayout implements TabPageListener, View.OnClickListener {
    private ImageView background;
    private LinearLayout cardList;
    private TabViewManager tabManager;
    private boolean landscape;

    public MultiWindowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_multi_window, this);
        background = (ImageView) findViewById(R.id.multi_window_bg);
        cardList = (LinearLayout) findViewById(R.id.multi_window_list);
        findViewById(R.id.multi_window_new).setOnClickListener(this);
        findViewById(R.id.multi_window_back).setOnClickListener(this);
        // The view starts hidden, and only showTabs makes it visible.
        setVisibility(GONE);
    }

    /** Privacy mode darkens the switcher. */
    public void setPrivacyMode(boolean privacy, boolean animate) {
        setBackgroundColor(getResources().getColor(privacy ? R.color.multi_window_privacy_bg : R.color.multi_window_bg));
        // isShown is false while this view or any ancestor is hidden or detached, so recolouring a
        // hidden switcher does not start the fade.
        if (animate && isShown()) {
            playShowAnimation();
        }
    }

    public void showTabs(TabViewManager tabManager, Bitmap blurred, boolean landscape, View anchor) {
        this.tabManager = tabManager;
        this.landscape = landscape;
        background.setImageBitmap(blurred);
        fillCards();
        setVisibility(VISIBLE);
    }

    private void fillCards() {
        // Clearing first lets repeated calls replace the cards instead of stacking a second set
        // behind the first.
        cardList.removeAllViews();
        // The value follows only the orientation flag: portrait passes 1.5 and landscape 0.6 to
        // each card's bind. onOrientationChanged therefore stores the new flag before it refills.
        float ratio = landscape ? 0.6f : 1.5f;
        for (TabPage2 tab : tabManager.getTabPages()) {
            TabPage card = new TabPage(getContext());
            card.bind(tab, this, ratio, false);
            cardList.addView(card);
        }
    }

    public void playShowAnimation() {
        // Fades the whole view from transparent to opaque over 200 ms, without changing its
        // visibility.
        AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
        fadeIn.setDuration(200);
        startAnimation(fadeIn);
    }

    public void dismiss() {
        setVisibility(GONE);
        cardList.removeAllViews();
    }

    public void onOrientationChanged(boolean landscape, Bitmap blurred) {
        this.landscape = landscape;
        background.setImageBitmap(blurred);
        // Refills only while shown and after showTabs; otherwise the next showTabs rebuilds with
        // the flag stored here.
        if (isShown() && tabManager != null) {
            fillCards();
        }
    }

    public void release() {
        dismiss();
        tabManager = null;
    }

    @Override
    public void onTabRemoved(TabPage page) {
        // The card goes first, then the tab is closed, then the counts are compared. Closing one
        // of 3 tabs leaves 2 tabs and 2 cards, so nothing is rebuilt; if the manager reports 1 tab
        // while 0 cards remain, the list is rebuilt from getTabPages.
        cardList.removeView(page);
        tabManager.closeTab(page.getTabId());
        if (tabManager.getTabCount() != cardList.getChildCount()) {
            fillCards();
        }
    }

    @Override
    public void onTabSelected(TabPage page) {
        // The switch happens before dismiss clears the cards, and page is still the tapped card
        // here.
        tabManager.switchToTab(page.getTabId());
        dismiss();
    }

    @Override
    public void onClick(View v) {
        // Clicks from any other id do nothing.
        switch (v.getId()) {
            case R.id.multi_window_new:
                tabManager.openNewHomeTab();
                dismiss();
                break;
            case R.id.multi_window_back:
                dismiss();
                break;
        }
    }
}
