/*
 * Lets the user add a bookmark or edit an existing one. onCreate reads the extras, fills the name
 * and url fields and the folder label, and wires the folder label to chooseFolder and the save
 * button to save. The fields folder, bookmarkId and type carry state from onCreate to save.
 * chooseFolder changes only folder, which save turns into a parent id. save then adds or updates
 * through BookmarkManager and closes the screen.
 */
package com.uc.antsplayer.bookmark;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.uc.antsplayer.R;
import com.uc.antsplayer.base.ForeverBaseActivity;
import com.uc.antsplayer.common.ui.CommonTitleBar;
import com.uc.antsplayer.common.ui.ListDialog;
import com.uc.antsplayer.utils.ToastUtils;

import java.util.List;

/**
 * Adds a bookmark (extras name, url) or modifies one (extras id, name, url, type and "info", the
 * folder it sits in, null for the top level). The folder can be chosen before saving.
 */
public class EditBookmarkActivity extends ForeverBaseActivity {
    private EditText nameEdit;
    private EditText urlEdit;
    private TextView folderView;
    /** Chosen folder; null for the top level. */
    private BookmarkInfo folder;
    /** Id of the bookmark being modified; -1 when adding. */
    private int bookmarkId;
    /**
     * Read from the intent only so that a modified bookmark keeps its type when save writes it
     * back. It defaults to TYPE_BOOKMARK.
     */
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_bookmark);
        Intent intent = getIntent();
        // The default of -1 marks add mode. It also picks the title below and the add-or-update
        // branch in save.
        bookmarkId = intent.getIntExtra("id", -1);
        type = intent.getIntExtra("type", BookmarkInfo.TYPE_BOOKMARK);
        // When there is no "info" extra this is null, which means the top level.
        folder = (BookmarkInfo) intent.getSerializableExtra("info");
        ((CommonTitleBar) findViewById(R.id.title_bar)).setTitle(
                bookmarkId == -1 ? R.string.bookmark_add : R.string.bookmark_modify);
        nameEdit = (EditText) findViewById(R.id.et_bookmark_name);
        urlEdit = (EditText) findViewById(R.id.et_bookmark_url);
        folderView = (TextView) findViewById(R.id.tv_bookmark_folder);
        nameEdit.setText(intent.getStringExtra("name"));
        urlEdit.setText(intent.getStringExtra("url"));
        // Must run after folderView is looked up, because showFolder writes into it.
        showFolder();
        folderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseFolder();
            }
        });
        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private void showFolder() {
        folderView.setText(folder == null ? getString(R.string.bookmark) : folder.name);
    }

    /** A list of the top level and every folder; the chosen one becomes the bookmark's folder. */
    private void chooseFolder() {
        final List<BookmarkInfo> folders = BookmarkManager.getInstance().queryFolders();
        // names has one more slot than folders: index 0 is the top level, and folder i sits at i +
        // 1. For example, with two folders names has length 3, and the folder at index 1 shows at
        // row 2.
        String[] names = new String[folders.size() + 1];
        names[0] = getString(R.string.bookmark);
        int selected = 0;
        for (int i = 0; i < folders.size(); i++) {
            names[i + 1] = folders.get(i).name;
            // Matched by id, so any BookmarkInfo with the folder's id marks its row. With folder
            // null or no match, row 0 stays selected.
            if (folder != null && folders.get(i).id == folder.id) {
                selected = i + 1;
            }
        }
        ListDialog dialog = new ListDialog(this);
        dialog.setItems(names, selected);
        dialog.setItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reverses the shift of one. Row 0 gives null (the top level), and row n gives
                // folders[n - 1] from the list queried when the dialog opened.
                folder = position == 0 ? null : folders.get(position - 1);
                showFolder();
            }
        });
        dialog.show();
    }

    /** A bookmark with no name is saved under its url. */
    private void save() {
        // The url is trimmed, so one of only spaces counts as empty. The toast shows and the
        // screen stays open with nothing saved.
        String url = urlEdit.getText().toString().trim();
        if (TextUtils.isEmpty(url)) {
            ToastUtils.getInstance().showToast(R.string.bookmark_url_empty);
            return;
        }
        String name = nameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            // For example, a blank name with the url "a.b" saves the name "a.b".
            name = url;
        }
        // A null folder maps to ROOT_ID, the top-level parent.
        int parentId = folder == null ? BookmarkInfo.ROOT_ID : folder.id;
        if (bookmarkId == -1) {
            BookmarkManager.getInstance().addBookmark(name, url, parentId);
        } else {
            // Modify builds a new BookmarkInfo from the kept id and type plus the edited name, url
            // and parent. Other fields are left at their defaults.
            BookmarkInfo info = new BookmarkInfo();
            info.id = bookmarkId;
            info.type = type;
            info.name = name;
            info.url = url;
            info.parentId = parentId;
            BookmarkManager.getInstance().updateBookmark(info);
        }
        // Reached only after an add or an update, since an empty url returns earlier.
        finish();
    }
}
