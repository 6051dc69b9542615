package com.uc.antsplayer.utils;

import com.google.gson.Gson;

/**
 * JSON text to bean, field names matching the JSON keys. parse and fromJson are the same; both
 * return null for null or empty text and throw com.google.gson.JsonSyntaxException for bad JSON.
 */
public final class JsonParser {

    private static final Gson GSON = new Gson();

    public static <T> T parse(String json, Class<T> type) {
        return GSON.fromJson(json, type);
    }

    public static <T> T fromJson(String json, Class<T> type) {
        return parse(json, type);
    }
}
