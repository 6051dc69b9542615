package app.search.suggest.data;

/**
 * Result of a DescriptionLoadTask, with the keyword and the source text it was made for.
 */
public interface TextLoadCallback {
    void onTextLoaded(String keyword, String source, String text);
}
