package com.uc.antsplayer.callback;

/**
 * Seven arguments, six of them strings, so callers must keep the order exactly.
 */
public interface ReportListener {

    /**
     * 上报事件
     *
     * @param name   统计名称
     * @param type   统计类型
     * @param ident  统计ID
     * @param key    统计键
     * @param from   来源
     * @param extra  额外信息
     * @param status 统计状态
     */
    void onReport(String name, String type, String ident, String key, String from, String extra, long status);

}
