/*
 * A swipeable card that shows one tab's thumbnail and title in a multi-window list. bind stores
 * the tab and listener, shows the tab's cached capture 125dp wide with height set by ratio, and
 * picks the selected background by comparing the tab index with TabViewManager's current id. A
 * gesture runs through onDragStart, onDragMove and onDragEnd, which share downX/downY, viewWidth,
 * velocityTracker and dragging. A horizontal drag moves and fades rootView; on release the card
 * either slides off and reports onTabRemoved, snaps back, or, for a tap, reports onTabSelected.
 */
package com.uc.antsplayer.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.uc.antsplayer.R;
import com.uc.antsplayer.config.AppConfig;
import com.uc.antsplayer.manager.TabViewManager;
import com.uc.antsplayer.tabview.TabPage2;
import com.uc.antsplayer.utils.DensityUtils;

/**
 * 每一个在主界面中展示的页面
 */
public class TabPage extends RelativeLayout implements View.OnClickListener {

    private ImageView screenShotView;

    private TextView describeView;

    private View closeView;

    /**
     * Starts at 300ms; onDragEnd shortens it for a dismiss and resets it to 300 on snap-back, and
     * the close-button animation uses whatever value it holds at that moment.
     */
    protected int animDuration = 300;
    // 手指按下去的x坐标
    private float downX;
    private float downY;

    /// 按下时记录的视图宽度
    private int viewWidth;
    /// 拖拽滑动多少触发惯性滑动
    private int minFlingVelocity;

    private int maxFlingVelocity;

    private View rootView;
    private View tabLineView;

    /**
     * Obtained on each ACTION_DOWN and recycled and nulled at the end of onDragEnd; while null,
     * onDragMove defers to super and onDragEnd treats the release as a tap.
     */
    private VelocityTracker velocityTracker;

    private TabPageListener listener;
    private TabPage2 tab;
    /**
     * Set once a move passes touchSlop horizontally while staying under it vertically; it stays
     * true until onDragEnd, so later moves keep dragging even if vertical drift grows.
     */
    private boolean dragging;

    public TabPage(Context context) {
        this(context, null);
    }

    public TabPage(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews();
        ViewConfiguration configuration = ViewConfiguration.get(context);
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    /**
     * Reads tab directly, so bind must have set it first.
     */
    public void applyThumbnailScale(float ratio) {

        Bitmap capture = tab.getCachedCapture();

        if (capture != null && !capture.isRecycled()) {
            capture = Bitmap.createBitmap(capture, 0, 0,
                    capture.getWidth(), capture.getHeight());
            screenShotView.setImageBitmap(capture);
            RelativeLayout.LayoutParams params = (LayoutParams) screenShotView.getLayoutParams();

            // Width is fixed at 125dp and height is width times ratio; e.g. at density 2 that is
            // 250px wide, and ratio 1.6 gives 400px high.
            int imageWidth = DensityUtils.dpToPx(getContext(), 125.0F);
            params.width = imageWidth;
            params.height = (int) (imageWidth * ratio);
            screenShotView.setLayoutParams(params);
        } else {
            // A missing or recycled capture falls back to the launcher icon and leaves the layout
            // params as they were.
            screenShotView.setImageResource(R.drawable.ic_launcher);
        }
    }

    /**
     * 把数据存储到view中
     *
     * @param tab
     * @param listener
     */
    public void bind(final TabPage2 tab, TabPageListener listener, float ratio, boolean faviconAdded) {

        // A null tab leaves title and capture null, so the page shows the fallback icon and the
        // current tab id check uses 0.
        String title = null;
        this.tab = tab;
        this.listener = listener;

        Bitmap capture = null;

        if (tab != null) {
            title = tab.getDisplayTitle();
            capture = tab.getCachedCapture();
        }

        if (capture != null && !capture.isRecycled()) {
            capture = Bitmap.createBitmap(capture, 0, 0,
                    capture.getWidth(), capture.getHeight());
            screenShotView.setImageBitmap(capture);
            RelativeLayout.LayoutParams params = (LayoutParams) screenShotView.getLayoutParams();

            int imageWidth = DensityUtils.dpToPx(getContext(), 125.0F);
            params.width = imageWidth;
            params.height = (int) (imageWidth * ratio);
            screenShotView.setLayoutParams(params);
        } else {
            screenShotView.setImageResource(R.drawable.ic_launcher);
        }
        // A null or empty title leaves describeView with whatever text it already had.
        if (!TextUtils.isEmpty(title)) {
            describeView.setText(title);
        }

        //显示对应的背景
        updateBackground();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.item_multi_window, this);

        screenShotView = (ImageView) findViewById(R.id.screen_shot);
        describeView = (TextView) findViewById(R.id.tv_describe);
        closeView = findViewById(R.id.close);
        rootView = findViewById(R.id.multiwindow_root);
        tabLineView = findViewById(R.id.multi_tab_line);

        closeView.setOnClickListener(this);
    }

    /**
     * An unbound page reports 0, which updateBackground compares against the current tab id.
     */
    public Integer getTabId() {
        if (tab != null) {
            return tab.getTabIndex();
        }
        return 0;
    }

    public void updateBackground() {
        if (getTabId().intValue() == TabViewManager.getInstance().getCurrentTabId()) {
            //当前标签显示选中背景
            {
                // setBackground exists only from API 16 (Jelly Bean), so older versions use
                // setBackgroundDrawable.
                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    screenShotView.setBackgroundDrawable
                            (screenShotView.getResources().getDrawable(R.drawable.screen_shot_bg));
                } else {
                    screenShotView.setBackground
                            (screenShotView.getResources().getDrawable(R.drawable.screen_shot_bg));
                }
            }

        } else {
            screenShotView.setBackgroundColor(getContext().getResources().getColor(android.R.color.transparent));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close: {

                // Slides the card right by the page's full width while fading it; removal is
                // reported only once the animation ends, and only if a listener is bound.
                rootView.animate().translationX(getWidth())
                        .alpha(0)
                        .setDuration(animDuration)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                if (listener != null) {
                                    listener.onTabRemoved(TabPage.this);
                                }
                            }
                        });

            }

            break;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        // Returning true on ACTION_DOWN keeps the rest of the gesture coming to this view;
        // ACTION_UP and every action not listed, including ACTION_CANCEL, fall through to super.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                onDragStart(ev);
                return true;
            }

            case MotionEvent.ACTION_MOVE: {
                return onDragMove(ev);
            }

            case MotionEvent.ACTION_UP: {
                onDragEnd(ev);
                break;
            }
        }
        return super.onTouchEvent(ev);
    }

    private void onDragEnd(MotionEvent ev) {

        // 判断是否要触发移除view
        final float deltaX = ev.getX() - downX;
        final float deltaY = ev.getY() - downY;
        // A release with no tracker, or one that stayed within touchSlop on both axes, counts as a
        // tap: the tab is selected and no animation runs.
        if (velocityTracker == null || (Math.abs(deltaX) < AppConfig.touchSlop
                && Math.abs(deltaY) < AppConfig.touchSlop)) {

            listener.onTabSelected(this);
            return;
        }
        velocityTracker.computeCurrentVelocity(1000);
        float velocityX = Math.abs(velocityTracker.getXVelocity());
        float velocityY = Math.abs(velocityTracker.getYVelocity());
        boolean dismiss = false;
        boolean dismissRight = false;
        // Distance is checked before speed; e.g. with viewWidth 900, |deltaX| above 300 dismisses
        // in the drag's direction. Otherwise a fling dismisses when the x speed lies within the
        // system range and exceeds the y speed, with direction taken from the signed x velocity.
        if (Math.abs(deltaX) > viewWidth / 3) {
            dismiss = true;
            dismissRight = deltaX > 0;
        } else if (minFlingVelocity <= velocityX && velocityX <= maxFlingVelocity
                && velocityY < velocityX) {
            dismiss = true;
            dismissRight = velocityTracker.getXVelocity() > 0;
        }

        if (dismiss) {
            // Duration scales with the distance left to travel; e.g. width 900, deltaX 300 and a
            // prior 300ms give 600/900 × 300 = 200ms. The result is stored, so later animations
            // start from it until a snap-back restores 300.
            animDuration = (int) (Math.max(0, getWidth() - Math.abs(deltaX)) / getWidth() * animDuration);
            // Travel uses viewWidth, the width captured at touch-down.
            rootView.animate().translationX(dismissRight ? viewWidth :
                    -viewWidth).alpha(0).setDuration(animDuration)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            if (listener != null) {
                                listener.onTabRemoved(TabPage.this);
                            }
                        }
                    });
        } else {
            animDuration = 300;
            // ViewPropertyAnimator keeps its listener between animations, so clearing it stops a
            // snap-back from firing an earlier onTabRemoved listener.
            rootView.animate().translationX(0).alpha(1).setDuration(animDuration).setListener(null);
        }

        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
        dragging = false;
    }

    private boolean onDragMove(MotionEvent ev) {

        if (velocityTracker == null) {
            return super.onTouchEvent(ev);
        }
        velocityTracker.addMovement(ev);

        final float deltaX = ev.getX() - downX;
        final float deltaY = ev.getY() - downY;

        // A drag begins only when horizontal travel passes touchSlop while vertical travel stays
        // under it.
        if (Math.abs(deltaX) > AppConfig.touchSlop && Math.abs(deltaY) < AppConfig.touchSlop) {
            dragging = true;
            // The synthetic cancel goes back through onTouchEvent, which does not handle
            // ACTION_CANCEL itself, so super receives it and clears the pressed state.
            MotionEvent cancelEvent = MotionEvent.obtain(ev);
            cancelEvent.setAction(MotionEvent.ACTION_CANCEL |
                    (ev.getActionIndex()
                            << MotionEvent.ACTION_POINTER_INDEX_SHIFT));

            // 开始横向拖拽后取消原有的按压状态
            onTouchEvent(cancelEvent);
        }

        if (dragging) {

            // Keeps the parent from intercepting the rest of the gesture while the card is being
            // dragged.
            getParent().requestDisallowInterceptTouchEvent(true);

            rootView.setTranslationX(deltaX);

            //随着滑动改变透明度
            rootView.setAlpha(Math.max(0f, Math.min(1f,
                    1f - 2f * Math.abs(deltaX) / viewWidth)));
            return true;
        } else {

            // Not dragging: the parent may intercept again, and the card is held at rest.
            getParent().requestDisallowInterceptTouchEvent(false);

            rootView.setTranslationX(0);
            rootView.setAlpha(1);
            return super.onTouchEvent(ev);
        }
    }

    private void onDragStart(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();

        // This width is reused for the dismiss threshold, the alpha fade and the slide-out
        // distance.
        viewWidth = getWidth();

        velocityTracker = VelocityTracker.obtain();

        velocityTracker.addMovement(ev);
    }
}
