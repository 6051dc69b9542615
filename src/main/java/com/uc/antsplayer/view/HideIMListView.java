/*
 * Two triggers call hideIm. One is any non-idle scroll state from its own scroll listener. The
 * other is an ACTION_DOWN seen in onInterceptTouchEvent, which sees touches bound for the rows
 * before the rows do. hideIm calls the listener's onBackPressed when one is set and otherwise does
 * nothing.
 */
package com.uc.antsplayer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;

import com.uc.antsplayer.callback.BackPressListener;

/**
 * A list that asks its listener to hide the soft keyboard when the user touches or scrolls it.
 */
public class HideIMListView extends ListView {
    private BackPressListener hideImListener;

    public HideIMListView(Context context) {
        this(context, null);
    }

    public HideIMListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This listener takes the list's single scroll-listener slot; a later setOnScrollListener
        // call replaces it and stops the scroll trigger.
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState != SCROLL_STATE_IDLE) {
                    hideIm();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    public void setHideImListener(BackPressListener hideImListener) {
        this.hideImListener = hideImListener;
    }

    private void hideIm() {
        if (hideImListener != null) {
            hideImListener.onBackPressed();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            hideIm();
        }
        // Returns the parent's result, so watching the touch does not change which view receives
        // it.
        return super.onInterceptTouchEvent(ev);
    }
}
