package com.uc.antsplayer.common.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.uc.antsplayer.R;

/**
 * Title bar of the secondary screens: a back button (common_img_back), the title, and an optional
 * text button on the right (common_tv_setting). The title can come from android:text in the
 * layout. Until a listener is set, back finishes the hosting activity.
 */
public class CommonTitleBar extends RelativeLayout {

    private TextView backView;
    private TextView titleView;
    private TextView settingView;

    public CommonTitleBar(Context context) {
        this(context, null);
    }

    public CommonTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.common_title_bar, this);
        backView = (TextView) findViewById(R.id.common_img_back);
        titleView = (TextView) findViewById(R.id.common_tv_title);
        settingView = (TextView) findViewById(R.id.common_tv_setting);
        if (getBackground() == null) {
            setBackgroundResource(R.color.common_title_bar_bg);
        }

        TypedArray a = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.text });
        CharSequence title = a.getText(0);
        a.recycle();
        if (title != null) {
            titleView.setText(title);
        }

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getContext() instanceof Activity) {
                    ((Activity) getContext()).finish();
                }
            }
        });
    }

    public void setTitle(int titleId) {
        titleView.setText(titleId);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setTitleShown(boolean shown) {
        titleView.setVisibility(shown ? View.VISIBLE : View.INVISIBLE);
    }

    public void setVisible(boolean visible) {
        setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setSettingVisible(boolean visible) {
        settingView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setSettingTxt(int textId) {
        settingView.setText(textId);
    }

    /**
     * In edit mode the right-hand button is shown.
     */
    public void setEditMode(boolean isEditMode) {
        setSettingVisible(isEditMode);
    }

    /**
     * Back only; the caller's listener replaces the default finish.
     */
    public void setOnBackListener(View.OnClickListener listener) {
        backView.setOnClickListener(listener);
    }

    /**
     * Back and the right-hand button both go to one listener, which tells them apart by id.
     */
    public void setOnButtonListener(View.OnClickListener listener) {
        backView.setOnClickListener(listener);
        settingView.setOnClickListener(listener);
    }

    /**
     * Out of full screen the bar takes the status-bar inset as padding when the window draws
     * under the status bar; in full screen the bar is laid out from the top.
     */
    public void setFullScreen(boolean fullScreen) {
        setFitsSystemWindows(!fullScreen);
        if (fullScreen) {
            setPadding(getPaddingLeft(), 0, getPaddingRight(), getPaddingBottom());
        }
        requestApplyInsets();
    }
}
