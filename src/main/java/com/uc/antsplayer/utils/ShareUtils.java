/*
 * Shares content through Android ACTION_SEND intents. Image shares put the URI in EXTRA_STREAM and
 * aim at a chosen app, either by finding a matching activity from a named package among the
 * resolved handlers or by setting a fixed component. Text shares go through the system chooser.
 * When a share fails, a toast is shown through the app context.
 */
package com.uc.antsplayer.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.uc.antsplayer.ForEverApp;
import com.uc.antsplayer.R;
import com.uc.antsplayer.manager.TabViewManager;

import java.util.HashMap;
import java.util.List;

public class ShareUtils {
    private static String SHARE_URL_KEY = "share_url";

    /**
     * Picks the first resolved handler from the named package. If none is found, the component
     * stays null.
     */
    public static void shareToQq(Context activity, Uri url) {
        Intent intent = buildShareIntent(url);
        PackageManager packageManager = activity.getPackageManager();
        ComponentName comp = null;
        List<ResolveInfo> list;
        try {
            list = packageManager.queryIntentActivities(intent, PackageManager.GET_INTENT_FILTERS);
        } catch (Exception e) {
            e.printStackTrace();
            showShareFailedToast();
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            if (TextUtils.equals(list.get(i).activityInfo.packageName, "com.tencent.mobileqq")) {
                comp = new ComponentName(list.get(i).activityInfo.packageName, list.get(i).activityInfo.name);
                break;
            }
        }
        // A null component leaves the intent implicit, so the system chooses which handler
        // receives it.
        intent.setComponent(comp);
        activity.startActivity(intent);
    }

    public static void shareToWeibo(Context activity, Uri url) {
        Intent intent = buildShareIntent(url);
        PackageManager packageManager = activity.getPackageManager();
        List<ResolveInfo> list;
        try {
            list = packageManager.queryIntentActivities(intent, PackageManager.GET_INTENT_FILTERS);
        } catch (Exception e) {
            e.printStackTrace();
            showShareFailedToast();
            return;
        }
        ComponentName comp = null;
        // Guards against a null list, so a missing result just leaves the component unset.
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                if (TextUtils.equals(list.get(i).activityInfo.packageName, "com.sina.weibo")) {
                    comp = new ComponentName(list.get(i).activityInfo.packageName, list.get(i).activityInfo.name);
                    break;
                }
            }
        }
        intent.setComponent(comp);
        activity.startActivity(intent);
    }

    public static void shareToWeChatTimeline(Context activity, Uri uri) {
        Intent intent = buildShareIntent(uri);
        // The package and activity are fixed; if they are not installed, startActivity throws and
        // the catch below shows the toast and logs the error.
        intent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI"));
        try {
            activity.startActivity(intent);
        } catch (Exception ex) {
            showShareFailedToast();
            Logger.logException(ex);
        }
    }

    private static Intent buildShareIntent(Uri url) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, url);
        return intent;
    }

    public static void shareText(Context context, String title, String url) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // When the brand-share flag is set, the caller's title and URL are replaced with the app's
        // own share text and website string.
        if (TabViewManager.getInstance().isBrandShare()) {
            title = ForEverApp.getAppContext().getString(R.string.share_forever);
            url = ForEverApp.getAppContext().getString(R.string.official_website);
        }
        intent.setType("text/plain");
        // The text is the title, " : ", the URL and a fixed suffix; for example, title "Page" and
        // url "u" become "Page : u" followed by the suffix.
        intent.putExtra(Intent.EXTRA_TEXT, title + " : " + url + " @示例应用");
        context.startActivity(Intent.createChooser(intent, "分享到:"));

        HashMap<String, String> map = new HashMap<>();
        map.put(SHARE_URL_KEY, url);
    }

    /**
     * Uses the application context, so the toast works from any caller.
     */
    private static void showShareFailedToast() {
        ToastUtils.getInstance().showToast(ForEverApp.getAppContext().getString(R.string.share_failed));
    }

    public static void shareToWeChatFriend(Context activity, Uri uri) {
        Intent intent = buildShareIntent(uri);
        // Works the same way as the timeline share, but sends the intent to a different fixed
        // activity in the same package.
        intent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI"));
        try {
            activity.startActivity(intent);
        } catch (Exception ex) {
            showShareFailedToast();
            Logger.logException(ex);
        }
    }
}
