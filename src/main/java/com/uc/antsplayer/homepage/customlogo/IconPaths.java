package com.uc.antsplayer.homepage.customlogo;

import com.uc.antsplayer.ForEverApp;

import java.io.File;

/**
 * Where category icons are kept: files/icon, the directory RecommendItem reads site icons from.
 */
public class IconPaths {
    public static String getIconDir() {
        return ForEverApp.getAppContext().getFilesDir().toString() + File.separator + "icon";
    }

    public static String getIconPath(String name) {
        return getIconDir() + File.separator + name;
    }
}
