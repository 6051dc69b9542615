package com.uc.antsplayer.callback;

import java.io.File;

/**
 * 文件回调接口
 */
public interface FileCallback {
    /**
     * @param key  文件标识Key
     * @param file 文件对象
     */
    void onFileReady(String key, File file);
}
