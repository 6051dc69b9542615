package app.search.suggest.data;

/**
 * A keyword picked on the hot-word or search-history page.
 */
public interface SearchClickListener {
    void onClick(String keyword);
}
