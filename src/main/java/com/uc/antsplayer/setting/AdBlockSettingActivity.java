/*
 * Shows the ad-block switch and the blocked-ads count, both read from ConfigManager, and writes
 * the switch back to ConfigManager when the user flips it. The count is read once in onCreate, so
 * it does not change while the screen stays open.
 */
package com.uc.antsplayer.setting;

import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.uc.antsplayer.R;
import com.uc.antsplayer.base.ForeverBaseActivity;
import com.uc.antsplayer.manager.ConfigManager;
import com.uc.antsplayer.view.switchbutton.SwitchButton;

/**
 * Ad block on/off (ENABLE_AD_BLOCK) and the number of ads blocked so far (AD_BLOCKED_COUNT).
 */
public class AdBlockSettingActivity extends ForeverBaseActivity implements CompoundButton.OnCheckedChangeListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad_block_setting);
        SwitchButton adBlockSwitch = (SwitchButton) findViewById(R.id.sb_ad_block);
        // The stored state is set before the listener is attached, so this first setChecked does
        // not trigger a write.
        adBlockSwitch.setChecked(ConfigManager.getInstance().isAdBlockEnabled());
        adBlockSwitch.setOnCheckedChangeListener(this);
        ((TextView) findViewById(R.id.tv_ad_block_count)).setText(
                getString(R.string.ad_block_count, ConfigManager.getInstance().getAdBlockedCount()));
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Writes only when the new value differs from the stored one.
        if (isChecked != ConfigManager.getInstance().isAdBlockEnabled()) {
            ConfigManager.getInstance().setAdBlockEnabled(isChecked);
        }
    }
}
