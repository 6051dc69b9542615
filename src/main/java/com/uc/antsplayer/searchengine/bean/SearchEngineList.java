package com.uc.antsplayer.searchengine.bean;

import java.util.List;

/**
 * The engine list as the engine-list host sends it and as it is kept in the setting
 * search_engine_list and the asset default_search_engine.txt: {"code","version","dataList":[...]}.
 * Code "1" marks an error answer.
 */
public class SearchEngineList {
    private String code;
    private String version;
    private List<SearchEngineVo> dataList;

    public String getCode() {
        return code;
    }

    public String getVersion() {
        return version;
    }

    public List<SearchEngineVo> getDataList() {
        return dataList;
    }
}
