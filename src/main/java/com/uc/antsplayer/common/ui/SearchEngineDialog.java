/*
 * Lets the user pick one search engine from a list in a dialog. Each row shows the engine's name,
 * an icon, and a check mark on the current choice. setEngines supplies the shared list and
 * selected index, and the inner adapter reads that list while getRowView builds each row. The icon
 * comes from a local resource or is loaded over the network through the app's Volley ImageLoader.
 * A tap forwards the click to the registered listener, records the index and closes the dialog.
 */
package com.uc.antsplayer.common.ui;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.uc.antsplayer.R;
import com.uc.antsplayer.network.ImageLoaderManager;
import com.uc.antsplayer.manager.ConfigManager;
import com.uc.antsplayer.utils.NightModeManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择搜索引擎
 *
 */
public class SearchEngineDialog extends BaseDialog implements AdapterView.OnItemClickListener {

	protected SearchEngineAdapter adapter;
	protected List<SearchEngine> engines;
	protected ListView listView;
	protected AdapterView.OnItemClickListener itemClickListener;
	protected int selectedIndex;

	public SearchEngineDialog(Context context) {
		super(context, R.style.common_dialog);
		initList();
	}

	/**
	 * This is a non-static inner class, so creating one needs a dialog instance, for example
	 * dialog.new SearchEngine(name, url).
	 */
	public class SearchEngine {
		public String name;
		public String iconUrl;
		/**
		 * -1 means there is no local icon, so the row loads iconUrl instead.
		 */
		public int iconRes = -1;

		public SearchEngine(String name, String iconUrl) {
			this.name = name;
			this.iconUrl = iconUrl;
		}
	}

	/**
	 * The adapter reports 0 rows while engines is null, so getRowView never runs before
	 * setEngines.
	 */
	class SearchEngineAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			if (engines == null) {
				return 0;
			}
			return engines.size();
		}

		@Override
		public Object getItem(int position) {
			if(engines == null) {
				return null;
			}
			return engines.get(position);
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
		final View view = getLayoutInflater().inflate(R.layout.select_engin_item_layout, null);
		final View root = view.findViewById(R.id.root);

		final View lineView = view.findViewById(R.id.line);
		boolean isNight = ConfigManager.getInstance().isNightMode();
		// With 3 engines, positions 0, 1 and 2 get the top, middle and bottom backgrounds. The
		// last row's line is INVISIBLE, and with 2 rows it is GONE on the second.
		if (engines.size() == 1) {
			root.setBackgroundResource(isNight ? R.drawable.list_row_one_selector_nightmode
					: R.drawable.list_row_one_selector);
			lineView.setVisibility(View.GONE);
		} else if (engines.size() == 2) {
			if (position == 0) {
				root.setBackgroundResource(isNight ? R.drawable.list_row_top_selector_nightmode : R.drawable.list_row_top_selector);
				lineView.setVisibility(View.VISIBLE);
			} else if (position == 1) {
				root.setBackgroundResource(isNight ? R.drawable.list_row_bottom_selector_nightmode
						: R.drawable.list_row_bottom_selector);
				lineView.setVisibility(View.GONE);
			}
		} else if (position == 0) {
			root.setBackgroundResource(isNight ? R.drawable.list_row_top_selector_nightmode : R.drawable.list_row_top_selector);
			lineView.setVisibility(View.VISIBLE);
		} else if (position == engines.size() - 1) {
			root.setBackgroundResource(isNight ? R.drawable.list_row_bottom_selector_nightmode
					: R.drawable.list_row_bottom_selector);
			lineView.setVisibility(View.INVISIBLE);
		} else {
			root.setBackgroundResource(isNight ? R.drawable.common_list_row1_nightmode : R.drawable.common_list_row1);
			lineView.setVisibility(View.VISIBLE);
		}

		TextView titleText = (TextView) view.findViewById(R.id.tv_title);
		final ImageView iconView = (ImageView) view.findViewById(R.id.search_engine_icon);

		SearchEngine engine = engines.get(position);
		titleText.setText(engine.name);

		// A set iconRes takes precedence over iconUrl.
		if (engine.iconRes != -1) {
			iconView.setImageResource(engine.iconRes);
		} else {
			// 没有本地图标时从网络加载, 失败则显示默认图标
			ImageLoaderManager.getInstance().getImageLoader().get(engine.iconUrl, new ImageLoader.ImageListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					// If loading fails, the default engine icon is shown.
					if (iconView != null)
						iconView.setImageResource(R.drawable.engin_default_bg);
				}

				@Override
				public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
					// Volley can call onResponse first with a null bitmap when the image is not
					// cached and again once it is loaded. The null call is skipped, so the icon is
					// set only once a bitmap is available.
					if (response.getBitmap() != null) {
						if (iconView != null)
							iconView.setImageBitmap(response.getBitmap());
					}
				}

			});
		}

		// In night mode the icon is dimmed with the shared night alpha and the divider gets a dark
		// colour.
		if(isNight) {
			iconView.setAlpha(NightModeManager.nightAlpha);
			lineView.setBackgroundResource(R.color.night_black_24);
		}

		// Unlike ListDialog, there is no checkState switch here: the selected row always shows the
		// check.
		if (selectedIndex == position) {
			view.findViewById(R.id.iv_check).setVisibility(View.VISIBLE);
			if(isNight) view.findViewById(R.id.iv_check).setAlpha(NightModeManager.nightAlpha);
		} else {
			view.findViewById(R.id.iv_check).setVisibility(View.INVISIBLE);
		}
		((ImageView) view.findViewById(R.id.iv_check)).setImageResource(R.drawable.list_check);
		Resources resources = view.getResources();
		titleText.setTextColor(resources.getColorStateList(R.color.common_font_color_selector_2));
		return view;
	}

	/**
	 * The ListView sits inside the search_engine_popup layout, and in night mode the container's
	 * background is replaced with the night shape.
	 */
	protected void initList() {
		View v = View.inflate(getContext(), R.layout.search_engine_popup, null);
		listView = (ListView) v.findViewById(R.id.list);
		listView.setDivider(null);
		listView.setSelector(R.drawable.empty_selector);
		adapter = new SearchEngineAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		if(ConfigManager.getInstance().isNightMode()) {
			v.findViewById(R.id.search_engine_popup_ll).setBackgroundResource(R.drawable.circle_shape_nightmode);
		}
		setContentView(v);
	}

	/**
	 * 设置数据和选中项
	 */
	public void setEngines(ArrayList<SearchEngine> engines, int selectedIndex) {
		// The list reference is kept, not copied, so later changes to it appear after the next
		// notifyDataSetChanged.
		this.engines = engines;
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
		// The listener runs before selectedIndex is updated and the dialog is dismissed, so during
		// the callback the field still holds the previous choice.
		if (itemClickListener != null) {
			itemClickListener.onItemClick(adapterView, view, position, id);
		}
		selectedIndex = position;
		dismiss();
	}

}
