// Stand-in for Tencent Bugly's CrashReport (crash reporting SDK): only the members ForEverApp calls. Nothing is
// collected or uploaded. The real SDK replaces the process's default uncaught-exception handler, and under
// Robolectric that handler ends the whole test JVM on any uncaught exception in a background thread.
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {

    public static void initCrashReport(Context context, String appId, boolean debug, UserStrategy strategy) {
    }

    public static class UserStrategy {
        public UserStrategy(Context context) {
        }

        public UserStrategy setUploadProcess(boolean uploadProcess) {
            return this;
        }
    }
}
