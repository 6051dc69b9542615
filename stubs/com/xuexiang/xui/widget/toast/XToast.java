// Stand-in for the XUI library's XToast (a JitPack library no registry here serves): only the global toast
// settings ForEverApp makes (Config.get().allowQueue(..).setAlpha(..)). No code here shows an XToast, so the
// settings are accepted and have no effect.
package com.xuexiang.xui.widget.toast;

public class XToast {

    public static class Config {
        private static final Config INSTANCE = new Config();

        public static Config get() {
            return INSTANCE;
        }

        public Config allowQueue(boolean allowQueue) {
            return this;
        }

        public Config setAlpha(int alpha) {
            return this;
        }
    }
}
