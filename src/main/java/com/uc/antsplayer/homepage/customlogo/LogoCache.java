/*
 * Turns server JSON replies into LogoCategory and LogoItem2 lists and keeps each raw data array in
 * a DataCache, so the same lists can be rebuilt later without the reply. Each parse method cuts
 * the reply down to its outermost braces. It accepts the reply only when its cv field equals the
 * configVersion passed in, hands the data array to ThreadManager for caching, and builds the list
 * on the calling thread. The matching load methods read those arrays back under the same keys and
 * apply the same required-key filter. All methods share the lazily created static cacheStore and
 * return null when no usable array is found.
 */
package com.uc.antsplayer.homepage.customlogo;

import android.text.TextUtils;

import com.uc.antsplayer.ForEverApp;
import com.uc.antsplayer.manager.ThreadManager;
import com.uc.antsplayer.utils.DataCache;
import com.uc.antsplayer.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogoCache {

    /**
     * Shared by the load methods and the cache-writing runnables; it is created on first use from
     * the application context.
     */
    private static DataCache cacheStore = null;


    /**
     * 返回分类列表的条目
     */

    public static List<LogoCategory> loadClassifyCache() {
        // Reads the array that parseClassifyList stores under "ClassifyJSONArray". Returns null
        // when that array is absent or empty, but an empty list when every entry is skipped.
        Logger.debug("zcache","加载分类列表缓存");
        List<LogoCategory> categoryItems = null;
        if (cacheStore == null) {
            cacheStore = DataCache.get(ForEverApp.getContext());
        }

        JSONArray jsonArray = cacheStore.getAsJSONArray("ClassifyJSONArray");
        if (jsonArray != null && jsonArray.length() > 0) {
            categoryItems = new ArrayList<>();
            // Each entry is caught on its own inside the loop, so a bad entry does not stop the
            // rest; for example, entries with ids "3", "x" and "5" yield categories 3 and 5.
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // Entries missing any required key are skipped.
                    if (jsonObject.has("id") && jsonObject.has("img") && jsonObject.has("title") && jsonObject.has("des") && jsonObject.has("timestamp")) {
                        String id = jsonObject.getString("id");
                        LogoCategory categoryItem = new LogoCategory();
                        categoryItem.iconUrl = jsonObject.getString("img");
                        categoryItem.title = jsonObject.getString("title");
                        categoryItem.describe = jsonObject.getString("des");
                        String timestamp = jsonObject.getString("timestamp");
                        categoryItem.categoryId=Long.parseLong(id);
                        // The result is discarded. A non-numeric id or timestamp throws
                        // NumberFormatException, which skips the entry like a JSONException.
                        Long.parseLong(timestamp);
                        categoryItems.add(categoryItem);
                    }

                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
        return categoryItems;
    }

    /**
     * 返回分类条目页面的条目
     */
    public static List<LogoItem2> loadCategoryCache(String key) {
        List<LogoItem2> categoryItems = null;
        if (cacheStore == null) {
            cacheStore = DataCache.get(ForEverApp.getContext());
        }
        String id;
        // Looked up with key as given. parseCategoryItems stores under "c" plus the id, so callers
        // must pass the prefixed key, e.g. category 12 is "c12".
        JSONArray jsonArray = cacheStore.getAsJSONArray(key);
        Logger.debug("zcache","获取缓存分类条目"+key);
        // Same parsing as the classify cache plus a required url key. Each entry becomes a
        // LogoItem2 with id, url, imageUrl, title and description set, leaving pinned false and
        // md5 null.
        if (jsonArray != null && jsonArray.length() > 0) {
            categoryItems = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    if (jsonObject.has("id") && jsonObject.has("url") && jsonObject.has("img") &&  jsonObject.has("title") && jsonObject.has("des") && jsonObject.has("timestamp")) {
                        id = jsonObject.getString("id");
                        String imageUrl = jsonObject.getString("img");
                        String url =jsonObject.getString("url");
                        String title = jsonObject.getString("title");
                        String des = jsonObject.getString("des");
                        String timestamp = jsonObject.getString("timestamp");
                        LogoItem2 categoryItem = new LogoItem2();
                        categoryItem.id = Long.parseLong(id);
                        categoryItem.url = url;
                        categoryItem.imageUrl =imageUrl;
                        categoryItem.title = title;
                        categoryItem.description=des;
                        // A non-numeric id or timestamp throws NumberFormatException, which skips
                        // the entry like a JSONException.
                        Long.parseLong(timestamp);
                        categoryItems.add(categoryItem);
                    }

                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
        return categoryItems;
    }


    /**
     * 返回推荐列表的条目
     */
    public static List<LogoItem2> loadRecommendCache() {
        List<LogoItem2> recommendItems = null;
        if (cacheStore == null) {
            cacheStore = DataCache.get(ForEverApp.getContext());
        }
        // Key written by parseRecommendList; entries are rebuilt with the same rules as
        // loadCategoryCache.
        JSONArray jsonArray = cacheStore.getAsJSONArray("RecommendListJSONArray");
        Logger.debug("zcache","获取缓存的推荐列表");
        if (jsonArray != null && jsonArray.length() > 0) {
            recommendItems = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    if (jsonObject.has("id") && jsonObject.has("url") && jsonObject.has("img") &&  jsonObject.has("title") && jsonObject.has("des") && jsonObject.has("timestamp")) {
                        String id = jsonObject.getString("id");
                        String imageUrl = jsonObject.getString("img");
                        String url =jsonObject.getString("url");
                        String title = jsonObject.getString("title");
                        String des = jsonObject.getString("des");
                        String timestamp = jsonObject.getString("timestamp");
                        LogoItem2 recommendItem = new LogoItem2();
                        recommendItem.id = Long.parseLong(id);
                        recommendItem.url = url;
                        recommendItem.imageUrl =imageUrl;
                        recommendItem.title = title;
                        recommendItem.description=des;
                        // Only checks that the timestamp is numeric; the value is not kept, and a
                        // failure skips this entry.
                        Long.parseLong(timestamp);
                        recommendItems.add(recommendItem);
                    }

                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
        return recommendItems;
    }


    /**
     * 加载分类列表
     */
    public static List<LogoCategory> parseClassifyList(final String jsonStrReply, final String configVersion) {
        // Returns null when the reply is null, lacks data or cv, carries a cv different from
        // configVersion, or cannot be parsed as JSON.
        List<LogoCategory> categoryItems = null;
        String jsonStr;
        try {
            if (jsonStrReply != null) {

                // Keeps the text from the first '{' through the last '}', so a wrapper such as
                // cb({...}); becomes {...}. With no brace, substring throws and the catch leaves
                // the result null.
                jsonStr = jsonStrReply.substring(jsonStrReply.indexOf("{"), jsonStrReply.lastIndexOf("}") + 1);
                final JSONObject root = new JSONObject(jsonStr);
                // The reply is used only when its cv string equals configVersion; otherwise
                // nothing is cached and null is returned.
                if (root.has("data") && root.has("cv") && TextUtils.equals(configVersion, root.getString("cv"))) {
                    final JSONArray jsonArray = root.getJSONArray("data");
                    Logger.debug("zcache","加载网络分类列表");
                    // The raw array is queued for caching before its entries are checked, so
                    // entries skipped here are stored anyway and skipped again by
                    // loadClassifyCache.
                    ThreadManager.execute(new Runnable() {
                        @Override
                        public void run() {

                            cacheStore=DataCache.get(ForEverApp.getContext());

                            // 3 * 24 * 60 * 60 is 259200, the number of seconds in three days.
                            cacheStore.put("ClassifyJSONArray", jsonArray, 3 * 24 * 60 * 60);
                            Logger.debug("zcache","对分类列表进行缓存");
                        }
                    });



                    if (jsonArray != null && jsonArray.length() > 0) {
                        categoryItems = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Unlike the load methods, this loop has no per-entry catch, so a
                            // non-numeric id or timestamp ends the loop and the outer catch
                            // returns the list built so far; for example, ids "3", "x" and "5"
                            // yield only category 3.
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            String id, timestamp;
                            if (jsonObject.has("id") && jsonObject.has("img")&& jsonObject.has("title") && jsonObject.has("des") && jsonObject.has("timestamp")) {
                                id = jsonObject.getString("id");
                                LogoCategory categoryItem = new LogoCategory();
                                categoryItem.iconUrl = jsonObject.getString("img");
                                categoryItem.title = jsonObject.getString("title");
                                categoryItem.describe = jsonObject.getString("des");
                                timestamp = jsonObject.getString("timestamp");
                                categoryItem.categoryId=Long.parseLong(id);
                                Long.parseLong(timestamp);
                                categoryItems.add(categoryItem);
                            }
                        }
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return categoryItems;
    }


    /**
     * 加载分类条目页面
     */
    public static List<LogoItem2> parseCategoryItems(final String jsonStrReply, final String configVersion, final long categoryId) {
        // categoryId only names the cache entry; each item takes its own id from the reply.
        List<LogoItem2> categoryItems = null;
        String jsonStr;
        try {
            if (jsonStrReply != null) {

                jsonStr = jsonStrReply.substring(jsonStrReply.indexOf("{"), jsonStrReply.lastIndexOf("}") + 1);
                JSONObject root = new JSONObject(jsonStr);
                if (root.has("data") && root.has("cv") && TextUtils.equals(configVersion, root.getString("cv"))) {
                    final JSONArray jsonArray = root.getJSONArray("data");
                    Logger.debug("zcache","加载分类条目"+Long.toString(categoryId));
                    ThreadManager.execute(new Runnable() {
                        @Override
                        public void run() {
                            if(cacheStore==null)
                            {
                                cacheStore=DataCache.get(ForEverApp.getContext());
                            }
                            if(Long.toString(categoryId)==null)
                            {
                                Logger.debug("zcache","id为空");
                                return ;
                            }
                            // Each category has its own cache entry, so replies for different ids
                            // do not overwrite one another.
                            cacheStore.put("c"+Long.toString(categoryId), jsonArray, 3 * 24 * 60 * 60);
                            Logger.debug("zcache","对分类条目"+Long.toString(categoryId)+"进行缓存");

                        }
                    });


                    // An entry that fails ends the loop the same way as in parseClassifyList, and
                    // the items parsed before it are returned.
                    if (jsonArray != null && jsonArray.length() > 0) {
                        categoryItems = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            String id, url,imageUrl, title, des, timestamp;
                            if (jsonObject.has("id") &&jsonObject.has("url") && jsonObject.has("img")&& jsonObject.has("title") && jsonObject.has("des") && jsonObject.has("timestamp")) {
                                id = jsonObject.getString("id");
                                url= jsonObject.getString("url");
                                imageUrl = jsonObject.getString("img");
                                title = jsonObject.getString("title");
                                des = jsonObject.getString("des");
                                timestamp = jsonObject.getString("timestamp");
                                LogoItem2 categoryItem = new LogoItem2();
                                categoryItem.id = Long.parseLong(id);
                                categoryItem.url = url;
                                categoryItem.imageUrl=imageUrl;
                                categoryItem.title = title;
                                categoryItem.description=des;
                                Long.parseLong(timestamp);
                                categoryItems.add(categoryItem);
                            }
                        }
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return categoryItems;
    }



    /**
     * 加载推荐列表
     */
    public static List<LogoItem2> parseRecommendList(final String jsonStrReply,final String configVersion) {
        Logger.debug("zcache","加载了网络推荐列表");
        List<LogoItem2> recommendItems = null;
        String jsonStr;
        try {
            if (jsonStrReply != null) {

                jsonStr = jsonStrReply.substring(jsonStrReply.indexOf("{"), jsonStrReply.lastIndexOf("}") + 1);

                JSONObject root = new JSONObject(jsonStr);

                if (root.has("data") &&root.has("cv") && TextUtils.equals(configVersion, root.getString("cv"))) {
                    final JSONArray jsonArray = root.getJSONArray("data");

                    // The cache write reuses cacheStore when it already exists, and the array is
                    // cached before its entries are checked.
                    ThreadManager.execute(new Runnable() {
                        @Override
                        public void run() {
                            if(cacheStore==null)
                            {
                                cacheStore=DataCache.get(ForEverApp.getContext());
                            }
                            cacheStore.put("RecommendListJSONArray", jsonArray, 3 * 24 * 60 * 60);
                            Logger.debug("zcache","对推荐列表进行缓存");
                        }
                    });


                    // Entries become LogoItem2 objects with pinned false and md5 unset, the same
                    // form that loadRecommendCache rebuilds from the cache.
                    if (jsonArray != null && jsonArray.length() > 0) {
                        recommendItems = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            String id, imageUrl,url, title, des, timestamp;
                            if (jsonObject.has("id") && jsonObject.has("url") && jsonObject.has("img")&& jsonObject.has("title") && jsonObject.has("des") && jsonObject.has("timestamp")) {
                                id = jsonObject.getString("id");
                                imageUrl = jsonObject.getString("img");
                                url= jsonObject.getString("url");
                                title = jsonObject.getString("title");
                                des = jsonObject.getString("des");
                                timestamp = jsonObject.getString("timestamp");
                                LogoItem2 recommendItem = new LogoItem2();
                                recommendItem.id = Long.parseLong(id);
                                recommendItem.url = url;
                                recommendItem.imageUrl=imageUrl;
                                recommendItem.title = title;
                                recommendItem.description=des;
                                Long.parseLong(timestamp);
                                recommendItems.add(recommendItem);
                            }
                        }
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null when the reply was rejected before data was read; a partial list when an entry
        // failed partway through the loop.
        return recommendItems;
    }
}
