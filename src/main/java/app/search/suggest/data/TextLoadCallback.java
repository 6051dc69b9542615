package app.search.suggest.data;

/**
 * Result of a DescriptionLoadTask, with the keyword it was made for.
 */
public interface TextLoadCallback {
    void onTextLoaded(String keyword, String text);
}
