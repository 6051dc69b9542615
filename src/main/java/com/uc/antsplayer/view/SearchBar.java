package com.uc.antsplayer.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.uc.antsplayer.R;
import com.uc.antsplayer.stats.StatsReporter;
import com.uc.antsplayer.manager.ThreadManager;
import com.uc.antsplayer.utils.DensityUtils;

/**
 * Controls the in-page text search UI including the search bar, navigation
 * arrows, close button, and result counter. Communicates user actions through
 * a {@link SearchCallback}.
 */
public class SearchBar implements View.OnClickListener {

    private Activity activity;
    private SearchCallback callback;
    private ViewGroup container;

    private View nextIcon;
    private View prevIcon;
    private TextView resultText;
    private EditText searchEditText;
    private TextView clearButton;
    private TextView closeButton;
    private View nextLayout;
    private View prevLayout;
    private View searchTopLayout;
    private View searchControlLayout;
    private View inputLayout;

    /**
     * This is changed only through setSearching. FullScreenController reads it to choose between
     * the search bar and the secondary panel.
     */
    private boolean searching = false;

    /** Watches the search EditText for changes and triggers callback.onQueryChanged. */
    private TextWatcher textWatcher = new TextWatcher() {
        // Every edit clears the old counter and restores its normal color. updateResultCount fills
        // the counter in again.
        public void afterTextChanged(Editable s) {
            resultText.setTextColor(activity.getResources().getColor(R.color.black54));
            resultText.setText("");
            callback.onQueryChanged(s.toString());
            // An empty query hides the counter, the clear button and the navigation arrows.
            resultText.setVisibility(TextUtils.isEmpty(s.toString()) ? View.GONE : View.VISIBLE);
            clearButton.setVisibility(TextUtils.isEmpty(s.toString()) ? View.GONE : View.VISIBLE);
            searchControlLayout.setVisibility(TextUtils.isEmpty(s.toString()) ? View.GONE : View.VISIBLE);
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence sequence, int start, int before, int count) {
        }
    };

    public SearchBar(Activity activity, SearchCallback callback, ViewGroup container) {
        this.activity = activity;
        this.callback = callback;
        this.container = container;
        initViews();
    }

    private View findViewById(int id) {
        return activity.findViewById(id);
    }

    /** Hides the virtual keyboard using the InputMethodManager service. */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && activity.getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }

    private void initViews() {
        searchTopLayout = findViewById(R.id.search_page_top);
        // hideSearchBar runs before the other views are looked up. It may only use
        // searchTopLayout, container and the keyboard.
        hideSearchBar();
        searchEditText = (EditText) findViewById(R.id.edit_text_search_page);
        searchControlLayout = findViewById(R.id.search_control_layout);
        prevLayout = findViewById(R.id.search_page_prev_layout);
        prevIcon = findViewById(R.id.search_page_prev_iv);
        nextLayout = findViewById(R.id.search_page_next_layout);
        nextIcon = findViewById(R.id.search_page_next_iv);
        closeButton = (TextView) findViewById(R.id.tv_close_search_page);
        resultText = (TextView) findViewById(R.id.search_page_result_tv);
        clearButton = (TextView) findViewById(R.id.clear_search_tv);
        inputLayout = findViewById(R.id.search_input_layout);
        bindListeners();
    }

    /** Pushes the content container below the search bar, overlapping it slightly. */
    private void adjustContainerMargin() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) container.getLayoutParams();
        // The margin is applied only while it is not positive, so repeated shows keep it. For
        // example, a 150 px bar at density 3 gives 150 - 12 - 1 = 137 px, overlapping the bar by
        // 13 px.
        if (params.topMargin <= 0) {
            params.setMargins(0, searchTopLayout.getHeight() - DensityUtils.dpToPx(activity, 4.0F) - 1, 0, 0);
            container.setLayoutParams(params);
        }
    }

    /** Resets the search bar to its default empty state. */
    private void clearSearch() {
        resultText.setText("");
        // Setting the text triggers the watcher, which passes an empty query to onQueryChanged.
        searchEditText.setText("");
        searchEditText.setHint(activity.getString(R.string.search_page_tip));
        searchControlLayout.setVisibility(View.GONE);
        clearButton.setVisibility(View.GONE);
        resultText.setVisibility(View.GONE);
        inputLayout.setBackgroundColor(Color.WHITE);
    }

    private void bindListeners() {
        closeButton.setOnClickListener(this);
        searchEditText.addTextChangedListener(textWatcher);
        searchEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // The action is not checked, so this fires on both key down and key up. Returning
                // false lets the EditText still handle the key.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    hideKeyboard();
                }
                return false;
            }
        });
        prevLayout.setOnClickListener(this);
        nextLayout.setOnClickListener(this);
        clearButton.setOnClickListener(this);
    }

    /** Shows the virtual keyboard for the given EditText. */
    private void showKeyboard(EditText editText) {
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Unlike hideKeyboard, there is no null check on the manager here.
        imm.showSoftInput(editText, 0);
    }

    public void hideSearchBar() {
        hideKeyboard();
        searchTopLayout.setVisibility(View.GONE);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) container.getLayoutParams();
        // Resetting to 0 lets adjustContainerMargin apply again on the next show.
        params.setMargins(0, 0, 0, 0);
        container.setLayoutParams(params);
    }

    /** @return {@code true} while a search is actively in progress. */
    public boolean isSearching() {
        return searching;
    }

    /** @return {@code true} if the search bar is currently visible on screen. */
    public boolean isVisible() {
        return searchTopLayout.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_close_search_page:
                closeSearch();
                break;
            case R.id.search_page_prev_layout:
                callback.onPrevious();
                break;
            case R.id.clear_search_tv:
                clearSearch();
                // Only the clear button reports this stat, not the clears of closeSearch and
                // setSearching(false).
                StatsReporter.report("Findpage_delete_click");
                break;
            case R.id.search_page_next_layout:
                callback.onNext();
                break;
        }
    }

    /** Closes the search UI, clears state, and notifies the callback. */
    public void closeSearch() {
        // setSearching(false) already clears the text, so onQueryChanged("") reaches the callback
        // before onClose.
        setSearching(false);
        callback.onClose();
        clearSearch();
        // Also gives the content back the top margin that showSearchBar took.
        hideSearchBar();
    }

    public void hideIfVisible() {
        if (isVisible()) {
            // Unlike closeSearch, this does not call onClose.
            setSearching(false);
            hideSearchBar();
        }
    }

    /**
     * Marks whether a search is active.  When set to {@code false} the search
     * bar is cleared.
     *
     * @param isSearching {@code true} to mark search as in-progress.
     */
    public void setSearching(boolean isSearching) {
        this.searching = isSearching;
        // Only false clears. Setting true leaves the query as it is.
        if (!isSearching) {
            clearSearch();
        }
    }

    /**
     * Updates the "1/3" style result counter and enables or disables the
     * previous/next navigation arrows based on the current match position.
     *
     * @param active The 1-based index of the currently highlighted match.
     * @param count  The total number of matches found.
     */
    public void updateResultCount(int active, int count) {
        // 0/0 means no match: the counter turns the no-result color and the no-result stat is
        // sent.
        if (active == 0 && count == 0) {
            resultText.setTextColor(activity.getResources().getColor(R.color.search_no_result_color));
            StatsReporter.report("Findpage_nores_status");
        } else {
            resultText.setTextColor(activity.getResources().getColor(R.color.black54));
        }
        resultText.setText(active + "/" + count);
        // Previous is off on the first match and next on the last. For example, 1/3 enables only
        // next, 3/3 only previous, and 1/1 or 0/0 enables neither.
        prevLayout.setEnabled(count != 0 && active != 1);
        nextLayout.setEnabled(count != 0 && active != count);
        prevIcon.setEnabled(count != 0 && active != 1);
        nextIcon.setEnabled(count != 0 && active != count);
    }

    public void showSearchBar() {
        searchTopLayout.setVisibility(View.VISIBLE);
        // This adds the margin but gives no focus or keyboard. openSearch does the reverse.
        adjustContainerMargin();
    }

    public void openSearch() {
        searchTopLayout.setVisibility(View.VISIBLE);
        inputLayout.setBackgroundColor(Color.WHITE);
        searchEditText.requestFocus();
        // The keyboard is requested 500 ms after requestFocus, so the EditText is visible and
        // focused by then.
        ThreadManager.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showKeyboard(searchEditText);
            }
        }, 500L);
    }
}
