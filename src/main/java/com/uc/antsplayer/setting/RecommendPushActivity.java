/*
 * Recommended-content push screen of PushSettingActivity: the switch is stored under
 * ENABLE_RECOMMEND_PUSH and uses the recommend-push title and label strings.
 */
package com.uc.antsplayer.setting;

import com.uc.antsplayer.R;

/**
 * Recommended-content push on/off.
 */
public class RecommendPushActivity extends PushSettingActivity {

    @Override
    protected String getKey() {
        return "ENABLE_RECOMMEND_PUSH";
    }

    @Override
    protected int getTitleRes() {
        return R.string.recommend_push_title;
    }

    @Override
    protected int getLabelRes() {
        return R.string.recommend_push_enable;
    }
}
