/*
 * Keeps the home page logos as an in-memory list of LogoItem2 and converts it to and from JSON
 * shaped {"maxPos":n,"roots":{"logo":{"title":"logo","children":[...],"pos":0}}}. Reading clears
 * the list and refills it from roots.logo.children. Writing serializes each item into children
 * with a 1-based pos. createDefaultFile seeds the default entries when the list is empty, while
 * saveFile writes the list as it is. Most accesses lock on the list object.
 */
package com.uc.antsplayer.homepage.customlogo;

import android.text.TextUtils;

import com.uc.antsplayer.utils.BitmapFileUtil;
import com.uc.antsplayer.utils.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogoStorage {

    /**
     * Incremented by addLogo, and reset to the item count whenever a non-empty list is serialized.
     * An empty list leaves the previous value in place.
     */
    private Integer maxPos = 0;
    private List<LogoItem2> logos = new ArrayList<>();

    /**
     * Parallel arrays read at the same index. The loop runs over defaultUrls, so all three arrays
     * must keep the same length.
     */
    private String[] defaultTitles = {"收藏夹"};
    private String[] defaultUrls = {"http://fav.logo.home"};
    private int[] defaultIds = {20230818};

    public LogoStorage() {

    }

    /**
     * JSON errors while assembling the root are swallowed, so the returned object may lack keys.
     */
    private JSONObject toJson(boolean initDefaults) {
        // 如果内存中网址列表为空，则初始化默认网址
        if (isEmpty() && initDefaults) {
            initDefaultLogos();
        }
        JSONObject json = new JSONObject();
        JSONObject rootJson = new JSONObject();
        JSONObject logoJson = buildLogoJson();

        try {
            rootJson.put("logo", logoJson);
            json.put("maxPos", maxPos);
            json.put("roots", rootJson);
        } catch (JSONException e) {
        }

        Logger.debug("LogoStorage", "json格式logo：" + json.toString());
        return json;
    }

    private JSONObject buildLogoJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("title", "logo");
            json.put("children", logosToJsonArray());
            json.put("pos", 0);
        } catch (JSONException e) {
            Logger.error(e);
        }
        return json;
    }

    private void initDefaultLogos() {
        synchronized (logos) {
            for (int i = 0; i < defaultUrls.length; i++) {
                LogoItem2 logoItem = new LogoItem2();
                logoItem.id = defaultIds[i];
                logoItem.title = defaultTitles[i];
                logoItem.url = defaultUrls[i];
                logos.add(logoItem);
            }
        }
    }

    private boolean isSameUrl(String url1, String url2) {

        if (TextUtils.isEmpty(url1) || TextUtils.isEmpty(url2)) {
            return false;
        }
        if (!url1.startsWith("http")) {
            url1 = "http://" + url1;
        }
        if (!url2.startsWith("http")) {
            url2 = "http://" + url2;
        }
        if (url1.endsWith("/")) {
            url1 = url1.substring(0, url1.length() - 1);
            Logger.info("isSameUrl", "url1" + url1);
        }
        if (url2.endsWith("/")) {
            url2 = url2.substring(0, url2.length() - 1);
            Logger.info("isSameUrl", "url2" + url2);
        }

        if (TextUtils.equals(url1, url2)) {
            return true;
        }
        return false;
    }


    /**
     * Fields that are absent or null in the JSON keep the LogoItem2 defaults; img and md5 are
     * checked only for presence. An entry that throws JSONException is logged and skipped, and
     * later entries still load.
     */
    private void parseLogos(JSONArray logoArr) {
        if (logoArr == null) {
            return;
        }
        for (int i = 0; i < logoArr.length(); i++) {
            try {
                JSONObject page = logoArr.getJSONObject(i);
                LogoItem2 logo = new LogoItem2();
                if (page != null) {
                    if (!page.isNull("id")) {
                        logo.id = page.getInt("id");
                    }

                    if (!page.isNull("title")) {
                        logo.title = page.getString("title");
                    }
                    if (!page.isNull("url")) {
                        logo.url = page.getString("url");
                    }
                    if (page.has("img")) {
                        logo.imageUrl = page.getString("img");
                    }
                    if (page.has("md5")) {
                        logo.md5 = page.getString("md5");
                    }
                    synchronized (logos) {
                        logos.add(logo);
                    }
                }
            } catch (JSONException e) {
                Logger.error(e);
            }
        }
    }

    /**
     * The list is cleared first, so a null object, or one missing roots, logo or children, leaves
     * the list empty.
     */
    private void parseJson(JSONObject json) {
        synchronized (logos) {
            logos.clear();
        }
        if (json == null) {
            return;
        }
        if (json.has("roots")) {
            try {
                JSONObject rootJson = json.getJSONObject("roots");
                if (rootJson.has("logo")) {
                    JSONObject logoObj = rootJson.getJSONObject("logo");
                    if (logoObj.has("children")) {
                        parseLogos(logoObj.getJSONArray("children"));
                    }
                }
            } catch (JSONException e) {
                Logger.error(e);
            }
        }
    }

    /**
     * pos counts from 1 in list order. For example, three logos get 1, 2 and 3, and maxPos becomes
     * 3. img and md5 are written only when non-empty.
     */
    private JSONArray logosToJsonArray() {
        JSONArray childrenArr = new JSONArray();
        int pos = 0;
        synchronized (logos) {
            if (logos != null && logos.size() > 0) {

                for (LogoItem2 logo : logos) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("title", logo.title);
                        jsonObject.put("id", logo.id);
                        jsonObject.put("pos", ++pos);
                        jsonObject.put("url", logo.url);
                        if (!TextUtils.isEmpty(logo.imageUrl)) {
                            jsonObject.put("img", logo.imageUrl);
                        }

                        if (!TextUtils.isEmpty(logo.md5)) {
                            jsonObject.put("md5", logo.md5);
                        }
                        childrenArr.put(jsonObject);
                    } catch (JSONException e) {
                        Logger.error(e);
                    }
                }
                maxPos = pos;
            }
        }
        return childrenArr;
    }

    /**
     * Appends without a duplicate check; containsUrl is the separate lookup for an existing url.
     */
    public void addLogo(long id, String title, String url) {
        synchronized (logos) {
            LogoItem2 item = new LogoItem2();
            maxPos++;
            item.id = id;
            item.title = title;
            item.url = url;
            logos.add(item);
        }
    }

    /**
     * 写入网址文件，列表为空时先填入默认网址
     */
    public void createDefaultFile(File file) {
        writeJson(file, true);
    }

    public int getCount() {
        return logos.size();
    }

    /**
     * 加载上次用户保存的网址文件
     */
    public void loadFile(File file) {
        readFile(file);
    }

    public boolean isEmpty() {
        return logos.size() == 0;
    }

    public boolean containsUrl(String url) {
        synchronized (logos) {
            for (LogoItem2 item : logos) {
                if (isSameUrl(item.url, url)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Null or empty bytes leave the current list untouched. Invalid JSON is logged and also leaves
     * it untouched, because parseJson is never reached.
     */
    public void readFile(File file) {
        byte[] bytes = BitmapFileUtil.readBytes(file);
        if (bytes != null && bytes.length > 0) {
            try {
                parseJson(new JSONObject(new String(bytes)));
            } catch (JSONException e) {
                Logger.error(e);
            }
        }
    }

    /**
     * Returns the live list itself. The lock covers only reading the field, not the caller's later
     * use of the list.
     */
    public List<LogoItem2> getLogos() {
        synchronized (logos) {
            return logos;
        }
    }

    public void saveFile(File file) {
        writeJson(file, false);
    }

    /**
     * initDefaults=true fills in the defaults first if the list is empty.
     */
    public void writeJson(File file, boolean initDefaults) {
        byte[] bytes = toJson(initDefaults).toString().getBytes();
        BitmapFileUtil.writeBytes(file, bytes);
    }

    /**
     * Keeps the caller's list reference, so later changes the caller makes to that list show up in
     * what is saved.
     */
    public void setLogos(List<LogoItem2> logos) {
        this.logos = logos;
    }
}
