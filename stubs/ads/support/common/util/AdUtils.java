// Stand-in for the app's ad-support module ads.support.common.util (a separate module not in this tree):
// the screen size SplashActivity requests its splash ad at, in pixels, from the real display metrics.
package ads.support.common.util;

import android.content.Context;

public class AdUtils {
    public static float getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static float getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
