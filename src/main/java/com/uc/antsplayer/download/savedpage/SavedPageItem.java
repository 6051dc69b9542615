/*
 * One reusable row for a saved page, bound to a SavedPageInfo whose checked flag holds the tick,
 * so the state stays with the data when rows are reused. In edit mode a tap flips that flag and
 * asks the hosting SavedPageActivity to refresh its delete button and check-all state. Otherwise
 * it opens BrowserActivity with the archive's absolute path in an extra. bind must run before any
 * tap, since onClick reads info.
 */
package com.uc.antsplayer.download.savedpage;

import android.content.Context;
import android.content.Intent;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.uc.antsplayer.R;

/**
 * One saved page row: title and size, with a check box in edit mode. A tap checks the row in edit
 * mode; otherwise it opens the page in the browser.
 */
public class SavedPageItem extends LinearLayout implements View.OnClickListener {

    /**
     * Set by the list owner before bind; bind reads it to show or hide the check box, so a change
     * takes effect only on rebinding.
     */
    boolean editMode;
    private SavedPageInfo info;
    private final TextView titleView;
    private final TextView sizeView;
    private final CheckBox checkBox;

    public SavedPageItem(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.item_saved_page, this);
        titleView = (TextView) findViewById(R.id.tv_saved_title);
        sizeView = (TextView) findViewById(R.id.tv_saved_size);
        checkBox = (CheckBox) findViewById(R.id.cb_saved);
        setOnClickListener(this);
    }

    public void bind(SavedPageInfo info) {
        this.info = info;
        titleView.setText(info.title);
        sizeView.setText(Formatter.formatFileSize(getContext(), info.size));
        checkBox.setVisibility(editMode ? View.VISIBLE : View.GONE);
        checkBox.setChecked(info.checked);
    }

    @Override
    public void onClick(View v) {
        if (editMode) {
            info.checked = !info.checked;
            checkBox.setChecked(info.checked);
            // Works only when the view was created with a SavedPageActivity as its context; any
            // other context throws ClassCastException.
            SavedPageActivity activity = (SavedPageActivity) getContext();
            activity.updateDeleteButton();
            activity.syncCheckAll();
            return;
        }
        // Targets BrowserActivity by explicit class name; the custom action and the extra tell it
        // to load the archive at this path.
        Intent intent = new Intent("com.uc.antsplayer.BrowserActivity.load.savedpage");
        intent.setClassName(getContext(), "com.uc.antsplayer.activity.BrowserActivity");
        intent.putExtra("com.uc.antsplayer.BrowserActivity.type.load.savedpage.data", info.file.getAbsolutePath());
        getContext().startActivity(intent);
    }
}
