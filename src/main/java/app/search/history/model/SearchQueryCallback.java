package app.search.history.model;

import java.util.List;

/**
 * Result of HistoryManager.querySearchHistory, delivered on the worker thread.
 */
public interface SearchQueryCallback {
    void notifyQueryResult(List<SearchRecord> list);
}
