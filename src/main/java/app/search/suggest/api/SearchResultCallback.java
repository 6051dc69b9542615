package app.search.suggest.api;

/**
 * Result text of a suggestion task; called on a worker thread.
 */
public interface SearchResultCallback {
    void onResult(String result);
}
