package com.uc.antsplayer.callback;

/**
 * The open type is an int code, followed by the URL as a String.
 */
public interface ValueListener {

    /**
     * 打开URL时调用
     *
     * @param type      打开方式
     * @param url       URL地址
     * @param fromUser  是否由用户操作触发
     */
    void openUrl(int type, String url, boolean fromUser);

}
