package startup.core.init.impl;

/**
 * Hook that BrowserActivity runs when it is created. The app's start-up work itself is done by ForEverApp
 * (initProcess, initThirdParty) and StartupTask; nothing in this source gives this hook more to do.
 */
public final class StartupInitializer {

    private StartupInitializer() {
    }

    public static void init() {
    }
}
