// Stand-in for the app's ad-support module ads.support.common.util (a separate module not in this tree):
// the ad unit ids SplashActivity uses. A placeholder: the stand-in ad SDK never fills an ad.
package ads.support.common.util;

public class AdIds {
    public static String splashAdId = "YOUR_SPLASH_AD_ID";
}
