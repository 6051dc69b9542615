/*
 * Lazily created singleton that manages the home page logo list, which is held by a LogoStorage
 * and saved to a "logo_config" file in the app files dir. The constructor loads that file, or
 * creates it when it is missing. addLogo, replaceAllLogos and replaceLogos each post a task to
 * ThreadManager. Each task changes the list and rewrites the whole file, and addLogo and
 * replaceAllLogos then tell registered listeners. Ids of logos the user added are kept separately,
 * as a comma-separated string in ConfigWrapper under "user_add_logo_list". The bitmap lookups try
 * several file names in the logo_dir and logo_draw directories.
 */
package com.uc.antsplayer.homepage.customlogo;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.uc.antsplayer.ForEverApp;
import com.uc.antsplayer.R;
import com.uc.antsplayer.manager.ConfigManager;
import com.uc.antsplayer.manager.ThreadManager;
import com.uc.antsplayer.utils.BitmapFileUtil;
import com.uc.antsplayer.utils.BitmapUtils;
import com.uc.antsplayer.utils.ConfigWrapper;
import com.uc.antsplayer.utils.HashUtils;
import com.uc.antsplayer.utils.Logger;
import com.uc.antsplayer.utils.SecurityUtil;
import com.uc.antsplayer.utils.UrlUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LogoManager {

    /**
     * Cached paths, built on first use inside the app files dir and ending in a separator, so
     * callers append file names directly.
     */
    private static String logoDirPath, logoDrawDirPath;
    private static LogoManager instance;
    private LogoStorage logoStorage;
    private File logoFile;


    /**
     * These callbacks get true after addLogo and false after replaceAllLogos; replaceLogos does
     * not notify them.
     */
    private List<LogoResultListener> listeners = new ArrayList<>();

    private LogoManager() {
        initStorage();
    }


    /**
     * Double-checked lazy creation. Building the instance reads or writes the config file, so the
     * first call does disk I/O on the calling thread.
     */
    public static LogoManager getInstance() {
        if (instance == null) {
            synchronized (LogoManager.class) {
                if (instance == null) {
                    instance = new LogoManager();
                }
            }
        }
        return instance;
    }

    public static String getLogoDirPath() {
        if (logoDirPath == null) {
            logoDirPath = ForEverApp.getAppContext().getFilesDir().toString()+ File.separator + "logo_dir" + File.separator;
        }
        return logoDirPath;
    }
    public static String getLogoDrawDirPath() {
        if (logoDrawDirPath == null) {
            logoDrawDirPath = ForEverApp.getAppContext().getFilesDir().toString() + File.separator+ "logo_draw" + File.separator;
        }
        return logoDrawDirPath;
    }

    /**
     * Defaults are written only when the file is missing. An existing file is parsed, and one that
     * is empty or not valid JSON leaves the list empty.
     */
    private void initStorage() {
        logoStorage = new LogoStorage();
        logoFile = new File(String.format("%s/%s", ForEverApp.getAppContext().getFilesDir(), "logo_config"));
        if (!logoFile.exists()) {
            Logger.debug("LogoManager", "mFile isn't exist");
            logoStorage.createDefaultFile(logoFile);
        } else {
            Logger.debug("LogoManager", "mFile is exist");
            logoStorage.loadFile(logoFile);
        }
    }

    private void notifyListeners(final boolean added) {
        for (LogoResultListener listener : listeners) {
            listener.onResult(added);
        }
    }

    /**
     * The work runs in a task posted to ThreadManager, so the logo is stored and listeners are
     * told later, not by the time this returns. An empty url, or storage that is not set up, makes
     * the task do nothing.
     */
    public void addLogo(final long id, final String title, final String inputurl) {
        ThreadManager.post(new Runnable() {
            @Override
            public void run() {
                if (logoStorage == null) {
                    return;
                }
                if (logoFile == null) {
                    return;
                }
                if (TextUtils.isEmpty(inputurl)) {
                    return;
                }
                String url;
                if (!inputurl.startsWith("http")) {
                    url = "http://" + inputurl;
                } else {
                    url = inputurl;
                }
                ConfigManager.getInstance().setScreenShotDisabled(true);


                // A null or empty title falls back to using the normalized url as the title.
                if (title != null && title.length() > 0) {
                    logoStorage.addLogo(id, title, url);
                } else if (!TextUtils.isEmpty(inputurl)) {
                    logoStorage.addLogo(id, url, url);
                }
                // Each add rewrites the whole list to the config file, not just the new entry.
                logoStorage.saveFile(logoFile);
                if (getLogoCount() != 7) {
                    // 网址总数不为7时，更新用户类型
                    ConfigManager.getInstance().setUserType();
                }
                // 用户添加的网址，保存到用户添加网址的列表中
                if (id > 0) {
                    saveUserAddedId(id);
                }
                notifyListeners(true);
            }
        });

    }

    /**
     * Read-modify-write of the comma-separated list. Ids are not deduplicated, and id 0 is never
     * appended. For example, stored "3,5" plus id 8 is written back as "3,5,8". If the resulting
     * list is empty, nothing is written.
     */
    public void saveUserAddedId(long id) {
        List<Long> ids = getUserAddedIds();
        if (ids == null) {
            ids = new ArrayList<>();
        }
        if (id != 0L) {
            ids.add(id);
        }
        if (ids.size() > 0) {
            // 以逗号分隔保存
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < ids.size(); i++) {
                sb.append(ids.get(i) + ",");
            }
            // Removes the trailing comma that the loop leaves after the last id.
            sb.deleteCharAt(sb.length() - 1);
            ConfigWrapper.putString("user_add_logo_list", sb.toString());
            ConfigWrapper.apply();
        }
    }

    public int getLogoCount() {
        if (logoStorage == null) {
            return 0;
        }
        return logoStorage.getCount();
    }

    /**
     * Searches logo_dir in this order: first the MD5 of the lowercased image name, then the MD5 of
     * the full url. If that second file does not exist, it tries the raw image name. Returns null
     * when getImageName gives null or no candidate decodes.
     */
    public Bitmap getLogoBitmap(String url) {
        Bitmap bitmap = null;
        String imgName = UrlUtils.getImageName(url);
        if (null != imgName) {
            String newMD5 = SecurityUtil.getMD5(imgName.toLowerCase());
            bitmap = BitmapFileUtil.decodeFile(getLogoDirPath() + newMD5);
            if (bitmap == null) {
                File imgFile = new File(getLogoDirPath() + SecurityUtil.getMD5(url));
                if (imgFile.exists()) {
                    bitmap = BitmapFileUtil.decodeFile(imgFile.getAbsolutePath());
                } else {
                    if (null != imgName) {
                        bitmap = BitmapFileUtil.decodeFile(getLogoDirPath() + imgName);
                    }
                }
            }
        }
        return bitmap;
    }
    /**
     * Searches logo_draw in this order: the raw image name, then the MD5 of item.url. If that
     * second file is absent, it tries the image name followed by HashUtils.hash of the title.
     */
    public Bitmap getLogoItemBitmap(LogoItem2 item) {
        Bitmap bitmap = null;
        String imgName = UrlUtils.getImageName(item.url);
        if (null != imgName) {
            bitmap = BitmapFileUtil.decodeFile(getLogoDrawDirPath() + imgName);
            if (bitmap == null) {
                File imgFile = new File(getLogoDrawDirPath() + SecurityUtil.getMD5(item.url));
                if (imgFile.exists()) {
                    bitmap = BitmapFileUtil.decodeFile(imgFile.getAbsolutePath());
                } else {
                    if (null != imgName) {
                        bitmap = BitmapFileUtil.decodeFile(getLogoDrawDirPath() + imgName + HashUtils.hash(item.title));
                    }
                }
            }
        }
        return bitmap;
    }

    /**
     * Decodes the file in logo_draw named by the MD5 of url followed by imgSuffix. Returns null
     * when that file is missing or cannot be decoded.
     */
    public Bitmap loadDrawBitmap(String url, String imgSuffix) {
        Bitmap bitmap = null;
        String imgName = SecurityUtil.getMD5(url)+imgSuffix;
        if (null != imgName) {
            String imageCachePath = getLogoDrawDirPath() + imgName;
            bitmap = BitmapFileUtil.decodeFile(imageCachePath);
            if (bitmap == null) {
                File imgFile = new File(imageCachePath);
                if (imgFile.exists()) {
                    bitmap = BitmapFileUtil.decodeFile(imgFile.getAbsolutePath());
                } else {
                    if (null != imgName) {
                        bitmap = BitmapFileUtil.decodeFile(getLogoDrawDirPath() + imgName);
                    }
                }
            }
        }
        return bitmap;
    }

    /**
     * Tries the MD5(url) file first and, only if it does not exist, the raw image name, both in
     * logo_dir. If neither decodes, it falls back to decoding the bundled logo_default drawable.
     */
    public Bitmap getLogoBitmapOrDefault(String url) {
        Bitmap bitmap = null;
        String md5 = SecurityUtil.getMD5(url);
        File imgFile = new File(getLogoDirPath() + md5);
        if (imgFile.exists()) {
            bitmap = BitmapFileUtil.decodeFile(imgFile.getAbsolutePath());
        } else {
            String imgName = UrlUtils.getImageName(url);
            if (null != imgName) {
                bitmap = BitmapFileUtil.decodeFile(getLogoDirPath() + imgName);
            }
        }
        if (bitmap == null) {
            bitmap = BitmapUtils.decodeResource(ForEverApp.getAppContext(), R.drawable.logo_default);
        }
        return bitmap;
    }

    /**
     * Returns null, not an empty list, when nothing is stored. Pieces that fail to parse are
     * skipped, so "3,x,5" yields [3, 5].
     */
    public List<Long> getUserAddedIds() {
        String storedIds = ConfigWrapper.getString("user_add_logo_list", null);
        if (TextUtils.isEmpty(storedIds)) {
            return  null;
        } else {
            String[] ids = storedIds.split(",");
            List<Long> userAddId = new ArrayList<>();
            for (int i = 0; i < ids.length; i++) {
                try {
                    userAddId.add(Long.parseLong(ids[i]));
                }catch (Exception e){
                }
            }
            return  userAddId;
        }
    }
    /**
     * Re-reads and parses the stored string on each call, then scans it in order. Each Long is
     * unboxed, so ids compare by value.
     */
    public boolean isUserAdded(long id) {
        List<Long> ids = getUserAddedIds();
        if (ids == null || ids.size() == 0) {
            return false;
        } else {
            for (int i = 0; i < ids.size(); i++) {
                if (id == ids.get(i)) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean containsUrl(String url) {
        return logoStorage.containsUrl(url);
    }

    /**
     * Returns the storage's own list object rather than a copy, so changes made through it are
     * what the next save writes.
     */
    public List<LogoItem2> getLogos() {
        return logoStorage.getLogos();
    }

    public void addListener(LogoResultListener listener) {
        listeners.add(listener);
    }

    public void removeListener(LogoResultListener listener) {
        listeners.remove(listener);
    }

    /**
     * Posted like addLogo. The given list object itself becomes the storage's list, is written to
     * the file, and listeners then get false.
     */
    public void replaceAllLogos(final List<LogoItem2> items) {
        ThreadManager.post(new Runnable() {
            @Override
            public void run() {
                if (items != null) {
                    // 替换所有网址时，如果网址总数为9，则用户类型不要变
                    if (items.size() != 9) {
                        ConfigManager.getInstance().setUserType();
                    }
                }
                logoStorage.setLogos(items);
                logoStorage.saveFile(logoFile);
                notifyListeners(false);
            }
        });
    }

    /**
     * Like replaceAllLogos, except the size that skips setUserType is 7 instead of 9, and
     * listeners are not notified.
     */
    public void replaceLogos(final List<LogoItem2> items) {
        ThreadManager.post(new Runnable() {
            @Override
            public void run() {
                if (items != null) {
                    // 如果网址总数为7，则用户类型不要变
                    if (items.size() != 7) {
                        ConfigManager.getInstance().setUserType();
                    }
                }
                logoStorage.setLogos(items);
                logoStorage.saveFile(logoFile);
            }
        });
    }
}
