/*
 * Stands for the Kuaishou content SDK's load manager (com.kwad.sdk.api.KsLoadManager): a plain
 * stand-in; the content page it loads is a local page showing the schema, nothing is fetched.
 */
package com.kwad.sdk.api;

public class KsLoadManager {

    public KsContentPage loadContentPageBySchema(KsScene scene, String schema) {
        return new KsContentPage(scene, schema);
    }
}
