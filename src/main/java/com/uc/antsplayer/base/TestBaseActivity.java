/*
 * Base activity that, on each creation, passes itself, 0 and the result of isStatusBarEnabled to
 * StatusBarUtil.apply; subclasses override that hook to turn the status bar setup off.
 */
package com.uc.antsplayer.base;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.uc.antsplayer.utils.StatusBarUtil;

/*
 * 类描述: 基类Activity
 */
public abstract class TestBaseActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //设置状态栏
        StatusBarUtil.apply(this, 0, isStatusBarEnabled());

    }

    //是否开启状态栏设置
    protected boolean isStatusBarEnabled() {
        return true;
    }
}
