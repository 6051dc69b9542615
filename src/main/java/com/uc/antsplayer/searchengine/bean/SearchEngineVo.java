package com.uc.antsplayer.searchengine.bean;

/**
 * One search engine. url is the search address up to its query ("...?" or "...?a=b"),
 * engineKeyWord the name of the keyword parameter, redirectUrl a comma list of markers such as
 * ",oaid,". Lists are sorted by sort, ascending.
 */
public class SearchEngineVo implements Comparable<SearchEngineVo> {
    private int sort;
    private String engineName;
    private String engineFlag;
    private String url;
    private String engineKeyWord;
    private String enginePic;
    private String isDefault;
    private String redirectUrl = "";

    public String getEngineName() {
        return engineName;
    }

    public String getEngineFlag() {
        return engineFlag;
    }

    public String getUrl() {
        return url;
    }

    public String getEngineKeyWord() {
        return engineKeyWord;
    }

    public String getEnginePic() {
        return enginePic;
    }

    public String getIsDefault() {
        return isDefault;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    @Override
    public int compareTo(SearchEngineVo other) {
        return Integer.compare(sort, other.sort);
    }
}
