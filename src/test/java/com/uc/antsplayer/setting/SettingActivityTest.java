/*
 * Drives SettingActivity's rows, list dialogs and switches, and checks each change both in
 * ConfigManager and in the row's label. choose() is the path most tests share: it clicks a row,
 * idles the looper so the dialog shows, finds the dialog's ListView with findList, clicks an item,
 * and idles again so the label update lands. The restore-defaults test writes every value it
 * checks before it builds the activity, so its result does not depend on what earlier tests left
 * in the ConfigManager singleton.
 */
package com.uc.antsplayer.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.uc.antsplayer.R;
import com.uc.antsplayer.manager.ConfigManager;
import com.uc.antsplayer.view.switchbutton.SwitchButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    /**
     * Depth-first search that returns the first ListView under the given view, or null when the
     * tree has none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks a row, then the given item of the list dialog it opens. */
    private static void choose(SettingActivity activity, int rowId, int position) {
        activity.findViewById(rowId).performClick();
        ShadowLooper.idleMainLooper();
        // getLatestDialog is the dialog the row click just opened. getChildAt(position) needs the
        // list to have laid out at least position + 1 rows, or null is passed as the item view.
        ListView list = findList(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        list.performItemClick(list.getChildAt(position), position, position);
        ShadowLooper.idleMainLooper();
    }

    private static String text(SettingActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void rowsChangeTheirSettingAndLabel() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();

        // Dialog positions and stored values are not the same: item 2 of the font-size dialog
        // stores 1 (大), while item 2 of the sliding dialog stores 2 (全屏滑动).
        choose(activity, R.id.line_font_size, 2);
        assertEquals(1, ConfigManager.getInstance().getFontSize());
        assertEquals("大", text(activity, R.id.tv_font_size));

        choose(activity, R.id.line_sliding_type, 2);
        assertEquals(2, ConfigManager.getInstance().getSlidingBackForward());
        assertEquals("全屏滑动", text(activity, R.id.tv_sliding_type));

        choose(activity, R.id.line_set_user_agent, 1);
        assertEquals(1, ConfigManager.getInstance().getUaTypeValue());
        assertEquals("电脑版", text(activity, R.id.tv_ua_type));

        // This row opens no dialog; a single click is expected to turn third-party app opening
        // off.
        activity.findViewById(R.id.line_open_third_app).performClick();
        assertFalse(ConfigManager.getInstance().isThirdPartyAppOpenEnabled());

        // A change made elsewhere reaches the label through the listener.
        ConfigManager.getInstance().setFontSize(-1);
        ShadowLooper.idleMainLooper();
        assertEquals("小", text(activity, R.id.tv_font_size));
    }

    @Test
    public void customUserAgentIsTypedAndStored() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Item 3 of the UA dialog opens a second, editable dialog. The custom string and UA type 3
        // are expected to be stored once its add button is clicked.
        choose(activity, R.id.line_set_user_agent, 3);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.custom_ua_title),
                ((TextView) dialog.findViewById(R.id.tv_edit)).getText().toString());
        ((EditText) dialog.findViewById(R.id.et_title)).setText("TypedAgent/1.0");
        dialog.findViewById(R.id.tv_add).performClick();
        assertEquals("TypedAgent/1.0", ConfigManager.getInstance().getUserAgent());
        assertEquals(3, ConfigManager.getInstance().getUaTypeValue());
    }

    @Test
    public void wifiOnlySwitchSavesAndBroadcasts() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        SwitchButton wifi = (SwitchButton) activity.findViewById(R.id.sb_wifi_download);
        // The switch is expected to start checked. One click stores false and broadcasts it.
        assertTrue(wifi.isChecked());

        wifi.performClick();

        assertFalse(ConfigManager.getInstance().isOnlyWifiDownload());
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent last = sent.get(sent.size() - 1);
        assertEquals("com.uc.antsplayer.ACTION_DOWNLOAD_ONLY_WIFI", last.getAction());
        // The default of true makes a missing extra fail this check instead of passing as false.
        assertFalse(last.getBooleanExtra("key_only_wifi_download", true));
    }

    @Test
    public void restoreDefaultsResetsSettingsAndLabels() {
        ConfigManager.getInstance().setFontSize(1);
        ConfigManager.getInstance().setUaType(2);
        ConfigManager.getInstance().setSlidingBackForward(0);
        ConfigManager.getInstance().setOnlyWifiDownload(false);
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
        SettingActivity activity = controller.get();
        // UA type 2 shows as "iPhone", which confirms the preset values took effect before the
        // reset.
        assertEquals("iPhone", text(activity, R.id.tv_ua_type));

        activity.findViewById(R.id.line_recover_setting).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The reset runs from the middle button of the confirmation dialog.
        dialog.findViewById(R.id.common_btn_middle).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(0, ConfigManager.getInstance().getFontSize());
        assertEquals(0, ConfigManager.getInstance().getUaTypeValue());
        assertEquals(1, ConfigManager.getInstance().getSlidingBackForward());
        assertTrue(ConfigManager.getInstance().isOnlyWifiDownload());
        // Pausing and resuming the activity before reading the labels means the test checks what
        // the screen shows after a resume; whether the labels update without one is not checked.
        controller.pause().resume();
        assertEquals("中", text(activity, R.id.tv_font_size));
        assertEquals("默认", text(activity, R.id.tv_ua_type));
        assertEquals("边缘滑动", text(activity, R.id.tv_sliding_type));
        assertTrue(((SwitchButton) activity.findViewById(R.id.sb_wifi_download)).isChecked());
    }

    @Test
    public void rowsOpenTheirScreens() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        int[] rows = {R.id.line_ad_block, R.id.line_clear_data, R.id.line_set_default_browser, R.id.line_feedback,
                R.id.line_recomend, R.id.line_ad_push};
        Class<?>[] screens = {AdBlockSettingActivity.class, ClearDataActivity.class, SetDefaultBrowserActivity.class,
                FeedBackActivity.class, RecommendPushActivity.class, AdPushActivity.class};
        // rows and screens are parallel arrays. getNextStartedActivity removes the intent it
        // returns, so each pass sees only the screen started by its own click.
        for (int i = 0; i < rows.length; i++) {
            activity.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
