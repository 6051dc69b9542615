/*
 * Ad-push screen of PushSettingActivity: its switch is stored under ENABLE_AD_PUSH and uses the
 * ad-push title and label strings.
 */
package com.uc.antsplayer.setting;

import com.uc.antsplayer.R;

/**
 * Ad push on/off.
 */
public class AdPushActivity extends PushSettingActivity {

    @Override
    protected String getKey() {
        return "ENABLE_AD_PUSH";
    }

    @Override
    protected int getTitleRes() {
        return R.string.ad_push_title;
    }

    @Override
    protected int getLabelRes() {
        return R.string.ad_push_enable;
    }
}
