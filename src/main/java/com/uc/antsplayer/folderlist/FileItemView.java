/*
 * Row view that inflates item_file into itself and shows a name, either a child count or a file
 * label, and a folder or file icon. The whole row is the click target: a click forwards the bound
 * item's path and folder flag to the listener, and ClickGuard drops clicks it judges too fast.
 * bindItem must run before any click, because onClick reads the bound item.
 */
package com.uc.antsplayer.folderlist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.uc.antsplayer.R;
import com.uc.antsplayer.manager.ConfigManager;
import com.uc.antsplayer.utils.ClickGuard;
import com.uc.antsplayer.utils.NightModeManager;

/**
 * 显示单个文件或文件夹项
 */
public class FileItemView extends RelativeLayout implements View.OnClickListener {

	private FileItem item;
	private ImageView iconView;
	private TextView nameView;
	private TextView countView;
	private FileItemListener listener;

	public FileItemView(Context context, FileItemListener listener) {
		this(context, null, listener);
	}

	public FileItemView(Context context, AttributeSet attrs, FileItemListener listener) {
		super(context, attrs);
		this.listener = listener;
		initialize();
	}

	private void initialize() {
		inflateViews();
	}

	private void inflateViews() {
		LayoutInflater.from(getContext()).inflate(R.layout.item_file, this);
		nameView = (TextView) findViewById(R.id.tv_file_name);
		countView = (TextView) findViewById(R.id.tv_child);
		iconView = (ImageView) findViewById(R.id.iv_folder);
		this.setOnClickListener(this);
	}

	/**
	 * Sets the text, icon and alpha on every call, because the adapter reuses rows for different
	 * items.
	 */
	public void bindItem(FileItem item) {
		this.item = item;
		nameView.setText(item.name);

		if (item.folder) {
			// The child count is formatted into the file_child_count string.
			countView.setText(getResources().getString(R.string.file_child_count, item.childCount));
			iconView.setImageResource(R.drawable.icon_folder);
		} else {

			countView.setText(getResources().getString(R.string.bookmark_file));
			iconView.setImageResource(R.drawable.icon_file);

		}
		// Dims the folder or file icon to match the night theme, and restores it in day mode.
		if (ConfigManager.getInstance().isNightMode()) {
			iconView.setAlpha(NightModeManager.dimAlpha);
		} else {
			iconView.setAlpha(NightModeManager.fullAlpha);
		}

	}

	@Override
	public void onClick(View v) {
		// Clicks that ClickGuard reports as fast are ignored and do not reach the listener.
		if (ClickGuard.isFastClick()) {
			return;
		}
		listener.onItemClick(this.item.path, this.item.folder);
	}
}
