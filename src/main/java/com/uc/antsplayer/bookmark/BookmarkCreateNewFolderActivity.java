/*
 * A single form screen for naming a bookmark folder. onCreate reads the parent folder and, when
 * key_type is "modify_folder", the folder to rename. It then sets the title and fills in the
 * current name. save either renames through updateBookmark or adds a folder through addFolder, and
 * BookmarkManager then tells its observers, such as the bookmark list.
 */
package com.uc.antsplayer.bookmark;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.uc.antsplayer.R;
import com.uc.antsplayer.base.ForeverBaseActivity;
import com.uc.antsplayer.common.ui.CommonTitleBar;
import com.uc.antsplayer.utils.ToastUtils;

/**
 * Creates a folder inside "info" (null: the top level), or, with key_type "modify_folder",
 * renames the folder passed as "modify_folder_info".
 */
public class BookmarkCreateNewFolderActivity extends ForeverBaseActivity {
    private EditText nameEdit;
    private BookmarkInfo parent;
    private BookmarkInfo modifyFolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bookmark_new_folder);
        Intent intent = getIntent();
        parent = (BookmarkInfo) intent.getSerializableExtra("info");
        // equals is called on the constant, so a missing key_type simply means create mode.
        if ("modify_folder".equals(intent.getStringExtra("key_type"))) {
            modifyFolder = (BookmarkInfo) intent.getSerializableExtra("modify_folder_info");
        }
        ((CommonTitleBar) findViewById(R.id.title_bar)).setTitle(
                modifyFolder == null ? R.string.bookmark_new_folder : R.string.bookmark_modify_folder);
        nameEdit = (EditText) findViewById(R.id.et_folder_name);
        if (modifyFolder != null) {
            nameEdit.setText(modifyFolder.name);
        }
        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private void save() {
        // Surrounding spaces are trimmed, so a name made only of spaces counts as empty and the
        // screen stays open with a toast.
        String name = nameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            ToastUtils.getInstance().showToast(R.string.bookmark_folder_name_empty);
            return;
        }
        if (modifyFolder != null) {
            // updateBookmark writes name, url and parentId from this object, so the folder keeps
            // the url and parent it was passed with.
            modifyFolder.name = name;
            BookmarkManager.getInstance().updateBookmark(modifyFolder);
        } else {
            // Without a parent, the folder goes to the top level, ROOT_ID.
            BookmarkManager.getInstance().addFolder(name, parent == null ? BookmarkInfo.ROOT_ID : parent.id);
        }
        finish();
    }
}
