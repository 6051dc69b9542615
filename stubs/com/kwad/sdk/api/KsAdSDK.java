/*
 * Stands for the Kuaishou content SDK's entry point (com.kwad.sdk.api.KsAdSDK), which no registry
 * serves: a plain stand-in whose load manager hands out a local content page.
 */
package com.kwad.sdk.api;

public class KsAdSDK {

    private static final KsLoadManager LOAD_MANAGER = new KsLoadManager();

    public static KsLoadManager getLoadManager() {
        return LOAD_MANAGER;
    }
}
