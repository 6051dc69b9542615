/*
 * Base screen for one boolean preference: a subclass supplies the key, title and label, onCreate
 * shows the stored value on the switch, and each flip is written back through ConfigWrapper.
 * getKey must return the same key on every call, since both the read and the write use it.
 */
package com.uc.antsplayer.setting;

import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.uc.antsplayer.R;
import com.uc.antsplayer.base.ForeverBaseActivity;
import com.uc.antsplayer.common.ui.CommonTitleBar;
import com.uc.antsplayer.utils.ConfigWrapper;
import com.uc.antsplayer.view.switchbutton.SwitchButton;

/**
 * One on/off switch stored in the "config" prefs under the key a subclass names (default on).
 * RecommendPushActivity and AdPushActivity are its two screens.
 */
abstract class PushSettingActivity extends ForeverBaseActivity implements CompoundButton.OnCheckedChangeListener {

    protected abstract String getKey();

    protected abstract int getTitleRes();

    protected abstract int getLabelRes();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_setting);
        ((CommonTitleBar) findViewById(R.id.title_bar)).setTitle(getTitleRes());
        ((TextView) findViewById(R.id.tv_switch_label)).setText(getLabelRes());
        SwitchButton pushSwitch = (SwitchButton) findViewById(R.id.sb_push);
        // true is passed as the fallback, so a key that was never written shows as on.
        pushSwitch.setChecked(ConfigWrapper.getBoolean(getKey(), true));
        pushSwitch.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        ConfigWrapper.putBoolean(getKey(), isChecked);
        // Committed on every flip, not only when the screen closes.
        ConfigWrapper.commit();
    }
}
