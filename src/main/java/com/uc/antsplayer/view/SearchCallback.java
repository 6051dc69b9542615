package com.uc.antsplayer.view;

/**
 * Callback interface for the search bar's search actions.
 */
public interface SearchCallback {
    /**
     * Called when the search text changes.
     *
     * @param query The text to search for in the current page.
     */
    void onQueryChanged(String query);

    /**
     * Called when the user taps the "next" button.
     */
    void onNext();

    /**
     * Called when the user taps the "previous" button.
     */
    void onPrevious();

    /**
     * Called when the user taps the "close" button.
     */
    void onClose();
}
