package com.uc.antsplayer.share;

/**
 * What a content page hands to the share screen: the schema of the item to open.
 */
public class ShareParams {

    private final String schema;

    public ShareParams(String schema) {
        this.schema = schema;
    }

    public String getSchema() {
        return schema;
    }
}
