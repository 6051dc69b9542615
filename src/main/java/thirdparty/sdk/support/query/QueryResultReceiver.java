package thirdparty.sdk.support.query;

import java.util.List;

/**
 * Receives the hot-word titles from SearchEngineManager.queryHotWords, on a background thread.
 */
public interface QueryResultReceiver {
    void notifyQueryResult(List<String> list);
}
