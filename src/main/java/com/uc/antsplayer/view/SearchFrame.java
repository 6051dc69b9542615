/*
 * A search panel. What the user types drives the suggestion list and the label on the action
 * button, and every submission goes to a ValueListener as a URL, after which the panel hides.
 * onViewClick opens the panel with either the caller's text or a clipboard entry the panel has not
 * seen before; showWithKey then fills the box and raises the keyboard. An empty box shows a pager
 * of hot words (when enabled), search history and visit history, while a non-empty box shows the
 * suggestion view instead. A global layout listener detects the soft keyboard, places the
 * SearchBarHost panel above it and saves that margin for the current orientation.
 * attachControllers must be called before any search or keyboard change, because controller and
 * bottomPanel are used without null checks.
 */
package com.uc.antsplayer.view;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.uc.antsplayer.R;
import com.uc.antsplayer.callback.BackPressListener;
import com.uc.antsplayer.callback.DismissedListener;
import com.uc.antsplayer.callback.SearchBarHost;
import com.uc.antsplayer.callback.ValueListener;
import com.uc.antsplayer.callback.ViewClickListener;
import com.uc.antsplayer.common.ui.SearchEngineDialog;
import com.uc.antsplayer.history.HistoryItemListener;
import com.uc.antsplayer.history.HistoryManager;
import com.uc.antsplayer.history.HistoryView;
import com.uc.antsplayer.manager.ConfigManager;
import com.uc.antsplayer.manager.ThreadManager;
import com.uc.antsplayer.search.SearchEngineManager;
import com.uc.antsplayer.searchengine.bean.SearchEngineList;
import com.uc.antsplayer.searchengine.bean.SearchEngineVo;
import com.uc.antsplayer.utils.ConfigWrapper;
import com.uc.antsplayer.utils.DensityUtils;
import com.uc.antsplayer.utils.JsonParser;
import com.uc.antsplayer.utils.NightModeManager;
import com.uc.antsplayer.utils.ToastUtils;
import com.uc.antsplayer.utils.UrlUtils;
import com.uc.antsplayer.stats.StatsReporter;
import com.uc.antsplayer.network.ImageLoaderManager;
import com.uc.antsplayer.base.config.ConfigKeys;
import com.uc.antsplayer.config.AppConfig;
import app.search.suggest.data.SearchClickListener;
import app.search.suggest.data.ItemActionListener;
import com.uc.business.search.view.AutoLinefeedView;
import com.uc.business.search.view.HistorySearchView;
import com.uc.business.search.view.HotSearchView;
import com.uc.business.search.view.QuickInputView;
import com.uc.business.search.view.SearchResultView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * onClick handles the panel's own buttons and the engine icon, while onViewClick is the entry
 * point that opens the panel.
 */
public class SearchFrame extends RelativeLayout implements View.OnClickListener,
        ViewClickListener {
    /**
     * Config keys under which updateMargin stores the last computed bottom-panel margin, one for
     * portrait and one for landscape.
     */
    private static String horizontalMarginKey = "HORIZONTAL_TOP_MARGIN";
    private static String verticalMarginKey = "VERTICAL_TOP_MARGIN";

    private RelativeLayout rootLayout;
    private HideIMTabViewPager viewPager;
    private EditText editText;
    private TextView searchButton;
    private View clearButton;
    private InputMethodManager inputMethodManager;
    private SearchResultView searchResultView;
    private HistorySearchView historySearchView;
    private HotSearchView hotSearchView;
    private HistoryView historyView;
    private ImageView engineIcon;
    private SearchEngineDialog enginePopup;
    /**
     * Last keyword or URL the panel worked with. It is set by typing, by history and hot-word
     * clicks and by setSearchKey, and the engine chooser runs it again after an engine change.
     */
    private String searchKey;
    /**
     * Text the panel was opened with. fillInput reads it to decide what the box shows.
     */
    private String currentKeyword;
    /**
     * View passed to onViewClick. It is hidden while the panel is open and shown again only by
     * hide(true).
     */
    private View anchorView;

    private ValueListener controller;

    /**
     * True from showWithKey until the next text change is handled.
     */
    private boolean justOpened;
    /**
     * Set when the layout listener detects the keyboard. It is cleared by hide, by the delayed
     * back-press task and when the keyboard closes, and it limits updateMargin to one call per
     * keyboard appearance.
     */
    private boolean keyboardShown;
    private SearchBarHost bottomPanel;
    private DismissedListener hideListener;

    /**
     * Shared by the hot-word and search-history pages. It builds an engine search URL for the
     * clicked keyword and opens it as a keyword search, which also hides the panel; searchKey is
     * recorded afterwards. If URL building throws, nothing opens but searchKey is still updated.
     */
    private SearchClickListener searchClickListener = new SearchClickListener() {
        @Override
        public void onClick(String keyword) {
            try {
                String url = SearchEngineManager.getInstance().getSearchUrl(keyword);
                doSearch(url, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            searchKey = keyword;
        }
    };

    /**
     * Built from XML; all child views come from the inflated layout, so every lookup happens
     * inside initView.
     */
    public SearchFrame(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView();
    }

    /**
     * Order matters: the layout must be inflated before findViews looks up children, and findViews
     * must run before bindListeners, which uses searchButton, viewPager and searchResultView.
     */
    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.activity_search,
                this);
        inputMethodManager = (InputMethodManager) getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);

        ConfigWrapper.getInt(horizontalMarginKey, 0);
        ConfigWrapper.getInt(verticalMarginKey, 0);

        loadSearchEngines();

        findViews();
        bindListeners();
    }

    private void loadSearchEngines() {
        try {
            SearchEngineList engineList = JsonParser.fromJson(ConfigManager.getInstance().getSearchEngineList(), SearchEngineList.class);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both the pager and the suggestion view report back presses through backPressListener, which
     * hides the bottom panel when the keyboard goes away.
     */
    private void bindListeners() {
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                globalLayoutListener);

        searchButton.setOnClickListener(this);
        viewPager.setHideImListener(backPressListener);
        searchResultView.setHideImListener(backPressListener);
    }

    /**
     * Needs editText, searchButton and clearButton already looked up. The final refreshInput runs
     * while currentKeyword is still null, so the box starts empty.
     */
    private void setupInputListeners() {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimming means a box holding only spaces counts as empty and takes the empty-box
                // branch.
                final String content = String.valueOf(s.toString()).trim();
                // A URL turns the button into "go", so both the button and the keyboard Go action
                // open it directly via searchInput.
                if (UrlUtils.isUrl(content)) {
                    searchButton.setText(getContext().getString(R.string.go));
                    clearButton.setVisibility(View.VISIBLE);
                    // justOpened is set by showWithKey. The first edit after the panel opens with
                    // a URL shows the pager instead of suggestions, and clears the flag.
                    if (justOpened) {
                        justOpened = false;
                        showPager();
                    } else {
                        searchResultView.search(content, false);
                        searchKey = content;
                    }
                } else {
                    // Ordinary text: the button label depends on a config switch, and the
                    // suggestion list is refreshed for each change.
                    if (content.length() > 0) {
                        if (justOpened) {
                            justOpened = false;
                        }
                        if (ConfigManager.getInstance().shouldShowSearchButton()) {
                            searchButton.setText(getContext().getString(R.string.search));
                        } else {
                            searchButton.setText(getContext().getString(R.string.cancel));
                        }
                        searchKey = content;
                        searchResultView.search(content, false);
                        clearButton.setVisibility(View.VISIBLE);
                    } else {
                        // Empty box: with a hint, the button becomes "search" and the hint becomes
                        // searchKey, so submitting searches the hint; without a hint, the button
                        // becomes "cancel".
                        if (editText.getHint() == null
                                || editText.getHint().length() <= 0) {
                            searchButton.setText(getContext().getString(R.string.cancel));
                        } else {
                            searchButton.setText(getContext().getString(R.string.search));
                            searchKey = editText.getHint().toString();
                        }
                        if (justOpened) {
                            justOpened = false;
                        }
                        // Suggestions are cleared and the pager comes back whenever the box
                        // empties.
                        searchResultView.clearResults();
                        showPager();
                        clearButton.setVisibility(View.GONE);
                    }
                }
            }
        });

        // The keyboard Go key dispatches on the button label the same way onClick does. The one
        // difference is the cancel label, which shows a toast and keeps focus here instead of
        // hiding the panel.
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // Returning true consumes Go; any other IME action is left to the default
                // handling.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    String buttonText = searchButton.getText().toString();
                    if (buttonText.equals(getContext().getString(R.string.search))) {
                        String keyword = editText.getText().toString();
                        String keywordUrl = null;
                        try {
                            // An empty box searches the hint, as the search button does.
                            if (TextUtils.isEmpty(keyword)) {
                                keyword = editText.getHint().toString();
                                SearchEngineManager.getInstance().reportSogouAction("click");
                                StatsReporter.onEvent(ConfigKeys.HINT_SEARCH_CLICK);
                            }
                            keywordUrl = SearchEngineManager.getInstance()
                                    .getSearchUrl(keyword);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The keyword is added to search history before the search opens.
                        saveHistoryAndSearch(keywordUrl, keyword);
                    } else if (buttonText.equals(getContext().getString(R.string.cancel))) {
                        ToastUtils.getInstance().show(R.string.edittext_empty_tip);
                        editText.requestFocus();
                    } else if (buttonText.equals(getContext().getString(R.string.go))) {
                        searchInput();
                    }

                    return true;
                }
                return false;
            }
        });
        refreshInput();
    }

    /**
     * Looks up the child views, wires their listeners and builds the pager. titles and views are
     * filled in the same order so each title matches its page.
     */
    private void findViews() {
        rootLayout = this;
        viewPager = (HideIMTabViewPager) findViewById(R.id.viewpager);

        searchResultView = (SearchResultView) findViewById(R.id.search_result_view);
        searchResultView.setListeners(historyItemListener, itemActionListener);
        searchResultView.setItemClickListener(itemClickListener);

        engineIcon = (ImageView) findViewById(R.id.icon_change_search_engine);
        // The engine icon is loaded 300 ms later on the main handler, using the engine index saved
        // in config.
        ThreadManager.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                int index = ConfigManager.getInstance().getSearchEngineValue();
                loadEngineIcon(index);
            }
        }, 300);
        engineIcon.setOnClickListener(this);

        List<String> titles = new ArrayList<>();
        historySearchView = new HistorySearchView(getContext());
        historySearchView.init(searchClickListener);
        historyView = new HistoryView(getContext());
        historyView.setupView(historyItemListener, null, null,
                2);
        hotSearchView = new HotSearchView(getContext());
        hotSearchView.init(searchClickListener);
        List<View> views = new ArrayList<>();

        if (ConfigManager.getInstance().isHotSearchEnabled()) {
            hotSearchView = new HotSearchView(getContext());
            hotSearchView.init(searchClickListener);
            titles.add(getContext().getString(R.string.hot_words));
            views.add(hotSearchView);
        }

        // Page order is hot words (only when enabled), then search history, then visit history.
        // For example, with hot search on there are three pages and index 0 is hot words; with it
        // off there are two and index 0 is search history.
        titles.add(getContext().getString(R.string.history_search));
        titles.add(getContext().getString(R.string.history_visit));
        views.add(historySearchView);
        views.add(historyView);
        viewPager.setPageViews(views);
        viewPager.setTitles(titles);
        // The last selected page index is restored from config, and onPageSelected saves every new
        // selection back.
        viewPager.setSelectedPage(ConfigManager.getInstance().getSearchViewPagerIndex());
        viewPager.setOnPageChangedListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                ConfigManager.getInstance().setSearchViewPagerIndex(position);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

        clearButton = findViewById(R.id.btn_clear);
        clearButton.setOnClickListener(this);
        searchButton = (TextView) findViewById(R.id.btn_search);
        editText = (EditText) findViewById(R.id.edit_text);
        setupInputListeners();
        // Only night styling is applied at startup; day colours come from the layout itself or
        // from a later applyTheme(false).
        if (ConfigManager.getInstance().isNightMode()) {
            applyTheme(true);
        }
    }

    /**
     * Compares the stored screen sizes. A square screen counts as neither landscape nor portrait,
     * so updateMargin then saves no margin.
     */
    private boolean isLandscape() {
        return AppConfig.screenWidth > AppConfig.screenHeight;
    }

    private boolean isPortrait() {
        return AppConfig.screenWidth < AppConfig.screenHeight;
    }

    /**
     * Records the keyword in search history, then opens its URL as a keyword search.
     */
    private void saveHistoryAndSearch(String url, String key) {
        HistoryManager.getInstance().addSearchHistory(key);
        doSearch(url, true);
    }

    /**
     * Non-keyword opening, used for history entries and typed URLs.
     */
    private void search(String url) {
        doSearch(url, false);
    }

    /**
     * The first argument to openUrl is 5 for keyword searches and 2 for everything else. The panel
     * then hides with fromUser false, so anchorView stays hidden.
     */
    private void doSearch(String url, boolean isKeywordSearch) {
        if (isKeywordSearch) {
            controller.openUrl(5, url, isKeywordSearch);
        } else {
            controller.openUrl(2, url, isKeywordSearch);
        }
        hide(false);
    }

    /**
     * Computes where the bottom panel should sit above the keyboard, shows it, and saves the
     * margin under the key for the current orientation.
     */
    private void updateMargin() {
        Rect visibleFrame = new Rect();
        rootLayout.getWindowVisibleDisplayFrame(visibleFrame);
        Rect visibleFrame2 = new Rect();
        ((Activity) getContext()).getWindow().getDecorView()
                .getWindowVisibleDisplayFrame(visibleFrame2);

        int virtualBar = DensityUtils.dip2px(getContext(), 40.0F);
        // Places the bottom panel 40 dp above the visible bottom, less the status bar height.
        // Example: visible bottom 1200 px at density 3 gives 1200 - 120 = 1080, minus that value.
        int targetMargin = visibleFrame.bottom - virtualBar - com.xuexiang.xui.utils.StatusBarUtils.getStatusBarHeight(getContext());
        int diff = Math.abs(bottomPanel.getTopMargin() - targetMargin);
        // Small moves are ignored while the keyboard is already up. For example, a current margin
        // of 1000 against a target of 1005 gives a diff of 5, below 10, so nothing changes.
        if (keyboardShown && diff < 10) {
            return;
        }
        bottomPanel.setTopMargin(targetMargin);
        bottomPanel.fadeIn();
        if (isPortrait()) {
            ConfigWrapper.putInt(verticalMarginKey, targetMargin);
            ConfigWrapper.apply();
        } else if (isLandscape()) {
            ConfigWrapper.putInt(horizontalMarginKey, targetMargin);

            ConfigWrapper.apply();
        }
    }

    /**
     * Swaps the suggestion list for the pager; the reverse swap happens inside SearchResultView
     * when it searches.
     */
    private void showPager() {
        searchResultView.setVisibility(View.GONE);
        viewPager.setVisibility(View.VISIBLE);
    }

    /**
     * Puts a suggestion into the box with the cursor at its end. The setText fires
     * afterTextChanged again, which refreshes the suggestions for the new text.
     */
    private ItemActionListener itemActionListener = new ItemActionListener() {

        @Override
        public void onItemAction(String item) {
            editText.setText(item);
            editText.setSelection(item.length());
        }
    };

    /**
     * Handles clicks on suggestion items and opens them as keyword searches saved to history.
     */
    private AutoLinefeedView.ItemClickListener itemClickListener = new AutoLinefeedView.ItemClickListener() {

        @Override
        public void onItemClick(String content) {
            String labelPrefix = String.format(
                    "%s\"",
                    getContext().getResources().getString(
                            R.string.search));

            // Strips a label made of the "search" string followed by a quote, and also drops the
            // last character. For example, if the string were Search, the item Search"cats" gives
            // prefix Search" of length 7, and substring(7, length - 1) leaves cats.
            if (content.startsWith(labelPrefix)) {
                content = content.substring(labelPrefix.length(),
                        content.length() - 1);
            }
            String requestUrl = null;
            try {
                requestUrl = SearchEngineManager.getInstance().getSearchUrl(content);
            } catch (Exception e) {
                e.printStackTrace();
            }
            saveHistoryAndSearch(requestUrl, content);
        }
    };

    /**
     * The keyword and justOpened are set before fillInput, because fillInput's setText fires
     * afterTextChanged, which reads them.
     */
    private void showWithKey(String key, boolean fromClipboard) {
        // anchorView stays hidden for as long as the panel is open.
        if (this.anchorView != null) {
            this.anchorView.setVisibility(View.GONE);
        }
        this.currentKeyword = key;
        this.justOpened = true;
        this.fillInput(fromClipboard);
        showInput();
    }

    /**
     * toggleSoftInput shows the keyboard when it is hidden; the focus request gives it the edit
     * box as its target.
     */
    private void showInput() {
        inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        editText.requestFocus();
        setVisibility(View.VISIBLE);
    }

    /**
     * Detects the keyboard by comparing the root view height with the bottom of the visible frame,
     * less the system navigation bar height. For example, root height 2000, visible bottom 1100
     * and a 120 px bar give 780, which is over 100, so the keyboard counts as shown. Only the
     * first detection calls updateMargin and sets keyboardShown; later layouts with the keyboard
     * still up do nothing.
     */
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        public void onGlobalLayout() {
            if (!isShown()) {
                return;
            }

            Rect r = new Rect();
            rootLayout.getWindowVisibleDisplayFrame(r);
            int heightDiff = rootLayout.getRootView().getHeight() - (r.bottom)
                    - rootLayout.getResources().getDimensionPixelSize(
                    rootLayout.getResources().getIdentifier(
                            "navigation_bar_height", "dimen", "android"));
            if (heightDiff > 100) {
                if (!keyboardShown) {
                    // A visible bottom equal to the full screen height or width is treated as no
                    // keyboard, so the method returns without setting the flag.
                    if (r.bottom == AppConfig.screenHeight
                            || r.bottom == AppConfig.screenWidth) {
                        return;
                    }
                    updateMargin();
                    keyboardShown = true;
                }
            } else {
                // A difference of exactly 100 matches neither branch and leaves the state
                // unchanged.
                if (heightDiff < 100 && keyboardShown) {
                    bottomPanel.setVisibility(View.GONE);
                    keyboardShown = false;
                }
            }
        }
    };

    private void refreshInput() {
        this.fillInput(false);
    }

    /**
     * Shows currentKeyword in the box unless it came from a changed clipboard, is a search-engine
     * keyword, or is a search URL; in those cases the box keeps its previous text. Selecting all
     * makes the next keystroke replace it. An empty keyword uses the selected hot word as hint and
     * button target.
     */
    private void fillInput(boolean fromClipboard) {

        if (currentKeyword != null) {
            try {
                if (!(fromClipboard || SearchEngineManager.getInstance()
                        .hasEngineKeyword(currentKeyword) || SearchEngineManager
                        .getInstance().isSearchUrl(currentKeyword))) {
                    editText.setText(currentKeyword);
                }
            } catch (Exception e) {
            }
            editText.selectAll();

            if (currentKeyword.isEmpty()) {
                String targetText = SearchEngineManager.getInstance().getSelectedHotWord();
                if (!TextUtils.isEmpty(targetText)) {
                    editText.setHint(targetText);
                    searchButton.setText(getContext().getString(R.string.search));
                }
                clearButton.setVisibility(View.GONE);
            } else {
                clearButton.setVisibility(View.VISIBLE);
            }
        } else {
            editText.setText("");
            clearButton.setVisibility(View.GONE);
        }
    }

    /**
     * Turns the engine list into dialog items in sorted order, skipping null entries and entries
     * without a name. The list returned by getEngineList is sorted in place. enginePopup must
     * already exist, because each item is an inner-class instance created from it, so
     * showEngineChooser assigns it first.
     */
    private ArrayList<SearchEngineDialog.SearchEngine> buildEngineItems() {
        ArrayList<SearchEngineDialog.SearchEngine> items = new ArrayList<>();
        try {
            List<SearchEngineVo> engineList = SearchEngineManager.getInstance().getEngineList();
            Collections.sort(engineList);
            for (SearchEngineVo engine : engineList) {
                if (engine != null && engine.getEngineName() != null) {
                    items.add(enginePopup.new SearchEngine(
                            engine.getEngineName(), engine.getEnginePic()));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return items;
    }

    /**
     * Kept in a field so hideDelayed can cancel the pending run before posting a new one.
     */
    private Runnable updateMarginRunnable = new Runnable() {
        @Override
        public void run() {
            updateMargin();
        }
    };

    /**
     * After a back press the keyboard may be closing; 150 ms later the bottom panel is hidden if
     * the keyboard was marked as shown.
     */
    private BackPressListener backPressListener = new BackPressListener() {

        @Override
        public void onBackPressed() {
            ThreadManager.postOnUiThreadDelayed(new Runnable() {

                @Override
                public void run() {
                    if (keyboardShown) {
                        bottomPanel.setVisibility(View.GONE);
                        keyboardShown = false;
                    }
                }
            }, 150);
        }
    };
    /**
     * History entries hold full URLs, so a click opens one directly and adds nothing to search
     * history.
     */
    private HistoryItemListener historyItemListener = new HistoryItemListener() {

        @Override
        public void onCheckedChange() {
        }

        @Override
        public void onClick(String url) {
            search(url);
        }
    };

    private QuickInputView.InputListener inputListener = new QuickInputView.InputListener() {
        @Override
        public void onInput(String content) {
            Editable editable = editText.getText();
            int start = editText.getSelectionStart();
            int end = editText.getSelectionEnd();
            if ((end - start) != 0) {
                editable.delete(start, end);
            }

            if (content.startsWith(".") && editable.toString().endsWith(".")) {
                content = content.substring(1);
            }

            editable.insert(start, content);
        }
    };

    private void searchInput() {
        String url = editText.getText().toString();
        if (!url.contains("//")) {
            url = "http://" + url;
        }
        search(url);
    }

    private void hideKeyboard() {
        inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * Must run before the panel is used, since the layout listener, hide and the quick-input path
     * all touch bottomPanel.
     */
    public void attachControllers(ValueListener controller, SearchBarHost bottomPanel) {
        this.controller = controller;
        this.bottomPanel = bottomPanel;
        bottomPanel.setInputListener(inputListener);

    }

    /**
     * currentIndex is the engine saved when the dialog opens. A click saves the new position, and
     * if it differs, autoSearch is set and searchKey is not empty, it runs searchKey again with
     * the new engine. Clicking the current engine only dismisses the dialog.
     */
    public void showEngineChooser(final boolean autoSearch) {
        enginePopup = new SearchEngineDialog(getContext());
        final int currentIndex = ConfigManager.getInstance().getSearchEngineValue();
        ArrayList<SearchEngineDialog.SearchEngine> items = buildEngineItems();

        enginePopup.setEngines(items, currentIndex);
        enginePopup.setItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                View checkMark = view
                        .findViewById(R.id.iv_check);

                int prevIndex = ConfigManager.getInstance().getSearchEngineValue();

                // The check mark is set by comparing the clicked position with the saved engine
                // before that engine is updated.
                if (prevIndex == position) {
                    checkMark.setVisibility(View.VISIBLE);
                } else {
                    checkMark.setVisibility(View.GONE);
                }
                ConfigManager.getInstance().setSearchEngine(position);
                if (currentIndex != position) {
                    if (autoSearch && !TextUtils.isEmpty(searchKey)) {
                        try {
                            String url = SearchEngineManager.getInstance()
                                    .getSearchUrl(searchKey);
                            search(url);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    StatsReporter.onEvent("SearchPanel_Click");
                }
                if (enginePopup.isShowing()) {
                    enginePopup.dismiss();
                }
            }
        });
        enginePopup.show();
    }

    /**
     * Loads the icon of the engine at index i in getEngineList through the shared Volley image
     * loader. A load error shows the default drawable, and an index out of range is caught and
     * leaves the icon unchanged.
     */
    public void loadEngineIcon(int i) {
        try {
            List<SearchEngineVo> engineList = SearchEngineManager.getInstance().getEngineList();

            ImageLoaderManager.getInstance().getImageLoader()
                    .get(engineList.get(i).getEnginePic(), new ImageLoader.ImageListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (engineIcon != null) {
                                engineIcon.setImageResource(R.drawable.engin_default_bg);
                            }
                        }

                        @Override
                        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                            if (response.getBitmap() != null && engineIcon != null) {
                                engineIcon.setImageBitmap(response.getBitmap());
                            }
                        }
                    });
        } catch (NullPointerException np) {
            np.printStackTrace();
        } catch (Exception e) {
        }
    }

    /**
     * While the keyboard is up, hides the bottom panel and reschedules updateMargin one second
     * later. Removing the pending runnable first keeps only one queued run when this is called
     * repeatedly. refreshLayout runs in every case.
     */
    public void hideDelayed() {
        if (keyboardShown) {
            bottomPanel.setVisibility(View.GONE);
            ThreadManager.getMainHandler().removeCallbacks(updateMarginRunnable);
            ThreadManager.getMainHandler().postDelayed(updateMarginRunnable, 1000);

        }
        bottomPanel.refreshLayout();
    }

    /**
     * Switches the child views and backgrounds between the night and day palettes; hotSearchView
     * is null-checked before use.
     */
    public void applyTheme(boolean night) {
        historySearchView.applyNightMode(night);
        historyView.setNightMode(night);
        if (hotSearchView != null) {
            hotSearchView.setNightMode(night);
        }
        searchResultView.setNightMode(night);

        if (night) {
            findViewById(R.id.search_frame_rl).setBackgroundResource(R.color.night_black_26);
            viewPager.setStyle(2);
            searchResultView.findViewById(R.id.view_search_result_rl).setBackgroundResource(R.color.night_black_25);
            engineIcon.setAlpha(NightModeManager.nightAlpha);

            editText.setTextColor(getResources().getColor(R.color.hint_foreground_dark));
            clearButton.setAlpha(NightModeManager.nightAlpha);
        } else {
            findViewById(R.id.search_frame).setBackgroundResource(R.drawable.navigation_top_bg);
            findViewById(R.id.search_frame_rl).setBackgroundResource(R.color.white);
            viewPager.setStyle(1);
            searchResultView.findViewById(R.id.view_search_result_rl).setBackgroundResource(R.color.white);
            engineIcon.setAlpha(NightModeManager.dayAlpha);

            editText.setTextColor(getResources().getColor(R.color.black));
            clearButton.setAlpha(NightModeManager.dayAlpha);
        }
    }

    /**
     * Picks the opening text. If the normalized clipboard text differs from the stored
     * LAST_CLIPBOARD_TEXT, it replaces the caller's text and fromClipboard becomes true, so
     * fillInput leaves the box unchanged. When nothing is stored yet, the clipboard text is stored
     * and used with fromClipboard false. When it matches the stored value, the caller's text is
     * used. Any exception falls back to the caller's text.
     */
    @Override
    public void onViewClick(String content, View anchor) {
        boolean fromClipboard = false;
        String clipboardKey;
        boolean clipboardChanged;
        try {
            anchorView = anchor;
            ClipboardManager clipboard = (ClipboardManager) getContext()
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            clipboardKey = null;
            String clipboardContent = getPrimaryClip(clipboard);
            clipboardContent = UrlUtils.normalize(clipboardContent);
            String lastClipboard;
            if (clipboardContent != null) {
                lastClipboard = ConfigWrapper.getString("LAST_CLIPBOARD_TEXT", "");
                if (!TextUtils.isEmpty(lastClipboard)) {
                    if (!TextUtils.equals(clipboardContent, lastClipboard)) {
                        ConfigWrapper.putString("LAST_CLIPBOARD_TEXT", clipboardContent);
                        ConfigWrapper.apply();
                        clipboardChanged = true;
                        clipboardKey = clipboardContent;
                    } else {
                        clipboardChanged = false;
                    }
                } else {
                    ConfigWrapper.putString("LAST_CLIPBOARD_TEXT", clipboardContent);
                    ConfigWrapper.apply();
                    clipboardKey = clipboardContent;
                    clipboardChanged = false;
                }
            } else {
                clipboardChanged = false;
            }
        } catch (Exception e) {
            clipboardKey = content;
            clipboardChanged = false;
        }
        if (!TextUtils.isEmpty(clipboardKey)) {
            fromClipboard = clipboardChanged;
            content = clipboardKey;
        }
        showWithKey(content, fromClipboard);
    }

    /**
     * Reads only the first item of the primary clip, and only when its MIME types include plain
     * text, HTML or a URI list; otherwise it returns null.
     */
    private String getPrimaryClip(ClipboardManager clipboard) {
        String content = null;
        if (clipboard != null && clipboard.hasPrimaryClip()
                && (clipboard.getPrimaryClipDescription().hasMimeType("text/plain")
                || clipboard.getPrimaryClipDescription().hasMimeType("text/html")
                || clipboard.getPrimaryClipDescription().hasMimeType("text/uri-list"))) {
            ClipData clip = clipboard.getPrimaryClip();
            ClipData.Item item = clip.getItemAt(0);
            content = item.getText().toString();
        }
        return content;
    }

    @Override
    public void onClick(View v) {
        // The button acts on its current label: search submits the box text or the hint, cancel
        // closes the panel, and go opens the typed URL.
        if (v.getId() == R.id.btn_search) {
            String buttonText = searchButton.getText().toString();
            if (buttonText.equals(getContext().getString(R.string.search))) {
                String keyword = editText.getText().toString();
                String keywordUrl = null;
                try {
                    if (TextUtils.isEmpty(keyword)) {
                        keyword = editText.getHint().toString();
                        SearchEngineManager.getInstance().reportSogouAction("click");
                        StatsReporter.onEvent(ConfigKeys.HINT_SEARCH_CLICK);
                    }
                    keywordUrl = SearchEngineManager.getInstance().getSearchUrl(keyword);
                } catch (Exception e) {
                }
                StatsReporter.onEvent("sug_item_c");
                saveHistoryAndSearch(keywordUrl, keyword);
            } else if (buttonText.equals(getContext().getString(R.string.cancel))) {
                // A user cancel restores anchorView via hide(true).
                hide(true);
            } else if (buttonText.equals(getContext().getString(R.string.go))) {
                searchInput();
            }
        } else if (v.getId() == R.id.btn_clear) {
            // Clearing the text also fires afterTextChanged, which resets the button and the clear
            // icon for an empty box.
            editText.setText("");
            showPager();
        } else if (v.getId() == R.id.icon_change_search_engine) {
            showEngineChooser(false);
        }
    }

    public void setHideListener(DismissedListener hideListener) {
        this.hideListener = hideListener;
    }

    public void setSearchKey(String searchKey) {
        this.searchKey = searchKey;
    }

    /**
     * fromUser decides whether anchorView reappears. The dismissal callback is posted to the UI
     * thread, so it runs after this call returns and sees the panel already gone.
     */
    public void hide(boolean fromUser) {
        if (fromUser && this.anchorView != null) {
            anchorView.setVisibility(View.VISIBLE);
        }
        hideKeyboard();
        setVisibility(View.GONE);
        searchResultView.clearResults();
        bottomPanel.setVisibility(View.GONE);
        this.keyboardShown = false;
        ThreadManager.postOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (hideListener != null) {
                    hideListener.onDismissed();
                }
            }
        });
    }


}
