/*
 * Reads one integer column for one download from the system DownloadManager, for example its
 * status, and always closes the query cursor.
 */
package com.uc.antsplayer.update;

import android.app.DownloadManager;
import android.database.Cursor;
import android.net.Uri;

public class DownloadHelper {

	private DownloadManager downloadManager;

	private static final Uri CONTENT_URI = Uri.parse("content://downloads/my_downloads");

	/**
	 * @param downloadManager
	 *            from (DownloadManager)
	 *            context.getSystemService(Context.DOWNLOAD_SERVICE);
	 */
	public DownloadHelper(DownloadManager downloadManager) {
		this.downloadManager = downloadManager;
	}

	/**
	 * @param downloadId
	 *            下载ID
	 * @param columnName
	 *            列名
	 * @return 列的值，查询不到时返回-1
	 */
	private int queryColumn(long downloadId, String columnName) {
		// The value stays -1 when the query returns no cursor or no row, for example for an
		// unknown download id.
		int result = -1;
		DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
		Cursor c = null;
		try {
			c = downloadManager.query(query);
			if (c != null && c.moveToFirst()) {
				int columnIndex = c.getColumnIndex(columnName);
				result = c.getInt(columnIndex);
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return result;
	}

	public int getDownloadStatus(long downloadId) {
		// Returns a DownloadManager STATUS_ constant, or -1 if the download cannot be found.
		return queryColumn(downloadId, DownloadManager.COLUMN_STATUS);
	}

}
