package app.search.suggest.data;

/**
 * The arrow of a suggestion row: its text goes into the search box.
 */
public interface ItemActionListener {
    void onItemAction(String item);
}
