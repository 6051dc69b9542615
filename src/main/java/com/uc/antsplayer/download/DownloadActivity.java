/*
 * Shows the download task list together with a free/used storage bar and an entry row for saved
 * offline pages, and lets the user check and delete tasks in an edit mode. onCreate applies an
 * optional wifi-only flag to the DownloadTaskManager singleton, then finds the views, fills them
 * and finally attaches listeners, since both later steps use the views found first. Edit mode has
 * no separate flag: it is read from whether the bottom bar is shown. Deletion goes through a
 * confirm dialog whose content view carries the delete-file checkbox to performDelete.
 * DownloadView reports list changes back through onDownloadListChanged.
 */
package com.uc.antsplayer.download;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.uc.antsplayer.ForEverApp;
import com.uc.antsplayer.R;
import com.uc.antsplayer.base.ForeverBaseActivity;
import com.uc.antsplayer.common.ui.CommonBottomBar3;
import com.uc.antsplayer.common.ui.CommonDialog;
import com.uc.antsplayer.common.ui.CommonTitleBar;
import com.uc.antsplayer.common.ui.DialogContentView;
import com.uc.antsplayer.download.download.DownloadView;
import com.uc.antsplayer.download.savedpage.SavedPageActivity;
import com.uc.antsplayer.download.savedpage.SavedPageHelper;
import com.uc.antsplayer.download_refactor.DownloadTaskManager;
import com.uc.antsplayer.download_refactor.ui.DownloadUIDelegate;
import com.uc.antsplayer.manager.ConfigManager;
import com.uc.antsplayer.utils.BitmapFileUtil;
import com.uc.antsplayer.utils.Logger;
import com.uc.antsplayer.utils.NightModeManager;
import com.uc.antsplayer.utils.StorageUtils;

import java.io.File;

/**
 * 下载管理器页面
 */
public class DownloadActivity extends ForeverBaseActivity implements View.OnClickListener, DownloadUIDelegate {

	private CommonTitleBar titleBar;
	/**
	 * Title bar text button, relabeled between "edit" and "complete" and disabled when the list is
	 * empty.
	 */
	private TextView settingButton;
    private DownloadView downloadView;
	private CommonBottomBar3 bottomBar;
	private TextView checkAllBtn;
	private TextView deleteBtn;
	//磁盘空间
	private View diskSpaceLayout;
	private TextView freeSpaceView;
	private TextView usedSpaceView;
	//空闲空格占比图中的空闲占比条
	private View freeView;
	//空格占比图中的已使用空间占比条
	private View usedView;
	private TextView offlineWebCount;
	private TextView offlineWebSize;
	private View savedArchiveLine;
	/**
	 * Replaced by each delete dialog and read by performDelete; it is null until the first dialog
	 * is opened, and performDelete then treats the delete-file option as unchecked.
	 */
	private DialogContentView contentView;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download2);
        readIntentExtras();

		// initData and initListener both use the views found here, so this call must come first.
		initView();
        initData();
		initListener();
	}

    /**
     * The page count is the number of directory entries divided by two with integer division, so 5
     * entries show 2. The size sums every file not ending in .desc: two pages of 300 KB plus two 1
     * KB .desc files give a count of 2 and about 600 KB. A missing directory, or a total size of
     * zero, shows 0 for both labels.
     */
    private void updateOfflineWebInfo() {
        File dir = new File(getFilesDir() + SavedPageHelper.offlineDirName );
        long savedSize = 0;
        if (dir.exists() && dir.isDirectory() ) {
            // The count is set before the size is known and is reset to 0 below if the summed size
            // turns out to be zero.
            offlineWebCount.setText(getString(R.string.offline_web, String.valueOf(dir.listFiles().length / 2)));
            //文件数
            File[] files = dir.listFiles();
            for (File file : files) {
                if (!file.getAbsolutePath().endsWith(".desc")) {
                    savedSize += file.length();
                }
            }

            // A directory holding only .desc or empty files counts as having no saved pages, so
            // the earlier count is overwritten.
            if (savedSize == 0) {
                offlineWebCount.setText(getString(R.string.offline_web, String.valueOf(0)));
                offlineWebSize.setText("0K");
            } else {
                String totalSize = Formatter.formatFileSize(this, savedSize);
                offlineWebSize.setText(totalSize);
            }

        } else {
            offlineWebCount.setText(getString(R.string.offline_web, String.valueOf(0)));
            offlineWebSize.setText("0K");
        }
    }

    /**
     * Loads the list and registers this activity for list-change callbacks, then fills both info
     * panels once. Only the offline-page panel is refreshed again in onResume; the disk panel is
     * not.
     */
    private void initData() {
        downloadView.loadDownloadItems();
        downloadView.setDownloadUIDelegate(this);

        updateOfflineWebInfo();
        updateDiskSpace();
	}

	private void initListener() {
		settingButton.setOnClickListener(this);
		checkAllBtn.setOnClickListener(this);
		deleteBtn.setOnClickListener(this);
        savedArchiveLine.setOnClickListener(this);
	}

	private void initView() {
		titleBar = (CommonTitleBar) findViewById(R.id.title_bar);
		titleBar.setTitle(R.string.download_manager);
		titleBar.setSettingVisible(true);
		titleBar.setSettingTxt(R.string.edit);
		// Title bar buttons, including back (common_img_back), dispatch to this activity's
		// onClick, which switches on the view id.
		titleBar.setOnButtonListener(this);
		// Looked up inside the title bar so its label can be switched and it can be enabled or
		// disabled later.
		settingButton = (TextView) titleBar.findViewById(R.id.common_tv_setting);

        downloadView = (DownloadView) findViewById(R.id.download_view);

		bottomBar = (CommonBottomBar3) findViewById(R.id.rl_operate);
		checkAllBtn = bottomBar.getCheckAllBtn();
		checkAllBtn.setText(R.string.check_all);

		deleteBtn = bottomBar.getDeleteBtn();
		deleteBtn.setText(R.string.delete);

		diskSpaceLayout = findViewById(R.id.rl_disk_space);
		freeSpaceView = (TextView) findViewById(R.id.tv_free_space);
		usedSpaceView = (TextView) findViewById(R.id.tv_used_space);
		usedView = findViewById(R.id.view_used);
		freeView = findViewById(R.id.view_free);
		offlineWebCount = (TextView) findViewById(R.id.offline_web);
		offlineWebSize = (TextView) findViewById(R.id.offline_web_size);
        savedArchiveLine = findViewById(R.id.line_saved_archive);

		// Runs once in onCreate, so in night mode the icon, the archive row separator and the disk
		// panel are dimmed; in day mode the layout defaults are kept.
		if (ConfigManager.getInstance().isNightMode()) {
            savedArchiveLine.setBackgroundResource(R.drawable.common_list_row1_nightmode);
			findViewById(R.id.icon).setAlpha(NightModeManager.dimAlpha);
			findViewById(R.id.line_save_archive).setAlpha(NightModeManager.dimAlpha);
			findViewById(R.id.rl_disk_space).setAlpha(NightModeManager.dimAlpha);
		}
	}

	private void releaseResources() {
	}

	/**
	 * Hiding the bottom bar is what marks edit mode as off. Checks are cleared before edit mode
	 * ends so no selection carries into the next edit session.
	 */
	private void exitEditMode() {
		diskSpaceLayout.setVisibility(View.VISIBLE);
		bottomBar.setVisibility(View.GONE);
		settingButton.setText(R.string.edit);
		downloadView.setAllChecked(false);
		downloadView.setEditMode(false);
	}

	private void readIntentExtras() {
		Intent intent = getIntent();
		// The manager's flag is overwritten only when the extra is present; otherwise its current
		// value stays.
		if (intent != null && intent.hasExtra("key_only_wifi_download")) {
			DownloadTaskManager.getInstance().onlyWifiDownload = intent.getBooleanExtra("key_only_wifi_download", true);
			Logger.debug("DownloadActivity", "DownloadActivity -- isOnlyWifiDownload --- " + DownloadTaskManager.getInstance().onlyWifiDownload);
		}
	}

	/**
	 * The free and used bars share their parent LinearLayout's width by weight, and the weights
	 * are the raw byte counts. For example, 16 GB free of 64 GB gives the free bar one quarter of
	 * the width and the used bar three quarters. Weights are floats, so the long byte counts are
	 * converted, which keeps the ratio.
	 */
	private void updateDiskSpace() {
		long freeSpace = StorageUtils.getAvailableStorageBytes();
		long totalSpace = StorageUtils.getTotalStorageBytes();

		freeSpaceView.setText(getString(R.string.disk_free_size, BitmapFileUtil.formatFileSize(freeSpace)));
		usedSpaceView.setText(getString(R.string.disk_used_size, BitmapFileUtil.formatFileSize(totalSpace - freeSpace)));
		LinearLayout.LayoutParams freeLayout = (LinearLayout.LayoutParams) freeView.getLayoutParams();
		freeLayout.weight = freeSpace;
		freeView.setLayoutParams(freeLayout);

		LinearLayout.LayoutParams usedLayout = (LinearLayout.LayoutParams) usedView.getLayoutParams();
		usedLayout.weight = totalSpace - freeSpace;
		usedView.setLayoutParams(usedLayout);
	}

	/**
	 * Reads the list's current all-checked state and sets both the bar's check-all control and the
	 * list to the opposite value.
	 */
	private void toggleCheckAll() {
        boolean isAllCheck = downloadView.isAllChecked();
        bottomBar.setCheckAll(!isAllCheck);
        downloadView.setAllChecked(!isAllCheck);
	}

	/**
	 * The list is updated first, then a broadcast announces the change to other receivers, and
	 * edit mode is closed last.
	 */
	private void performDelete() {
		boolean isDeleteFile = (contentView != null ? contentView.isDeleteFileChecked() : false);
		Logger.debug("DownloadActivity", "isDeleteFile = " + isDeleteFile);
		downloadView.deleteCheckedItems(isDeleteFile);
		ForEverApp.getInstance().sendBroadcast(new Intent("com.uc.antsplayer.download_update_list"));
		exitEditMode();
	}

	/**
	 * The message includes the number of checked items. A fresh DialogContentView replaces
	 * contentView each time, so performDelete reads this dialog's checkbox; OK dismisses the
	 * dialog before deleting.
	 */
	private void showDeleteDialog() {
		final CommonDialog dialog = new CommonDialog(this, "",
            getString(R.string.delete_checked_task, this.downloadView.getCheckItemCount()));

		dialog.setTitleBarHeight();
		contentView = new DialogContentView(this);
		dialog.addContentView(contentView);

		dialog.setCancelButton(getString(R.string.cancel), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

		dialog.setOkButton(getString(R.string.delete), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						performDelete();
					}
				});
		dialog.show();
	}

	private void toggleEditMode() {
		// A visible bottom bar means edit mode is on.
		if (bottomBar.isShown()) {
			exitEditMode();
		} else {
			enterEditMode();
		}
	}

	@Override
	public void finish() {
		releaseResources();
		super.finish();
		// The slide animation is set right after finishing so that leaving this screen slides it
		// out to the right.
		overridePendingTransition(R.anim.slide_in_from_left, R.anim.slid_out_to_right);
	}

    /**
     * With an empty list the edit button is disabled and edit mode is forced off, so the bottom
     * bar cannot stay over an empty list.
     */
    @Override
    public void onDownloadListChanged() {
        if (downloadView.hasDownloadItems()) {
            settingButton.setEnabled(true);
        } else {
            settingButton.setEnabled(false);
            exitEditMode();
        }
    }

    @Override
	public void onBackPressed() {
		// In edit mode the first back press only leaves edit mode; a second one closes the screen.
		if (bottomBar.isShown()) {
			exitEditMode();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_img_back:
			finish();
			break;
		case R.id.common_tv_setting:
			toggleEditMode();
			break;
		case R.id.tv_check_all:
			toggleCheckAll();
			break;
		case R.id.btn_delete:
			showDeleteDialog();
			break;
        case R.id.line_saved_archive:
            startActivity(new Intent(DownloadActivity.this, SavedPageActivity.class));
            // Slides the saved-pages screen in from the right, the reverse of the animation used
            // in finish.
            overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
            break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

    /**
     * Keeps the check-all control in step with the list. With nothing checked, delete is disabled
     * and its label reset; with some items checked it is only enabled.
     */
    public void updateEditState() {
        bottomBar.setCheckAll(downloadView.isAllChecked());
        int checkCount = this.downloadView.getCheckItemCount();
        if (checkCount == 0) {
            deleteBtn.setText(R.string.delete);
            deleteBtn.setEnabled(false);
        } else {
            deleteBtn.setEnabled(true);
        }
    }

    /**
     * Ends with updateEditState so delete starts disabled when nothing is checked.
     */
    public void enterEditMode() {
        diskSpaceLayout.setVisibility(View.GONE);
        bottomBar.setVisibility(View.VISIBLE);
        settingButton.setText(R.string.complete);
        downloadView.setEditMode(true);
        updateEditState();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing here updates the offline-page count and size when this screen comes back to
        // the front.
        updateOfflineWebInfo();
    }
}
