/*
 * Shows a single-choice list of strings in a dialog whose only content is a ListView. The inner
 * adapter reads the shared items array and hands row building to getRowView, which subclasses may
 * override. Each row's background depends on its position and the list length, and the selected
 * row can show a check mark. setItems fills the list. Tapping a row forwards the click to the
 * registered listener, records the new index and closes the dialog.
 */
package com.uc.antsplayer.common.ui;

import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.uc.antsplayer.R;
import com.uc.antsplayer.manager.ConfigManager;
import com.uc.antsplayer.utils.NightModeManager;

/**
 * 单选列表dialog
 *
 */
public class ListDialog extends BaseDialog implements AdapterView.OnItemClickListener {

	protected ListDialogAdapter adapter;
	protected String[] items;
	protected ListView listView;
	protected AdapterView.OnItemClickListener itemClickListener;
	/**
	 * Position of the row that gets the check mark; a value matching no position, such as -1,
	 * marks no row.
	 */
	protected int selectedIndex;

	/**
	 * 为 0 (默认) 时在选中项上显示勾选标记
	 */
	private int checkState = 0;

	public ListDialog(Context context) {
		super(context, R.style.common_dialog);
		initList();
	}

	/**
	 * Stays 0 with the one-argument constructor, so titles are placed left of the check mark
	 * rather than centred.
	 */
	private int gravity;

	/**
	 * @param context
	 * @param gravity  窗口的 gravity, 为 Gravity.BOTTOM 时标题居中
	 */
	public ListDialog(Context context, int gravity) {
		this(context);
		this.gravity = gravity;
		if(getWindow() != null) {
			getWindow().setGravity(gravity);
		}
	}

	/**
	 * Also stretches the window to the display width. Passing a non-zero checkState hides the
	 * check marks on every row.
	 */
	public ListDialog(Context context, int gravity, int checkState) {
		this(context, gravity);
		this.checkState = checkState;
		Window window = getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.width = getWindow().getWindowManager().getDefaultDisplay().getWidth();
		window.setAttributes(wl);
	}

	/**
	 * The adapter reports 0 rows while items is null, so getRowView never runs before setItems.
	 */
	class ListDialogAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			if (items == null) {
				return 0;
			}
			return items.length;
		}

		@Override
		public Object getItem(int position) {
			if(items == null) {
				return null;
			}
			return items[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return getRowView(position, convertView, parent);
		}
	}

	/**
	 * 子类可根据需要重载
	 */
	protected View getRowView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is not reused.
		View view = getLayoutInflater().inflate(R.layout.common_dialog_list_row, null);
		View root = view.findViewById(R.id.root);

		View lineView = view.findViewById(R.id.line);
		boolean isNight = ConfigManager.getInstance().isNightMode();
		// For 1 item the row gets the single-row selector and no line. For 2 items, the first row
		// gets the top selector with a line and the second gets the bottom selector without one.
		// For 4 items, rows 0, 1–2 and 3 get top, middle and bottom, and the last row's line is
		// INVISIBLE so it keeps its space.
		if (items.length == 1) {
			root.setBackgroundResource(isNight ? R.drawable.list_row_one_selector_nightmode
					: R.drawable.list_row_one_selector);
			lineView.setVisibility(View.GONE);
		} else if (items.length == 2) {
			if (position == 0) {
				root.setBackgroundResource(isNight ? R.drawable.list_row_top_selector_nightmode : R.drawable.list_row_top_selector);
				lineView.setVisibility(View.VISIBLE);
				if(isNight) lineView.setAlpha(NightModeManager.nightAlpha);
			} else if (position == 1) {
				root.setBackgroundResource(isNight ? R.drawable.list_row_bottom_selector_nightmode
						: R.drawable.list_row_bottom_selector);
				lineView.setVisibility(View.GONE);
			}
		} else if (position == 0) {
			root.setBackgroundResource(isNight ? R.drawable.list_row_top_selector_nightmode : R.drawable.list_row_top_selector);
			lineView.setVisibility(View.VISIBLE);
			if(isNight) lineView.setAlpha(NightModeManager.nightAlpha);
		} else if (position == items.length - 1) {
			root.setBackgroundResource(isNight ? R.drawable.list_row_bottom_selector_nightmode
					: R.drawable.list_row_bottom_selector);
			lineView.setVisibility(View.INVISIBLE);
		} else {
			root.setBackgroundResource(isNight ? R.drawable.common_list_row1_nightmode : R.drawable.common_list_row1);
			lineView.setVisibility(View.VISIBLE);
			if(isNight) lineView.setAlpha(NightModeManager.nightAlpha);
		}

		TextView titleText = (TextView) view.findViewById(R.id.tv_title);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) titleText.getLayoutParams();
		// With Gravity.BOTTOM the title is centred in the row. Otherwise it is placed left of the
		// check mark.
		layoutParams.addRule(gravity == Gravity.BOTTOM ? RelativeLayout.CENTER_IN_PARENT: RelativeLayout.LEFT_OF,
				gravity == Gravity.BOTTOM ? RelativeLayout.TRUE : R.id.iv_check);
		titleText.setText(items[position]);
		// INVISIBLE rather than GONE keeps the check mark's space, so the LEFT_OF titles line up
		// on every row.
		if (selectedIndex == position && checkState == 0) {
			view.findViewById(R.id.iv_check).setVisibility(View.VISIBLE);
			if(isNight) view.findViewById(R.id.iv_check).setAlpha(NightModeManager.nightAlpha);
		} else {
			view.findViewById(R.id.iv_check).setVisibility(View.INVISIBLE);
		}
		Resources resources = view.getResources();
		titleText.setTextColor(resources.getColorStateList(R.color.common_font_color_selector_2));
		return view;
	}

	protected void initList() {
		listView = new ListView(getContext());
		listView.setDivider(null);
		listView.setSelector(R.drawable.empty_selector);
		adapter = new ListDialogAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		setContentView(listView);
	}

	/**
	 * 设置数据和选中项
	 */
	public void setItems(String[] items, int selectedIndex) {
		// The array reference is stored as given; notifyDataSetChanged redraws the rows from it.
		this.items = items;
		this.selectedIndex = selectedIndex;
		adapter.notifyDataSetChanged();
	}

	/**
	 * 设置监听
	 */
	public void setItemClickListener(AdapterView.OnItemClickListener listener) {
		itemClickListener = listener;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// The listener runs before selectedIndex changes and before dismiss, so during the
		// callback the field still holds the previous selection.
		if (itemClickListener != null) {
			itemClickListener.onItemClick(adapterView, view, position, id);
		}
		selectedIndex = position;
		dismiss();
	}

}
