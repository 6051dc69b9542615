/*
 * Builds the settings screen and keeps its labels and switches in step with ConfigManager.
 * onCreate inflates the layout, binds the views, routes every row click to onClick and both
 * switches to onCheckedChanged, then registers the activity as a ConfigManager listener until
 * onDestroy removes it. onResume re-reads all stored values through initData. Row taps either open
 * a sub-activity with a slide transition or show a ListDialog, whose item listener updates the
 * label, reports a stats event and writes the choice back to ConfigManager. The onConfigChanged
 * callbacks repaint the matching label or switch on the UI thread when a setting changes.
 */
package com.uc.antsplayer.setting;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.uc.antsplayer.ForEverApp;
import com.uc.antsplayer.R;
import com.uc.antsplayer.base.ForeverBaseActivity;
import com.uc.antsplayer.callback.StatListener;
import com.uc.antsplayer.common.ui.CommonDialog;
import com.uc.antsplayer.common.ui.CommonTitleBar;
import com.uc.antsplayer.common.ui.ListDialog;
import com.uc.antsplayer.downloadfolder.SettingDownloadPath;
import com.uc.antsplayer.manager.ConfigManager;
import com.uc.antsplayer.manager.TabViewManager;
import com.uc.antsplayer.manager.ThreadManager;
import com.uc.antsplayer.search.SearchEngineManager;
import com.uc.antsplayer.searchengine.bean.SearchEngineList;
import com.uc.antsplayer.stats.StatsReporter;
import com.uc.antsplayer.utils.JsonParser;
import com.uc.antsplayer.utils.Logger;
import com.uc.antsplayer.utils.NightModeManager;
import com.uc.antsplayer.utils.SimpleAnimationListener;
import com.uc.antsplayer.utils.SysUtils;
import com.uc.antsplayer.view.switchbutton.SwitchButton;

import java.util.Collections;
import java.util.HashMap;

/**
 * Acts as the click listener for the setting rows, the check listener for both switches and the
 * ConfigManager listener, so one instance handles all three kinds of event.
 */
public class SettingActivity extends ForeverBaseActivity
  implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, StatListener
{
  /**
   * Kept as a field so the full-screen callback can switch the title bar along with the window.
   */
  private CommonTitleBar titleBar;
  /**
   * Shows the current font size label and is rewritten by updateFontSizeText and the font dialog
   * listener.
   */
  private TextView fontSizeText;
  private TextView slidingTypeText;
  /**
   * Shows which of the four user agent choices is active, in the order used by updateUaText and
   * showUaDialog.
   */
  private TextView uaTypeText;
  /**
   * Mirrors the stored third-party-app setting, and is dimmed in night mode.
   */
  private SwitchButton thirdAppSwitch;
  private SwitchButton wifiSwitch;
  /**
   * The whole row holding thirdAppSwitch, so a tap anywhere on it can toggle the switch.
   */
  private RelativeLayout thirdAppLayout;

  /**
   * Turns a stored font size into a list position: -1 gives 0, 0 gives 1, and 1 leaves the switch
   * through its empty case and returns 2. Any other value, such as 5, falls to default and returns
   * 0, so the dialog still preselects a valid row.
   */
  private int fontSizeToIndex(int fontSize)
  {
    switch (fontSize)
    {
    case -1:
    default:
      return 0;
    case 0:
      return 1;
    case 1:
    }
    return 2;
  }

  /**
   * Any value other than -1, 0 or 1 hits default and returns with the label unchanged. Case 1
   * drops out of the switch to the max label below.
   */
  private void updateFontSizeText(int fontSize)
  {
    switch (fontSize)
    {
    default:
      return;
    case -1:
      this.fontSizeText.setText(R.string.setting_font_size_min);
      return;
    case 0:
      this.fontSizeText.setText(R.string.setting_font_size_mid);
      return;
    case 1:
    }
    this.fontSizeText.setText(R.string.setting_font_size_max);
  }

  /**
   * Values 0, 1 and 2 match the list positions in showSlidingDialog. Case 2 drops out of the
   * switch to the full-screen label, and any other value leaves the label as it was.
   */
  private void updateSlidingText(int slidingType)
  {
    switch (slidingType)
    {
    default:
      return;
    case 0:
      this.slidingTypeText.setText(R.string.setting_sliding_type_close);
      return;
    case 1:
      this.slidingTypeText.setText(R.string.setting_sliding_type_border);
      return;
    case 2:
    }

    this.slidingTypeText.setText(R.string.setting_sliding_type_fullscreen);
  }

  /**
   * Sorts the shared engine list in place by its elements' natural order. Any exception, such as
   * one from a list that cannot be changed, is printed and swallowed, so initData and the
   * SEARCH_ENGINE callback go on.
   */
  private void sortSearchEngines(int searchEngine)
  {
    try
    {
      Collections.sort(SearchEngineManager.getInstance().getEngineList());
      return;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Positions 0 to 3 match the item order in showUaDialog and uaItemListener. Case 3 drops out of
   * the switch to the custom label, and unknown values leave the label alone.
   */
  private void updateUaText(int uaType)
  {
    switch (uaType)
    {
    default:
      return;
    case 0:
      this.uaTypeText.setText(R.string.custom_ua_default);
      return;
    case 1:
      this.uaTypeText.setText(R.string.custom_ua_pc);
      return;
    case 2:
      this.uaTypeText.setText(R.string.custom_ua_ios);
      return;
    case 3:
    }
    this.uaTypeText.setText(R.string.custom_ua_custom);
  }

  /**
   * Waits 800 ms, then grows the view to 1.5 times its size over one second and shrinks it back
   * over another. These ScaleAnimation constructors pivot on the view's top-left corner. The view
   * drops back to normal size when the first animation ends, and the second starts at 1.5, so the
   * two halves look like one smooth pulse.
   */
  private void pulseSlidingHint(final View view)
  {
    ThreadManager.postDelayed(new Runnable()
    {
      public void run()
      {
        Animation scaleUp = new ScaleAnimation(1.0F, 1.5F, 1.0F, 1.5F);
        scaleUp.setDuration(1000L);
        scaleUp.setAnimationListener(new SimpleAnimationListener()
        {
          public void onAnimationEnd(Animation animation)
          {
            Animation scaleDown = new ScaleAnimation(1.5F, 1.0F, 1.5F, 1.0F);
            scaleDown.setDuration(1000L);
            view.startAnimation(scaleDown);
          }
        });
        view.startAnimation(scaleUp);
      }
    }
    , 800L);
  }

  /**
   * Parses the stored engine JSON into a SearchEngineList. A parse failure is printed and
   * swallowed, so initData goes on to fill in the labels either way.
   */
  private void loadSearchEngines()
  {
    String json = ConfigManager.getInstance().getSearchEngineList();
    try
    {
      SearchEngineList lists = JsonParser.fromJson(json, SearchEngineList.class);
      return;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Logs the stats event before starting the ad-block screen. Unlike most sub-screens, this one
   * opens with the default transition.
   */
  private void openAdBlockSetting()
  {
    StatsReporter.onEvent("Ad_blocking_setting");
    startActivity(new Intent(this, AdBlockSettingActivity.class));
  }

  private void openAdPushSetting()
  {
    StatsReporter.onEvent("Setting_ad_push_click");
    startActivity(new Intent(this, AdPushActivity.class));
    overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
  }

  /**
   * Reports the tap, then lets CheckVersionDialog handle the version check inside this activity.
   */
  private void showUpdateDialog()
  {
    StatsReporter.onEvent("Setting_update_click");
    new CheckVersionDialog(this).show();
  }

  private void openClearData()
  {
    startActivity(new Intent(this, ClearDataActivity.class));
    overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
  }

  private void openDownloadPath()
  {
    startActivity(new Intent(this, SettingDownloadPath.class));
    overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
  }

  private void openFeedback()
  {
    StatsReporter.onEvent("Setting_feedback_click");
    startActivity(new Intent(this, FeedBackActivity.class));
    overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
  }

  /**
   * Preselects the row that matches the stored value through fontSizeToIndex, since stored sizes
   * run from -1 to 1 but rows run from 0 to 2.
   */
  private void showFontSizeDialog()
  {
    int fontSize = ConfigManager.getInstance().getFontSize();
    ListDialog dialog = new ListDialog(this);
    dialog.setItems(new String[] { getString(R.string.setting_font_size_min), getString(R.string.setting_font_size_mid), getString(R.string.setting_font_size_max) }, fontSizeToIndex(fontSize));
    dialog.setItemClickListener(this.fontSizeItemListener);
    dialog.show();
  }

  /**
   * Only toggles when the switch is visible, and animates the change as if the switch itself had
   * been tapped.
   */
  private void toggleThirdAppSwitch()
  {
    if (this.thirdAppSwitch.isShown())
    {
      this.thirdAppSwitch.setCheckedAnimated(!this.thirdAppSwitch.isChecked());
    }
  }

  private void openRecommendPush()
  {
    StatsReporter.onEvent("Setting_recommend_click");
    startActivity(new Intent(this, RecommendPushActivity.class));
    overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
  }

  /**
   * Asks for confirmation before calling resetToDefaults. The sliding label is set to the border
   * option here because it is not refreshed on the spot otherwise. The other labels change only
   * through onConfigChanged callbacks or the next initData.
   */
  private void showRecoverSettingDialog()
  {
    final CommonDialog dialog = new CommonDialog(this, R.string.tips, R.string.recover_setting_content);
    dialog.setCancelButton(getString(R.string.cancel), new View.OnClickListener()
    {
      public void onClick(View view)
      {
        dialog.dismiss();
      }
    });
    dialog.setOkButton(getString(R.string.ok), new View.OnClickListener()
    {
      public void onClick(View view)
      {
        StatsReporter.onEvent("Setting_resset_ok");
        dialog.dismiss();
        SettingActivity.this.slidingTypeText.setText(R.string.setting_sliding_type_border);
        ConfigManager.getInstance().resetToDefaults();
      }
    });
    dialog.show();
  }

  /**
   * Uses the stored UA type directly as the preselected row, so it must stay within 0 to 3 to
   * match the four items.
   */
  private void showUaDialog()
  {
    ListDialog dialog = new ListDialog(this);
    dialog.setItems(new String[] { getString(R.string.custom_ua_default), getString(R.string.custom_ua_pc), getString(R.string.custom_ua_ios), getString(R.string.custom_ua_custom) }, ConfigManager.getInstance().getUaTypeValue());
    dialog.setItemClickListener(this.uaItemListener);
    dialog.show();
  }

  private void openDefaultBrowserSetting()
  {
    startActivity(new Intent(this, SetDefaultBrowserActivity.class));
    overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
  }

  /**
   * The stored sliding value is used as the row index as it stands, which works because
   * slidingItemListener saves the chosen position unchanged.
   */
  private void showSlidingDialog()
  {
    ListDialog dialog = new ListDialog(this);
    dialog.setItems(new String[] { getString(R.string.setting_sliding_type_close), getString(R.string.setting_sliding_type_border), getString(R.string.setting_sliding_type_fullscreen) }, ConfigManager.getInstance().getSlidingBackForward());
    dialog.setItemClickListener(this.slidingItemListener);
    dialog.show();
  }

  /**
   * Sends an app-wide broadcast carrying the new boolean under key_only_wifi_download, for
   * download code listening for this action.
   */
  private void broadcastWifiOnly(boolean onlyWifi)
  {
    Intent intent = new Intent("com.uc.antsplayer.ACTION_DOWNLOAD_ONLY_WIFI");
    intent.putExtra("key_only_wifi_download", onlyWifi);
    ForEverApp.getInstance().sendBroadcast(intent);
  }

  /**
   * Wraps one key and value pair in a map and reports it under the shared Setting event. The
   * dialog listeners use the key to tell one setting from another.
   */
  private void sendSettingStat(String key, String value)
  {
    HashMap params = new HashMap();
    params.put(key, value);
    StatsReporter.onEventWithParams("Setting", params);
  }

  /**
   * Reads versionName from this app's own package info. If the package lookup fails, the exception
   * is logged and the version label stays as the layout set it.
   */
  private void showVersionName()
  {
        try
        {
            PackageManager manager = ForEverApp.getInstance().getPackageManager();
            PackageInfo info = manager.getPackageInfo(ForEverApp.getInstance().getPackageName(), 0);
            String str = info.versionName;
            TextView textview = (TextView) findViewById(R.id.tv_version);
            textview.setText(str);
            return;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.logException(e);
        }
    }

  /**
   * Builds the custom UA editor out of three layouts and finds its views inside the dialog. The
   * field is prefilled with the current agent and the cursor is placed after it.
   */
  private void showCustomUaDialog()
  {
    final CommonDialog dialog = new CommonDialog(this);
    dialog.setBottomLayout(R.layout.view_bottom_bar);
    dialog.setTitleBarLayout(R.layout.view_title);
    dialog.setContentLayout(R.layout.view_custom_ua_center);
    final EditText uaInput = (EditText)dialog.findViewById(R.id.et_title);
    uaInput.requestFocus();
    TextView titleText = (TextView)dialog.findViewById(R.id.tv_edit);
    TextView okText = (TextView)dialog.findViewById(R.id.tv_add);
    TextView cancelText = (TextView)dialog.findViewById(R.id.tv_cancel);
    okText.setText(getString(R.string.ok));
    cancelText.setText(getString(R.string.cancel));
    titleText.setText(getString(R.string.custom_ua_title));
    String userAgent = ConfigManager.getInstance().getUserAgent();
    uaInput.setText(userAgent);
    uaInput.setSelection(userAgent.length());
    // Before the dialog opens, the current agent is stored as the user UA and applied to the tabs.
    // So Cancel leaves that value in effect, not the one that was active before.
    ConfigManager.getInstance().setUserUa(userAgent);
    TabViewManager.getInstance().setUserAgent(userAgent);
    uaInput.setHint(getString(R.string.custom_ua_input_hint));
    okText.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View view)
      {
        // Reads the text after dismissing, which still works because the EditText keeps its
        // content. The input is saved both as the user UA and as the custom UA, then pushed to the
        // open tabs.
        dialog.dismiss();
        String input = uaInput.getText().toString();
        ConfigManager.getInstance().setUserUa(input);
        ConfigManager.getInstance().setCustomUa(input);
        TabViewManager.getInstance().setUserAgent(input);
      }
    });
    cancelText.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View view)
      {
        dialog.dismiss();
      }
    });
    dialog.show();
  }

  /**
   * Runs on every onResume, so labels and switches match any changes made in sub-screens or
   * dialogs. It parses the engine list first, then reads each value from ConfigManager and paints
   * it.
   */
  private void initData()
  {
    loadSearchEngines();
    int fontSize = ConfigManager.getInstance().getFontSize();
    int slidingType = ConfigManager.getInstance().getSlidingBackForward();
    int searchEngine = ConfigManager.getInstance().getSearchEngine();
    int uaType = ConfigManager.getInstance().getUaTypeValue();
    boolean openThirdPartyApp = ConfigManager.getInstance().isThirdPartyAppOpenEnabled();
    updateUaText(uaType);
    updateFontSizeText(fontSize);
    updateSlidingText(slidingType);
    sortSearchEngines(searchEngine);
    // Setting the switches here can fire onCheckedChanged. The equality checks there stop that
    // from writing the same value back or sending another Wi-Fi broadcast.
    this.thirdAppSwitch.setChecked(openThirdPartyApp);
    this.wifiSwitch.setChecked(ConfigManager.getInstance().isOnlyWifiDownload());
    showVersionName();
  }

  /**
   * Every listed row goes to onClick, and both switches go to onCheckedChanged. The third-app row
   * is wired through the thirdAppLayout field, not by a second findViewById.
   */
  private void initListener()
  {
    findViewById(R.id.line_font_size).setOnClickListener(this);
    findViewById(R.id.line_sliding_type).setOnClickListener(this);
    findViewById(R.id.line_feedback).setOnClickListener(this);
    findViewById(R.id.line_ad_block).setOnClickListener(this);
    findViewById(R.id.line_clear_data).setOnClickListener(this);
    findViewById(R.id.line_recover_setting).setOnClickListener(this);
    findViewById(R.id.line_set_default_browser).setOnClickListener(this);
    findViewById(R.id.line_download_path).setOnClickListener(this);
    findViewById(R.id.line_set_user_agent).setOnClickListener(this);
    findViewById(R.id.line_version).setOnClickListener(this);
    findViewById(R.id.line_recomend).setOnClickListener(this);
    findViewById(R.id.line_ad_push).setOnClickListener(this);
    this.thirdAppSwitch.setOnCheckedChangeListener(this);
    this.wifiSwitch.setOnCheckedChangeListener(this);
    this.thirdAppLayout.setOnClickListener(this);
  }

  /**
   * Caches the views used later, builds the tappable agreement line, and switches row backgrounds
   * when night mode is on. It must run before initListener and initData, which use these fields.
   */
  private void initView()
  {
    this.titleBar = ((CommonTitleBar)findViewById(R.id.title_bar));
    this.fontSizeText = ((TextView)findViewById(R.id.tv_font_size));
    this.slidingTypeText = ((TextView)findViewById(R.id.tv_sliding_type));
    this.uaTypeText = ((TextView)findViewById(R.id.tv_ua_type));
    this.thirdAppSwitch = ((SwitchButton)findViewById(R.id.sb_open_third_app));
    this.wifiSwitch = ((SwitchButton)findViewById(R.id.sb_wifi_download));
    this.thirdAppLayout = ((RelativeLayout)findViewById(R.id.line_open_third_app));
    // Opens PrivacyActivity with type set to user. updateDrawState gives the link the toast text
    // colour with no underline.
    ClickableSpan userSpan = new ClickableSpan()
    {
      public void onClick(View view)
      {
        Intent intent = new Intent(SettingActivity.this, PrivacyActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("type", "user");
        intent.putExtras(bundle);
        SettingActivity.this.startActivity(intent);
      }

      public void updateDrawState(TextPaint paint)
      {
        paint.setColor(SettingActivity.this.getResources().getColor(R.color.toast_txt_color));
        paint.setUnderlineText(false);
      }
    };
    // Same as the user span, but passes type privacy so PrivacyActivity shows the other document.
    ClickableSpan privacySpan = new ClickableSpan()
    {
      public void onClick(View view)
      {
        Intent intent = new Intent(SettingActivity.this, PrivacyActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("type", "privacy");
        intent.putExtras(bundle);
        SettingActivity.this.startActivity(intent);
      }

      public void updateDrawState(TextPaint paint)
      {
        paint.setColor(SettingActivity.this.getResources().getColor(R.color.toast_txt_color));
        paint.setUnderlineText(false);
      }
    };
    SpannableStringBuilder builder = new SpannableStringBuilder();
    builder.append("《用户协议》");
    builder.append("和");
    builder.append("《隐私政策》");
    builder.append("说明");
    int userStart = builder.toString().indexOf("《用户协议》");
    // With SPAN_EXCLUSIVE_EXCLUSIVE, text typed at either edge is not added to the
    // link. Here the first literal spans chars 0 to 6, "和" sits at 6, and the second literal spans
    // 7 to 13.
    builder.setSpan(userSpan, userStart, userStart + "《用户协议》".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    // Searching from userStart finds the second bracketed title after the first one, even if the
    // text is reordered.
    int privacyStart = builder.toString().indexOf("《隐私政策》", userStart);
    builder.setSpan(privacySpan, privacyStart, privacyStart + "《隐私政策》".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    TextView privacyTitle = (TextView)findViewById(R.id.setting_privacy_title);
    privacyTitle.setText(builder);
    // Without LinkMovementMethod, the TextView would draw the spans but never send taps to their
    // onClick.
    privacyTitle.setMovementMethod(LinkMovementMethod.getInstance());
    // Night mode is checked only here, when the view is built, so switching modes while the screen
    // is open does not repaint it.
    if (ConfigManager.getInstance().isNightMode())
    {
      findViewById(R.id.root_setting).setBackgroundResource(R.color.night_black_25);
      findViewById(R.id.space_1).setBackgroundResource(R.color.night_black_25);
      findViewById(R.id.space_2).setBackgroundResource(R.color.night_black_25);
      findViewById(R.id.space_3).setBackgroundResource(R.color.night_black_25);
      findViewById(R.id.space_4).setBackgroundResource(R.color.night_black_25);
      findViewById(R.id.line_font_size).setBackgroundResource(R.drawable.common_list_row1_nightmode);
      findViewById(R.id.line_sliding_type).setBackgroundResource(R.drawable.common_list_row1_nightmode);
      findViewById(R.id.line_open_third_app).setBackgroundResource(R.drawable.common_list_row1_nightmode);
      findViewById(R.id.line_download_path).setBackgroundResource(R.drawable.common_list_row1_nightmode);
      findViewById(R.id.line_ad_block).setBackgroundResource(R.drawable.common_list_row1_nightmode);
      findViewById(R.id.line_clear_data).setBackgroundResource(R.drawable.common_list_row1_nightmode);
      findViewById(R.id.line_set_user_agent).setBackgroundResource(R.drawable.common_list_row1_nightmode);
      findViewById(R.id.line_set_default_browser).setBackgroundResource(R.drawable.common_list_row1_nightmode);
      findViewById(R.id.line_feedback).setBackgroundResource(R.drawable.common_list_row1_nightmode);
      findViewById(R.id.line_version).setBackgroundResource(R.drawable.common_list_row1_nightmode);
      findViewById(R.id.line_recover_setting).setBackgroundResource(R.drawable.common_list_row1_nightmode);
      findViewById(R.id.line_recomend).setBackgroundResource(R.drawable.common_list_row1_nightmode);
      findViewById(R.id.line_ad_push).setBackgroundResource(R.drawable.common_list_row1_nightmode);
      this.thirdAppSwitch.setAlpha(NightModeManager.dimAlpha);
    }
  }

  /**
   * Handles int-valued setting changes. Each update is posted through ThreadManager.runOnUiThread
   * so the view changes happen on the UI thread, whatever thread delivers the callback. Keys not
   * listed are ignored.
   */
  @Override
  public void onConfigChanged(String key, final int value)
  {
    if (key.equals("FONT_SIZE"))
    {
      ThreadManager.runOnUiThread(new Runnable()
      {
        public void run()
        {
          SettingActivity.this.updateFontSizeText(value);
        }
      });
    }
    else if (key.equals("SLIDING_BACK_FORWARD"))
    {
      ThreadManager.runOnUiThread(new Runnable()
      {
        public void run()
        {
          SettingActivity.this.updateSlidingText(value);
        }
      });
    }
    else if (key.equals("UA_TYPE"))
    {
      ThreadManager.runOnUiThread(new Runnable()
      {
        public void run()
        {
          SettingActivity.this.updateUaText(value);
        }
      });
    }
    else if (key.equals("SEARCH_ENGINE"))
    {
      ThreadManager.runOnUiThread(new Runnable()
      {
        public void run()
        {
          SettingActivity.this.sortSearchEngines(value);
        }
      });
    }
  }

  /**
   * Overridden so every close plays the reverse slide, including back presses and the close after
   * a 256 result.
   */
  @Override
  public void finish()
  {
    super.finish();
    overridePendingTransition(R.anim.slide_in_from_left, R.anim.slid_out_to_right);
  }

  /**
   * Handles boolean setting changes. Full-screen changes go to both the window and the title bar
   * so they stay matched. The third-app change only moves the switch.
   */
  @Override
  public void onConfigChanged(String key, final boolean value)
  {
    if (key.equals("ENABLE_FULL_SCREEN"))
    {
      ThreadManager.runOnUiThread(new Runnable()
      {
        public void run()
        {
          Logger.log("SettingActivity", "set full screen " + value);
          SysUtils.setFullScreen(SettingActivity.this, value);
          SettingActivity.this.titleBar.setFullScreen(value);
        }
      });
    }
    else if (key.equals("ENABLE_OPEN_THIRDPARTY_APP"))
    {
      ThreadManager.runOnUiThread(new Runnable()
      {
        public void run()
        {
          // Setting the switch here reaches onCheckedChanged, which sees the value already stored
          // and writes nothing.
          SettingActivity.this.thirdAppSwitch.setChecked(value);
        }
      });
    }
  }

  /**
   * String-valued changes do not affect this screen.
   */
  @Override
  public void onConfigChanged(String key, String value)
  {
  }

  /**
   * A result code of 256 from any activity started here also closes this screen.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    if (resultCode == 256)
      finish();
  }

  @Override
  public void onBackPressed()
  {
    super.onBackPressed();
  }

  /**
   * Each switch writes only when its state differs from the stored value. For example, on resume
   * initData sets the Wi-Fi switch to the stored true, the check matches, and nothing is written
   * or broadcast. The Wi-Fi case has an empty case label that drops out of the switch to the code
   * below.
   */
  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
  {
    switch (buttonView.getId())
    {
    default:
      return;
    case R.id.sb_open_third_app:
      if (isChecked != ConfigManager.getInstance().isThirdPartyAppOpenEnabled())
      {
        ConfigManager.getInstance().setOpenThirdPartyApp(isChecked);
      }
      return;
    case R.id.sb_wifi_download:
    }

    // Only the Wi-Fi switch sends a broadcast, after saving, so the download side learns of the
    // change right away.
    if (isChecked != ConfigManager.getInstance().isOnlyWifiDownload())
    {
      ConfigManager.getInstance().setOnlyWifiDownload(isChecked);
      broadcastWifiOnly(isChecked);
    }
  }

  /**
   * Sends each row id to its helper. The ad-push row has an empty case label, so it leaves the
   * switch and reaches the openAdPushSetting call. Any other id returns at default.
   */
  @Override
  public void onClick(View view)
  {
    switch (view.getId())
    {
    default:
      return;
    case R.id.line_font_size:
      showFontSizeDialog();
      return;
    case R.id.line_sliding_type:
      showSlidingDialog();
      return;
    case R.id.line_open_third_app:
      toggleThirdAppSwitch();
      return;
    case R.id.line_download_path:
      openDownloadPath();
      return;
    case R.id.line_ad_block:
      openAdBlockSetting();
      return;
    case R.id.line_clear_data:
      openClearData();
      return;
    case R.id.line_set_user_agent:
      showUaDialog();
      return;
    case R.id.line_set_default_browser:
      openDefaultBrowserSetting();
      return;
    case R.id.line_feedback:
      openFeedback();
      return;
    case R.id.line_version:
      showUpdateDialog();
      return;
    case R.id.line_recover_setting:
      showRecoverSettingDialog();
      return;
    case R.id.line_recomend:
      openRecommendPush();
      return;
    case R.id.line_ad_push:
    }

    openAdPushSetting();
  }

  /**
   * Order matters: the views must exist before initView binds them, and the listener is registered
   * once here and removed in onDestroy. Labels are filled later in onResume, not here.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_setting);
    initView();
    initListener();
    ConfigManager.getInstance().addListener(this);
    // When started with the emphasize-sliding action, it pulses the sliding row to draw the eye to
    // that setting.
    if ("com.uc.antsplayer.ACTION_EMPHASIZE_SLIDING".equals(getIntent().getAction()))
      pulseSlidingHint(findViewById(R.id.sliding_type));
  }

  @Override
  protected void onDestroy()
  {
    super.onDestroy();
    // Unregisters the listener added in onCreate so that settings changes stop reaching a
    // destroyed activity.
    ConfigManager.getInstance().removeListener(this);
  }

  @Override
  protected void onResume()
  {
    // Forces portrait on every resume. initData then re-reads
    // every label and the switch from ConfigManager, so changes made in sub-screens show up.
    super.onResume();
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    initData();
  }

  @Override
  protected void onStop()
  {
    super.onStop();
  }

  /**
   * Position 0 uses ConfigManager's default agent, 1 and 2 apply fixed desktop and iOS agent
   * strings, and 3 opens the custom editor. The position is saved as the UA type in every case.
   * Only the four known positions send a stats event.
   */
  private AdapterView.OnItemClickListener uaItemListener=new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
          String str = null;
          switch (position)
          {
              default:
                  break;
              case 3:
                  uaTypeText.setText(R.string.custom_ua_custom);
                  showCustomUaDialog();
                  str = "Setting_UA_custom";
                  break;
              case 1:
                  uaTypeText.setText(R.string.custom_ua_pc);
                  TabViewManager.getInstance().setUserAgent("Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/43.0.2357.124 Safari/537.36");
                  str = "Setting_UA_pc";
                  break;
              case 0:
                  uaTypeText.setText(R.string.custom_ua_default);
                  TabViewManager.getInstance().setUserAgent(ConfigManager.getInstance().getDefaultUa());
                  str = "Setting_UA_defult";
                  break;
              case 2:
                  uaTypeText.setText(R.string.custom_ua_ios);
                  TabViewManager.getInstance().setUserAgent("Mozilla/5.0 (iPhone; CPU iPhone OS 8_0 like Mac OS X) AppleWebKit/600.1.3 (KHTML, like Gecko) Version/8.0 Mobile/12A4345d Safari/600.1.4");
                  str = "Setting_UA_iphne";
                  break;
          }
          if (str != null) {
              sendSettingStat("设置代理统计", str);
          }
          ConfigManager.getInstance().setUaType(position);
      }
  };


  /**
   * Turns the row back into the stored size, the reverse of fontSizeToIndex. For example, row 2
   * stores 1 and shows the max label. The label is set here at once, while onConfigChanged covers
   * changes that come from elsewhere.
   */
  private AdapterView.OnItemClickListener fontSizeItemListener=new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
          String str=null;
          switch (position){
              case 0:
                  Logger.log("FONT_SIZE", "小");
                  fontSizeText.setText(R.string.setting_font_size_min);
                  ConfigManager.getInstance().setFontSize(-1);
                  str="Setting_fontsize_small";
                  break;
              case 1:
                  Logger.log("FONT_SIZE", "中");
                  fontSizeText.setText(R.string.setting_font_size_mid);
                  ConfigManager.getInstance().setFontSize(0);
                  str="Setting_fontsize_middle";
                  break;
              case 2:
                  Logger.log("FONT_SIZE", "大");
                  fontSizeText.setText(R.string.setting_font_size_max);
                  ConfigManager.getInstance().setFontSize(1);
                  str="Setting_fontsize_big";
                  break;
              default:
                  break;
          }
          if (str!=null){
              sendSettingStat("设置-字体统计",str);
          }

      }
  };
  /**
   * Only sets the label and reports the choice here. The position is saved as the sliding type
   * unchanged, which is why showSlidingDialog can use the stored value as its index.
   */
  private AdapterView.OnItemClickListener slidingItemListener=new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
          String str=null;
          switch (position){
              case 0:
                  slidingTypeText.setText(R.string.setting_sliding_type_close);
                  str="Setting_sliding_off";
                  break;
              case 1:
                  slidingTypeText.setText(R.string.setting_sliding_type_border);
                  str="Setting_sliding_border";
                  break;
              case 2:
                  slidingTypeText.setText(R.string.setting_sliding_type_fullscreen);
                  str="Setting_sliding_all";
                  break;
              default:
                  break;
          }
          if (str!=null){
              sendSettingStat("设置-滑屏方式",str);
          }
          ConfigManager.getInstance().setSlidingBackForward(position);
      }
  };
}
