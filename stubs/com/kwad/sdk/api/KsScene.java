/*
 * Stands for the Kuaishou content SDK's placement description (com.kwad.sdk.api.KsScene): a plain
 * stand-in that keeps the placement id.
 */
package com.kwad.sdk.api;

public class KsScene {

    private final long posId;

    private KsScene(long posId) {
        this.posId = posId;
    }

    public static class Builder {
        private final long posId;

        public Builder(long posId) {
            this.posId = posId;
        }

        public KsScene build() {
            return new KsScene(posId);
        }
    }
}
