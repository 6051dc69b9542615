/*
 * Keeps a static list of shortcut entries read from a tab-separated config file in the app's
 * shortcut directory, unpacking shortcut.dat there when the config is missing. The list starts
 * empty, so findShortcut matches nothing until loadConfig has run. findShortcut compares urls by
 * their UrlUtils key and reports the matching entry's index and, on an exact match, its title.
 */
package com.uc.antsplayer.shortcut;

import com.uc.antsplayer.ForEverApp;
import com.uc.antsplayer.utils.UrlUtils;
import com.uc.antsplayer.utils.ZipUtils;
import com.uc.antsplayer.utils.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipException;

public class ShortcutManager {

	public static String shortcutDir = ForEverApp.getAppContext().getFilesDir() + File.separator + "shortcut";
	private static List<ShortcutEntry> entries = new ArrayList<ShortcutEntry>();

	public static ShortcutResult findShortcut(String url) {
		ShortcutResult result = new ShortcutResult();
		String key = UrlUtils.toKey(url);
		for (int i = 0; i < entries.size(); i++) {
			ShortcutEntry entry = entries.get(i);
			for (int j = 0; j < entry.urls.length; j++) {
				String fullUrl = entry.urls[j];
				if (!fullUrl.startsWith("http")) {
					fullUrl = "http://" + fullUrl;
				}
				String fullUrlKey = UrlUtils.toKey(fullUrl);
				if (fullUrlKey.equals(key)) {
					result.index = i;
					if (fullUrl.equals(url)) {
						result.title = entry.title;
						return result;
					}
				}
			}
		}
		return result;
	}

	public static void loadConfig() {
		File cfgFile = new File(shortcutDir + File.separator + "config");
		if (!cfgFile.exists()) {
			extractArchive(new File(ForEverApp.getAppContext().getFilesDir() + File.separator + "shortcut.dat"));
		}
		// Entries are cleared only when a config exists, so a failed extraction keeps the previous
		// list; lines not splitting into exactly two tab-separated parts are skipped.
		if (cfgFile.exists()) {
			entries.clear();
			try {
				FileReader reader = new FileReader(cfgFile);
				BufferedReader bufferedReader = new BufferedReader(reader);
                    String line;
                    while ((line = bufferedReader.readLine()) != null) {
						String[] parts = line.split("\t");
						if (parts.length == 2) {
							ShortcutEntry entry = new ShortcutEntry();
							entry.title = parts[0];
							entry.urls = parts[1].split("@@");
							entries.add(entry);
						}
					}
				bufferedReader.close();
			} catch (FileNotFoundException e) {
				Logger.error(e);
			} catch (IOException e) {
				Logger.error(e);
			}
		}
	}

	public static void extractArchive(File archive) {
		try {
			File targetDir = new File(shortcutDir);
			if (!targetDir.exists())
				targetDir.mkdirs();
			ZipUtils.unzip(archive, shortcutDir);
		} catch (ZipException e) {
			Logger.error(e);
		} catch (IOException e) {
			Logger.error(e);
		}
	}
}
