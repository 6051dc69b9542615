// Stand-in for the app's ad-configuration module app.ads.sdk.config (a separate module not in this tree):
// only the members ForEverApp uses. The ad SDK app id is a placeholder like the other SDK keys in ForEverApp,
// set before init() so BeiZis.init (which runs before the posted init()) already sees it.
package app.ads.sdk.config;

public class AdConfig {
    public static String appId = "YOUR_BEIZI_APP_ID";

    /** There is no remote ad configuration to load: the stand-in ad SDK never fills an ad. */
    public static void init() {
    }
}
