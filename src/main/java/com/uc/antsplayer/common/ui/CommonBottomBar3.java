package com.uc.antsplayer.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.uc.antsplayer.R;

/**
 * Edit bar of the history and download lists: a select-all button (tv_check_all) and a delete
 * button (btn_delete). The owning screen sets the click listeners.
 */
public class CommonBottomBar3 extends LinearLayout {

    private TextView checkAllBtn;
    private TextView deleteBtn;

    public CommonBottomBar3(Context context) {
        this(context, null);
    }

    public CommonBottomBar3(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        if (getBackground() == null) {
            setBackgroundResource(R.color.common_title_bar_bg);
        }
        setMinimumHeight(context.getResources().getDimensionPixelSize(R.dimen.common_bottom_bar_height));
        LayoutInflater.from(context).inflate(R.layout.common_bottom_bar3, this);
        checkAllBtn = (TextView) findViewById(R.id.tv_check_all);
        deleteBtn = (TextView) findViewById(R.id.btn_delete);
    }

    public TextView getCheckAllBtn() {
        return checkAllBtn;
    }

    public TextView getDeleteBtn() {
        return deleteBtn;
    }

    public void setDeleteBtnEnabled(boolean enabled) {
        deleteBtn.setEnabled(enabled);
    }

    /**
     * With everything checked the button offers to deselect all; otherwise it offers select all.
     */
    public void setCheckAll(boolean allChecked) {
        checkAllBtn.setText(allChecked ? R.string.common_uncheck_all : R.string.common_check_all);
    }
}
