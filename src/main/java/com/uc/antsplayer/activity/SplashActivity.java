/*
 * Runs the launch screen. On first start it shows a privacy consent dialog; once consent is
 * recorded in ConfigManager, a config flag decides whether to go straight to BrowserActivity or to
 * load and show a splash ad first. onCreate clones the launch intent, and openBrowser later
 * retargets that copy to BrowserActivity and finishes this activity. The ad callbacks and the
 * onPause/onResume pair share the isResumed flag, so the browser is opened after an ad closes only
 * while the activity is in the foreground. A failed ad load opens the browser at once. System bars
 * stay hidden throughout.
 */
package com.uc.antsplayer.activity;

import ads.support.common.util.AdIds;
import ads.support.common.util.AdUtils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.beizi.fusion.AdListener;
import com.beizi.fusion.SplashAd;
import com.uc.antsplayer.ForEverApp;
import com.uc.antsplayer.R;
import com.uc.antsplayer.config.AppConfig;
import com.uc.antsplayer.common.ui.CommonDialog;
import com.uc.antsplayer.manager.ConfigManager;
import com.uc.antsplayer.setting.PrivacyActivity;

public class SplashActivity extends Activity {

    /**
     * Copy of the intent that started this activity. openBrowser edits and reuses it, so the
     * original from getIntent() stays untouched.
     */
    private Intent launchIntent;
    private Context activityContext;
    private FrameLayout adContainer;
    private SplashAd splashAd;
    /**
     * Passed unchanged as the last SplashAd constructor argument.
     */
    private int adTimeoutMillis = 5000;
    /**
     * Shared by the lifecycle and the ad flow. It is true while the activity is resumed, and also
     * when an ad finished while paused, which is a pending open that onResume carries out.
     */
    public boolean isResumed = false;

    /**
     * Builds the ad with its callbacks first, then requests it. The object has to be assigned
     * before loadAd so the loaded callback can show it through the field.
     */
    private void loadSplashAd() {
        splashAd = new SplashAd(SplashActivity.this, null, AdIds.splashAdId, new AdListener() {
            @Override
            public void onAdClicked() {

            }

            @Override
            public void onAdClosed() {
                // Closing does not always leave at once: onAdFinished defers the browser launch if
                // the activity is paused.
                onAdFinished();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // A load failure skips the ad and continues straight to the browser, so the user
                // is never stuck on the splash screen.
                openBrowser();
            }

            @Override
            public void onAdLoaded() {
                // The ad is placed into the adsFl frame from the layout.
                if (splashAd != null) {
                    splashAd.show(adContainer);
                }
            }

            @Override
            public void onAdShown() {

            }

            @Override
            public void onAdTick(long l) {

            }
        }, adTimeoutMillis);

        // Requested size is the full screen width and the screen height minus 100, in whatever
        // units AdUtils reports.
        splashAd.loadAd((int)AdUtils.getScreenWidth(this), (int) (AdUtils.getScreenHeight(this) - 100));
    }

    /**
     * Reuses the cloned launch intent so its action, data and extras carry over to
     * BrowserActivity, then finishes this activity.
     */
    private void openBrowser() {
        launchIntent.setClass(SplashActivity.this, BrowserActivity.class);
        String action = launchIntent.getAction();
        // For any action other than a web search, including none, the intent's data URI is also
        // passed as a string extra under the goto key. A web-search intent keeps only its original
        // extras.
        if (TextUtils.isEmpty(action) || !action.equals(Intent.ACTION_WEB_SEARCH)) {
            Uri uri = launchIntent.getData();
            if (uri != null) {
                launchIntent.putExtra("com.uc.antsplayer.BrowserActivity.goto", uri.toString());
            }
        }
        // Passing 0, 0 on the next line right after startActivity removes the transition animation
        // between the two screens.
        startActivity(launchIntent);
        // 去掉启动动画
        overridePendingTransition(0, 0);
        // Sets the force-not-fullscreen flag on this window just before it finishes.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

        finish();
    }

    /**
     * Applies fullscreen, hidden-navigation flags to the decor view and re-applies them whenever
     * system UI visibility changes.
     */
    private void hideSystemUi() {
        int flag;
        // From KitKat, sticky immersive mode keeps the bars hidden after a swipe reveals them
        // briefly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            flag = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
        } else {
            // Before KitKat there is no immersive mode, so low-profile is used instead of sticky
            // immersive.
            flag = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LOW_PROFILE;
        }
        // The listener installed below calls this method again on every visibility change. If a
        // bar reappears it is hidden again, and the repeated call only replaces the same listener.
        Window window = getWindow();
        // hide system bars
        window.getDecorView().setSystemUiVisibility(flag);

        // 同样的代码如果隐藏不成功，重写去做隐藏操作
        window.getDecorView().setOnSystemUiVisibilityChangeListener(i -> hideSystemUi());

        // for notch screen
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Only on Android P and later, where cutout mode exists, the window is allowed to draw
            // into the short-edge cutout.
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // declares that it wants to extend into the short edges display cutout area
            layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(layoutParams);
        }
    }

    /**
     * A two-step handshake with onResume. If the activity is in the foreground the browser opens
     * now. Otherwise isResumed is set to true as a marker, and the next onResume, seeing true
     * before it resets the flag, calls back here and opens the browser.
     */
    private void onAdFinished() {
        if (isResumed) {
            openBrowser();
        } else {
            isResumed = true;
        }
    }

    // 弹出隐私窗口
    private void showPrivacyDialog() {
        // Four spans are built because one span object can be attached only once per text. The
        // first two and the last two differ only in which text they link. User-agreement spans
        // open PrivacyActivity with type user, and privacy spans with type privacy. All are drawn
        // in the toast text colour without underline.
        ClickableSpan clickableSpanUser = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(SplashActivity.this, PrivacyActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("type", "user");
                intent.putExtras(bundle);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // 去除链接下划线
                ds.setColor(getResources().getColor(R.color.toast_txt_color));
                ds.setUnderlineText(false);
            }
        };

        ClickableSpan clickableSpanPrivacy = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(SplashActivity.this, PrivacyActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("type", "privacy");
                intent.putExtras(bundle);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // 去除链接下划线
                ds.setColor(getResources().getColor(R.color.toast_txt_color));
                ds.setUnderlineText(false);
            }
        };

        ClickableSpan clickableSpanUserSpi = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(SplashActivity.this, PrivacyActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("type", "user");
                intent.putExtras(bundle);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // 去除链接下划线
                ds.setColor(getResources().getColor(R.color.toast_txt_color));
                ds.setUnderlineText(false);
            }
        };

        ClickableSpan clickableSpanPrivacySpi = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(SplashActivity.this, PrivacyActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("type", "privacy");
                intent.putExtras(bundle);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // 去除链接下划线
                ds.setColor(getResources().getColor(R.color.toast_txt_color));
                ds.setUnderlineText(false);
            }
        };

        // Style 6 names both documents twice in its text; any other value uses a shorter notice
        // that names each once.
        if (AppConfig.privacyStyle == 6) {
            SpannableStringBuilder spannableMatchString = new SpannableStringBuilder();
            String mContentStart = "久久浏览器极速版非常重视您的个人信息安全和隐私保护。我们在";
            String mContentAgreement = "《用户协议》";
            String mMorePrivacy = "和";
            String mContentPrivacy = "《隐私政策》";
            String mContentMiddle = "中描述了我们如何收集使用、存储和分享用户的个人信息，这些内容包括但不限于：我们收集的信息范围、使用用途；我们如何保护用户的个人信息安全；您对您的个人信息享有的权利等。如果您继续使用我们的服务，表明您理解并接受我们";
            String mContentLast = "的全部内容。";
            spannableMatchString.append(mContentStart).append(mContentAgreement).append(mMorePrivacy).append(mContentPrivacy).append(mContentMiddle)
                    .append(mContentAgreement).append(mMorePrivacy).append(mContentPrivacy).append(mContentLast);

            // The opening text is 29 chars, so indexA = 29 and the first agreement title spans 29
            // to 35. The single joining char then puts the first privacy title at indexB = 36.
            int indexA = spannableMatchString.toString().indexOf(mContentAgreement);
            spannableMatchString.setSpan(clickableSpanUser, indexA, indexA + mContentAgreement.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            int indexB = spannableMatchString.toString().indexOf(mContentPrivacy, indexA);
            spannableMatchString.setSpan(clickableSpanPrivacy, indexB, indexB + mContentPrivacy.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Each search starts from the previous match, so indexC skips the first agreement
            // title before indexB. indexD likewise lands on the second privacy title.
            int indexC = spannableMatchString.toString().indexOf(mContentAgreement, indexB);
            spannableMatchString.setSpan(clickableSpanUserSpi, indexC, indexC + mContentAgreement.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            int indexD = spannableMatchString.toString().indexOf(mContentPrivacy, indexC);
            spannableMatchString.setSpan(clickableSpanPrivacySpi, indexD, indexD + mContentPrivacy.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            CommonDialog dialog = new CommonDialog(SplashActivity.this);
            dialog.setTitle(getString(R.string.splash_privacy_title));
            dialog.setContentSpannable(spannableMatchString);
            dialog.setButtonVisible(R.id.common_btn_right, false);
            dialog.setCancelButton(getString(R.string.splash_privacy_deny), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Declining ends the process outright, and the consent flag stays unset, so
                    // the dialog appears again on the next launch.
                    Process.killProcess(Process.myPid());
                    System.exit(0);
                }
            });

            dialog.setOkButton(getString(R.string.splash_privacy_continue), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Consent is stored before third parties are initialised, so later launches in
                    // onCreate skip the dialog and follow the ad-or-browser branch.
                    ConfigManager.getInstance().setPrivacyShown(true);
                    ForEverApp.getInstance().initThirdParty();

                    // This is the same ad-or-browser choice onCreate makes when consent was
                    // already given.
                    if (!ConfigManager.getInstance().isAdSplashEnabled()) {
                        openBrowser();
                    } else {
                        loadSplashAd();
                    }
                }
            });

            // 拦截返回键
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                    // Swallowing every back key event means the dialog can be left only through
                    // one of its buttons.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;
                    }
                    return false;
                }
            });
            dialog.show();
        } else {
            // The text is opening, agreement title, joining char, privacy title, body, so each
            // title appears once.
            SpannableStringBuilder spannableMatchString = new SpannableStringBuilder();
            String mContentStart = "本个人信息保护指引将通过";
            String mContentPrivacy = "《隐私政策》";
            String mContentUser = "和";
            String mContentAgreement = "《用户协议》";
            String mContentEnd = "帮助您了解我们如何收集、处理个人信息。为了给您提供更好的服务，我们向您申请以下权限和信息：我们可能会申请系统设备权限、国际移动设备识别码、网络设备硬件地址、日志信息等，用于识别设备和安全风控，并申请存储权限，用于下载和缓存相关文件。上诉权限以及摄像头、相册（存储）等权限均不会默认或强制开启。您有权拒绝开启。";
            spannableMatchString.append(mContentStart).append(mContentAgreement).append(mContentUser).append(mContentPrivacy).append(mContentEnd);

            // The opening text is 12 chars, so indexA = 12 and the agreement title spans 12 to 18.
            // After the joining char, the privacy title is found at indexB = 19.
            int indexA = spannableMatchString.toString().indexOf(mContentAgreement);
            spannableMatchString.setSpan(clickableSpanUser, indexA, indexA + mContentAgreement.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            int indexB = spannableMatchString.toString().indexOf(mContentPrivacy, indexA);
            spannableMatchString.setSpan(clickableSpanPrivacy, indexB, indexB + mContentPrivacy.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


            CommonDialog dialog = new CommonDialog(SplashActivity.this);
            dialog.setTitle(getString(R.string.splash_privacy_title));
            dialog.setContentSpannable(spannableMatchString);
            dialog.setButtonVisible(R.id.common_btn_right, false);
            dialog.setCancelButton(getString(R.string.splash_privacy_deny), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Process.killProcess(Process.myPid());
                    System.exit(0);
                }
            });

            dialog.setOkButton(getString(R.string.splash_privacy_continue), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    ConfigManager.getInstance().setPrivacyShown(true);
                    ForEverApp.getInstance().initThirdParty();

                    if (!ConfigManager.getInstance().isAdSplashEnabled()) {
                        openBrowser();
                    } else {
                        loadSplashAd();
                    }
                }
            });

            // 拦截返回键
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;
                    }
                    return false;
                }
            });
            dialog.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        activityContext = this;

        // 隐藏右方虚拟按键
        hideSystemUi();

        // Cloned so openBrowser can change the class and extras without altering the activity's
        // own intent.
        launchIntent = (Intent) getIntent().clone();

        adContainer = findViewById(R.id.adsFl);

        // 首次启动，弹窗确认隐私相关
        if (!ConfigManager.getInstance().isPrivacyShown()) {
            // Until consent is recorded, nothing else starts; the dialog's continue button takes
            // over the flow.
            showPrivacyDialog();
        } else {
            if (!ConfigManager.getInstance().isAdSplashEnabled()) {
                openBrowser();
            } else {
                loadSplashAd();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing the flag makes an ad that finishes while paused only mark a pending open
        // instead of launching the browser.
        isResumed = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // True here only if onAdFinished ran while paused. Calling it now, with the flag still
        // true, opens the browser. On the first resume the flag starts false, so nothing happens.
        if (isResumed) {
            onAdFinished();
        }
        isResumed = true;
    }
}
