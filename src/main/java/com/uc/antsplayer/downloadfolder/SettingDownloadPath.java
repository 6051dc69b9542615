/*
 * Browses folders, starting at the saved download root or, when none is set, the app's private
 * files folder. showFolder rebuilds the list for one folder: a ".." row for a readable parent,
 * then its visible subfolders, each with a count of its own subfolders. Tapping a folder row calls
 * showFolder again. The choose button broadcasts the shown folder and closes the screen, so
 * whoever receives that action stores the new root.
 */
package com.uc.antsplayer.downloadfolder;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.uc.antsplayer.ForEverApp;
import com.uc.antsplayer.R;
import com.uc.antsplayer.base.ForeverBaseActivity;
import com.uc.antsplayer.common.ui.CommonTitleBar;
import com.uc.antsplayer.folderlist.FileItem;
import com.uc.antsplayer.folderlist.FileItemAdapter;
import com.uc.antsplayer.folderlist.FileItemListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Chooses the download folder: browses folders from the current one; "use this folder" broadcasts
 * ACTION_DOWNLOAD_FOLDER_CHANGED with key_down_root.
 */
public class SettingDownloadPath extends ForeverBaseActivity implements FileItemListener, View.OnClickListener {

    /**
     * The folder now shown, which the choose button sends.
     */
    private File currentDir;
    private TextView pathView;
    private FileItemAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_path);
        CommonTitleBar titleBar = (CommonTitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.download_path_title);
        pathView = (TextView) findViewById(R.id.tv_current_path);
        adapter = new FileItemAdapter(this, this);
        ((ListView) findViewById(R.id.lv_folder)).setAdapter(adapter);
        findViewById(R.id.btn_choose_folder).setOnClickListener(this);

        String root = ForEverApp.getInstance().getDownloadRootPath();
        showFolder(root != null ? new File(root) : getFilesDir());
    }

    /**
     * Each subfolder is listed only to count its children, so a folder with many subfolders costs
     * one directory listing per child.
     */
    private void showFolder(File dir) {
        currentDir = dir;
        pathView.setText(dir.getAbsolutePath());
        List<FileItem> items = new ArrayList<FileItem>();
        File parent = dir.getParentFile();
        // A parent that cannot be read, or the filesystem root, gets no ".." row, so the user
        // cannot go above it.
        if (parent != null && parent.canRead()) {
            FileItem up = new FileItem();
            up.name = "..";
            up.path = parent.getAbsolutePath();
            up.folder = true;
            up.childCount = childFolders(parent).length;
            items.add(up);
        }
        for (File child : childFolders(dir)) {
            FileItem item = new FileItem();
            item.name = child.getName();
            item.path = child.getAbsolutePath();
            item.folder = true;
            item.childCount = childFolders(child).length;
            items.add(item);
        }
        adapter.updateData(items);
    }

    private static File[] childFolders(File dir) {
        // listFiles returns null when dir is not a readable directory. That case returns an empty
        // array, so callers need no null check before looping or reading length.
        File[] folders = dir.listFiles(new java.io.FileFilter() {
            @Override
            public boolean accept(File file) {
                return file.isDirectory() && !file.isHidden();
            }
        });
        if (folders == null) {
            return new File[0];
        }
        // Names are compared ignoring case, so "movies" sorts before "Music".
        Arrays.sort(folders, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return a.getName().compareToIgnoreCase(b.getName());
            }
        });
        return folders;
    }

    @Override
    public void onItemClick(String path, boolean isFolder) {
        // Rows for plain files are ignored; only folder rows navigate.
        if (isFolder) {
            showFolder(new File(path));
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_choose_folder) {
            Intent intent = new Intent("com.uc.antsplayer.ACTION_DOWNLOAD_FOLDER_CHANGED");
            // A separator is appended, so "/sdcard/Movies" is sent as "/sdcard/Movies/".
            intent.putExtra("key_down_root", currentDir.getAbsolutePath() + File.separator);
            sendBroadcast(intent);
            finish();
        }
    }

    @Override
    public void finish() {
        // Every finish, including the default back press, plays the slide-out animation.
        super.finish();
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slid_out_to_right);
    }
}
