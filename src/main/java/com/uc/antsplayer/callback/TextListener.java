package com.uc.antsplayer.callback;

/**
 * Covers copying the text, going back and submitting the text as a search.
 */
public interface TextListener {

    /**
     * 复制文本时调用
     *
     * @param text 要复制的文本内容
     */
    void onCopy(String text);

    /**
     * 返回时调用
     */
    void onReturn();

    /**
     * 当提交搜索内容时调用
     *
     * @param text 要提交的搜索内容
     */
    void onSubmit(String text);

}
