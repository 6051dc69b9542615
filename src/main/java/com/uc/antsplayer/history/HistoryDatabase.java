/*
 * Stores browsing history and search terms in a local SQLite file and reads them back as record
 * lists. The singleton needs init(Context) first, which builds the open helper and the SqlDatabase
 * wrapper that every other method goes through. Writes build SQL text with quotes doubled by
 * escapeSql, while reads use bound parameters. Each read passes its cursor to readRecords or
 * readSearchRecords, which fill a list and close the cursor. queryHistory also trims history_main
 * after a large read, and HistoryDbHelper creates both tables on first open.
 */
package com.uc.antsplayer.history;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.search.history.model.SearchRecord;

import com.uc.antsplayer.utils.BitmapFileUtil;
import com.uc.antsplayer.utils.Logger;
import com.uc.antsplayer.utils.SqlDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class HistoryDatabase {
	/**
	 * Returns one row per url among rows whose src equals the first parameter, newest first,
	 * capped by the second parameter; queryBySource binds src to 1.
	 */
	private static final String QUERY_BY_SOURCE = String.format("SELECT * FROM '%s' where %s = ? GROUP BY %s ORDER BY ts DESC LIMIT ?", "history_main", "src", "url");
	/**
	 * Like QUERY_BY_SOURCE but across every source, so each url appears once.
	 */
	private static final String QUERY_GROUP_BY_URL = String.format("SELECT * FROM '%s' GROUP BY %s ORDER BY ts DESC LIMIT ?", "history_main", "url");
	/**
	 * Every visit row, repeated urls included, newest first.
	 */
	private static final String QUERY_RECENT = String.format("SELECT * FROM '%s' ORDER BY ts DESC LIMIT ?", "history_main");
	/**
	 * One row per distinct search term, newest first.
	 */
	private static final String QUERY_SEARCH = String.format("SELECT * FROM '%s' GROUP BY %s ORDER BY %s DESC LIMIT ?", "history_search", "content", "ts");
	private static final String QUERY_TITLE_BY_URL = String.format("SELECT title FROM '%s' WHERE %s = ?", "history_main", "url");
	private static HistoryDatabase instance;
	private HistoryDbHelper dbHelper;
	/**
	 * Null until init(Context) runs; every database method goes through this wrapper.
	 */
	private SqlDatabase sqlDb;
	private Context appContext;

	static {
		String.format("SELECT * FROM '%s' WHERE %s >= ? and %s <= ? ORDER BY ts DESC", "history_main", "ts", "ts");
		String.format("SELECT * FROM '%s' WHERE %s < ? ORDER BY ts DESC", "history_main", "ts");
	}

	private HistoryDatabase() {
	}

	// Doubles single quotes so a value can be embedded in a quoted SQL literal.
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Runs only when a read returned more than 200 rows. It takes the id of the row at offset 100
	 * of history_main and deletes every row whose id is at or below it; if that row has id 350,
	 * rows with ids 1 to 350 are removed. The cursor is closed whether or not a row was found.
	 */
	private void trimOldRecords(int count) {
		if (count > 200) {
			String sqlQuery = String.format("SELECT %s FROM '%s' LIMIT 1 OFFSET %d", "id", "history_main", Integer.valueOf(100));
			Cursor c = sqlDb.rawQuery(sqlQuery, null);
			if (c != null && !c.isClosed()) {
				if (c.getCount() > 0) {
					c.moveToFirst();
					int maxId = c.getInt(c.getColumnIndex("id"));
					String sqlDelete = String.format("DELETE FROM '%s' WHERE %s <= %d", "history_main", "id", Integer.valueOf(maxId));
					sqlDb.execSQL(sqlDelete);
				}
			}
			if (c != null) {
				BitmapFileUtil.closeCursor(c);
			}
		}
	}

	/**
	 * Copies each cursor row into a new HistoryRecord by column name and appends it to result,
	 * then returns the list's size. A null, closed or empty cursor adds nothing, and an exception
	 * is logged while the rows read so far stay in the list. A non-null cursor is closed on every
	 * path.
	 */
	private int readRecords(Cursor cursor, List<HistoryRecord> result) {
		try {
			if (cursor != null && !cursor.isClosed()) {
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						HistoryRecord record = new HistoryRecord();
						record.id = cursor.getInt(cursor.getColumnIndex("id"));
						record.url = cursor.getString(cursor.getColumnIndex("url"));
						record.title = cursor.getString(cursor.getColumnIndex("title"));
						record.timestamp = cursor.getString(cursor.getColumnIndex("ts"));
						record.source = cursor.getInt(cursor.getColumnIndex("src"));
						result.add(record);
						cursor.moveToNext();
					}
				}
			}
		} catch (Exception ex) {
			Logger.error(ex);
		}
		if (cursor != null) {
			BitmapFileUtil.closeCursor(cursor);
		}
		return result.size();
	}

	/**
	 * Same walk as readRecords, but only the content column is copied into each SearchRecord.
	 */
	private void readSearchRecords(Cursor cursor, List<SearchRecord> result) {
		try {
			if (cursor != null && !cursor.isClosed()) {
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						SearchRecord record = new SearchRecord();
						cursor.getInt(cursor.getColumnIndex("id"));
						record.content = cursor.getString(cursor.getColumnIndex("content"));
						cursor.getString(cursor.getColumnIndex("ts"));
						result.add(record);
						cursor.moveToNext();
					}
				}
			}
		} catch (Exception ex) {
			Logger.error(ex);
		}
		if (cursor != null) {
			BitmapFileUtil.closeCursor(cursor);
		}
	}

	/**
	 * Creates the single instance lazily under the class lock; the second null check stops two
	 * threads that both saw null from building two instances.
	 */
	public static HistoryDatabase getInstance() {
		if (instance != null) {
			return instance;
		}
		synchronized (HistoryDatabase.class) {
			if (instance == null) {
				instance = new HistoryDatabase();
			}
		}
		return instance;
	}

	/**
	 * Values follow the column order id, url, title, src, ts from onCreate: NULL lets
	 * AUTOINCREMENT assign the id, and SQLite stamps ts with local time. A null url or title is
	 * written as the text null by the format call.
	 */
	public void addRecord(String url, String title, int src) {
		String sql = String.format("INSERT INTO '%s' VALUES(NULL, '%s', '%s', %d,datetime('now','localtime'))", "history_main", escapeSql(url), escapeSql(title), Integer.valueOf(src));
		sqlDb.execSQL(sql);
	}

	public void addSearch(String content) {
		String sql = String.format("INSERT INTO '%s' VALUES(NULL, '%s',datetime('now','localtime'))", "history_search", escapeSql(content));
		sqlDb.execSQL(sql);
	}

	public void clearHistory() {
		sqlDb.delete("history_main", null, null);
	}

	public void clearSearch() {
		sqlDb.delete("history_search", null, null);
	}

	public void deleteById(int id) {
		String sql = String.format("DELETE FROM '%s' WHERE %s = %d", "history_main", "id", Integer.valueOf(id));
		sqlDb.execSQL(sql);
	}

	public void deleteByUrl(String url) {
		String sql = String.format("DELETE FROM '%s' WHERE %s = '%s'", "history_main", "url", escapeSql(url));
		sqlDb.execSQL(sql);
	}

	public void deleteUrls(List<String> urls) {
		// A null list is ignored; all deletes run in one transaction, which is ended even when a
		// delete throws, so a failed batch is rolled back and logged.
		if (urls != null) {
			try {
				sqlDb.beginTransaction();
				try {
					for (String url : urls) {
						deleteByUrl(url);
					}
					sqlDb.setTransactionSuccessful();
				} finally {
					sqlDb.endTransaction();
				}
			} catch (Exception e) {
				Logger.error(e);
			}
		}
	}

	/**
	 * Removes only rows with src 1, the same rows queryBySource reads.
	 */
	public void clearVisited() {
		sqlDb.delete("history_main", "src=1", null);
	}

	public void closeDatabase() {
		sqlDb.close();
	}

	/**
	 * Returns the title of the first row stored for url, or url itself when no row matches.
	 */
	public String queryTitle(String url) {
		String result = url;
		Cursor cursor = sqlDb.rawQuery(QUERY_TITLE_BY_URL, new String[] { url });
		if (cursor != null && !cursor.isClosed() && cursor.getCount() > 0) {
			cursor.moveToFirst();
			result = cursor.getString(0);
		}
		if (cursor != null) {
			BitmapFileUtil.closeCursor(cursor);
		}
		return result;
	}

	/**
	 * Must run before any other method; the application context is kept rather than the passed
	 * one, so a short-lived context is not retained.
	 */
	public void init(Context context) {
		appContext = context.getApplicationContext();
		dbHelper = new HistoryDbHelper(appContext);
		sqlDb = new SqlDatabase(dbHelper);
	}

	public List<HistoryRecord> queryBySource(int maxCount) {
		List<HistoryRecord> result = new ArrayList<HistoryRecord>();
		Cursor c = sqlDb.rawQuery(QUERY_BY_SOURCE, new String[] { String.valueOf(1), String.valueOf(maxCount) });
		readRecords(c, result);
		return result;
	}

	/**
	 * Picks the url-grouped or plain query, reads up to maxCount rows, then hands the count to
	 * trimOldRecords so pruning happens only after a large read.
	 */
	public List<HistoryRecord> queryHistory(int maxCount, boolean groupByUrl) {
		List<HistoryRecord> result = new ArrayList<HistoryRecord>();
		Cursor cursor = groupByUrl ? sqlDb.rawQuery(QUERY_GROUP_BY_URL, new String[] { String.valueOf(maxCount) }) : sqlDb.rawQuery(QUERY_RECENT, new String[] { String.valueOf(maxCount) });
		int count = readRecords(cursor, result);
		trimOldRecords(count);
		return result;
	}

	public List<SearchRecord> querySearch(int maxCount) {
		List<SearchRecord> result = new ArrayList<SearchRecord>();
		Cursor cursor = sqlDb.rawQuery(QUERY_SEARCH, new String[] { String.valueOf(maxCount) });
		readSearchRecords(cursor, result);
		return result;
	}

	/**
	 * Opens history.db at schema version 1.
	 */
	private static class HistoryDbHelper extends SQLiteOpenHelper {

		public HistoryDbHelper(Context context) {
			super(context, "history.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Creates history_main (id, url, title, src, ts) and history_search (id, content, ts);
			// IF NOT EXISTS keeps a rerun harmless.
			String createSql = String.format(Locale.ENGLISH, "CREATE TABLE IF NOT EXISTS '%s' (%s integer NOT NULL PRIMARY KEY AUTOINCREMENT UNIQUE,%s text,%s text,%s integer,%s timestamp)", "history_main", "id", "url", "title", "src", "ts");
            Logger.debug("HistoryDbHelper", "[onCreate] --> sql:" + createSql);
			db.execSQL(createSql);
			String createSql2 = String.format(Locale.ENGLISH, "CREATE TABLE IF NOT EXISTS '%s' (%s integer NOT NULL PRIMARY KEY AUTOINCREMENT UNIQUE,%s text,%s timestamp)", "history_search", "id", "content", "ts");
			db.execSQL(createSql2);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}

		/**
		 * Overriding onDowngrade replaces SQLiteOpenHelper's default, which throws when the stored
		 * version is newer than 1.
		 */
		@Override
		public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			resetSchema(db, oldVersion, newVersion);
		}

		private void resetSchema(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
