package com.uc.antsplayer.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.uc.antsplayer.ForEverApp;

/**
 * Static access to the "config" SharedPreferences, the file ConfigManager also opens directly.
 * Puts go into one shared editor and are written by commit() or apply(). Only the download
 * process calls init(); elsewhere the file is opened on first use. A value stored under another
 * type makes the getter throw ClassCastException, as SharedPreferences does.
 */
public final class ConfigWrapper {

    private static final String NAME = "config";

    private static SharedPreferences prefs;
    private static SharedPreferences.Editor editor;
    private static ForEverApp owner;

    public static synchronized void init() {
        owner = ForEverApp.getInstance();
        prefs = owner.getSharedPreferences(NAME, Context.MODE_MULTI_PROCESS);
        editor = prefs.edit();
    }

    private static synchronized SharedPreferences prefs() {
        if (prefs == null || owner != ForEverApp.getInstance()) {
            init();
        }
        return prefs;
    }

    private static synchronized SharedPreferences.Editor editor() {
        if (editor == null || owner != ForEverApp.getInstance()) {
            init();
        }
        return editor;
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public static int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public static String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public static synchronized void putBoolean(String key, boolean value) {
        editor().putBoolean(key, value);
    }

    public static synchronized void putInt(String key, int value) {
        editor().putInt(key, value);
    }

    public static synchronized void putString(String key, String value) {
        editor().putString(key, value);
    }

    public static synchronized void putLong(String key, long value) {
        editor().putLong(key, value);
    }

    public static synchronized boolean commit() {
        return editor().commit();
    }

    public static synchronized void apply() {
        editor().apply();
    }
}
