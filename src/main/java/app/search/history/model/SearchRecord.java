package app.search.history.model;

/**
 * One row of the search history (table history_search): the searched text.
 */
public class SearchRecord {
    public String content;
}
