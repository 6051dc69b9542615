package com.uc.antsplayer.callback;

/** 操作结果回调 */
public interface ResultCallback {
    /**
     * 回调结果
     *
     * @param message    操作结果描述信息
     * @param resultCode 操作结果码
     */
    void onResult(String message, int resultCode, boolean success);
}
