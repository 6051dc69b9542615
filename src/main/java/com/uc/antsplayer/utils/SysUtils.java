package com.uc.antsplayer.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;
import android.view.WindowManager;

import com.uc.antsplayer.ForEverApp;

import java.util.List;

/**
 * Process, version and window helpers. The context given to init is used when set; otherwise the
 * application.
 */
public final class SysUtils {

    private static Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    private static Context getContext() {
        return context != null ? context : ForEverApp.getInstance();
    }

    /**
     * The versionName of this package, or null when it cannot be read.
     */
    public static String getVersionName() {
        Context ctx = getContext();
        try {
            return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error(e);
            return null;
        }
    }

    /**
     * The name of the current process: the package name in the main process, the package name
     * plus ":DownloadService" in the download process.
     */
    public static String getProcessName() {
        Context ctx = getContext();
        int pid = Process.myPid();
        ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
            if (processes != null) {
                for (ActivityManager.RunningAppProcessInfo info : processes) {
                    if (info.pid == pid && !TextUtils.isEmpty(info.processName)) {
                        return info.processName;
                    }
                }
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String name = Application.getProcessName();
            if (!TextUtils.isEmpty(name)) {
                return name;
            }
        }
        return ctx.getPackageName();
    }

    public static void setFullScreen(Activity activity, boolean fullScreen) {
        if (fullScreen) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Ends the app by killing its own process.
     */
    public static void forceExit() {
        Process.killProcess(Process.myPid());
    }
}
