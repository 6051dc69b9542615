/*
 * Lists the pages loaded through SavedPageHelper and lets the user check and delete them. onCreate
 * calls init, which finds the views, loads data into a fresh SavedPageAdapter, then routes the
 * clicks to this activity's onClick. The title-bar edit button toggles edit mode, which shows the
 * bottom bar with check-all and delete. Checked flags live on the SavedPageInfo objects
 * themselves, and the helpers here read them back to set button states. Deletion goes through a
 * confirm dialog and ends by rerunning initData.
 */
package com.uc.antsplayer.download.savedpage;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.uc.antsplayer.R;
import com.uc.antsplayer.base.ForeverBaseActivity;
import com.uc.antsplayer.common.ui.CommonBottomBar3;
import com.uc.antsplayer.common.ui.CommonDialog;
import com.uc.antsplayer.common.ui.CommonTitleBar;
import com.uc.antsplayer.manager.ConfigManager;
import com.uc.antsplayer.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SavedPageActivity extends ForeverBaseActivity implements OnClickListener {
    private List<SavedPageInfo> savedPages;
    private ListView listView;
    private SavedPageAdapter adapter;
    private CommonTitleBar titleBar;
    private CommonBottomBar3 bottomBar;
    private TextView deleteBtn;
    private TextView editBtn;
    private TextView checkAllBtn;
    private View emptyView;

    /**
     * Order matters: initData and initListener use listView, editBtn, emptyView and the bottom-bar
     * buttons, which initView must find first.
     */
    private void init() {
        initView();
        initData();
        initListener();
    }

    /**
     * Runs at start and after each deletion; each run builds a new adapter and reloads the pages,
     * and the closing setEditMode(false) also clears every checked flag.
     */
    private void initData() {
        adapter = new SavedPageAdapter(this);
        listView.setAdapter(adapter);
        savedPages = SavedPageHelper.loadPages(this);
        adapter.updateData(savedPages);

        // With no pages, editing is disabled and the empty view is shown instead of the list.
        if (savedPages.size() == 0) {
            editBtn.setEnabled(false);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            editBtn.setEnabled(true);
            emptyView.setVisibility(View.GONE);
        }
        setEditMode(false);

    }

    private void initListener() {

        editBtn.setOnClickListener(this);
        checkAllBtn.setOnClickListener(this);
        deleteBtn.setOnClickListener(this);

    }

    private void initView() {
        listView = (ListView) findViewById(R.id.lv_savedpage);
        titleBar = (CommonTitleBar) findViewById(R.id.title_bar);
        titleBar.setSettingVisible(true);
        titleBar.setSettingTxt(R.string.edit);
        titleBar.setOnButtonListener(this);
        // editBtn is the title bar's own setting text view, so its clicks reach onClick with the
        // id common_tv_setting.
        editBtn = (TextView) titleBar.findViewById(R.id.common_tv_setting);

        bottomBar = (CommonBottomBar3) findViewById(R.id.edit_bar);
        checkAllBtn = bottomBar.getCheckAllBtn();
        checkAllBtn.setText(R.string.check_all);
        deleteBtn = bottomBar.getDeleteBtn();
        deleteBtn.setText(R.string.delete);
        emptyView = findViewById(R.id.import_bookmark_rl);

        if (ConfigManager.getInstance().isNightMode()) {
            findViewById(R.id.root_downloaded).setBackgroundResource(
                R.color.night_black_26);
            listView.setBackgroundResource(R.color.night_black_26);
        }

    }

    /**
     * The delete button follows the requested state directly rather than counting checked items.
     */
    private void applyCheckedState(boolean state) {
        adapter.setAllChecked(state);
        if (state) {
            deleteBtn.setEnabled(true);
        } else {
            deleteBtn.setEnabled(false);
        }

    }

    /**
     * Stops at the first checked item; an empty list returns false.
     */
    private boolean hasCheckedItem() {
        boolean result = false;
        for (int i = 0; i < adapter.getData().size(); i++) {
            result = adapter.getData().get(i).checked;
            if (result) {
                break;
            }
        }
        return result;
    }

    /**
     * Stops at the first unchecked page; an empty list counts as all checked and returns true.
     */
    private boolean isAllChecked() {
        boolean result = true;
        for (int i = 0; i < savedPages.size(); i++) {
            result = savedPages.get(i).checked;
            if (!result) {
                break;
            }
        }
        return result;
    }

    /**
     * Gathers the files of checked items in list order; with none checked, only a toast is shown
     * and nothing is deleted.
     */
    private void deleteSelected() {
        final List<File> files = new ArrayList<File>();
        if (!hasCheckedItem()) {
            ToastUtils.getInstance().showToast(R.string.delete_not_select);
        } else {
            for (int i = 0; i < adapter.getData().size(); i++) {
                if (adapter.getData().get(i).checked) {
                    files.add(adapter.getData().get(i).file);
                }
            }
            confirmDelete(files);
        }
    }

    /**
     * Files are deleted only from the OK button; cancel just closes the dialog.
     */
    private void confirmDelete(final List<File> files) {
        final CommonDialog deleteDialog = new CommonDialog(SavedPageActivity.this,
            getString(R.string.tips), getString(
            R.string.offline_web_delete_content));
        deleteDialog.setCancelButton(getString(R.string.cancel),
            new OnClickListener() {

                @Override
                public void onClick(View v) {
                    deleteDialog.dismiss();

                }
            });

        deleteDialog.setOkButton(getString(R.string.ok), new OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDialog.dismiss();
                for (File file : files) {
                    SavedPageHelper.deletePage(file);
                }
                // Reloading drops the removed pages and resets the edit button, the empty view and
                // edit mode for the new count.
                initData();

            }
        });
        deleteDialog.show();
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so the slide transition applies to this closing activity.
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slid_out_to_right);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_img_back:
                finish();
                break;
            case R.id.btn_delete:
                deleteSelected();
                break;
            case R.id.common_tv_setting:
                // isShown reflects whether the bottom bar is currently visible, so each press
                // flips between edit mode and normal mode.
                setEditMode(!bottomBar.isShown());
                break;
            case R.id.tv_check_all:
                toggleCheckAll();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_saved_page);
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void setEditMode(boolean isEdit) {
        if (isEdit) {
            bottomBar.setVisibility(View.VISIBLE);
            editBtn.setText(R.string.complete);
        } else {
            bottomBar.setVisibility(View.GONE);
            editBtn.setText(R.string.edit);
        }
        adapter.setEditMode(isEdit);
        applyCheckedState(false);
    }

    /**
     * Example: with three pages and two checked, isAllChecked is false, so state is true and every
     * page is checked with delete enabled. With all three checked, state is false, the label
     * returns to check_all, every page is unchecked and delete is disabled.
     */
    public void toggleCheckAll() {
        boolean state = !isAllChecked();
        if (!state) {
            checkAllBtn.setText(R.string.check_all);
        }
        applyCheckedState(state);

    }

    /**
     * Tells the bottom bar whether every page is currently checked.
     */
    public void syncCheckAll() {
        bottomBar.setCheckAll(isAllChecked());
    }

    /**
     * Recomputes the delete button from the current checked flags rather than from the last
     * check-all action.
     */
    public void updateDeleteButton() {
        if (hasCheckedItem()) {
            deleteBtn.setEnabled(true);
        } else {
            deleteBtn.setEnabled(false);
        }
    }

}
