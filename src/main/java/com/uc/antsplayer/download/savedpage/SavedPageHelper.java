/*
 * Saves the current tab's page as a web archive in a private folder, then lists and deletes those
 * archives. savePage asks the tab's WebView to write the archive; the WebView's callback leads to
 * onArchiveSaved, which writes the title and url side file. loadPages lists the folder, skips side
 * files and reads each title back through readTitle; deletePage removes an archive and its side
 * file together. pageDir creates the folder on first use for the methods that resolve it.
 */
package com.uc.antsplayer.download.savedpage;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.ValueCallback;

import com.uc.antsplayer.R;
import com.uc.antsplayer.manager.TabViewManager;
import com.uc.antsplayer.tabview.TabPage;
import com.uc.antsplayer.utils.ToastUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Saved pages: each is a web archive in getFilesDir()+offlineDirName, with a ".desc" file beside
 * it holding the page title on the first line and its url on the second.
 */
public class SavedPageHelper {

    /**
     * Appended to getFilesDir() by plain string concatenation, so the value keeps its leading
     * slash.
     */
    public static String offlineDirName = "/offline_web";

    /**
     * Creates the folder on demand, so callers can list or write into it without a separate setup
     * step.
     */
    private static File pageDir(Context context) {
        File dir = new File(context.getFilesDir() + offlineDirName);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Whether the path names a file inside the saved-pages folder (false for null).
     */
    public static boolean isSavedPage(Context context, String path) {
        try {
            // Canonical forms resolve ".." and symlinks, so "offline_web/../offline_web/a.mht"
            // still matches; only direct children count, and a canonicalization IOException gives
            // false.
            return path != null && pageDir(context).getCanonicalFile().equals(new File(path).getCanonicalFile().getParentFile());
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Saves the page of the current tab as a web archive.
     */
    public static void savePage(Context context, final String url, final String title) {
        TabPage tab = TabViewManager.getInstance().getCurrentTab();
        if (tab == null || tab.getWebView() == null) {
            ToastUtils.getInstance().showToast(R.string.save_page_failed);
            return;
        }
        // Named by the current time in milliseconds plus ".mht"; loadPages orders by modification
        // time, not by this name.
        File page = new File(pageDir(context), System.currentTimeMillis() + ".mht");
        // With autoname false the WebView writes exactly this path; the callback runs later with
        // the path it wrote, or null.
        tab.getWebView().saveWebArchive(page.getAbsolutePath(), false, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String savedPath) {
                onArchiveSaved(savedPath, url, title);
            }
        });
    }

    /**
     * Called with the archive's path, or null when the web view could not write it.
     */
    static void onArchiveSaved(String savedPath, String url, String title) {
        // An empty path and a missing file both count as failure, and no side file is written, so
        // loadPages shows such a page under its file name.
        if (TextUtils.isEmpty(savedPath) || !new File(savedPath).exists()) {
            ToastUtils.getInstance().showToast(R.string.save_page_failed);
            return;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(savedPath + ".desc");
            // An empty title falls back to the url, so the first line always holds a title to
            // show: url u with no title writes "u", a newline, then "u".
            String desc = (TextUtils.isEmpty(title) ? url : title) + "\n" + url;
            out.write(desc.getBytes("UTF-8"));
            ToastUtils.getInstance().showToast(R.string.save_page_success);
        } catch (IOException e) {
            ToastUtils.getInstance().showToast(R.string.save_page_failed);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * The saved pages, newest first.
     */
    public static List<SavedPageInfo> loadPages(Context context) {
        // listFiles gives null when the folder cannot be read; that yields an empty list.
        List<SavedPageInfo> pages = new ArrayList<SavedPageInfo>();
        File[] files = pageDir(context).listFiles();
        if (files == null) {
            return pages;
        }
        // Sorting happens before filtering, so the pages keep the newest-modified-first order.
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        for (File file : files) {
            // Every file not ending in ".desc" is a page; its side file is found by appending
            // ".desc" to its path.
            if (file.getName().endsWith(".desc")) {
                continue;
            }
            SavedPageInfo info = new SavedPageInfo();
            info.file = file;
            info.size = file.length();
            info.title = readTitle(new File(file.getPath() + ".desc"), file.getName());
            pages.add(info);
        }
        return pages;
    }

    /**
     * The title is the side file's first line; a missing side file, an empty first line or a read
     * error returns the fallback name.
     */
    private static String readTitle(File desc, String fallback) {
        if (!desc.exists()) {
            return fallback;
        }
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(desc), "UTF-8"));
            String title = reader.readLine();
            return TextUtils.isEmpty(title) ? fallback : title;
        } catch (IOException e) {
            return fallback;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Deletes the page and its ".desc" file.
     */
    public static void deletePage(File file) {
        // The side file is found by the same path-plus-".desc" rule used when saving.
        file.delete();
        new File(file.getPath() + ".desc").delete();
    }
}
