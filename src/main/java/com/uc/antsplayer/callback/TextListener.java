package com.uc.antsplayer.callback;

/**
 * Covers typing, clearing and submitting search text.
 */
public interface TextListener {

    /**
     * 当搜索栏中的文本发生变化时调用
     *
     * @param text 搜索栏当前的文本内容
     */
    void onTextChanged(String text);

    /**
     * 清空操作时调用
     */
    void onClear();

    /**
     * 当提交搜索内容时调用
     *
     * @param text 要提交的搜索内容
     */
    void onSubmit(String text);

}
