/*
 * Shows one history row, with its title, display url, cached site icon and a selection checkbox,
 * bound to a HistoryRecord. A gesture detector stores the x of each touch-down in
 * HistoryView.lastTouchX, which showContextMenu uses to place the popup menu. Checkbox changes
 * write the selection back into the bound record and notify the item listener, so bind and
 * setListeners must both run before the box can change.
 */
package com.uc.antsplayer.history;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.uc.antsplayer.R;
import com.uc.antsplayer.callback.EditModeListener;
import com.uc.antsplayer.common.ui.CommonCheckBox1;
import com.uc.antsplayer.common.ui.OnCheckChangedListener;
import com.uc.antsplayer.manager.ConfigManager;
import com.uc.antsplayer.utils.BitmapFileUtil;
import com.uc.antsplayer.utils.NightModeManager;
import com.uc.antsplayer.utils.UrlUtils;
import com.uc.antsplayer.view.HistoryMenu;

public class HistoryItem extends LinearLayout implements View.OnTouchListener {

	private CommonCheckBox1 checkBox;
	private TextView summaryView;
	private TextView titleView;
	private ImageView iconView;
	private HistoryItemListener listener;
	private boolean selectMode = false;
	GestureDetector gestureDetector;
	private EditModeListener editModeListener;
    private HistoryRecord record;

	public HistoryItem(Context context) {
		this(context, null);
	}

	public HistoryItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Only onDown is handled: it saves the touch x so a later context menu opens where the
		// finger went down.
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent event) {
				HistoryView.lastTouchX = (int) event.getX();
				return super.onDown(event);
			}
		});
		setOnTouchListener(this);
		initViews();
	}

	private void initViews() {
		LayoutInflater.from(getContext()).inflate(R.layout.history_list_row, this);
		titleView = (TextView) findViewById(R.id.common_tv_title);
		summaryView = (TextView) findViewById(R.id.common_tv_summary);
		iconView = (ImageView) findViewById(R.id.common_img_icon);
		checkBox = (CommonCheckBox1) findViewById(R.id.common_check);
		checkBox.setOnCheckedChangedListener(new OnCheckChangedListener() {
			@Override
			public void onCheckChanged(View checkBox, boolean isChecked) {
				record.selected = isChecked;
				listener.onCheckedChange();
			}
		});
	}

	public void bind(HistoryRecord historyRecord) {
		record = historyRecord;
		summaryView.setText(UrlUtils.toDisplayUrl(record.url));
		titleView.setText(record.title);
		// The icon is looked up as a file named by the url's key under the app's files/icon
		// directory; when loadBitmap returns null the default icon is used.
		String filePath = String.format("%s/%s/%s", getContext().getFilesDir().toString(), "icon", UrlUtils.toKey(record.url));
		Bitmap bitmap = BitmapFileUtil.loadBitmap(filePath);
		if (bitmap != null) {
			iconView.setImageBitmap(bitmap);
		} else {
			iconView.setImageDrawable(getResources().getDrawable(R.drawable.icon_default));
		}
		// Checkbox, background, text colors and alpha are all set on every bind, so nothing from a
		// previously bound record carries over.
		checkBox.setChecked(record.selected);
		findViewById(R.id.common_ll_root).setBackgroundResource(R.drawable.common_list_row1);
		titleView.setTextColor(getResources().getColorStateList(R.color.common_font_color_selector_2));
		summaryView.setTextColor(getResources().getColor(R.color.common_font_color_10));
		// Night mode dims the icon and url line; day mode restores full alpha.
		if (ConfigManager.getInstance().isNightMode()) {
			iconView.setAlpha(NightModeManager.dimAlpha);
			summaryView.setAlpha(NightModeManager.dimAlpha);
		} else {
			iconView.setAlpha(NightModeManager.fullAlpha);
			summaryView.setAlpha(NightModeManager.fullAlpha);
		}
	}

	public void setListeners(HistoryItemListener listener, EditModeListener editModeListener) {
		this.listener = listener;
		this.editModeListener = editModeListener;
	}

	/**
	 * Outside select mode the url goes to the listener; in select mode flipping the checkbox fires
	 * the checkbox callback, which updates the record.
	 */
	public void onClick() {
		if (!selectMode) {
			if (listener != null)
				listener.onClick(record.url);
		} else {
			checkBox.setChecked(!checkBox.isChecked());
		}
	}

	/**
	 * Returns false, showing nothing, in select mode or when no edit-mode listener was set.
	 */
	public boolean showContextMenu(HistoryItem view, HistoryRecord record) {
		if (selectMode || editModeListener == null)
			return false;
        HistoryMenu menu = new HistoryMenu(getContext(), record, view);
		menu.showAt(HistoryView.lastTouchX);
		return true;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning the detector's result leaves events it does not consume to the normal click
		// handling.
		return this.gestureDetector.onTouchEvent(event);
	}
}
