/*
 * Records local media files to sync in the file_sync table and queues uploads for new or changed
 * ones. addSyncFilesToDatabase reads the sync mount and directories, then queries videos, images
 * and audio using the cached dateline. For each image it calls addSyncInfo, which inserts or
 * updates the row keyed by uriPath and hands the file to SyncFileStore.addUpload. cachedDateline
 * and syncPath are static, lazily loaded, and shared by every caller. TransferDao calls
 * updateStatus to mirror transfer outcomes into file_sync.
 */
package com.velvovik.library.net;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.velvovik.library.AppConfig;
import com.velvovik.library.AppContext;
import com.velvovik.library.data.FileEntry;
import com.velvovik.library.data.FileInfo2;
import com.velvovik.library.database.DatabaseHelper;
import com.velvovik.library.media.AudioQuery;
import com.velvovik.library.media.ImageQuery;
import com.velvovik.library.media.VideoQuery;
import com.velvovik.library.util.DebugLog;
import com.velvovik.library.util.SqliteUtil;

import java.util.List;

public class SyncManager {
	/**
	 * Zero means not loaded yet, so getCachedDateline queries the table. An empty table returns 0
	 * again, so the query repeats on every call until a scan advances this value.
	 */
	private static long cachedDateline = 0;
	public static String syncPath = "";

	// doubles single quotes so the value can sit inside an SQL string literal
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	public static long getLatestDateline() {
		SQLiteDatabase database = DatabaseHelper.getFileSyncHelper(
				AppContext.getInstance()).getReadableDatabase();
		// The query sorts by dateline descending with a limit of "1", so only the newest row is
		// read. The method returns 0 when the table is empty or the cursor is null.
		Cursor cursor = SqliteUtil.getInstance().query(
				"file_sync",
				new String[] { "dateline" }, null, "1", database,
				"dateline DESC", null);

		long latestDateline = 0;
		if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
			latestDateline = cursor.getInt(cursor
					.getColumnIndexOrThrow("dateline"));
		}
		if (cursor != null) {
			cursor.close();
		}

		return latestDateline;
	}

	/**
	 * Matches the stored uriPath exactly and returns at most one row. The caller must close the
	 * cursor, and addSyncInfo also allows for a null result.
	 */
	public static Cursor findByUriPath(String syncPath) {
		SQLiteDatabase database = DatabaseHelper.getFileSyncHelper(
				AppContext.getInstance()).getReadableDatabase();
		return SqliteUtil.getInstance().query("file_sync", null,
				"uriPath='" + escapeSql(syncPath) + "'", "1", database,
				null, null);
	}

	/**
	 * TransferDao passes 3 when a transfer finishes, 4 when it fails and 1 when it is stopped. New
	 * rows start at 0 (see addSyncInfo).
	 */
	public static void updateStatus(String syncPath, int status) {
		SQLiteDatabase database = DatabaseHelper.getFileSyncHelper(
				AppContext.getInstance()).getWritableDatabase();
		SqliteUtil.getInstance().execSql(
				"update file_sync set status=" + status + " where uriPath='"
						+ escapeSql(syncPath) + "'",
				database);
	}

	public static void addSyncInfo(String path, String uriPath,
			String fileDate, long size, long dateline, int mountId) {
		if (uriPath == null) {
			return;
		}

		DebugLog.logDefault("addSyncInfo:" + uriPath);
		Cursor cursor = findByUriPath(uriPath);
		SQLiteDatabase database;

		if (cursor != null) {

			if (cursor.getCount() > 0 && cursor.moveToFirst()) {
				// Reads column 5 as the file size and column 4 as the file date by position. This
				// depends on the table's column order.
				long fileSize = cursor.getLong(5);
				if (fileSize == size) {
					String dbFileDate = cursor.getString(4);
					// The file counts as unchanged when the sizes match and either no date was
					// given or the dates match. For example, stored size 1000 with incoming size
					// 1000 and a null fileDate returns here with nothing written. Incoming size
					// 2000 falls through to the update and a fresh upload.
					if (fileDate == null || dbFileDate.equals(fileDate)) {
						cursor.close();
						return;
					}
				}
				cursor.close();
				database = DatabaseHelper.getFileSyncHelper(
						AppContext.getInstance()).getWritableDatabase();
				SqliteUtil.getInstance().execSql(
						"update file_sync set path='" + escapeSql(path)
								+ "', filedate='" + escapeSql(fileDate)
								+ "', filesize=" + size + ",dateline="
								+ dateline + " where uriPath='"
								+ escapeSql(uriPath) + "'", database);
				SyncFileStore.getInstance().addUpload(AppContext.getInstance(),
						Uri.parse("file://" + uriPath), mountId,
						AppConfig.getSyncPath() + "/", true, dateline, true);
			} else {
				cursor.close();
				database = DatabaseHelper.getFileSyncHelper(AppContext.getInstance())
						.getWritableDatabase();
				SqliteUtil.getInstance().execSql(
						"insert into file_sync (uripath,path,filedate,filesize,status,dateline) VALUES ('"
								+ escapeSql(uriPath) + "','" + escapeSql(path)
								+ "','" + escapeSql(fileDate) + "'," + size
								+ ",0," + dateline + ")", database);
				SyncFileStore.getInstance().addUpload(AppContext.getInstance(),
						Uri.parse("file://" + uriPath), mountId,
						AppConfig.getSyncPath() + "/", true, dateline, true);
			}
		} else {
			database = DatabaseHelper.getFileSyncHelper(AppContext.getInstance())
					.getWritableDatabase();
			SqliteUtil.getInstance().execSql(
					"insert into file_sync (uripath,path,filedate,filesize,status,dateline) VALUES ('"
							+ escapeSql(uriPath) + "','" + escapeSql(path)
							+ "','" + escapeSql(fileDate) + "'," + size
							+ ",0," + dateline + ")", database);
			SyncFileStore.getInstance().addUpload(AppContext.getInstance(),
					Uri.parse("file://" + uriPath), mountId,
					AppConfig.getSyncPath() + "/", true, dateline, true);

		}
	}

	public static String getSyncPath() {
		// Loaded from AppConfig on first use. If AppConfig also yields an empty value, it is
		// fetched again on the next call.
		if (TextUtils.isEmpty(syncPath)) {
			syncPath = AppConfig.getSyncPath();
		}
		return syncPath;
	}

	public static long getCachedDateline() {
		if (cachedDateline == 0) {
			cachedDateline = getLatestDateline();
		}
		return cachedDateline;
	}

	public static void addSyncFilesToDatabase() {
		try {
			AppContext appContext = AppContext.getInstance();
			int mountId = AppConfig.getSyncMountId(appContext);
			// Nothing is scanned until a sync mount id above zero and a non-empty directory list
			// are configured.
			if (mountId <= 0) {
				return;
			}

			String syncDirs = AppConfig.getSyncDirs(appContext);

			DebugLog.logDefault("addSyncFileToDB:" + mountId + ":" + syncDirs);

			if (syncDirs == null || syncDirs.length() == 0) {
				return;
			}

			if (AppConfig.getSyncFlag(appContext, "SyncMovie")) {
				VideoQuery videoQuery = new VideoQuery(appContext);
				List<FileEntry> movieList = videoQuery.query2(syncDirs,
						":", getCachedDateline());
				if (!movieList.isEmpty()) {
					for (FileEntry entry : movieList) {
						if (!AppConfig.isSynced(appContext)) {
							break;
						}
					}
				}
			}
			if (AppConfig.getSyncFlag(appContext, "SyncImage")) {
				DebugLog.logDefault("SP_SYNC_KEY_IMAGE:true");
				ImageQuery imageQuery = new ImageQuery(appContext);
				List<FileInfo2> imageList = imageQuery.query2(syncDirs,
						":", getCachedDateline());
				if (!imageList.isEmpty()) {
					// Starts from the current cache, so the stored dateline never moves backwards.
					// For example, with a cache of 100 and images modified at 150 and 120, it ends
					// at 150.
					long newestDateline = cachedDateline;
					boolean stopped = false;
					for (FileInfo2 fileInfo : imageList) {
						if (!AppConfig.isSynced(appContext)) {
							stopped = true;
							break;
						}

						addSyncInfo(getSyncPath(), fileInfo.getPath(),
								fileInfo.getUrl(), fileInfo.getSize(),
								fileInfo.getModified(), mountId);
						newestDateline = Math.max(newestDateline, fileInfo.getModified());
					}
					// When every image was processed, the newest modified time becomes the cached
					// dateline, which later scans pass to query2.
					if (!stopped) {
						cachedDateline = newestDateline;
					}
					DebugLog.logDefault("mDateline:" + cachedDateline);
				}
			}
			if (AppConfig.getSyncFlag(appContext, "SyncMusic")) {
				AudioQuery audioQuery = new AudioQuery(appContext);
				List<FileEntry> musicList = audioQuery.query2(syncDirs,
						":", getCachedDateline());
				if (!musicList.isEmpty()) {
					for (FileEntry entry : musicList) {
						if (!AppConfig.isSynced(appContext)) {
							break;
						}
					}
				}
			}
		} catch (Exception e) {
			// Any exception aborts the rest of the scan, including later media types. It is only
			// logged, and cachedDateline keeps whatever value it had reached.
			DebugLog.logDebug("SyncManager", "addSyncFileToDB(): error:"
					+ e.getMessage());
		}
	}

}
