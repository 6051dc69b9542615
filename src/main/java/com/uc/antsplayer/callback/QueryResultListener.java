/*
 * Receives the list of history records that a query returned.
 */
package com.uc.antsplayer.callback;

import com.uc.antsplayer.history.HistoryRecord;

import java.util.List;

public interface QueryResultListener {

    /**
     * 查询结果通知
     *
     * @param records 查询到的历史记录列表
     */
    void notifyQueryResult(List<HistoryRecord> records);

}
