/*
 * Offers three rows for adding a custom logo: typing a title and URL into a dialog, or showing a
 * shared navigation list for history or favorites. The edit row builds a new dialog each time and
 * rebinds titleEdit, urlEdit and addButton. A shared text watcher keeps the add button enabled
 * only while both trimmed fields are non-empty. Pressing add runs the title and URL through a
 * chain of checks, stores the logo if fewer than 20 exist, and calls the Updatable passed to
 * setup. setup must run before the rows respond to taps.
 */
package com.uc.antsplayer.homepage.customlogo;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.uc.antsplayer.R;
import com.uc.antsplayer.callback.Updatable;
import com.uc.antsplayer.common.ui.CommonDialog;
import com.uc.antsplayer.utils.HashUtils;
import com.uc.antsplayer.utils.ToastUtils;


public class CustomUrlAddView extends LinearLayout implements View.OnClickListener {
    private EditText titleEdit;
    private EditText urlEdit;
    private TextView editTab;
    private TextView historyTab;
    private TextView favoriteTab;
    private TextView addButton;
    private TextView cancelButton;

    private Updatable listener;

    /**
     * One watcher serves both fields of the current dialog. It reads both fields on every change,
     * so editing either one re-evaluates the button.
     */
    private TextWatcher textWatcher = new TextWatcher() {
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
            String title = titleEdit.getText().toString();
            String url = urlEdit.getText().toString();

            // Trimming makes whitespace-only input count as empty: a title of three spaces becomes
            // "" and keeps add disabled.
            title = !TextUtils.isEmpty(title) ? title.trim() : title;

            url = !TextUtils.isEmpty(url) ? url.trim() : url;

            if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(url)) {
                addButton.setEnabled(true);
            } else {
                addButton.setEnabled(false);
            }
        }
    };

    public CustomUrlAddView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews();
    }

    public void setup(Updatable listener) {
        this.listener = listener;
        // Click listeners are attached only here, so the rows do nothing until setup is called.
        bindClickListeners();
    }

    private void bindClickListeners() {
        findViewById(R.id.line_custom_edit).setOnClickListener(this);
        findViewById(R.id.line_custom_from_history).setOnClickListener(this);
        findViewById(R.id.line_custom_from_favorite).setOnClickListener(this);
    }

    private void initViews() {
        inflate(getContext(), R.layout.view_custom_url_add, this);


        setOrientation(LinearLayout.VERTICAL);
        setBackgroundColor(getResources().getColor(
                R.color.day_setting_session_line_bg));

        editTab = (TextView) findViewById(R.id.tv_edit);
        historyTab = (TextView) findViewById(R.id.tv_from_history);
        favoriteTab = (TextView) findViewById(R.id.tv_from_favorite);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.line_custom_edit:
                showAddDialog();
                break;
            case R.id.line_custom_from_history:
                openHistoryList();
                break;
            case R.id.line_custom_from_favorite:
                openFavoriteList();
                break;
        }
    }

    private void showAddDialog() {
        final CommonDialog dialog = new CommonDialog(getContext());
        dialog.setBottomLayout(R.layout.view_bottom_bar);
        dialog.setTitleBarLayout(R.layout.view_title);
        dialog.setContentLayout(R.layout.view_edit_logo_center);
        // These fields are reassigned on every dialog, so the watcher and addLogo read the most
        // recently shown dialog's inputs.
        titleEdit = (EditText) dialog.findViewById(R.id.et_title);
        urlEdit = (EditText) dialog.findViewById(R.id.et_url);
        urlEdit.setInputType(EditorInfo.TYPE_TEXT_VARIATION_URI);

        titleEdit.addTextChangedListener(textWatcher);
        urlEdit.addTextChangedListener(textWatcher);

        cancelButton = (TextView) dialog.findViewById(R.id.tv_cancel);
        addButton = (TextView) dialog.findViewById(R.id.tv_add);

        // The button starts disabled because the new fields are empty and the watcher only runs
        // once text changes.
        addButton.setEnabled(false);

        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        addButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                addLogo();
                // The dialog closes after addLogo whether or not the entry passed validation, so a
                // rejected entry is reported only by its toast.
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    private void addLogo() {
        String title = titleEdit.getText().toString().trim();

        String url = urlEdit.getText().toString().trim();

        // The empty check below runs on the cleaned title, not on the raw trimmed text.
        title = HashUtils.cleanTitle(title);

        boolean isAllSpacialChars = HashUtils.isAllSpecialChars(title);
        boolean isPlaceHolderEntireString = HashUtils.isPlaceholderEntireString(title);
        if (TextUtils.equals("", title)
                || isAllSpacialChars || isPlaceHolderEntireString) {
            ToastUtils.getInstance()
                    .show(
                            R.string.menu_add_favorite_failed_all_spec_char);
            return;
        }

        // The URL checks run in order. The first one that rejects the URL shows the same
        // illegal-character toast and returns, so no logo is stored, the fields keep their text
        // and the listener is not notified.
        if (HashUtils.isIllegalUrl(url)) {
            ToastUtils.getInstance()
                    .show(R.string.menu_add_favorite_failed_illegalChar);
            return;
        }

        if (!HashUtils.isLegalUrl(url)) {
            ToastUtils.getInstance()
                    .show(R.string.menu_add_favorite_failed_illegalChar);
            return;
        }

        if (HashUtils.hasIllegalPart(url)) {
            ToastUtils.getInstance()
                    .show(R.string.menu_add_favorite_failed_illegalChar);
            return;
        }

        if (HashUtils.hasIllegalSymbol(url)) {
            ToastUtils.getInstance()
                    .show(R.string.menu_add_favorite_failed_illegalChar);
            return;
        }

        if (!HashUtils.isAllowedUrl(url)) {
            ToastUtils.getInstance()
                    .show(R.string.menu_add_favorite_failed_illegalChar);
            return;
        }

        // The keyboard is hidden only after every check has passed.
        hideKeyboard();

        // At most 20 custom logos can be added.
        if (LogoManager.getInstance().getLogoCount() < 20) {
            LogoManager.getInstance().addLogo(-1L, title, url);
            ToastUtils.getInstance().show(R.string.edit_logo_add_ok);
        } else {
            // When 20 or more logos already exist, the logo is refused, but the fields are still
            // cleared and the listener is still notified below.
            ToastUtils.getInstance().show(R.string.edit_logo_max_tip);
        }

        titleEdit.setText("");
        urlEdit.setText("");

        // Notifying the listener lets the owning panel close. This happens after a successful add
        // and after a refusal at the limit.
        if (listener != null) {
            listener.update();
        }
    }

    private void openHistoryList() {
        // This cast requires the view's context to be an Activity. The list is looked up in the
        // activity's whole view tree, not inside this view.
        View navigateList = ((Activity) getContext())
                .findViewById(R.id.view_navigate_list);
        if (navigateList != null && navigateList instanceof NavigateListView) {
            navigateList.setVisibility(VISIBLE);
            ((NavigateListView) navigateList).updateContent(1);
        }
    }

    private void openFavoriteList() {
        View navigateList = ((Activity) getContext())
                .findViewById(R.id.view_navigate_list);
        if (navigateList != null && navigateList instanceof NavigateListView) {
            navigateList.setVisibility(VISIBLE);
            ((NavigateListView) navigateList).updateContent(2);
        }
    }

    public void hideKeyboard() {
        // Posting defers the work to this view's UI-thread queue, so it runs after the current
        // event has finished.
        post(new Runnable() {
            @Override
            public void run() {
                InputMethodManager inputMethodManager = (InputMethodManager) getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                // Nothing is hidden when no view in the activity has focus, because the window
                // token is taken from the focused view.
                if (inputMethodManager != null
                        && ((Activity) getContext()).getCurrentFocus() != null) {
                    inputMethodManager.hideSoftInputFromWindow(((Activity) getContext())
                            .getCurrentFocus().getWindowToken(), 0);
                }
            }
        });

    }

}
