/*
 * Process-wide holder for the search engine list and the hot search words. The engine list is
 * parsed once from memory, from ConfigManager or from a bundled asset. A server list replaces it
 * when its version differs from the stored one, and this also rewrites the stored engine index.
 * Search URLs are built from the engine at that stored index, or taken from a hot word's h5_url.
 * Hot words are fetched by POST, applied in a runnable posted through ThreadManager, and announced
 * to the registered HotWordListener objects.
 */
package com.uc.antsplayer.search;

import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.uc.antsplayer.ForEverApp;
import com.uc.antsplayer.callback.HotWordListener;
import com.uc.antsplayer.config.AppConfig;
import com.uc.antsplayer.utils.UrlUtils;
import com.uc.antsplayer.manager.ConfigManager;
import com.uc.antsplayer.manager.ThreadManager;
import com.uc.antsplayer.net.HttpCallback;
import com.uc.antsplayer.net.HttpClient;
import com.uc.antsplayer.searchengine.bean.SearchEngineList;
import com.uc.antsplayer.searchengine.bean.SearchEngineVo;
import com.uc.antsplayer.utils.JsonParser;
import com.uc.antsplayer.utils.Logger;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import thirdparty.sdk.support.oaid.OaidHelper;
import thirdparty.sdk.support.query.QueryResultReceiver;

public class SearchEngineManager {

    /**
     * 静态单例
     */
    private static SearchEngineManager instance = null;

    /**
     * 引擎列表
     */
    private List<SearchEngineVo> engineList = null;

    /**
     * 引擎列表内容
     */
    private String engineListJson;

    /**
     * 热词列表内容
     */
    private JSONArray hotWordsJson = null;

    /** 热词标题列表 */
    private List<String> hotWordTitles = new ArrayList<>();

    /** 当前选中的热搜词索引，-1表示未选中 */
    private int selectedHotWordIndex = -1;

    /**
     * 热词监听器列表
     */
    private List<HotWordListener> hotWordListeners = new ArrayList<>();

    private SearchEngineManager() {
    }

    /**
     * Creates the instance lazily; the second null check inside the lock stops two first callers
     * from each building one.
     */
    public static SearchEngineManager getInstance() {
        if (instance == null) {
            synchronized (SearchEngineManager.class) {
                if (instance == null) {
                    instance = new SearchEngineManager();
                }
            }
        }

        return instance;
    }

    /**
     * Loading the local list first gives engineList a value before the network answers. If that
     * load throws, the fetch is skipped as well.
     */
    public void init() {
        Logger.debug("SearchEnginMansger", "init()");

        try {
            getEngineList();
            fetchEngineList();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses and caches the list on the first call only. Later calls return the cached list, or
     * the list a fetch put in its place. If parsing yields null, reading its data list throws to
     * the caller.
     */
    public List<SearchEngineVo> getEngineList() throws Exception {
        Logger.debug("SearchEnginMansger", "getSearchEngineList()");

        if (engineList == null) {
            Logger.debug("SearchEnginMansger", "getSearchEngineList()-mDataList == null");

            // The JSON comes from memory, then the saved copy in ConfigManager, then the bundled
            // asset. It is sorted as the fetch and the chooser sort it, since the stored engine
            // index counts in that order.
            SearchEngineList list = JsonParser.parse(readEngineListJson(), SearchEngineList.class);
            engineList = list.getDataList();
            Collections.sort(engineList);

            normalizeEngineUrls(engineList);
        }

        return engineList;
    }

    /**
     * 获取并更新搜索引擎列表
     */
    private void fetchEngineList() {
        // Requests the list with the 'forever' tag. The success callback applies the list only
        // after every check below passes, and it swallows any parse exception.
        String url = "https://api.searchlist.example/search/engineList";
        HttpClient.getString(url, "forever", new HttpCallback() {
            @Override
            public void onSuccess(String data) {

                if (TextUtils.isEmpty(data)) {
                    return;
                }

                try {
                    SearchEngineList response = JsonParser.parse(data, SearchEngineList.class);
                    if (response == null) {
                        return;
                    }

                    // A code of "1" drops the response; any other code, including a missing one,
                    // goes on.
                    if (TextUtils.equals("1", response.getCode())) {
                        return;
                    }

                    String version = response.getVersion();
                    List<SearchEngineVo> dataList = response.getDataList();

                    if (TextUtils.isEmpty(version) || dataList == null || dataList.size() <= 0) {
                        return;
                    }

                    // A version equal to the stored one means the saved list is current. When no
                    // version is stored yet, any version is accepted.
                    String localVersion = ConfigManager.getInstance().getSearchEngineV();
                    if (!TextUtils.isEmpty(localVersion) && TextUtils.equals(localVersion, version)) {
                        return;
                    }

                    // This same list object becomes engineList and is then sorted in place by
                    // applyDefaultEngine, so it is in sorted order by the time the callback
                    // finishes.
                    SearchEngineManager.this.engineList = dataList;
                    normalizeEngineUrls(SearchEngineManager.this.engineList);
                    applyDefaultEngine(dataList);

                    // Saving the raw JSON in memory and in ConfigManager lets readEngineListJson
                    // use it instead of the bundled asset.
                    SearchEngineManager.this.engineListJson = data;
                    ConfigManager.getInstance().setSearchEngineV(version);
                    ConfigManager.getInstance().setSearchEngineList(data);
                } catch (Exception e) {
                }
            }

            @Override
            public void onError(VolleyError error) {
                // Clearing the stored version lets the next successful fetch pass the version
                // check, whatever version it carries.
                ConfigManager.getInstance().setSearchEngineV(null);
            }

        });
    }

    /**
     * 规范化URL
     */
    private void normalizeEngineUrls(List<SearchEngineVo> dataList) {
        for (int i = 0; i < dataList.size(); i++) {
            SearchEngineVo vo = dataList.get(i);
            String url = vo.getUrl();

            if (url.contains("m.baidu.com")) {
                int begin = url.indexOf("=");
                if (begin != -1) {
                    begin += 1;
                    String keyword = url.substring(begin);
                    if (!TextUtils.isEmpty(keyword)) {

                    }
                }
            } else if (url.contains("m.sm.cn")) {
                int begin = url.indexOf("=");
                if (begin != -1) {
                    begin += 1;
                    String keyword = url.substring(begin);
                    if (!TextUtils.isEmpty(keyword)) {

                    }
                }
            }
        }
    }

    /**
     * 添加热词监听器
     */
    public void addHotWordListener(HotWordListener listener) {
        // Listeners are kept in a plain ArrayList. A listener added twice is notified twice, and
        // remove drops only its first copy.
        hotWordListeners.add(listener);
    }

    /**
     * 移除热词监听器
     */
    public void removeHotWordListener(HotWordListener listener) {
        hotWordListeners.remove(listener);
    }

    /**
     * 上报搜狗热词事件
     *
     * @param eventType 事件类型
     */
    public void reportSogouAction(String eventType) {
        // Posts the event type as JSON under the 'foreverpost' tag, together with a fixed channel
        // code and the device OAID; the response is ignored.
        String url = "https://h5ad.adpartner.example/sogou/ad/record";
        Map<String, String> params = new HashMap<>();
        params.put("channel_code", "sogou_hotword_tt");

        String oaid = OaidHelper.getOaid();
        params.put("action", eventType);
        params.put("oaid", oaid);

        JSONObject jsonObject = new JSONObject(params);

        HttpClient.postJson(url, "foreverpost", jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
            }
        });
    }

    private String readEngineListJson() throws Exception {
        Logger.debug("SearchEnginMansger", "getSearchEngineListJson()");

        // Once the field is set it is returned as is, so ConfigManager and the asset are read only
        // while it is null.
        if (engineListJson == null) {

            Logger.debug("SearchEnginMansger", "getSearchEngineListJson()-mSearchEngineListJson==null");

            engineListJson = ConfigManager.getInstance().getSearchEngineList();
            // An empty saved value falls back to the asset, and the asset text is not written back
            // to ConfigManager.
            if (TextUtils.isEmpty(engineListJson)) {
                Logger.debug("SearchEnginMansger", "getSearchEngineListJson()-getSearchEngineList()==null");

                try (InputStream is = ForEverApp.getAppContext().getAssets().open("default_search_engine.txt")) {
                    // The buffer is sized by available() and filled by one read call. The bytes
                    // are decoded with the platform default charset.
                    int size = is.available();
                    byte[] buffer = new byte[size];
                    is.read(buffer);
                    engineListJson = new String(buffer);
                }
            }
        }

        return engineListJson;
    }

    /**
     * 设置选中的热搜词索引
     *
     * @param index 要选中的热搜词索引
     */
    public void setSelectedHotWordIndex(int index) {
        // An index outside the current hot words, as after a later fetch, reads as no selection.
        this.selectedHotWordIndex = index;
    }

    /**
     * 初始化热词
     */
    public void fetchHotWords() {
        // Asks for 20 hot words, sending the channel code and the OAID. A reply with ret 0 is
        // applied later, in a runnable posted through ThreadManager with zero delay.
        String url = "https://h5ad.adpartner.example/sogou/ad/hotwords";
        Map<String, String> params = new HashMap<>();
        params.put("channel_code", "sogou_hotword_tt");
        String oaid = OaidHelper.getOaid();
        params.put("word_count", "20");
        params.put("oaid", oaid);
        JSONObject jsonObject = new JSONObject(params);
        HttpClient.postJson(url, "foreverpost", jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject response) {
                if (response == null) {
                    return;
                }

                try {
                    // A missing ret makes getInt throw, and the outer catch then clears both
                    // stored hot word fields. A nonzero ret keeps the previous words.
                    int ret = response.getInt("ret");
                    if (ret != 0) {
                        return;
                    }

                    ThreadManager.postDelayed(new Runnable() {
                        public void run() {
                            try {
                                hotWordsJson = response.getJSONArray("data");

                                // Clearing and refilling keeps the same list object, so a list
                                // returned earlier by getHotWords shows the new titles.
                                hotWordTitles.clear();
                                for (int i = 0; i < hotWordsJson.length(); i++) {
                                    hotWordTitles.add(hotWordsJson.getJSONObject(i).getString("title"));
                                }

                                // Listeners are told only after every title has parsed. An entry
                                // without a title throws into the catch below, which clears both
                                // fields and notifies nobody.
                                for (HotWordListener listener : hotWordListeners) {
                                    listener.onHotWordsUpdated();
                                }
                            } catch (Throwable e) {
                                hotWordsJson = null;
                                hotWordTitles.clear();
                            }
                        }
                    }, 0);
                } catch (Throwable e) {
                    hotWordsJson = null;
                    hotWordTitles.clear();
                }
            }
        });
    }

    /**
     * 在后台线程中把热词回传给查询回调
     *
     * @param callback 查询回调
     */
    public void queryHotWords(final QueryResultReceiver callback) {
        // Copies the titles into a new list inside a task given to ThreadManager.execute, so the
        // callback never holds the live list. When there are no titles, or the callback is null,
        // nothing is delivered.
        ThreadManager.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    List list = new ArrayList<>();
                    if (hotWordTitles.size() > 0) {
                        list.addAll(hotWordTitles);
                        if (callback != null) {
                            callback.notifyQueryResult(list);
                        }
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * 获取url对应的engine标志
     *
     * @param url url
     * @return engine标志
     */
    public String getEngineFlagByUrl(String url) {
        try {
            SearchEngineVo vo;
            URL mURL;

            if (engineList != null) {
                for (int i = 0; i < engineList.size(); i++) {
                    vo = engineList.get(i);
                    String vURL = vo.getUrl();
                    mURL = new URL(vURL);
                    String host = mURL.getHost();
                    String query = mURL.getQuery();
                    // An engine URL without a query gives a null query, and the exception ends the
                    // whole lookup with an empty string.
                    String[] args = query.split("&");
                    boolean bValid = true;
                    if (url.contains(host)) {
                        for (String arg : args) {
                            if (!url.contains(arg)) {
                                bValid = false;
                                break;
                            }
                        }
                    } else {
                        bValid = false;
                    }
                    if (bValid) {
                        return engineList.get(i).getEngineFlag();
                    }
                }
            }
        } catch (Throwable e) {
        }
        return "";
    }

    /**
     * Sorts the list the same way getEngineList does, then picks the index to store. The first
     * choice is the first entry whose redirectUrl contains ',oaid,' or the app redirect flag
     * between commas. Failing that, it takes the last entry with isDefault "1", and failing both,
     * it uses 1. For [A default, B, C with ',oaid,'] it stores 2. Every accepted fetch overwrites
     * the stored choice this way.
     */
    private void applyDefaultEngine(List<SearchEngineVo> dataList) {
        Collections.sort(dataList);
        int selectEngine = ConfigManager.getInstance().getSearchEngineValue();
        String engineName = getEngineName(selectEngine);
        int index = 1;
        for (int i = 0; i < dataList.size(); i++) {
            SearchEngineVo vo = dataList.get(i);
            if (vo.getRedirectUrl().contains(",oaid,") || vo.getRedirectUrl().contains("," + AppConfig.redirectFlag + ",")) {
                index = i;
                break;
            }

            if (TextUtils.equals("1", vo.getIsDefault())) {
                index = i;
                vo.getEngineFlag();
            }
        }
        ConfigManager.getInstance().setSearchEngine(index);
    }

    /**
     * Maps indexes 1 to 5 to fixed names; 0 and any other value keep the initial name.
     */
    private String getEngineName(int index) {
        String engineName = "baidu";
        switch (index) {
            case 1:
                engineName = "haosou";
                break;
            case 2:
                engineName = "sougou";
                break;
            case 3:
                engineName = "shenma";
                break;
            case 4:
                engineName = "google";
                break;
            case 5:
                engineName = "bing";
                break;
            case 0:
            default:
                break;
        }
        return engineName;
    }

    /**
     * 获取热词
     */
    public List<String> getHotWords() {
        // Returns the live list rather than a copy, so callers see fetchHotWords clear and refill
        // it.
        return hotWordTitles;
    }

    /**
     * 获取选中的热词
     */
    public String getSelectedHotWord() {
        if (selectedHotWordIndex >= 0 && selectedHotWordIndex < hotWordTitles.size()) {
            return hotWordTitles.get(selectedHotWordIndex);
        } else {
            // 未选中任何热词
            return "";
        }
    }

    /**
     * 判断url是否为当前搜索引擎的搜索地址
     *
     * @param url 要判断的url
     * @return 是否包含当前搜索地址前缀
     */
    public boolean isSearchUrl(String url) throws Exception {
        if (TextUtils.isEmpty(url)) {
            return false;
        } else {
            // Checks whether the whole current prefix, including the keyword name and '=', appears
            // as a substring. When that prefix is null, contains throws to the caller.
            if (url.contains(getSearchUrlPrefix())) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * 判断url是否匹配某个引擎并包含其关键词
     */
    public boolean hasEngineKeyword(String url) throws Exception {
        // Checks every engine without stopping early. The keyword test is a raw substring search,
        // so the keyword 'q' is found in any url that contains the letter q.
        List<SearchEngineVo> list = getEngineList();
        boolean has = false;
        for (SearchEngineVo vo : list) {
            String prefix = vo.getUrl();
            if (UrlUtils.matches(prefix, url) && url.contains(vo.getEngineKeyWord())) {
                has = true;
            }
        }
        return has;
    }

    /**
     * Returns the keyword parameter of the first engine that UrlUtils.matches. For example, it
     * gives 'cats' from ...?word=cats when the keyword is 'word'. It returns null when no engine
     * matches.
     */
    public String getEngineKeyWordValue(String url) throws Exception {
        List<SearchEngineVo> list = getEngineList();
        for (SearchEngineVo vo : list) {
            String prefix = vo.getUrl();
            if (UrlUtils.matches(prefix, url)) {
                Map<String, String> map = UrlUtils.getParams(url);
                return map.get(vo.getEngineKeyWord());
            }
        }
        return null;
    }

    /**
     * 获取搜索地址，热词有h5_url时直接返回
     */
    public String getSearchUrl(String txt) throws Exception {
        // 先从热点中通过标题换取h5_url
        String h5Url = null;
        try {
            // A hot word whose title equals txt exactly and that has a non-empty h5_url is
            // returned as the whole URL, bypassing the engine.
            for (int i = 0; hotWordsJson != null && i < hotWordsJson.length(); i++) {
                if (!TextUtils.isEmpty(txt) && txt.equals(hotWordsJson.getJSONObject(i).getString("title"))) {
                    h5Url = hotWordsJson.getJSONObject(i).getString("h5_url");
                    if (!TextUtils.isEmpty(h5Url)) {
                        return h5Url;
                    }
                }
            }

            // UTF-8 form encoding turns 'a b' into 'a+b'. If a hot word entry lacks a title or an
            // h5_url, the thrown exception skips this step and txt is appended unencoded.
            txt = URLEncoder.encode(txt, "UTF-8");
        } catch (Exception e) {
        }

        // String.format writes a null prefix as the text 'null'.
        return String.format("%s%s", getSearchUrlPrefix(), txt);
    }

    /**
     * 获取当前默认引擎地址
     */
    public String getSearchUrlPrefix() throws Exception {
        // The stored engine index must lie within the sorted list; an out-of-range index throws
        // IndexOutOfBoundsException to the caller.
        List<SearchEngineVo> list = getEngineList();
        int selectEngine = ConfigManager.getInstance().getSearchEngineValue();
        SearchEngineVo vo = list.get(selectEngine);
        String prefix = vo.getUrl();
        String query = vo.getEngineKeyWord();

        // Null is returned only when both the url and the keyword name are empty.
        if (TextUtils.isEmpty(prefix) && TextUtils.isEmpty(query)) {
            return null;
        }

        String searchUrlPrefix = prefix;
        // Engines whose redirectUrl contains ',oaid,' get the device OAID as an oaid parameter,
        // placed ahead of the keyword.
        if (vo.getRedirectUrl().contains(",oaid,")) {
            if (prefix.endsWith("?")) {
                searchUrlPrefix += "oaid=";
            } else {
                searchUrlPrefix += "&oaid=";
            }

            searchUrlPrefix += OaidHelper.getOaid();
        }

        if (prefix.endsWith("?")) {
            searchUrlPrefix += query + "=";
        } else {
            searchUrlPrefix += "&" + query + "=";
        }

        return searchUrlPrefix;
    }

}
