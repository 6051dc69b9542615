/*
 * Builds a general-purpose message dialog from the common_dialog layout, with a title bar, a
 * content area holding main and description text, and a bottom bar of three buttons. The
 * constructors inflate the layout and look up each view once in initViews. They also wire the
 * title's right button and all bottom buttons to a shared listener that only dismisses the dialog.
 * Callers then fill in text or custom layouts through the setters, most of which return the dialog
 * so calls can be chained. Any setter that installs its own button listener replaces the
 * dismissing one.
 */
package com.uc.antsplayer.common.ui;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.uc.antsplayer.R;
import com.uc.antsplayer.manager.ConfigManager;
import com.uc.antsplayer.utils.DensityUtils;

/**
 * 展示性的对话框
 *
 */
public class CommonDialog extends BaseDialog {

    // title
    private RelativeLayout titleBar;
    private TextView titleText;
    private ImageButton leftButton;
    private ImageButton rightButton;

    // content
    protected LinearLayout contentLayout;
    protected TextView contentText;
    private TextView descText;

    // button bar
    protected LinearLayout bottomLayout;
    protected CommonBottomBar2 bottomBar;

    /**
     * Kept so that initViews can resolve the night-mode colour through this context.
     */
    private Context context;
    public CommonDialog(Context context) {
        super(context, R.style.common_dialog);

        // The layout must be set before initViews, because every findViewById there searches this
        // layout.
        setContentView(R.layout.common_dialog);
        setCanceledOnTouchOutside(false);
        // Assigned before initViews, which reads this.context when night mode is on.
        this.context = context;

        initViews();
    }

    public CommonDialog(Context context, CharSequence title, CharSequence content) {
        this(context);
        titleText.setText(title);
        contentText.setText(content);
    }

    /**
     * A zero id means "no string", so the text from the layout is left unchanged.
     */
    public CommonDialog(Context context, int titleId, int contentId) {
        this(context);
        if (titleId != 0) {
            titleText.setText(context.getString(titleId));
        }

        if (contentId != 0) {
            contentText.setText(context.getString(contentId));
        }
    }

    private void initViews() {
        titleText = (TextView) findViewById(R.id.common_txt_title);
        contentText = (TextView) findViewById(R.id.common_txt_content);
        descText = (TextView) findViewById(R.id.common_txt_desc);

        leftButton = (ImageButton) findViewById(R.id.common_img_title_left);
        rightButton = (ImageButton) findViewById(R.id.common_img_title_right);
        titleBar = (RelativeLayout) findViewById(R.id.common_ll_title_bar);
        contentLayout = (LinearLayout) findViewById(R.id.common_ll_content);
        bottomLayout = (LinearLayout) findViewById(R.id.common_ll_bottom);
        bottomBar = (CommonBottomBar2) findViewById(R.id.common_btn_bar);

        // The title's right button and the OK, Cancel and Option buttons start out just
        // dismissing. dismissListener is a field initializer, so it is already set by the time the
        // constructor body calls initViews.
        rightButton.setOnClickListener(dismissListener);
        bottomBar.getButtonOK().setOnClickListener(dismissListener);
        bottomBar.getButtonCancel().setOnClickListener(dismissListener);
        bottomBar.getButtonOption().setOnClickListener(dismissListener);

        // Night mode is read only once, at construction, so the colours follow the mode that was
        // active when the dialog was built.
        if(ConfigManager.getInstance().isNightMode()) {
            findViewById(R.id.common_ll_content_parent).setBackgroundResource(R.color.night_black_26);
            titleText.setTextColor(this.context.getResources().getColor(R.color.night_black_22));
        }
    }

    private final View.OnClickListener dismissListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    /**
     * Clears the group and then inflates layoutId attached to it, so the new layout replaces the
     * group's children rather than adding to them.
     */
    private void inflateInto(ViewGroup group, int layoutId) {
        group.removeAllViews();
        getLayoutInflater().inflate(layoutId, group);
    }

    /**
     * Appends the view and keeps any existing children, unlike setContentLayout, which replaces
     * them.
     */
    public void addContentView(View view) {
        contentLayout.addView(view);
    }

    /**
     * Sets a fixed height of 20dp; the cast requires the title bar's layout params to be
     * LinearLayout.LayoutParams.
     */
    public void setTitleBarHeight() {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) titleBar.getLayoutParams();
        params.height = DensityUtils.dpToPx(getContext(), 20.0F);
        titleBar.setLayoutParams(params);
    }

    public void setBottomLayout(int layoutId) {
        inflateInto(bottomLayout, layoutId);
    }

    /**
     * This replaces the default dismiss listener, so the button closes the dialog only if the
     * given listener calls dismiss itself.
     */
    public CommonDialog setCancelButton(String text, android.view.View.OnClickListener listener) {
        bottomBar.getButtonCancel().setText(text);
        bottomBar.getButtonCancel().setOnClickListener(listener);
        return this;
    }

    public CommonDialog setCancelListener(android.view.View.OnClickListener listener) {
        bottomBar.getButtonCancel().setOnClickListener(listener);
        return this;
    }

    public CommonDialog setCancelTextRes(int cancelTextId) {
        setCancelText(getContext().getString(cancelTextId));
        return this;
    }

    public CommonDialog setCancelText(CharSequence text) {
        bottomBar.getButtonCancel().setText(text);
        return this;
    }

    public CommonDialog setOkButton(String text, android.view.View.OnClickListener listener) {
        bottomBar.getButtonOK().setText(text);
        bottomBar.getButtonOK().setOnClickListener(listener);
        return this;
    }

    public CommonDialog setOkListener(android.view.View.OnClickListener listener) {
        bottomBar.getButtonOK().setOnClickListener(listener);
        return this;
    }

    /**
     * Forces the Option button visible before setting it up, so it shows even if an earlier call
     * hid it.
     */
    public CommonDialog setOptionButton(String text, android.view.View.OnClickListener listener) {
        bottomBar.getButtonOption().setVisibility(View.VISIBLE);
        bottomBar.getButtonOption().setText(text);
        bottomBar.getButtonOption().setOnClickListener(listener);
        return this;
    }

    /**
     * Maps common_btn_middle to OK, common_btn_left to Cancel and common_btn_right to Option. Any
     * other id does nothing, and GONE frees the button's space in the bar.
     */
    public void setButtonVisible(int buttonId, boolean isShow) {
        if (buttonId == R.id.common_btn_middle) {
            bottomBar.getButtonOK().setVisibility(isShow ? View.VISIBLE : View.GONE);
        } else if (buttonId == R.id.common_btn_left) {
            bottomBar.getButtonCancel().setVisibility(isShow ? View.VISIBLE : View.GONE);
        } else if (R.id.common_btn_right == buttonId) {
            bottomBar.getButtonOption().setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }

    public void setContentLayout(int layoutId) {
        inflateInto(contentLayout, layoutId);
    }

    public CommonDialog setContentText(CharSequence text) {
        contentText.setText(text);
        return this;
    }

    /**
     * Makes the description visible first, so a single call both shows and fills it.
     */
    public CommonDialog setDescText(String text) {
        descText.setVisibility(View.VISIBLE);
        descText.setText(text);
        return this;
    }

    public CommonDialog setDescColor(int color) {
        descText.setTextColor(color);
        return this;
    }

    /**
     * LinkMovementMethod makes any ClickableSpan in the text react to taps; setContentText does
     * not install it.
     */
    public CommonDialog setContentSpannable(SpannableStringBuilder text) {
        contentText.setText(text);
        contentText.setMovementMethod(LinkMovementMethod.getInstance());
        return this;
    }

    /**
     * Updates both the window title and the dialog's own title TextView.
     */
    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        titleText.setText(title);
    }

    public void setTitleBarLayout(int layoutId) {
        inflateInto(titleBar, layoutId);
    }

    @Override
    public void setTitle(int titleId) {
        // getText keeps any styling in the resource, and the call goes through the CharSequence
        // overload, so both titles are updated.
        setTitle(getContext().getText(titleId));
    }
}
