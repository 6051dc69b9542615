/*
 * Draws a row of quick-input keys above the keyboard and turns touches on one overlay view into
 * either key clicks or toolbar position requests. The constructor inflates the layout, finds the
 * views, binds the presenter to the three layouts with the position ConfigManager holds, and
 * registers click, touch and config listeners. onTouch sends down, move and up events to
 * handlePress, handleMove and handleRelease. Those share the press flags and coordinates: a press
 * that stays within the slop clicks the key under the finger on release, while a longer horizontal
 * drag asks ConfigManager for a new toolbar position. Clicked keys hand their text to the
 * InputListener.
 */
package com.uc.business.search.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.uc.antsplayer.R;
import com.uc.antsplayer.callback.ToolbarController;
import com.uc.antsplayer.callback.StatListener;
import com.uc.antsplayer.callback.SearchBarHost;
import com.uc.antsplayer.impl.BigScreenAnimator;
import com.uc.antsplayer.manager.ConfigManager;
import com.uc.antsplayer.utils.DensityUtils;

/**
 * Row of quick-input keys above the keyboard. Touches land on one overlay view, so keys are
 * hit-tested by x and clicked in code. A horizontal swipe instead requests a toolbar position through
 * ConfigManager.
 */
public class QuickInputView extends RelativeLayout implements SearchBarHost, View.OnClickListener, StatListener, View.OnTouchListener {

    private TextView wwwText, dotText, comText, slashText, cnText;
    private View leftLayout, middleLayout, rightLayout;

    private Activity activity;
    /**
     * True from each down event until one toolbar position request is made, so a gesture can
     * request at most once.
     */
    private boolean swipePending;
    /**
     * True from down until a move leaves the 20 dp slop, or until a key is clicked on release;
     * only a still-pressed gesture can click.
     */
    private boolean pressed = false;
    /**
     * X of the down event, kept for the whole gesture as the origin for swipe distance.
     */
    private float pressX;
    /**
     * Origin for the slop check; handleMove overwrites it once the finger has left the slop.
     */
    private float downX, downY;

    /**
     * Overlay that receives every touch for the row, which is why keys are hit-tested by x instead
     * of getting their own touch events.
     */
    private View touchView;
    /**
     * Key under the finger at down, or null when the press fell between keys; its pressed
     * highlight is set and cleared by hand.
     */
    private View pressedView;

    private InputListener listener;
    /**
     * Holds the toolbar state that handleMove compares with 0, 1 and 2 to choose which position to
     * request.
     */
    private ToolbarController presenter;

    public QuickInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The cast requires the view to be inflated with an Activity context, or construction
        // throws ClassCastException.
        activity = (Activity) context;
        // The presenter is created before init, because setupPresenter binds it during init.
        presenter = new BigScreenAnimator();
        init();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            default:
                return false;
            // Returns true while the move is absorbed as part of a press or has just made a
            // toolbar request, and false otherwise.
            case MotionEvent.ACTION_MOVE:
                if (handleMove(event)) {
                    return true;
                } else {
                    return false;
                }
            case MotionEvent.ACTION_DOWN:
                // Down is always consumed: a touch listener that returns false for the down event
                // does not receive the move and up events that follow.
                handlePress(event);
                return true;
            case MotionEvent.ACTION_UP:
                // Consumed whenever the gesture was still a press, even when no enabled key lies
                // under the release point.
                if (handleRelease(event)) {
                    return true;
                } else {
                    return false;
                }
        }
    }


    // Keys sit to the right of the left layout, so their x is offset by its width
    private View findKeyAt(float x) {
        if ((x > leftLayout.getWidth() + wwwText.getX()) && (x < wwwText.getX() + leftLayout.getWidth() + wwwText.getWidth())) {
            return wwwText;
        }
        if ((x > leftLayout.getWidth() + dotText.getX()) && (x < dotText.getX() + leftLayout.getWidth() + dotText.getWidth())) {
            return dotText;
        }
        if ((x > leftLayout.getWidth() + comText.getX()) && (x < comText.getX() + leftLayout.getWidth() + comText.getWidth())) {
            return comText;
        }
        if ((x > leftLayout.getWidth() + cnText.getX()) && (x < cnText.getX() + leftLayout.getWidth() + cnText.getWidth())) {
            return cnText;
        }
        if ((x > leftLayout.getWidth() + slashText.getX()) && (x < slashText.getX() + leftLayout.getWidth() + slashText.getWidth())) {
            return slashText;
        }
        return null;
    }

    private void handlePress(MotionEvent event) {
        // Down starts a fresh gesture, so all press and swipe state is reset here.
        this.downX = event.getX();
        this.downY = event.getY();
        this.swipePending = true;
        this.pressX = this.downX;

        this.pressed = true;
        View key = findKeyAt(this.pressX);
        this.pressedView = key;
        // The highlight is shown only for an enabled key; a press between keys leaves pressedView
        // null.
        if ((key != null) && (this.pressedView.isEnabled())) {
            this.pressedView.setPressed(true);
        }
    }

    private boolean handleMove(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        // While still pressed, a move under 20 dp from the down point on both axes keeps the press
        // alive and is consumed without any swipe check.
        if (this.pressed) {
            if ((Math.abs(this.downX - x) < DensityUtils.dip2px(this.getContext(), 20.0f))) {
                if ((Math.abs(this.downY - y) < DensityUtils.dip2px(this.getContext(), 20.0f))) {
                    this.pressed = true;
                    return true;
                }
            }
        }
        // Once the slop is left, the gesture can no longer click a key, so the highlight is
        // cleared.
        this.pressed = false;
        if ((this.pressedView != null) && (this.pressedView.isEnabled())) {
            this.pressedView.setPressed(false);
        }
        // After this the slop origin follows the finger, but pressed stays false, so later moves
        // skip the slop check and go straight to the swipe test.
        this.downX = x;
        this.downY = y;
        // Distance is measured from pressX, the down point, in raw pixels rather than dp. Past 100
        // px right, state 0 requests toolbar position 2 and state 1 requests 0. Past 100 px left,
        // state 0 requests 1 and state 2 requests 0. A swipe requests at most once per gesture;
        // other states leave swipePending set.
        if (this.swipePending) {
            if (event.getX() > this.pressX + 100.0F) {
                if (this.presenter.getState() == 0) {
                    ConfigManager.getInstance().requestToolbarPosition(2);
                    this.swipePending = false;
                    return true;
                }
                if (this.presenter.getState() == 1) {
                    ConfigManager.getInstance().requestToolbarPosition(0);
                    this.swipePending = false;
                    return true;
                }
            } else if (event.getX() < this.pressX - 100.0F) {
                if (this.presenter.getState() == 0) {
                    ConfigManager.getInstance().requestToolbarPosition(1);
                    this.swipePending = false;
                    return true;
                }
                if (this.presenter.getState() == 2) {
                    ConfigManager.getInstance().requestToolbarPosition(0);
                    this.swipePending = false;
                    return true;
                }
            }
        }
        // Returns false while no request is made, including a swipe in a direction that has no
        // target for the current state.
        return false;
    }

    private boolean handleRelease(MotionEvent event) {
        if (this.pressed) {
            // Hit-tests the release point, not the down point, so the key clicked is the one under
            // the finger at release.
            View key = findKeyAt(event.getX());
            if ((key != null) && (key.isEnabled())) {
                // performClick sends the key through onClick, the same path as a normal click.
                key.performClick();
                this.pressed = false;
                if ((this.pressedView != null) && (this.pressedView.isEnabled())) {
                    this.pressedView.setPressed(false);
                }
            }
            return true;
        }
        return false;
    }

    private void init() {
        // The layout is inflated into this view first, because findViews looks up its children.
        LayoutInflater.from(getContext()).inflate(R.layout.view_quick_input, this);
        this.findViews();
        this.setupPresenter();
        this.bindListeners();
    }

    /**
     * The presenter starts from the state ConfigManager holds. Later changes arrive as TOOLBAR_POS
     * events in onConfigChanged.
     */
    private void setupPresenter() {
        int state = ConfigManager.getInstance().getToolbarPosition();
        // The three layouts are bound before setState, which then applies the stored position to
        // them.
        this.presenter.bind(this.activity, this.leftLayout, this.middleLayout, this.rightLayout);
        this.presenter.setState(state);
    }

    private void bindListeners() {
        this.wwwText.setOnClickListener(this);
        this.dotText.setOnClickListener(this);
        this.comText.setOnClickListener(this);
        this.cnText.setOnClickListener(this);
        this.slashText.setOnClickListener(this);

        // Registers for config changes so TOOLBAR_POS updates reach onConfigChanged;
        // onDetachedFromWindow removes the registration.
        ConfigManager.getInstance().addListener(this);
        this.touchView.setOnTouchListener(this);
    }

    /** Leaves the config listeners with the view, as its activity goes. */
    @Override
    protected void onDetachedFromWindow() {
        ConfigManager.getInstance().removeListener(this);
        super.onDetachedFromWindow();
    }

    private void findViews() {
        leftLayout = findViewById(R.id.left_layout);
        middleLayout = findViewById(R.id.middle_layout);
        rightLayout = findViewById(R.id.right_layout);
        wwwText = (TextView) findViewById(R.id.www);
        dotText = (TextView) findViewById(R.id.dot);
        comText = (TextView) findViewById(R.id.com);
        cnText = (TextView) findViewById(R.id.cn);
        slashText = (TextView) findViewById(R.id.slash);
        touchView = findViewById(R.id.touch_view);
    }

    @Override
    public void refreshLayout() {
        // Delegates to the presenter, which lays out the three bound layouts again.
        presenter.refresh();
    }

    @Override
    public void setInputListener(InputListener inputListener) {
        this.listener = inputListener;
    }

    @Override
    public void onConfigChanged(String key, int value) {
        // Only TOOLBAR_POS changes the presenter state; other integer keys are ignored.
        if (key.equals("TOOLBAR_POS")) {
            presenter.setState(value);
        }
    }

    @Override
    public void fadeIn() {
        // Clears any running animation, so a repeated fadeIn restarts from transparent instead of
        // stacking.
        this.clearAnimation();
        AlphaAnimation animation = new AlphaAnimation(0.0F, 1.0F);
        animation.setDuration(500L);
        animation.setStartOffset(150L);
        // The view becomes visible before the animation starts, which waits 150 ms and then fades
        // in over 500 ms.
        this.setVisibility(View.VISIBLE);
        this.startAnimation(animation);
    }

    @Override
    public int getTopMargin() {
        // Assumes the parent gave RelativeLayout.LayoutParams; any other params type throws
        // ClassCastException.
        return ((RelativeLayout.LayoutParams) this.getLayoutParams()).topMargin;
    }

    public void setNightMode(boolean isNightMode) {
        // Swaps the backgrounds of the five divider lines and the five keys between the night and
        // the day resources.
        if (isNightMode) {
            findViewById(R.id.qi_line1).setBackgroundResource(R.color.night_black_25);
            findViewById(R.id.qi_line2).setBackgroundResource(R.color.night_black_25);
            findViewById(R.id.qi_line3).setBackgroundResource(R.color.night_black_25);
            findViewById(R.id.qi_line4).setBackgroundResource(R.color.night_black_25);
            findViewById(R.id.qi_line5).setBackgroundResource(R.color.night_black_25);
            wwwText.setBackgroundResource(R.drawable.keyboard_bg_selector_nightmode);
            dotText.setBackgroundResource(R.drawable.keyboard_bg_selector_nightmode);
            comText.setBackgroundResource(R.drawable.keyboard_bg_selector_nightmode);
            slashText.setBackgroundResource(R.drawable.keyboard_bg_selector_nightmode);
            cnText.setBackgroundResource(R.drawable.keyboard_bg_selector_nightmode);
        } else {
            findViewById(R.id.qi_line1).setBackgroundResource(R.color.common_grey_color2);
            findViewById(R.id.qi_line2).setBackgroundResource(R.color.common_grey_color2);
            findViewById(R.id.qi_line3).setBackgroundResource(R.color.common_grey_color2);
            findViewById(R.id.qi_line4).setBackgroundResource(R.color.common_grey_color2);
            findViewById(R.id.qi_line5).setBackgroundResource(R.color.common_grey_color2);
            wwwText.setBackgroundResource(R.drawable.keyboard_bg_selector);
            dotText.setBackgroundResource(R.drawable.keyboard_bg_selector);
            comText.setBackgroundResource(R.drawable.keyboard_bg_selector);
            slashText.setBackgroundResource(R.drawable.keyboard_bg_selector);
            cnText.setBackgroundResource(R.drawable.keyboard_bg_selector);
        }
    }

    @Override
    public void onClick(View view) {
        String item;
        // Maps each key id to the text it inserts; any other id yields null, and nothing is sent.
        switch (view.getId()) {
            default:
                item = null;
                break;
            case R.id.cn:
                item = ".cn";
                break;
            case R.id.com:
                item = ".com";
                break;
            case R.id.dot:
                item = ".";
                break;
            case R.id.slash:
                item = "/";
                break;
            case R.id.www:
                item = "www.";
                break;
        }
        // Does nothing until setInputListener has supplied a listener.
        if ((listener != null) && (item != null)) {
            listener.onInput(item);
        }
    }

    @Override
    public void setTopMargin(int margin) {
        // The params are changed in place and set again, which makes the view lay out again with
        // the new margin.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.getLayoutParams();
        params.topMargin = margin;
        this.setLayoutParams(params);
    }

    @Override
    public void onConfigChanged(String recordKey, boolean flag) {

    }

    @Override
    public void onConfigChanged(String recordKey, String value) {

    }

    public interface InputListener {
        void onInput(String input);
    }



}
