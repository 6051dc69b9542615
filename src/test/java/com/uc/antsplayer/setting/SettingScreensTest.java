/*
 * Checks three smaller settings screens. PrivacyActivity shows the text picked by its "type"
 * extra, ClearDataActivity clears the kinds left ticked and then closes, and the ad-block and push
 * screens store their switches. shown() builds a fresh PrivacyActivity for each type and returns
 * its content text.
 */
package com.uc.antsplayer.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.webkit.CookieManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.uc.antsplayer.R;
import com.uc.antsplayer.manager.ConfigManager;
import com.uc.antsplayer.utils.ConfigWrapper;
import com.uc.antsplayer.view.switchbutton.SwitchButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingScreensTest {

    private static String shown(String type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrivacyActivity.class).putExtra("type", type);
        PrivacyActivity activity = Robolectric.buildActivity(PrivacyActivity.class, intent).setup().get();
        return ((TextView) activity.findViewById(R.id.tv_privacy_content)).getText().toString();
    }

    @Test
    public void privacyScreenShowsTheTextOfItsType() {
        assertTrue(shown("user").startsWith("用户协议"));
        assertTrue(shown("privacy").startsWith("隐私政策"));
    }

    @Test
    public void clearDataClearsTheTickedKinds() {
        // The cookie is set before the screen opens. Only history and search are unticked, so the
        // cookie is expected to be removed with the kinds that stay ticked.
        CookieManager.getInstance().setCookie("http://a.example/", "k=v");
        ClearDataActivity activity = Robolectric.buildActivity(ClearDataActivity.class).setup().get();
        ((CheckBox) activity.findViewById(R.id.cb_clear_history)).setChecked(false);
        ((CheckBox) activity.findViewById(R.id.cb_clear_search)).setChecked(false);

        activity.findViewById(R.id.btn_clear_data).performClick();

        assertNull(CookieManager.getInstance().getCookie("http://a.example/"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void adBlockAndPushSwitchesStoreTheirSetting() {
        AdBlockSettingActivity adBlock = Robolectric.buildActivity(AdBlockSettingActivity.class).setup().get();
        SwitchButton adBlockSwitch = (SwitchButton) adBlock.findViewById(R.id.sb_ad_block);
        assertTrue(adBlockSwitch.isChecked());
        adBlockSwitch.performClick();
        assertFalse(ConfigManager.getInstance().isAdBlockEnabled());
        // With nothing filtered the counter reads 0, and the label embeds that number.
        assertEquals("已为您过滤广告 0 次", ((TextView) adBlock.findViewById(R.id.tv_ad_block_count)).getText().toString());

        AdPushActivity adPush = Robolectric.buildActivity(AdPushActivity.class).setup().get();
        adPush.findViewById(R.id.sb_push).performClick();
        // Both reads default to true, so an unwritten key reads as enabled. Only the ad-push key
        // is expected to change; recommend push stays on.
        assertFalse(ConfigWrapper.getBoolean("ENABLE_AD_PUSH", true));
        assertTrue(ConfigWrapper.getBoolean("ENABLE_RECOMMEND_PUSH", true));
    }
}
