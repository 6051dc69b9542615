/*
 * Shows the bookmarks of one folder at a time and moves between folders. showFolder sets
 * currentFolder and the title, then refresh reloads that folder's rows from BookmarkManager into
 * the inner adapter. The activity observes BookmarkManager, so a change made on any other screen
 * runs refresh again on the UI thread. Back walks up through the parent folders before leaving the
 * screen, and openUrl hands a url to the browser screen and closes this one. The history tab's
 * view is set up only when first shown, and its listener is released in onDestroy only in that
 * case.
 */
package com.uc.antsplayer.bookmark;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.uc.antsplayer.R;
import com.uc.antsplayer.base.ForeverBaseActivity;
import com.uc.antsplayer.callback.EditModeListener;
import com.uc.antsplayer.common.ui.CommonTitleBar;
import com.uc.antsplayer.history.HistoryItemListener;
import com.uc.antsplayer.history.HistoryView;
import com.uc.antsplayer.view.BookmarkFolderPopup;
import com.uc.antsplayer.view.BookmarkMenu;

import java.util.ArrayList;
import java.util.List;

/**
 * The bookmark list, one folder at a time. A bookmark row opens its url in the browser; a folder
 * row opens the folder; a long press shows BookmarkMenu or BookmarkFolderPopup. The second tab is
 * the visit history (HistoryView), whose rows open the same way.
 */
public class BookmarkActivity extends ForeverBaseActivity implements IBookmarkObserver, EditModeListener {
    /**
     * The browser screen is addressed by a class-name string, which setClassName resolves inside
     * this package in openUrl.
     */
    private static final String BROWSER_ACTIVITY = "com.uc.antsplayer.activity.BrowserActivity";
    private ListView listView;
    private View emptyView;
    private CommonTitleBar titleBar;
    private final BookmarkAdapter adapter = new BookmarkAdapter();
    /** The folder shown; null for the top level. */
    private BookmarkInfo currentFolder;
    /**
     * The x position of the latest touch-down on the list, so a long-press menu can open near
     * where the finger went down.
     */
    private int lastTouchX;
    private HistoryView historyView;
    private boolean historyShown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bookmark);
        titleBar = (CommonTitleBar) findViewById(R.id.title_bar);
        emptyView = findViewById(R.id.bookmark_empty);
        listView = (ListView) findViewById(R.id.lv_bookmark);
        listView.setAdapter(adapter);
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    lastTouchX = (int) event.getX();
                }
                // Returning false leaves the event to the ListView, so clicks and long presses
                // still work; this listener only records the position.
                return false;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BookmarkInfo info = adapter.getItem(position);
                if (info.type == BookmarkInfo.TYPE_FOLDER) {
                    showFolder(info);
                } else {
                    openUrl(info.url);
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                BookmarkInfo info = adapter.getItem(position);
                if (info.type == BookmarkInfo.TYPE_FOLDER) {
                    new BookmarkFolderPopup(BookmarkActivity.this, info, view).showAt(lastTouchX);
                } else {
                    new BookmarkMenu(BookmarkActivity.this, info, view).showAt(lastTouchX);
                }
                // Returning true consumes the long press, so no item click follows it.
                return true;
            }
        });
        findViewById(R.id.btn_new_folder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BookmarkActivity.this, BookmarkCreateNewFolderActivity.class);
                // A null currentFolder means the top level, which the folder screen reads as the
                // root.
                intent.putExtra("info", currentFolder);
                startActivity(intent);
            }
        });
        historyView = (HistoryView) findViewById(R.id.history_view);
        findViewById(R.id.tab_bookmark).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPage(false);
            }
        });
        findViewById(R.id.tab_history).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPage(true);
            }
        });
        // Registered before the first load so no change is missed; onDestroy unregisters it.
        BookmarkManager.getInstance().registerObserver(this);
        showFolder(null);
        showPage(false);
    }

    /** The history list is set up the first time its tab is chosen. */
    private void showPage(boolean history) {
        // historyShown also tells onDestroy whether the history view has a listener to release.
        if (history && !historyShown) {
            historyShown = true;
            historyView.setupView(new HistoryItemListener() {
                @Override
                public void onCheckedChange() {
                    historyView.syncCheckAll();
                }

                @Override
                public void onClick(String url) {
                    openUrl(url);
                }
            }, null, this, 1);
        }
        historyView.setVisibility(history ? View.VISIBLE : View.GONE);
        findViewById(R.id.bookmark_page).setVisibility(history ? View.GONE : View.VISIBLE);
        findViewById(R.id.btn_new_folder).setVisibility(history ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onEditStateChanged(boolean editing) {
    }

    private void showFolder(BookmarkInfo folder) {
        currentFolder = folder;
        titleBar.setTitle(folder == null ? getString(R.string.bookmark) : folder.name);
        refresh();
    }

    private void refresh() {
        // ROOT_ID stands for the top level, which has no row of its own. The list comes back with
        // folders first.
        adapter.items = BookmarkManager.getInstance().queryChildren(currentFolder == null ? BookmarkInfo.ROOT_ID : currentFolder.id);
        adapter.notifyDataSetChanged();
        // The empty hint shows whenever the shown folder holds nothing.
        emptyView.setVisibility(adapter.items.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /** Hands the url to the browser screen, which loads it. */
    private void openUrl(String url) {
        Intent intent = new Intent();
        intent.setClassName(getPackageName(), BROWSER_ACTIVITY);
        // With CLEAR_TOP and SINGLE_TOP, a browser screen already in the task is brought forward
        // and the screens above it are closed. The intent is then delivered to that screen instead
        // of to a new instance.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("com.uc.antsplayer.BrowserActivity.goto", url);
        startActivity(intent);
        // Closes the bookmark screen, so going back from the loaded page does not return here.
        finish();
    }

    @Override
    public void notifyBookmarkChanged(int resId, List<BookmarkInfo> list, boolean showToast) {
        // BookmarkManager notifies on whatever thread made the change, so the view work is moved
        // to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A deleted folder that was being shown sends the list back to the top level.
                if (currentFolder != null && BookmarkManager.getInstance().queryBookmarkInfoById(currentFolder.id) == null) {
                    showFolder(null);
                } else {
                    refresh();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (currentFolder != null) {
            // Goes to the parent folder. For a folder at the top level, parentId is ROOT_ID,
            // queryBookmarkInfoById returns null, and showFolder(null) shows the top level.
            // Example: folder 5 inside folder 3 goes back to folder 3, then to the top level, and
            // then the screen closes.
            showFolder(BookmarkManager.getInstance().queryBookmarkInfoById(currentFolder.parentId));
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        BookmarkManager.getInstance().unregisterObserver(this);
        if (historyShown) {
            historyView.unregisterListener();
        }
        super.onDestroy();
    }

    private class BookmarkAdapter extends BaseAdapter {
        List<BookmarkInfo> items = new ArrayList<BookmarkInfo>();

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public BookmarkInfo getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are the database ids, not the positions.
            return items.get(position).id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so every field below is set each time, including the url's
            // visibility.
            View row = convertView != null ? convertView
                    : getLayoutInflater().inflate(R.layout.bookmark_list_row, parent, false);
            BookmarkInfo info = items.get(position);
            TextView name = (TextView) row.findViewById(R.id.bookmark_tv_name);
            TextView url = (TextView) row.findViewById(R.id.bookmark_tv_url);
            boolean folder = info.type == BookmarkInfo.TYPE_FOLDER;
            // Folder rows show the name through a formatted string; bookmark rows show the plain
            // name with their url underneath.
            name.setText(folder ? getString(R.string.bookmark_folder_row, info.name) : info.name);
            url.setText(info.url);
            url.setVisibility(folder ? View.GONE : View.VISIBLE);
            return row;
        }
    }
}
