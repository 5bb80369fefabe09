/*
 * Reads and writes transfer rows through the content provider at NetInfoColumns.CONTENT_URI,
 * keeping the download and upload managers in step with them. addDownloadTask writes type 1 rows
 * and addUploadTask writes type 2 rows. Status codes written here are 1 pending, 4 finished, 5
 * failed and 6 stopped. Adding a row queues a task under the row id; removing a row first stops
 * that id in the managers. For rows with sync set to 1, status changes are copied into file_sync
 * through SyncManager.updateStatus. The where-clause queries filter on the current account id.
 */
package com.velvovik.library.net;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.velvovik.library.AppConfig;
import com.velvovik.library.AppContext;
import com.velvovik.library.database.DatabaseHelper;
import com.velvovik.library.database.NetInfoColumns;
import com.velvovik.library.util.DebugLog;
import com.velvovik.library.util.DensityUtil;

import java.io.File;
import java.io.IOException;

public class TransferDao {
	
	/**
	 * The order here is fixed because rows are read by index: 0 _id, 1 uri, 5 status, 7 filehash,
	 * 9 total, 11 mount_id, 12 server_path, 13 type, 15 sync, 21 createdateline. Reordering this
	 * array breaks every positional getX call in this class.
	 */
	public static final String[] projection = new String[] {
        "_id",
        "uri",
        "_data",
        "lastmodify",
        "mimetype",
        "status",
        "title",
        "filehash",
        "current",
        "total",
        "operation",
        "mount_id",
        "server_path",
        "type",
        "visible",
        "sync",
        "account",
        "upload_server",
        "upload_session",
        "data_type",
        "file_version",
        "createdateline"
    };
	
	public static void addDownloadTask(Context context, int id, String serverPath, String hash, 
			long size, int operation, int dataType, String fileVersion, DownloadCallback taskCallback){
			// An empty or null server path creates no file, row or task.
			if(!TextUtils.isEmpty(serverPath)){
				// The local file path comes from the file hash. The parent directory is created if
				// needed, and any existing file is deleted and recreated empty so the download
				// starts from zero bytes. A failure to create the file is only printed, and the
				// row is still inserted.
				String localPath = AppConfig.getFilePath(hash);
				
				File file = new File(localPath);
				if(!file.getParentFile().exists()){
					file.getParentFile().mkdirs();
				}
				
				file.delete();
				
				if(!file.exists()){
					try {
						file.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				
				// Any "/" left in the name returned by getNameFromPath is removed before it
				// becomes the title.
				String filename = DensityUtil.getNameFromPath(serverPath).replace("/", "");

				ContentValues values = new ContentValues();
				values.put("mount_id", id);
				values.put("uri", serverPath);
				values.put("_data", localPath);
				values.put("title", filename);
				values.put("mimetype", AppContext.getInstance().getMimeType(localPath));
				values.put("status", 1);
				values.put("filehash", hash);
				values.put("current", 0);
				values.put("total", size);
				values.put("type", 1);
				values.put("operation", operation);
				values.put("data_type", dataType);
				values.put("file_version", fileVersion);
				values.put("account", AppConfig.loadAccountId(context));
				
				Uri uri = context.getContentResolver().insert(NetInfoColumns.CONTENT_URI, values);
				// The new row id, parsed from the last segment of the inserted URI, keys both the
				// row and the task in the download manager.
				long downloadId = ContentUris.parseId(uri);
				
				AppContext.getInstance().getDownloadManager().addTask(
						downloadId, 
						new DownloadTask(context, getItemById(downloadId), taskCallback), 
						0);
			}
	}
	
	/**
	 * Reads the row for one id, with no account filter, into a TransferItem. Columns 14 and 16 to
	 * 19 are not read. Returns null when no row exists, and closes the cursor on both paths.
	 */
	public static TransferItem getItemById(long downloadId) {
		Uri uri = ContentUris.withAppendedId(NetInfoColumns.CONTENT_URI, downloadId);
		Cursor cursor = AppContext.getInstance().getContentResolver()
				.query(uri, projection, null, null, null);
		
		if (cursor != null && cursor.moveToFirst()) {
			final long id = cursor.getLong(0);
            final String uri2 = cursor.getString(1);
            final String data = cursor.getString(2);
            final long lastmod = cursor.getLong(3);
            final String mimetype = cursor.getString(4);
            final int status = cursor.getInt(5);
            final String title = cursor.getString(6);
            final String hash = cursor.getString(7);
            final long current = cursor.getLong(8);
            final long total = cursor.getLong(9);
            final int operation = cursor.getInt(10);
            final int mountId = cursor.getInt(11);
            final String serverPath = cursor.getString(12);
            final int type = cursor.getInt(13);
            final int sync = cursor.getInt(15);
            final String fileVersion = cursor.getString(20);
            final int createDateline = cursor.getInt(21);
            cursor.close();
            TransferItem item = new TransferItem(
            		id, 
            		uri2, 
            		data, 
            		mimetype, 
            		title, 
            		status, 
            		type, 
            		lastmod,
            		hash,
            		current,
            		total,
            		operation,
            		serverPath,
            		mountId,
            		sync,
            		fileVersion,
            		createDateline);
            return item;
		} else if (cursor != null) {
            cursor.close();
        }
        return null;
	}
	
	public static void resetToPending(Context context, long id) {
		ContentValues values = new ContentValues();
		values.put("status", 1);
		Uri uri = ContentUris.withAppendedId(NetInfoColumns.CONTENT_URI, id);
		context.getContentResolver().update(uri, values, null, null);
	}
	
	public static void updateOperation(Context context, long id, int operation) {
		ContentValues values = new ContentValues();
		values.put("operation", operation);
		Uri uri = ContentUris.withAppendedId(NetInfoColumns.CONTENT_URI, id);
		context.getContentResolver().update(uri, values, null, null);
	}
	
	public static void onDownloadFinished(Context context, long id, long current, String hash) {		
        ContentValues values = new ContentValues();
        values.put("current", current);
        values.put("status", 4);
        
    	DebugLog.logDefault("set success id:" + id);
    	
        Uri uri = ContentUris.withAppendedId(NetInfoColumns.CONTENT_URI, id);
        
        context.getContentResolver().update(uri, values, null, null);
        
        // The row is read back after the update to decide the follow-up steps. For an upload (type
        // 2), its server path and hash are marked synced in that mount's compare database.
        Cursor cursor = queryItemCursor(id);
        if (cursor.moveToFirst()) {
        	int type = cursor.getInt(13);
        	if (type == 2) {
        		int mountId = cursor.getInt(11);
        		String serverPath = cursor.getString(12);
        		DatabaseHelper helper = DatabaseHelper.getCompareHelper(context, mountId);
        		SQLiteDatabase database = helper.getWritableDatabase();
        		SyncFileStore.getInstance().markSynced(database, serverPath, hash);
        	}
        	
        	int sync = cursor.getInt(15);
        	if (sync == 1) {
        		String path = cursor.getString(1);
        		SyncManager.updateStatus(path.substring(7), 3);
        	}
        }
        cursor.close();
	}
	
	public static void addUploadTask(Context context, Uri uri, int mountId, String serverPath, 
			long size, int sync, String hash, long createDateline) {
		// A null uri is ignored. Otherwise the first existing upload row for the same server path,
		// ordered by _id, decides whether a new row is queued.
		if (uri == null) {
			return;
		}
		
		Cursor cursor = queryByServerPath(context, serverPath);
        if (cursor != null) {
        	boolean add = false;
        	// With no existing row, a new one is always queued. With an existing row, a new one is
        	// queued only when that row is stopped (6), failed (5) or finished (4). A pending or
        	// running upload is left alone, so no duplicate is created.
        	if (cursor.getCount() > 0) {
        		if (cursor.moveToFirst()) {
        			int status = cursor.getInt(5);
        			// finished, failed or stopped entries may be queued again
        			if (status == 6
        					|| status == 5
        					|| status == 4) {
        				add = true;
        				
        				int localId = cursor.getInt(0);
        				
        				// For non-sync uploads the old row is always passed to removeItem; for
        				// sync uploads only a failed row is. removeItem keeps a finished row and
        				// only sets visible=1. For example, with sync=1 and status 6, the old row
        				// stays and a second row is inserted.
        				if (sync == 0) {
        					removeItem(context, localId);
        				} else if (status == 5) {
        					removeItem(context, localId);
        				}
    				}
        		}
				
			} else {
				add = true;
			}
        	
        	if (add) {
        		ContentValues values = new ContentValues();
                values.put("uri", uri.toString());
                String filename = DensityUtil.getNameFromPath(serverPath).replace("/", "");
            		
        		// For uploads, _data and title both hold the bare file name, unlike downloads
        		// where _data is the local path.
        		values.put("_data", filename);
        		values.put("mount_id", mountId);
        		values.put("server_path", serverPath);
        		values.put("title", filename);
                values.put("mimetype", AppContext.getInstance().getMimeType(filename));
                values.put("status", 1);
                values.put("current", 0);
                values.put("total", size);
                values.put("filehash", hash);
                values.put("type", 2);
                values.put("operation", 0);
                values.put("createdateline", createDateline);
                values.put("account", AppConfig.loadAccountId(context));
                values.put("sync", sync);
                
                Uri uri2 = context.getContentResolver().insert(NetInfoColumns.CONTENT_URI, values);
                long uploadId = ContentUris.parseId(uri2);
                UploadTask task = new UploadTask(context, getItemById(uploadId));
                // The sync value is passed as the upload manager's third argument, the same
                // position stopTransfers clears with 0 and 1.
                AppContext.getInstance().getUploadManager().addTask(uploadId, task, sync);
                
                DatabaseHelper helper = DatabaseHelper.getCompareHelper(context, mountId);
        		SQLiteDatabase database = helper.getWritableDatabase();
        		// Marks the server path as queued in the mount's compare database, after the row
        		// and task exist.
        		SyncFileStore.getInstance().markAddedToQueue(database, serverPath);				
        	}
        	
        	cursor.close();
		}
	}
	
	public static void removeUploadTask(Context context, String serverPath, int mountId) {
		// Looks up the first row matching this account, upload type, escaped server path and
		// mount, and stops its transfers. It then deletes every row matching the same clause. A
		// null serverPath throws before any query runs.
		String whereClause = "account = '" + AppConfig.loadAccountId(context) + "' AND " +
				"type = 2 AND " +
				"(" +
				"server_path = '" + serverPath.replace("'", "''") + "' AND " +
				"mount_id=" + mountId +
				")";
		Cursor cursor = context.getContentResolver().query(NetInfoColumns.CONTENT_URI, projection, whereClause, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				long localId = cursor.getLong(0);
				stopTransfers(localId);
				context.getContentResolver().delete(NetInfoColumns.CONTENT_URI, whereClause, null);
				DebugLog.logDefault("deleteUploadingItem success");
			}
			cursor.close();
		}
	}
	
	private static void stopTransfers(long id) {
        // Ids of zero or below are ignored. The same id is removed from download queue 0 and from
        // upload queues 0 and 1.
        if (id > 0) {
        	AppContext.getInstance().getDownloadManager().removeTask(id, 0);
        	AppContext.getInstance().getUploadManager().removeTask(id, 0);
        	AppContext.getInstance().getUploadManager().removeTask(id, 1);
        }
	}
	
	public static Cursor queryActiveUploads(Context context) {
		// Returns type 1 rows, the kind addDownloadTask writes, that have status 1 or 3, ordered
		// by _id. The caller must close the cursor.
		String whereClause = "account = '" + AppConfig.loadAccountId(context) + "' AND " +
				"type = 1 AND " +
				"(" +
				"status = 1 OR " +
				"status = 3" +
				")";
		return context.getContentResolver().query(NetInfoColumns.CONTENT_URI, projection, whereClause, null, "_id");
	}
	
	public static void clearUnfinishedUploads(Context context) {
		// Deletes every upload row that is not finished for the current account. Tasks already in
		// the upload manager are not removed here.
		String whereClause = "account = '" + AppConfig.loadAccountId(context) + "' AND " +
				"type = 2 AND " +
				"status != 4";
		context.getContentResolver().delete(NetInfoColumns.CONTENT_URI, whereClause, null);
	}
	
	public static Cursor queryByServerPathMountHash(Context context, String serverPath, int mountId, 
			String hash) {
		// All of account, upload type, server path, mount id and hash must match. Rows come back
		// ordered by _id.
		String whereClause = "account = '" + AppConfig.loadAccountId(context) + "' AND " +
				"type= 2" +
				" AND server_path = '" + serverPath.replace("'", "''") +
				"' AND mount_id=" + mountId + " AND filehash='" + hash + "'";
		return context.getContentResolver().query(NetInfoColumns.CONTENT_URI, projection, whereClause, null, "_id");
	}
	
	/**
	 * Unlike the query above, this one ignores the mount, so rows for the same path on different
	 * mounts all match.
	 */
	public static Cursor queryByServerPath(Context context, String serverPath) {
		String whereClause = "account = '" + AppConfig.loadAccountId(context) + "' AND " +
				"type= 2" +
				" AND server_path = '" + serverPath.replace("'", "''") + "'";
		return context.getContentResolver().query(NetInfoColumns.CONTENT_URI, projection, whereClause, null, "_id");
	}
	
	public static Cursor queryItemCursor(long id) {
		// Looks up by row id alone, with no account filter. The caller must close the cursor.
		Uri uri = ContentUris.withAppendedId(NetInfoColumns.CONTENT_URI, id);
		return AppContext.getInstance().getContentResolver()
				.query(uri, projection, null, null, null);
	}
	
	public static void markFailed(Context context, long id) {
		ContentValues values = new ContentValues();
		values.put("status", 5);
		Uri uri = ContentUris.withAppendedId(NetInfoColumns.CONTENT_URI, id);
		context.getContentResolver().update(uri, values, null, null);
		
		Cursor cursor = queryItemCursor(id);
		if (cursor.moveToFirst()) {
			int sync = cursor.getInt(15);
			if (sync == 1) {
				SyncManager.updateStatus(cursor.getString(1).substring(
						7), 4);
			}
		}
		cursor.close();
	}
	
	public static void markStopped(Context context, long id) {
		ContentValues values = new ContentValues();
		// Resets progress to 0 along with status 6. Sync rows then set file_sync back to 1.
		values.put("current", 0);
		values.put("status", 6);
		Uri uri = ContentUris.withAppendedId(NetInfoColumns.CONTENT_URI, id);
		context.getContentResolver().update(uri, values, null, null);
		
		Cursor cursor = queryItemCursor(id);
		if (cursor.moveToFirst()) {
			int sync = cursor.getInt(15);
			if (sync == 1) {
				SyncManager.updateStatus(cursor.getString(1).substring(
						7), 1);
			}
		}
		cursor.close();
	}
	
	public static void cancelUpload(Context context, String serverPath, int mountId) {
		// Finds the first upload row for this account, path and mount, and hands its id to
		// retryUpload, which removes that row and re-queues the upload. If no row matches, nothing
		// happens.
		String whereClause = "account = '" + AppConfig.loadAccountId(context) + "' AND " +
				"type = 2 AND " +
				"(" +
				"server_path = '" + serverPath.replace("'", "''") + "' AND " +
				"mount_id=" + mountId +
				")";
		Cursor cursor = context.getContentResolver().query(NetInfoColumns.CONTENT_URI, projection, 
				whereClause, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				long localId = cursor.getLong(0);
				retryUpload(context, localId);
			}
			cursor.close();
		}
	}
	
	public static void removeItem(Context context, long id) {
		Cursor cursor = context.getContentResolver().query(
				ContentUris.withAppendedId(NetInfoColumns.CONTENT_URI, id),
				projection, null, null, null);
		// A missing row is a no-op. A finished row (status 4) is kept and only gets visible=1. Any
		// other row has its transfers stopped and is then deleted.
		if (cursor != null && cursor.moveToFirst()) {
			int sync = cursor.getInt(15);
			int status = cursor.getInt(5);
			cursor.close();
			
			if (status == 4) {
				ContentValues values = new ContentValues();
	        	values.put("visible", 1);
	        	context.getContentResolver().update(ContentUris.withAppendedId(NetInfoColumns.CONTENT_URI, id), values, null, null);
			} else {
				stopTransfers(id);
				context.getContentResolver().delete(ContentUris.withAppendedId(NetInfoColumns.CONTENT_URI, id), null, null);
			}
		} else if (cursor != null) {
			cursor.close();
		}
	}
	
	public static final void removeUploadByUri(Context context, String uri, int dataType) {
		// Matches download rows by escaped uri and data type. It stops the first match's
		// transfers, then deletes all rows matching the clause.
		String where = "account = '" + AppConfig.loadAccountId(context) + "' AND " +
				"type = 1 AND " +
				"uri = '" + uri.replace("'", "''") + "' AND " + 
				"data_type = " + dataType;
		Cursor cursor = context.getContentResolver().query(NetInfoColumns.CONTENT_URI, projection, where,
				null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				long id = cursor.getLong(0);
				stopTransfers(id);
				context.getContentResolver().delete(NetInfoColumns.CONTENT_URI, where, null);
			}
			cursor.close();
		}
	}
	
	public static Cursor queryByUri(Context context, String uri, int dataType) {
		// Returns download rows for this uri and data type. The caller must close the cursor.
		String whereClause = "account = '" + AppConfig.loadAccountId(context) + "' AND " +
				"type= 1" +
				" AND uri = '" + uri.replace("'", "''") +
				"' AND data_type = " + dataType;
		return context.getContentResolver().query(NetInfoColumns.CONTENT_URI, projection, whereClause, null, null);
	}
	
	public static void retryUpload(Context context, long id) {
		Cursor cursor = context.getContentResolver().query(
				ContentUris.withAppendedId(NetInfoColumns.CONTENT_URI, id),
				projection, null, null, null);
		// The row is fetched before removeItem runs, and the re-add takes its values from that
		// cursor. Download rows (type 1) are only removed, not re-added.
		if (cursor != null && cursor.moveToFirst()) {
			removeItem(context, id);
			
			int type = cursor.getInt(13);
			if (type == 2) {
				// Because the old row was removed first, addUploadTask can queue a fresh one. For
				// example, a failed row (status 5) is deleted, addUploadTask then finds no row,
				// and it inserts a new pending row with current 0. A finished row is only marked
				// visible=1, so addUploadTask still finds it with status 4 and queues again.
				addUploadTask(context, Uri.parse(cursor.getString(1)),
						cursor.getInt(11), 
						cursor.getString(12),
						cursor.getLong(9),
						cursor.getInt(15),
						cursor.getString(7),
						cursor.getLong(21));
			}

			cursor.close();
		} else if (cursor != null) {
            cursor.close();
        }
	}
}
