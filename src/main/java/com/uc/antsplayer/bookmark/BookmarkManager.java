/*
 * Keeps bookmarks and folders in one SQLite table. A folder is a row of type TYPE_FOLDER, and each
 * row points at its folder through parent_id. The database opens on init, or on first use through
 * db(). Every read goes through query, which maps rows to BookmarkInfo, and every add goes through
 * insert. Each write then calls notifyObservers with a message string id, the affected rows and
 * whether a toast is wanted.
 */
package com.uc.antsplayer.bookmark;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.uc.antsplayer.ForEverApp;
import com.uc.antsplayer.R;
import com.uc.antsplayer.homepage.customlogo.LogoItem2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Process-wide holder of the bookmarks and their folders, kept in bookmark.db. Calls run on the
 * caller's thread; observers are told on that thread after every change.
 */
public class BookmarkManager {
    private static final String TABLE = "bookmark";
    private static BookmarkManager instance;
    /**
     * Iteration works on a snapshot, so an observer may unregister itself while it is being
     * notified.
     */
    private final List<IBookmarkObserver> observers = new CopyOnWriteArrayList<IBookmarkObserver>();
    private BookmarkDbHelper dbHelper;

    private BookmarkManager() {
    }

    public static BookmarkManager getInstance() {
        // Double-checked locking: only the first calls take the class lock.
        if (instance == null) {
            synchronized (BookmarkManager.class) {
                if (instance == null) {
                    instance = new BookmarkManager();
                }
            }
        }
        return instance;
    }

    /** Opens the database of the running application. */
    public synchronized void init() {
        // Each call builds a new helper.
        dbHelper = new BookmarkDbHelper(ForEverApp.getAppContext());
        // Opening the writable database here creates the file, and the table through onCreate,
        // right away.
        dbHelper.getWritableDatabase();
    }

    private synchronized SQLiteDatabase db() {
        if (dbHelper == null) {
            init();
        }
        return dbHelper.getWritableDatabase();
    }

    public void registerObserver(IBookmarkObserver observer) {
        // No duplicates are kept, so each observer gets one call per change.
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void unregisterObserver(IBookmarkObserver observer) {
        observers.remove(observer);
    }

    private void notifyObservers(int resId, List<BookmarkInfo> list, boolean showToast) {
        for (IBookmarkObserver observer : observers) {
            observer.notifyBookmarkChanged(resId, list, showToast);
        }
    }

    private List<BookmarkInfo> query(String where, String[] args, String orderBy) {
        List<BookmarkInfo> result = new ArrayList<BookmarkInfo>();
        // Null columns select every column.
        Cursor c = db().query(TABLE, null, where, args, null, null, orderBy);
        try {
            while (c.moveToNext()) {
                BookmarkInfo info = new BookmarkInfo();
                // getColumnIndexOrThrow throws IllegalArgumentException if a column is missing.
                info.id = c.getInt(c.getColumnIndexOrThrow("id"));
                info.name = c.getString(c.getColumnIndexOrThrow("name"));
                info.url = c.getString(c.getColumnIndexOrThrow("url"));
                info.type = c.getInt(c.getColumnIndexOrThrow("type"));
                info.parentId = c.getInt(c.getColumnIndexOrThrow("parent_id"));
                result.add(info);
            }
        } finally {
            // The cursor is closed even when reading a row throws.
            c.close();
        }
        return result;
    }

    private BookmarkInfo insert(String name, String url, int type, int parentId) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("url", url);
        values.put("type", type);
        values.put("parent_id", parentId);
        BookmarkInfo info = new BookmarkInfo();
        // insert returns the new row id, or -1 when the insert fails, and that value becomes the
        // id.
        info.id = (int) db().insert(TABLE, null, values);
        info.name = name;
        info.url = url;
        info.type = type;
        info.parentId = parentId;
        return info;
    }

    public boolean isUrlExist(String url) {
        return queryBookmarkInfoByUrl(url) != null;
    }

    /** The bookmark saved for this url, or null. */
    public BookmarkInfo queryBookmarkInfoByUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        // Ordered by id, so if the url is stored more than once, the oldest row is returned.
        List<BookmarkInfo> list = query("url=? AND type=?", new String[] { url, String.valueOf(BookmarkInfo.TYPE_BOOKMARK) }, "id");
        return list.isEmpty() ? null : list.get(0);
    }

    /** The row with this id, or null (also for ROOT_ID, which has no row). */
    public BookmarkInfo queryBookmarkInfoById(int id) {
        List<BookmarkInfo> list = query("id=?", new String[] { String.valueOf(id) }, null);
        return list.isEmpty() ? null : list.get(0);
    }

    /** What one folder holds: its folders first, then its bookmarks, each in the order added. */
    public List<BookmarkInfo> queryChildren(int parentId) {
        // TYPE_FOLDER is 1 and TYPE_BOOKMARK is 0, so type DESC puts folders first, and id then
        // keeps the order of adding. Example: bookmark 2, folder 3 and bookmark 4 come back as 3,
        // 2, 4.
        return query("parent_id=?", new String[] { String.valueOf(parentId) }, "type DESC, id");
    }

    public List<BookmarkInfo> queryFolders() {
        return query("type=?", new String[] { String.valueOf(BookmarkInfo.TYPE_FOLDER) }, "id");
    }

    public boolean isEmpty() {
        Cursor c = db().rawQuery("SELECT COUNT(*) FROM " + TABLE, null);
        try {
            // An empty result and a count of 0 both mean empty.
            return !c.moveToFirst() || c.getInt(0) == 0;
        } finally {
            c.close();
        }
    }

    /** Bookmarks (not folders) as logo items for the "add logo" screen. */
    public List<LogoItem2> queryBookmarkToLogoInfo() {
        List<LogoItem2> result = new ArrayList<LogoItem2>();
        // id DESC lists the newest bookmarks first.
        for (BookmarkInfo info : query("type=?", new String[] { String.valueOf(BookmarkInfo.TYPE_BOOKMARK) }, "id DESC")) {
            LogoItem2 item = new LogoItem2();
            item.id = info.id;
            item.title = info.name;
            item.url = info.url;
            result.add(item);
        }
        return result;
    }

    public BookmarkInfo addBookmark(String name, String url, int parentId) {
        BookmarkInfo info = insert(name, url, BookmarkInfo.TYPE_BOOKMARK, parentId);
        // Adding a bookmark asks for a toast; adding a folder below does not.
        notifyObservers(R.string.bookmark_add_success, single(info), true);
        return info;
    }

    public BookmarkInfo addFolder(String name, int parentId) {
        BookmarkInfo info = insert(name, null, BookmarkInfo.TYPE_FOLDER, parentId);
        notifyObservers(R.string.bookmark_folder_add_success, single(info), false);
        return info;
    }

    /** Saves name, url and parentId of an existing row (found by its id). */
    public void updateBookmark(BookmarkInfo info) {
        ContentValues values = new ContentValues();
        values.put("name", info.name);
        values.put("url", info.url);
        values.put("parent_id", info.parentId);
        // type is not written, so a bookmark stays a bookmark. An id without a row changes
        // nothing, but observers are still told.
        db().update(TABLE, values, "id=?", new String[] { String.valueOf(info.id) });
        notifyObservers(R.string.bookmark_modify_success, single(info), true);
    }

    /** Saves the url again under a new title, in the given folder, replacing the earlier row. */
    public void reAddToFav(String title, String url, int parentId) {
        // Removes every bookmark with this url in any folder, then adds one new row, so the url
        // ends up stored once, under a new id.
        db().delete(TABLE, "url=? AND type=?", new String[] { url, String.valueOf(BookmarkInfo.TYPE_BOOKMARK) });
        BookmarkInfo info = insert(title, url, BookmarkInfo.TYPE_BOOKMARK, parentId);
        notifyObservers(R.string.bookmark_add_success, single(info), false);
    }

    public void deleteBookmarkByUrl(String url) {
        BookmarkInfo info = queryBookmarkInfoByUrl(url);
        // The row is read before the delete, so observers get what was removed; with no match they
        // get an empty list.
        db().delete(TABLE, "url=? AND type=?", new String[] { url, String.valueOf(BookmarkInfo.TYPE_BOOKMARK) });
        notifyObservers(R.string.bookmark_delete_success, info != null ? single(info) : new ArrayList<BookmarkInfo>(), true);
    }

    /** Deletes the rows; a folder goes with everything in it. */
    public void deleteBookmark(List<BookmarkInfo> list) {
        SQLiteDatabase db = db();
        // The deletions of all the trees are kept or dropped together.
        db.beginTransaction();
        try {
            for (BookmarkInfo info : list) {
                deleteTree(db, info.id);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // Observers get the list as passed, not the children removed along with it.
        notifyObservers(R.string.bookmark_delete_success, list, true);
    }

    private void deleteTree(SQLiteDatabase db, int id) {
        // Depth first: children, and their children, are deleted before the row itself.
        for (BookmarkInfo child : query("parent_id=?", new String[] { String.valueOf(id) }, null)) {
            deleteTree(db, child.id);
        }
        db.delete(TABLE, "id=?", new String[] { String.valueOf(id) });
    }

    private static List<BookmarkInfo> single(BookmarkInfo info) {
        List<BookmarkInfo> list = new ArrayList<BookmarkInfo>();
        list.add(info);
        return list;
    }

    private static class BookmarkDbHelper extends SQLiteOpenHelper {
        BookmarkDbHelper(Context context) {
            super(context, "bookmark.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // id autoincrements from 1, so no row ever has the ROOT_ID 0.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " name TEXT, url TEXT, type INTEGER, parent_id INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
