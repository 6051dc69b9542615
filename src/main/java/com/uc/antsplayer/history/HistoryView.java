/*
 * Lists history records in a sticky-header list, with a bottom bar to select, check all and
 * delete, and a confirmation dialog before each delete. setupView must run first: it inflates the
 * layout, stores the listeners and mode, wires the widgets, then starts an asynchronous query
 * through HistoryManager. Mode 2 lists visited history and shows a trash button that clears it;
 * any other mode lists all history. The view registers for history changes and re-queries on each
 * one, and QueryCallback moves results to the UI thread to refill the adapter and update the empty
 * state.
 */
package com.uc.antsplayer.history;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.uc.antsplayer.R;
import com.uc.antsplayer.callback.EditModeListener;
import com.uc.antsplayer.callback.QueryResultListener;
import com.uc.antsplayer.common.ui.CommonBottomBar3;
import com.uc.antsplayer.common.ui.CommonDialog;
import com.uc.antsplayer.stats.StatsReporter;
import com.uc.antsplayer.manager.ConfigManager;
import com.uc.antsplayer.manager.ThreadManager;
import com.uc.antsplayer.utils.ClickGuard;
import com.uc.antsplayer.utils.Logger;
import com.uc.antsplayer.utils.NightModeManager;
import com.uc.antsplayer.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import se.emilsjolander.stickylistheaders.WrapperView;

public class HistoryView extends LinearLayout implements HistoryChangeListener {

	private StickyListHeadersListView listView;
	private HistoryAdapter adapter;
	private HistoryItemListener itemListener;
	private HistoryDeleteListener deleteListener;
	private EditModeListener editModeListener;
	private CommonBottomBar3 bottomBar;
	private RelativeLayout background;
	/**
	 * The code tests for 1 and 2: 2 selects visited history and the trash button, 1 enables the
	 * empty placeholder.
	 */
	private int viewMode = 1;
	private View emptyView;
	private View separatorLine;
	private View topSeparator;
	private View titleView;
	private View trashButton;
	/**
	 * Static so HistoryItem can write the x of the latest touch-down and its context menu can read
	 * it.
	 */
	public static int lastTouchX;

	public HistoryView(Context context) {
		this(context, null);
	}

	public HistoryView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private void updateBackground() {
		if (ConfigManager.getInstance().isNightMode()) {
			background.setBackgroundResource(R.color.night_black_26);
		} else {
			background.setBackgroundColor(getResources().getColor(R.color.transparent));
		}
	}

	/**
	 * Gathers the url of every selected record; a non-empty list goes to the confirm dialog, an
	 * empty one only shows a toast.
	 */
	private void deleteSelected() {
		List<HistoryRecord> list = adapter.getData();
		Iterator<HistoryRecord> it = list.iterator();
		List<String> urlList = new ArrayList<String>();
		while (it.hasNext()) {
			HistoryRecord record = it.next();
			if (record.selected) {
				urlList.add(record.url);
			}
		}
		if (urlList.size() > 0) {
			confirmDelete(urlList);
		} else {
			ToastUtils.getInstance().showToast(R.string.delete_not_select);
		}
	}

	/**
	 * A new adapter is attached before the query so QueryCallback has one to fill; both modes load
	 * at most 200 records. Registering for change events here must later be undone through
	 * unregisterListener.
	 */
	private void loadHistory() {
		adapter = new HistoryAdapter(getContext(), editModeListener);
		adapter.setItemListener(itemListener);
		listView.setAdapter(adapter);
		Logger.debug("HistoryView", "queryHistoryAsync() begin time:" + System.currentTimeMillis());
		if (viewMode == 2) {
			HistoryManager.getInstance().queryVisitedHistory(200, new QueryCallback());
		} else {
			HistoryManager.getInstance().queryHistory(200, new QueryCallback());
		}
		HistoryManager.getInstance().addListener(this);
	}

	private void initViews() {
		background = (RelativeLayout) findViewById(R.id.rl_background);
		titleView = findViewById(R.id.title);
		separatorLine = findViewById(R.id.separate_line);
		topSeparator = findViewById(R.id.separate_line_top);
		emptyView = findViewById(R.id.import_bookmark_rl);
		trashButton = findViewById(R.id.trash);
		listView = (StickyListHeadersListView) findViewById(R.id.list);
		listView.setDividerHeight(0);
		listView.setOnHeaderClickListener(new StickyListHeadersListView.OnHeaderClickListener() {
			@Override
			public void onHeaderClick(StickyListHeadersListView l, View header, int itemPosition,
					long headerId, boolean currentlySticky) {
				Logger.debug("onHeaderClick", "header");
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				View view2 = view;
				// The sticky-header list wraps rows in WrapperView, so the row itself is taken out
				// before the adapter sees it.
				if (view instanceof WrapperView) {
					view2 = ((WrapperView) view).getItem();
				}
				StatsReporter.onEvent("History_Website_click");
				adapter.toggleItem(view2);
				// The delete button follows whether any row is still selected after the toggle.
				bottomBar.setDeleteBtnEnabled(adapter.hasSelection());
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				View view2 = view;
				if (view instanceof WrapperView) {
					view2 = ((WrapperView) view).getItem();
				}
				adapter.onItemLongPress(view2, position);
				return true;
			}
		});
		bottomBar = (CommonBottomBar3) findViewById(R.id.bottom_bar);
		bottomBar.getDeleteBtn().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ClickGuard.isFastClick()) {
					return;
				}
				deleteSelected();
			}
		});
		bottomBar.getCheckAllBtn().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The first call reads the current state, the adapter is set to its opposite, and
				// the second call refreshes the bar. With 3 of 5 rows checked, allChecked is
				// false, all 5 become checked and the delete button is enabled.
				boolean allChecked = syncCheckAll();
				adapter.setAllChecked(!allChecked);
				syncCheckAll();
			}
		});
		bottomBar.setDeleteBtnEnabled(false);
		if (viewMode == 2) {
			trashButton.setVisibility(View.VISIBLE);
			trashButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (ClickGuard.isFastClick()) {
						return;
					}
					confirmClearVisited();
				}
			});
		} else {
			trashButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Deletes through HistoryManager only after OK; cancel just closes the dialog.
	 */
	private void confirmDelete(final List<String> urlList) {
		final CommonDialog dialog = new CommonDialog(getContext(), getContext().getString(R.string.tips), getContext().getString(R.string.history_clean_content));
		dialog.setCancelButton(getContext().getString(R.string.cancel), new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setOkButton(getContext().getString(R.string.ok), new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				HistoryManager.getInstance().deleteHistoryByUrls(urlList);
			}
		});
		dialog.show();
	}

	/**
	 * Same dialog flow as confirmDelete, but OK clears all visited history.
	 */
	private void confirmClearVisited() {
		final CommonDialog dialog = new CommonDialog(getContext(), getContext()
				.getString(R.string.tips), getContext().getString(R.string.history_clean_visited));
		dialog.setCancelButton(getContext().getString(R.string.cancel), new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setOkButton(getContext().getString(R.string.ok), new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				HistoryManager.getInstance().clearVisitedHistory();
			}
		});
		dialog.show();
	}

	/**
	 * An empty list hides the trash button; mode 1 then shows the empty placeholder on its own
	 * background, other modes show the title and separators. A non-empty list hides those, shows
	 * the trash button again in mode 2 and restores the normal background.
	 */
	private void updateEmptyState() {
		if (adapter.getCount() == 0) {
			trashButton.setVisibility(View.GONE);
			if (viewMode == 1) {
				emptyView.setVisibility(View.VISIBLE);
				if (!ConfigManager.getInstance().isNightMode()) {
					background.setBackgroundColor(getResources().getColor(R.color.empty_view_background_color));
				} else {
					background.setBackgroundResource(R.color.night_black_26);
				}
			} else {
				titleView.setVisibility(View.VISIBLE);
				separatorLine.setVisibility(View.VISIBLE);
				topSeparator.setVisibility(View.VISIBLE);
				updateBackground();
			}
		} else {
			titleView.setVisibility(View.GONE);
			separatorLine.setVisibility(View.GONE);
			topSeparator.setVisibility(View.GONE);
			emptyView.setVisibility(View.GONE);
			if (viewMode == 2) {
				trashButton.setVisibility(View.VISIBLE);
			}
			updateBackground();
		}
	}

	@Override
	public void onHistoryChanged() {
		// Re-runs the query loadHistory chose, with a new callback.
		if (viewMode == 2) {
			HistoryManager.getInstance().queryVisitedHistory(200, new QueryCallback());
		} else {
			HistoryManager.getInstance().queryHistory(200, new QueryCallback());
		}
	}

	public void unregisterListener() {
		HistoryManager.getInstance().removeListener(this);
	}

	public void setupView(HistoryItemListener itemListener, HistoryDeleteListener deleteListener, EditModeListener editModeListener, int viewMode) {
		LayoutInflater.from(getContext()).inflate(R.layout.view_history, this);
		this.itemListener = itemListener;
		this.deleteListener = deleteListener;
		this.editModeListener = editModeListener;
		this.viewMode = viewMode;
		initViews();
		loadHistory();
	}

	public boolean isEmpty() {
		return adapter.getCount() == 0;
	}

	/**
	 * In day mode the placeholder background is used only when the adapter exists, has no rows and
	 * the mode is 1. The adapter is notified afterwards so its rows are redrawn under the new
	 * mode.
	 */
	public void setNightMode(Boolean nightMode) {
		if (nightMode) {
			trashButton.setAlpha(NightModeManager.dimAlpha);
			background.setBackgroundResource(R.color.night_black_26);
			emptyView.setAlpha(NightModeManager.dimAlpha);
		} else {
			if (adapter == null || adapter.getCount() != 0 || viewMode != 1) {
				background.setBackgroundColor(getResources().getColor(R.color.transparent));
			} else {
				background.setBackgroundResource(R.color.empty_view_background_color);
			}
			trashButton.setAlpha(NightModeManager.fullAlpha);
			emptyView.setAlpha(NightModeManager.fullAlpha);
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Copies the adapter's check-all state and selection onto the bottom bar and returns whether
	 * every row is checked.
	 */
	public boolean syncCheckAll() {
		boolean allChecked = adapter.isCheckedAll();
		bottomBar.setCheckAll(allChecked);
		bottomBar.setDeleteBtnEnabled(adapter.hasSelection());
		return allChecked;
	}

	/**
	 * Results may arrive off the UI thread, so every update is posted to it.
	 */
	private class QueryCallback implements QueryResultListener {
		@Override
		public void notifyQueryResult(final List<HistoryRecord> result) {
			ThreadManager.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					adapter.setRecords(result);
					adapter.updateData(result);
					// deleteListener is told only after the adapter holds the new data, and the
					// empty state is then recomputed from the new count.
					if (deleteListener != null) {
						deleteListener.onHistoryLoaded();
					}
					updateEmptyState();
					Logger.debug("HistoryView", "queryHistoryAsync() end time:" + System.currentTimeMillis());
				}
			});
		}
	}
}
