/*
 * Keeps a per-mount SQLite table, compare_sync, that mirrors a remote folder tree and tracks each
 * entry's sync state, plus an in-memory LRU of folder listings. Readers build a selection string
 * with single quotes doubled, filter rows by status, and map cursor columns into FileInfo by their
 * position in the columns array. refreshFolder merges a server listing into both the cache and the
 * table inside one transaction, and it keeps rows that are still uploading. addUpload and
 * saveUploading record local files for upload. resumeUploads later walks each mount's UPLOADING
 * rows in batches of 50 and sends them through ApiClient. saveSynced, saveUploading and
 * deleteFile2 edit the cached lists in place, so callers holding those lists see each change.
 */
package com.velvovik.library.net;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.LruCache;
import android.webkit.URLUtil;

import com.velvovik.library.ApiClient;
import com.velvovik.library.AppConfig;
import com.velvovik.library.AppContext;
import com.velvovik.library.R;
import com.velvovik.library.data.AccountInfoData;
import com.velvovik.library.data.FileInfo;
import com.velvovik.library.data.FileOperationResult;
import com.velvovik.library.data.IndexKey;
import com.velvovik.library.data.MemberRole;
import com.velvovik.library.data.MountMemberInfo;
import com.velvovik.library.database.DatabaseHelper;
import com.velvovik.library.database.SyncState;
import com.velvovik.library.util.DebugLog;
import com.velvovik.library.util.DensityUtil;
import com.velvovik.library.util.PathUtil;
import com.velvovik.library.util.SqliteUtil;
import com.velvovik.library.util.StringUtils;
import com.velvovik.library.util.UploadInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public class SyncFileStore {

    /**
     * Created lazily by getInstance. The store's only instance state is the cache, so one shared
     * instance means one shared set of cached listings.
     */
    private static SyncFileStore instance;
    // 数据库字段 (the names were blank in the source; filled from the indexes read below and the
    // compare_sync schema; 14 uuidhash is the FileInfo "local url", 9 is read nowhere)
    private static final String[] columns = {"path", "parent", "dir", "filehash", "filesize", "filename", "lasttime",
            "lastid", "lastname", "creatorid", "status", "lockid", "creatortime", "lockname", "uuidhash", "type",
            "file_url", "photo_dateline", "lock", "property"};
    // 最大缓存数量
    private static final int MAX_CACHE_SIZE = 32;
    /**
     * Holds up to 32 folder listings. IndexKey combines mount id, folder path and the
     * include-uploading flag. Entries are put only by refreshFolder, always with the flag set to
     * true, and the lists stored here are edited in place by the save and delete methods.
     */
    private final LruCache<IndexKey, ArrayList<FileInfo>> cache = new LruCache<>(MAX_CACHE_SIZE);

    /**
     * Synchronized so that two threads calling it for the first time cannot create two stores with
     * separate caches.
     */
    public static synchronized SyncFileStore getInstance() {
        if (instance == null) instance = new SyncFileStore();
        return instance;
    }

    /**
     * Returns the first row whose path equals fullPath exactly. It returns null when no row
     * matches, when the database is not open, or when the row is DISKDELETE or
     * ADDED_UPLOAD_QUEQUE. Only path, parent, dir, hash, size, name, last-change fields and local
     * url are set; lock, property and status are not read here.
     */
    public FileInfo queryFile(int mountId, String fullPath) {
        SQLiteDatabase dbConnection = DatabaseHelper.getCompareHelper(AppContext.getInstance(), mountId)
                .getReadableDatabase();
        FileInfo folder = null;
        if (null != dbConnection && dbConnection.isOpen()) {
            // Doubling single quotes keeps the path inside the SQL literal, so a'b becomes 'a''b'.
            // The status values are enum ordinals, so reordering SyncState changes what stored
            // rows mean.
            String selection = "path='" + fullPath.replace("'", "''")
                    + "' AND status!=" + SyncState.DISKDELETE.ordinal()
                    + " AND status!=" + SyncState.ADDED_UPLOAD_QUEQUE.ordinal();
            Cursor cursor = dbConnection.query("compare_sync", columns, selection, null, null,
                    null, null);
            // The count is checked before the result is created, so an empty cursor leaves folder
            // null rather than returning an empty FileInfo.
            if (cursor != null && cursor.getCount() > 0) {
                folder = new FileInfo();
                if (cursor.moveToFirst()) {
                    // Column indexes follow the order of the columns array; for example, 14 is
                    // uuidhash, which is read here as the local url.
                    folder.setFullPath(cursor.getString(0));
                    folder.setParent(cursor.getString(1));
                    folder.setDir(cursor.getInt(2));
                    folder.setFileHash(cursor.getString(3));
                    folder.setFileSize(cursor.getLong(4));
                    folder.setFileName(cursor.getString(5));
                    folder.setLastTime(cursor.getLong(6));
                    folder.setLastMemberId(cursor.getInt(7));
                    folder.setLastMemberName(cursor.getString(8));
                    folder.setLocalUrl(cursor.getString(14));
                    folder.setMountId(mountId);
                    cursor.close();
                }
            }
            // This line covers the case where the cursor came back empty; a cursor already closed
            // inside the branch is closed a second time here.
            if (cursor != null) cursor.close();
        }
        return folder;
    }

    /**
     * Lists only subfolders (dir=1) directly under folderPath, skipping deleted, queued and
     * uploading rows, and passes an empty order string. Unlike queryFiles it fills lock member id
     * and name, create time and property, but not status or the lock flag.
     */
    public ArrayList<FileInfo> queryChildren(String folderPath,
                                             int mountId) {
        SQLiteDatabase db = DatabaseHelper.getCompareHelper(AppContext.getInstance(), mountId)
                .getWritableDatabase();
        ArrayList<FileInfo> items = new ArrayList<>();
        if (null != db && db.isOpen()) {
            // The parent column is compared as an exact string, so folderPath must match the
            // stored parent value character for character.
            String selection = "parent='" + folderPath.replace("'", "''")
                    + "' AND status!=" + SyncState.DISKDELETE.ordinal()
                    + " AND status!=" + SyncState.ADDED_UPLOAD_QUEQUE.ordinal()
                    + " AND dir=1"
                    + " AND status!=" + SyncState.UPLOADING.ordinal();
            Cursor cursor = SqliteUtil.getInstance().query("compare_sync", columns,
                    selection, null, db, "", null);
            if (cursor != null) {
                // On an empty cursor, moveToFirst leaves the position after the last row, so the
                // loop body never runs and an empty list is returned.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    FileInfo item = new FileInfo();
                    item.setFullPath(cursor.getString(0));
                    item.setParent(cursor.getString(1));
                    item.setDir(cursor.getInt(2));
                    item.setFileHash(cursor.getString(3));
                    item.setFileSize(cursor.getLong(4));
                    item.setFileName(cursor.getString(5));
                    item.setLastTime(cursor.getLong(6));
                    item.setLastMemberId(cursor.getInt(7));
                    item.setLastMemberName(cursor.getString(8));
                    item.setLockMemberId(cursor.getInt(11));
                    item.setLockMemberName(cursor.getString(13));
                    item.setCreateTime(cursor.getLong(12));
                    item.setLocalUrl(cursor.getString(14));
                    item.setProperty(cursor.getString(19));
                    item.setMountId(mountId);
                    items.add(item);
                    cursor.moveToNext();
                }
                cursor.close();
            }
        }

        return items;
    }

    /**
     * Lists every non-deleted entry directly under folderPath, folders first (dir DESC) and then
     * by path. When includeUploadings is false, queued and uploading entries are dropped as well.
     * This is the reader that also fills status, which refreshFolder needs in order to tell
     * pending uploads from rows it may delete.
     */
    public ArrayList<FileInfo> queryFiles(String folderPath, int mountId,
                                          boolean includeUploadings) {
        // Read once, so that each row can compare its last editor with the signed-in member.
        int memberId = ApiClient.getInstance().getMemberId();
        SQLiteDatabase dbConnection = DatabaseHelper.getCompareHelper(AppContext.getInstance(), mountId)
                .getWritableDatabase();

        ArrayList<FileInfo> files = new ArrayList<>();
        if (null != dbConnection && dbConnection.isOpen()) {
            String selection = "parent='"
                    + folderPath.replace("'", "''")
                    + "'"
                    + " AND "
                    + "status"
                    + "!=" + SyncState.DISKDELETE.ordinal()
                    + (includeUploadings ? "" : (" AND status!="
                    + SyncState.ADDED_UPLOAD_QUEQUE.ordinal() + " AND status!="
                    + SyncState.UPLOADING.ordinal()));
            Cursor cursor = SqliteUtil.getInstance().query(
                    "compare_sync", columns, selection, null, dbConnection,
                    "dir DESC,path ASC", null);
            // A null cursor returns the empty list at once.
            if (null == cursor) {
                return files;
            }
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                FileInfo file = new FileInfo();
                file.setFullPath(cursor.getString(0));
                file.setParent(cursor.getString(1));
                file.setDir(cursor.getInt(2));
                file.setFileHash(cursor.getString(3));
                file.setFileSize(cursor.getLong(4));
                file.setFileName(cursor.getString(5));
                file.setLastTime(cursor.getLong(6));
                file.setLastMemberId(cursor.getInt(7));
                // Rows last changed by the current member show the localized string resource me
                // instead of the stored name; other rows keep column 8.
                file.setLastMemberName(file.getLastMemberId() == memberId
                        ? AppContext.getInstance().getString(R.string.me) : cursor.getString(8));
                file.setLockMemberId(cursor.getInt(11));
                file.setLockMemberName(cursor.getString(13));
                file.setCreateTime(cursor.getLong(12));
                file.setLocalUrl(cursor.getString(14));
                file.setMountId(mountId);
                file.setLock(cursor.getInt(18));
                file.setStatus(cursor.getInt(10));
                file.setProperty(cursor.getString(19));
                files.add(file);
                cursor.moveToNext();
            }
            cursor.close();
        }
        DebugLog.logTrace("sql", "endgetFile");
        return files;
    }

    /**
     * Sets the lock column only when a row with this exact path exists. The query serves only as
     * an existence test, and nothing is inserted for an unknown path.
     */
    public void updateLock(int mountId, String fullpath, int lock) {
        SQLiteDatabase dbConnection = DatabaseHelper.getCompareHelper(AppContext.getInstance(), mountId)
                .getWritableDatabase();

        if (null != dbConnection && dbConnection.isOpen()) {

            String selection = "path = '"
                    + fullpath.replace("'", "''") + "'";
            ContentValues cv = new ContentValues();
            cv.put("lock", lock);

            Cursor cursor = SqliteUtil.getInstance().query(
                    "compare_sync", columns, selection, null, dbConnection,
                    null, null);

            if (null != cursor && cursor.getCount() > 0) {

                SqliteUtil.getInstance().update(
                        "compare_sync", cv, selection, null, dbConnection);

                cursor.close();
            }
        }
    }

    /**
     * Stamps actlast with the current time. uploadPending orders by actlast ascending, so a row
     * stamped here moves behind rows tried less recently. It writes through the connection the
     * caller passes in, which uploadPending already holds open.
     */
    public void updateActLast(SQLiteDatabase dbConnection, String fullpath) {
        ContentValues cv = new ContentValues();
        cv.put("actlast", DensityUtil.currentTime());
        SqliteUtil.getInstance().update("compare_sync",
                cv, "path='" + fullpath.replace("'", "''") + "'",
                null, dbConnection);
    }

    /**
     * Sets status to SYNCED and stores the given hash in uuidhash, the column other methods read
     * as the local url. uploadPending calls it with the hash that addFolder returns.
     */
    public void markSynced(SQLiteDatabase dbConnection, String fullpath, String filehash) {
        ContentValues cv = new ContentValues();
        cv.put("status", SyncState.SYNCED.ordinal());
        cv.put("uuidhash", filehash);
        SqliteUtil.getInstance().update("compare_sync",
                cv, "path='" + fullpath.replace("'", "''") + "'",
                null, dbConnection);
    }

    /**
     * First updates the cached listing of the file's parent, matching by full path and copying
     * status, hash, size, last time and last member. A path missing from that listing is appended
     * with status SYNCED. Then it overwrites the table row with the same path, but only if that
     * row exists; a missing row is not inserted.
     */
    public void saveSynced(FileInfo file) {
        // A null result means the parent folder is not cached, for example never loaded or
        // evicted, and then only the database changes.
        ArrayList<FileInfo> cacheFiles = getCachedFiles(file.getParent(), file.getMountId(), true);
        if (null != cacheFiles) {
            boolean hasSame = false;
            for (FileInfo cachedFile : cacheFiles) {
                if (cachedFile.getFullPath().equals(file.getFullPath())) {
                    cachedFile.setStatus(SyncState.SYNCED.ordinal());
                    cachedFile.setFileHash(file.getFileHash());
                    cachedFile.setFileSize(file.getFileSize());
                    cachedFile.setLastTime(file.getLastTime());
                    cachedFile.setLastMemberId(file.getLastMemberId());
                    cachedFile.setLastMemberName(file.getLastMemberName());
                    DebugLog.logDefault("has same file");
                    hasSame = true;
                    break;
                }
            }
            if (!hasSame) {
                file.setStatus(SyncState.SYNCED.ordinal());
                // The caller's object itself goes into the cache, so any later change to it shows
                // in the cached listing.
                cacheFiles.add(file);
            }
        }

        SQLiteDatabase dbConnection = DatabaseHelper.getCompareHelper(AppContext.getInstance(), file.getMountId())
                .getWritableDatabase();
        String selection;
        Cursor cursor;
        if (null != dbConnection && dbConnection.isOpen()) {

            selection = "path = '"
                    + file.getFullPath().replace("'", "''") + "'";

            cursor = SqliteUtil.getInstance().query("compare_sync", columns, selection,
                    null, dbConnection, null, null);

            if (null != cursor) {
                // Fill db.
                ContentValues cv = new ContentValues();
                cv.put("path", file.getFullPath());
                cv.put("parent", file.getParent());
                cv.put("filename", file.getFileName());
                cv.put("dir", file.getDir());
                cv.put("filehash", file.getFileHash());
                cv.put("filesize", file.getFileSize());
                cv.put("uuidhash", file.getLocalUrl());
                cv.put("lasttime", file.getLastTime());
                cv.put("lastid", file.getLastMemberId());
                cv.put("lastname", file.getLastMemberName());
                cv.put("creatortime", file.getLastTime());
                cv.put("creatorid", file.getCreatorId());
                cv.put("creatorname", file.getCreatorName());
                // type stores the sync flag as 1 or 0. uploadPending reads it back from column 15
                // to choose between the original file_url and the app's hashed copy.
                cv.put("type", file.isSync() ? 1 : 0);
                cv.put("status", SyncState.SYNCED.ordinal());

                // only existing rows are updated
                if (cursor.getCount() != 0) {
                    SqliteUtil.getInstance().update("compare_sync", cv, selection,
                            null, dbConnection);
                }

                cursor.close();
            }
        }
    }


    //rename
    public void renameFile2(FileInfo folder, String renamepath) {
        // Renames the row at the folder's path to renamepath, then rewrites every row whose parent
        // equals the old path or starts with it, putting the new prefix in place of the old one in
        // both path and parent. For example, renaming /a/ to /b/ turns a row with path /a/x/y and
        // parent /a/x/ into /b/x/y and /b/x/. The cache is not touched, so cached listings keep
        // the old paths until refreshFolder replaces them.
        DebugLog.logTrace("opration", "renameFile(): mountId=>" + folder.getMountId() + ":fullPath=>"
                + folder.getFullPath() + ":renamepath=>" + renamepath);
        SQLiteDatabase dbConnection = DatabaseHelper.getCompareHelper(AppContext.getInstance(), folder.getMountId())
                .getWritableDatabase();
        String fullpath = folder.getFullPath();
        if (null != dbConnection && dbConnection.isOpen()) {
            ContentValues cv = new ContentValues();

            // Both paths are escaped before being spliced into SQL. renamepath goes unescaped into
            // ContentValues, because those values are bound as parameters rather than spliced into
            // the statement.
            String escapedRenamepath = renamepath.replace("'", "''");
            fullpath = fullpath.replace("'", "''");
            cv.put("path", renamepath);
            dbConnection.update("compare_sync", cv, "path='"
                    + fullpath + "'", null);
            // move every child row from the old prefix to the new one
            String sql = String
                    .format("update compare_sync set  path = '%s' || substr(path,length('%s')+1,length(path)),parent = '%s' || substr(parent,length('%s')+1,length(parent)) where parent='%s' or parent like '%s%%';",
                            escapedRenamepath, fullpath, escapedRenamepath, fullpath, fullpath, fullpath);
            // In the format string, %% yields a literal %. The LIKE clause therefore matches
            // parents at every depth that begin with the old path, while parent='...' covers
            // direct children.
            dbConnection.execSQL(sql);
        }
    }

    /**
     * Records a local file as uploaded by the current account and timestamps it now. With isRenew,
     * the cached entry with the same path is updated in place. Without it, no match is searched
     * for and the file is appended to the cached listing. In the table, a new path is inserted; an
     * existing row is overwritten only for non-folders. Folder rows are stored as SYNCED, while
     * files are stored as UPLOADING.
     */
    public void saveUploading(FileInfo file, boolean isRenew) {

        ArrayList<FileInfo> cachedFile = getCachedFiles(file.getParent(), file.getMountId(), true);
        // The account is dereferenced directly, so getAccountInfo must return non-null here. Its
        // name and id become the last editor in both the cache and the row.
        AccountInfoData account = ApiClient.getInstance().getAccountInfo();
        String uploadername = account.getMemberName();
        int uploaderId = account.getMemberId();
        // One timestamp is used for the cached last time, the row's lasttime and, on insert,
        // creatortime, so all three agree.
        long uploadtime = DensityUtil.currentTime();
        if (null != cachedFile) {
            boolean hasSame = false;
            if (isRenew) {
                for (FileInfo cachedItem : cachedFile) {
                    if (cachedItem.getFullPath().equals(file.getFullPath())) {
                        cachedItem.setStatus(SyncState.UPLOADING.ordinal());
                        cachedItem.setFileHash(file.getFileHash());
                        cachedItem.setFileSize(file.getFileSize());
                        cachedItem.setLastTime(uploadtime);
                        cachedItem.setLastMemberId(uploaderId);
                        cachedItem.setLastMemberName(uploadername);
                        DebugLog.logDefault("has same file");
                        hasSame = true;
                        break;
                    }
                }
            }
            if (!hasSame) {
                file.setStatus(SyncState.UPLOADING.ordinal());
                cachedFile.add(file);
            }
        }

        SQLiteDatabase dbConnection = DatabaseHelper.getCompareHelper(AppContext.getInstance(), file.getMountId())
                .getWritableDatabase();
        String selection;
        Cursor cursor;
        if (null != dbConnection && dbConnection.isOpen()) {
            // Insert versus update.
            ContentValues cv;
            selection = "path = '"
                    + file.getFullPath().replace("'", "''") + "'";
            cursor = SqliteUtil.getInstance().query(
                    "compare_sync", columns, selection, null, dbConnection, null,
                    null);

            if (null != cursor) {
                // Fill db.
                cv = new ContentValues();
                cv.put("path", file.getFullPath());
                cv.put("parent", file.getParent());
                cv.put("filename", file.getFileName());
                cv.put("dir", file.getDir());
                cv.put("filehash", file.getFileHash());
                cv.put("filesize", file.getFileSize());
                cv.put("uuidhash", file.getLocalUrl());
                cv.put("lasttime", uploadtime);
                cv.put("lastid", uploaderId);
                cv.put("lastname", uploadername);
                cv.put("type", file.isSync() ? 1 : 0);
                cv.put("file_url", file.getFileUrl());
                // Only file rows get UPLOADING, so uploadPending, which selects status UPLOADING,
                // picks up the files written here but not the folders.
                cv.put("status",
                        file.getDir() == 1 ? SyncState.SYNCED.ordinal()
                                : SyncState.UPLOADING.ordinal());
                cv.put("property", file.getProperty());
                cv.put("photo_dateline", file.getPhotoDateline());

                // Creator fields are set only on insert, so uploading again to an existing path
                // keeps the row's original creator.
                if (cursor.getCount() == 0) {
                    cv.put("creatortime", uploadtime);
                    cv.put("creatorid", uploaderId);
                    cv.put("creatorname", uploadername);

                    SqliteUtil.getInstance().insert("compare_sync",
                            DensityUtil.join(columns, ""), cv,
                            dbConnection);
                } else {// update
                    // Existing folder rows are left exactly as they were.
                    if (file.getDir() != 1) {
                        SqliteUtil.getInstance().update("compare_sync", cv,
                                selection, null, dbConnection);
                    }
                }

                cursor.close();
            }
        }
    }

    /**
     * Merges a fresh server listing for folderPath into the cache and the table. The copied
     * listing, minus a leading header, becomes the cached list. Listing entries that are new, or
     * that differ from their row in hash, lock or local url, are written: inserted as REMOTE if
     * absent, otherwise updated unless the stored row wins. Rows missing from the listing are
     * deleted, unless they are uploading or queued, in which case they are merged into the listing
     * or appended to it.
     */
    public void refreshFolder(final ArrayList<FileInfo> list, int mountId,
                              final String folderPath) {
        // This is a shallow clone. The list is new, but its FileInfo objects are shared with the
        // caller's list, so edits to cached entries also show in list.
        ArrayList<FileInfo> cacheNewFiles = (ArrayList<FileInfo>) list.clone();

        // Only the first element is checked. A header item is kept out of both the cache and the
        // comparisons.
        if (cacheNewFiles.size() > 0 && cacheNewFiles.get(0).isHeader()) {
            cacheNewFiles.remove(0);
        }
        // Stored before the merge, so the later edits and appends in this method, which act on
        // this same list object, also reach the cache.
        cache.put(new IndexKey(mountId, folderPath, true), cacheNewFiles);

        // Uploads are included, so that pending rows can be found and kept. After the first loop,
        // dbItems holds only rows that are absent from the new listing.
        ArrayList<FileInfo> dbItems = queryFiles(folderPath, mountId, true);

        // 去除数据库中文件夹已经存在的文件
        Iterator<FileInfo> dbIterator = dbItems.iterator();
        // Collects the rows whose path also appears in the new listing; the next loop compares
        // them with the listing field by field.
        ArrayList<FileInfo> numUnchangedItems = new ArrayList<>();
        while (dbIterator.hasNext()) {
            FileInfo dbItem = dbIterator.next();
            for (FileInfo newFile : cacheNewFiles) {
                if (dbItem.getFullPath().equals(newFile.getFullPath())) {
                    dbIterator.remove();
                    numUnchangedItems.add(dbItem);
                    break;
                }
            }
        }
        // A second copy is filtered, so cacheNewFiles keeps every entry while changedFiles keeps
        // only those that must be written.
        ArrayList<FileInfo> changedFiles = (ArrayList<FileInfo>) cacheNewFiles.clone();
        Iterator<FileInfo> cachedNewFileIterator = changedFiles.iterator();
        while (cachedNewFileIterator.hasNext()) {
            FileInfo cacheFile = cachedNewFileIterator.next();
            for (FileInfo numUnchangedItem : numUnchangedItems) {
                // For a listing entry whose path matches a row, its hash and local url must be
                // non-null, since equals is called on them. For example, an entry whose lock went
                // from 0 to 1 stays in changedFiles and is written below.
                if (cacheFile.getFullPath().equals(numUnchangedItem.getFullPath()) &&
                        cacheFile.getFileHash().equals(numUnchangedItem.getFileHash()) &&
                        cacheFile.getLock() == numUnchangedItem.getLock() &&
                        cacheFile.getLocalUrl().equals(numUnchangedItem.getLocalUrl())) {
                    cachedNewFileIterator.remove();
                    break;
                }
            }
        }

        // Insert if not exists; update otherwise.
        DebugLog.logTrace("sql", "check insert update delete size" + list.size());
        SQLiteDatabase dbConnection = DatabaseHelper.getCompareHelper(AppContext.getInstance(), mountId)
                .getWritableDatabase();
        String selection;
        if (null != dbConnection && dbConnection.isOpen()) {
            // All inserts, updates and deletes for this folder run in one transaction, committed
            // by setTransactionSuccessful before endTransaction.
            dbConnection.beginTransaction();
            for (FileInfo file : changedFiles) {
                selection = "path='"
                        + file.getFullPath().replace("'", "''") + "'";
                // Only five columns are fetched here, and they are read back by positions 0 to 4
                // below.
                Cursor cursor = dbConnection.query("compare_sync",
                        new String[]{
                                "status", "lasttime",
                                "filehash", "filesize",
                                "lock"}, selection, null, null, null, null);
                // A path not yet in the table is stored as REMOTE, with the lock holder fields,
                // diskversion and actlast all zeroed or emptied.
                if (null == cursor || cursor.getCount() == 0) {
                    // insert
                    ContentValues cv = new ContentValues();
                    cv.put("path", file.getFullPath());
                    cv.put("parent", file.getParent());
                    cv.put("filename", file.getFileName());
                    cv.put("dir", file.getDir());
                    cv.put("filehash", file.getFileHash());
                    cv.put("filesize", file.getFileSize());
                    cv.put("uuidhash", file.getLocalUrl());
                    cv.put("lasttime", file.getLastTime());
                    cv.put("lastid", file.getLastMemberId());
                    cv.put("lastname", file.getLastMemberName());
                    cv.put("creatortime", file.getCreateTime());
                    cv.put("creatorid", file.getCreatorId());
                    cv.put("creatorname", file.getCreatorName());
                    cv.put("lock", file.getLock());
                    cv.put("locktime", 0);
                    cv.put("lockid", 0);
                    cv.put("lockname", "");
                    cv.put("status", SyncState.REMOTE.ordinal());
                    cv.put("diskversion", 0);
                    cv.put("actlast", 0);
                    cv.put("photo_dateline", file.getLastTime());
                    cv.put("property", file.getProperty());

                    dbConnection.insert("compare_sync", DensityUtil.join(
                                    CompareStore.fileColumns, ""),
                            cv);
                } else {
                    // update
                    if (cursor.moveToFirst()) {
                        // The stored row wins when it is uploading or queued, or when the server's
                        // last time is not newer. For example, a row time of 100 against a listing
                        // time of 100 keeps the row, while 101 overwrites it. When the row wins,
                        // its hash, time, size and lock are copied into the cached entry, so the
                        // cache shows the local state.
                        int status = cursor.getInt(0);
                        long lasttime = cursor.getLong(1);
                        String filehash = cursor.getString(2);
                        long filesize = cursor.getLong(3);
                        int lock = cursor.getInt(4);

                        // local row wins: copy its state into the new lists
                        if (status == SyncState.UPLOADING.ordinal()
                                || status == SyncState.ADDED_UPLOAD_QUEQUE.ordinal()
                                || file.getLastTime() <= lasttime) {
                            // cacheNewFiles is the cached list, so these edits change what
                            // getFiles later returns for this folder.
                            for (FileInfo item : cacheNewFiles) {
                                if (item.getFullPath().equals(file.getFullPath())) {
                                    item.setFileHash(filehash);
                                    item.setLastTime(lasttime);
                                    item.setFileSize(filesize);
                                    item.setLock(lock);
                                    break;
                                }
                            }

                            for (FileInfo item : cacheNewFiles) {
                                if (item.getFullPath().equals(file.getFullPath())) {
                                    item.setFileHash(filehash);
                                    item.setLastTime(lasttime);
                                    item.setFileSize(filesize);
                                    item.setLock(lock);
                                    break;
                                }
                            }
                        } else {
                            // Otherwise the server version overwrites the row and resets the
                            // status to REMOTE and lockname to empty.
                            ContentValues cv = new ContentValues();
                            cv.put("path", file.getFullPath());
                            cv.put("parent", file.getParent());
                            cv.put("filename", file.getFileName());
                            cv.put("dir", file.getDir());
                            cv.put("filehash", file.getFileHash());
                            cv.put("filesize", file.getFileSize());
                            cv.put("uuidhash", file.getLocalUrl());
                            cv.put("lasttime", file.getLastTime());
                            cv.put("status", SyncState.REMOTE.ordinal());
                            cv.put("lastid", file.getLastMemberId());
                            cv.put("lastname", file.getLastMemberName());
                            cv.put("lockname", "");
                            cv.put("lock", file.getLock());

                            dbConnection.update("compare_sync", cv, selection, null);
                        }
                    }
                }
                // Closed on each iteration, so a large folder does not hold many cursors open
                // inside the transaction.
                if (null != cursor)
                    cursor.close();
            }

            // rows no longer on the server: keep pending uploads, delete the rest
            for (FileInfo dbItem : dbItems) {
                // A pending row found in the listing gives the listing entry its status and
                // values. A pending row not in the listing is appended to both the caller's list
                // and the cache, because the two lists are separate objects after the clone.
                if (dbItem.getStatus() == SyncState.UPLOADING.ordinal()
                        || dbItem.getStatus() == SyncState.ADDED_UPLOAD_QUEQUE.ordinal()) {
                    boolean hasAdded = false;
                    for (FileInfo listItem : cacheNewFiles) {
                        if (listItem.getFullPath().equals(dbItem.getFullPath())) {
                            listItem.setStatus(dbItem.getStatus());
                            listItem.setFileHash(dbItem.getFileHash());
                            listItem.setFileSize(dbItem.getFileSize());
                            listItem.setLastTime(dbItem.getLastTime());
                            listItem.setLastMemberId(dbItem.getLastMemberId());
                            listItem.setLastMemberName(dbItem.getLastMemberName());
                            listItem.setLock(dbItem.getLock());
                            hasAdded = true;
                            break;
                        }
                    }
                    if (!hasAdded) {
                        list.add(dbItem);
                        cacheNewFiles.add(dbItem);
                    }
                } else {
                    selection = "path='"
                            + dbItem.getFullPath().replace("'", "''") + "'";
                    dbConnection.delete("compare_sync", selection, null);
                }
            }
            dbConnection.setTransactionSuccessful();
            dbConnection.endTransaction();
        }
    }

    /**
     * Registers a local content uri for upload under uppath in the mount and returns whether it
     * was recorded. With helpNa, the target path is rejected if it already has a non-deleted row,
     * and the file is later sent from its own location. Without helpNa, the content is first
     * copied by DensityUtil.copyFile, keyed by its hash, and a failed copy returns false. showInAs
     * is passed to saveUploading as isRenew.
     */
    public boolean addUpload(Context context, Uri uri, int mountId, String uppath,
                             boolean helpNa, long fileSize, boolean showInAs) {
        DebugLog.logTrace("upload", "uri:" + uri.toString() + " upFullPath：" + uppath);
        String title = StringUtils.getFileName(context, uri);
        // uppath is concatenated directly, so it must already end with a separator for the result
        // to be a child path; an empty uppath stands for the mount root.
        String fullPath = uppath + title;
        if (helpNa && hasPath(fullPath, mountId)) {
            return false;
        }
        // With compression on, an image is decoded and saved again into the temp dir under the
        // same title. uri is then replaced, so the hash, the size and the upload all use the
        // compressed copy.
        if (StringUtils.isImage(title)) {
            if (AppConfig.isImageCompressEnabled(context)) {
                File file;

                if (URLUtil.isFileUrl(uri.toString())) {
                    file = new File(uri.getPath());
                } else {
                    file = new File(DensityUtil.getRealPath(uri));
                }

                Bitmap bitmap = DensityUtil.decodeBitmap(file);
                String temp = PathUtil.getTempDir() + title;
                DensityUtil.saveBitmap(bitmap, temp);
                uri = Uri.parse("file://" + temp);
            }
        }
        // Hash, size and local url are all taken from the uri, which may have been replaced above.
        UploadInfo uploadInfo = StringUtils.getUploadInfo(context, uri);
        String fileHash = uploadInfo.fileHash;

        FileInfo file = new FileInfo();
        file.setMountId(mountId);
        file.setParent(uppath);
        file.setFileSize(uploadInfo.fileSize);
        file.setFullPath(fullPath);
        file.setFileHash(fileHash);
        file.setLocalUrl(uploadInfo.localUrl);
        file.setSync(helpNa);
        file.setFileUrl(uri.getPath());
        // This uses integer division, so 1234567 becomes 1234. The parameter is used only here;
        // the stored size comes from uploadInfo.
        file.setPhotoDateline(fileSize / 1000);

        String property = "";
        // At the mount root, the property comes from the mount record, with the key permissions
        // renamed to permisson. Inside a folder it is copied from the parent folder's row, or left
        // empty when that row is not found or is hidden.
        if (TextUtils.isEmpty(uppath)) {
            property = CompareStore.getMountById(mountId).getProperty().replace(
                    "permissions", "permisson");
        } else {
            FileInfo folder = SyncFileStore.getInstance().findFileByPath(uppath, mountId);
            if (folder != null) {
                property = folder.getProperty();
            }
        }
        file.setProperty(property);

        // Both branches save in the same way; only the copy step and its failure exit differ.
        if (helpNa) {
            saveUploading(file, showInAs);
        } else {
            if (!DensityUtil.copyFile(context, uri,
                    fileHash)) {
                return false;
            }
            saveUploading(file, showInAs);
        }

        return true;
    }

    /**
     * Returns the cached listing when one exists and otherwise queries the table. The cached list
     * object itself is returned, so a caller that edits it also edits the cache. A header at index
     * 0 is removed from that cached list. A database result is not put into the cache.
     */
    public ArrayList<FileInfo> getFiles(String path, int mountId,
                                        boolean uploading) {
        DebugLog.logTrace("sql", "getFilesFromPath:" + path);
        ArrayList<FileInfo> items = getCachedFiles(path, mountId, uploading);

        if (null == items) {
            items = queryFiles(path, mountId, uploading);
        } else {
            DebugLog.logTrace("sql", "return from memory cache");
            if (items.size() > 0 && items.get(0).isHeader()) {
                DebugLog.logDefault("remove header");
                items.remove(0);
            }
        }

        return items;
    }

    /**
     * Makes no database access; null means there is no entry for this exact key.
     */
    private ArrayList<FileInfo> getCachedFiles(String folderName, int mountId,
                                               boolean includeUploading) {
        IndexKey key = new IndexKey(mountId, folderName, includeUploading);
        return cache.get(key);
    }

    /**
     * Runs uploadPending for each mount that CompareStore.queryMounts returns with a non-zero
     * orgid and a member type other than BOOKER. The mounts are handled one after another in this
     * loop.
     */
    public void resumeUploads() {
        DebugLog.logTrace("upload", "addUploadingFiles");
        for (MountMemberInfo mount : CompareStore.queryMounts(
                "orgid!=0 AND membertype!=" + MemberRole.BOOKER.ordinal(), null, false)) {
            uploadPending(mount.getMountId());
        }
        DebugLog.logTrace("upload", "end addUploadingFiles");
    }

    /**
     * Takes up to 50 UPLOADING rows, least recently tried first by actlast. Folders go through
     * addFolder: code 200 marks the row SYNCED with the returned hash, any other code stamps
     * actlast, and a null result changes nothing. Files go through uploadFile and are then
     * stamped. Sync-type files use their original file_url and, when the SyncWifi flag is set, are
     * skipped unstamped unless Wi-Fi is connected. Other files use the app's copy at
     * AppConfig.getFilePath(filehash), with last time 0.
     */
    private void uploadPending(int mountId) {
        SQLiteDatabase dbConnection = DatabaseHelper.getCompareHelper(AppContext.getInstance(),
                mountId).getWritableDatabase();
        // The argument "50" matches the batch-full test at the end of this method.
        Cursor cursor = SqliteUtil.getInstance()
                .query("compare_sync", columns,
                        "status=" + SyncState.UPLOADING.ordinal(),
                        "50", dbConnection, "actlast ASC", null);
        int beatchNum = 0;
        String[] uploading = {String.valueOf(SyncState.UPLOADING.ordinal())};
        // Counted before any upload, so the end of the pass can tell whether any row has left the
        // UPLOADING status.
        long waiting = DatabaseUtils.queryNumEntries(dbConnection, "compare_sync", "status=?", uploading);
        if (null != dbConnection && dbConnection.isOpen()) {
            if (null != cursor && cursor.getCount() > 0) {
                String path;
                String filehash;
                long lasttime;
                long filesize;
                int type;
                beatchNum = cursor.getCount();
                DebugLog.logDefault("mountId" + mountId + " has items " + cursor.getCount() + " to upload");
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    path = cursor.getString(0);
                    filehash = cursor.getString(3);
                    // lasttime is read from column 17, photo_dateline, rather than from the
                    // lasttime column at index 6.
                    lasttime = cursor.getLong(17);
                    filesize = cursor.getLong(4);
                    type = cursor.getInt(15);
                    // Column 2 is dir. Folders are created remotely with addFolder instead of
                    // being uploaded.
                    if (cursor.getInt(2) == 1) {
                        DebugLog.logTrace("upload", "folder add");
                        FileOperationResult opreationResult = ApiClient.getInstance().addFolder(mountId, path, "", 0L,
                                AppContext.getInstance(), 0L);// upload folder
                        if (opreationResult != null) {
                            if (opreationResult.getCode() == 200) {
                                markSynced(dbConnection, path, opreationResult.getHash());
                            } else {
                                updateActLast(dbConnection, path);
                            }
                        }
                    } else {
                        String url = cursor.getString(16);
                        DebugLog.logTrace("upload", "uploadFile ,syn:" + type
                                + ",filehash:" + filehash + ",fileurl:" + url);
                        Context context = AppContext.getInstance();
                        // type is the sync flag that saveUploading stored, which is 1 for uploads
                        // registered with helpNa.
                        if (type == 1) {
                            if (!AppConfig.getSyncFlag(context, "SyncWifi")
                                    || DensityUtil.isWifiConnected(context)) {
                                ApiClient.getInstance().uploadFile(mountId, path,
                                        Uri.parse("file://" + url), filesize, type, filehash, lasttime);
                                updateActLast(dbConnection, path);
                            }
                        } else {
                            ApiClient.getInstance().uploadFile(mountId,
                                    path, Uri.parse("file://" + AppConfig.getFilePath(filehash)),
                                    filesize, type, filehash, 0L);
                            updateActLast(dbConnection, path);
                        }
                    }
                    cursor.moveToNext();
                }
            }
            if (null != cursor)
                cursor.close();
            // Another batch runs only when this one was full and the UPLOADING count fell. For
            // example, 50 rows fetched with 120 waiting before and 118 after triggers another
            // pass, while an unchanged count stops the recursion.
            if (beatchNum == 50
                    && DatabaseUtils.queryNumEntries(dbConnection, "compare_sync", "status=?", uploading) < waiting) {
                // has more items to add upload queue, and this pass added some
                uploadPending(mountId);
            }
        }
    }

    /**
     * Sets status ADDED_UPLOAD_QUEQUE on the exact path. queryFile, queryChildren and
     * findFileByPath then hide the row, and so does queryFiles unless it includes uploads, while
     * hasPath still sees it.
     */
    public void markAddedToQueue(SQLiteDatabase dbConnection, String fullpath) {
        ContentValues cv = new ContentValues();
        cv.put("status", SyncState.ADDED_UPLOAD_QUEQUE.ordinal());
        SqliteUtil.getInstance().update("compare_sync", cv,
                "path='" + fullpath.replace("'", "''") + "'", null,
                dbConnection);
    }


    /**
     * Marks the row CANCELING and calls TransferDao.removeUploadTask for the same path and mount.
     * The cache is not changed, so a cached listing keeps the entry's earlier status.
     */
    public void cancelUpload(FileInfo file) {

        SQLiteDatabase dbConnection = DatabaseHelper.getCompareHelper(AppContext.getInstance(), file.getMountId())
                .getWritableDatabase();
        String fullpath = file.getFullPath();
        if (null != dbConnection && dbConnection.isOpen()) {
            ContentValues cv = new ContentValues();

            cv.put("status", SyncState.CANCELING.ordinal());
            SqliteUtil.getInstance().update("compare_sync", cv,
                    "path =  '"
                            + fullpath.replace("'", "''") + "'", null,
                    dbConnection);

            TransferDao.removeUploadTask(AppContext.getInstance(), file.getFullPath(), file.getMountId());
        }

    }

    /**
     * Returns true when a row with this exact path exists and is not DISKDELETE, including queued
     * and uploading rows. addUpload uses it with helpNa to refuse a target that is already taken.
     */
    public boolean hasPath(String fullPath, int mountId) {

        SQLiteDatabase dbConnection = DatabaseHelper.getCompareHelper(AppContext.getInstance(), mountId)
                .getReadableDatabase();
        if (null != dbConnection && dbConnection.isOpen()) {
            String selection = "path ='"
                    + fullPath.replace("'", "''") + "' AND status!="
                    + SyncState.DISKDELETE.ordinal();
            Cursor cursor = dbConnection.query("compare_sync", columns, selection,
                    null, null, null, null);

            if (null != cursor && cursor.getCount() > 0) {
                cursor.close();
                return true;
            }
            if (null != cursor) {
                cursor.close();
            }
        }

        return false;
    }

    /**
     * Works like queryFile but also fills property and lock. It returns null when no non-deleted,
     * non-queued row matches or when the database is not open.
     */
    public FileInfo findFileByPath(String path, int mountId) {
        FileInfo item = null;
        DebugLog.logDefault("path:" + path + ",mountId" + mountId);
        SQLiteDatabase dbConnection = DatabaseHelper.getCompareHelper(AppContext.getInstance(), mountId)
                .getReadableDatabase();
        if (null != dbConnection && dbConnection.isOpen()) {
            String selection = "path ='"
                    + path.replace("'", "''") + "' AND status!="
                    + SyncState.DISKDELETE.ordinal()
                    + " AND status!="
                    + SyncState.ADDED_UPLOAD_QUEQUE.ordinal();
            Cursor cursor = dbConnection.query("compare_sync", columns, selection,
                    null, null, null, null);
            if (null != cursor && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    item = new FileInfo();
                    item.setFullPath(cursor.getString(0));
                    item.setParent(cursor.getString(1));
                    item.setDir(cursor.getInt(2));
                    item.setFileHash(cursor.getString(3));
                    item.setFileSize(cursor.getLong(4));
                    item.setFileName(cursor.getString(5));
                    item.setLastTime(cursor.getLong(6));
                    item.setLastMemberId(cursor.getInt(7));
                    item.setLastMemberName(cursor.getString(8));
                    item.setLocalUrl(cursor.getString(14));
                    item.setProperty(cursor.getString(19));
                    item.setLock(cursor.getInt(18));
                    item.setMountId(mountId);
                    cursor.close();
                    return item;
                }
                cursor.close();
            }

            if (null != cursor) {
                cursor.close();
            }
        }

        return item;
    }

    /**
     * Sets the row back to UPLOADING, so the next uploadPending pass selects it, and calls
     * TransferDao.cancelUpload for the same path and mount.
     */
    public void startUpload(FileInfo file) {

        SQLiteDatabase dbConnection = DatabaseHelper.getCompareHelper(AppContext.getInstance(), file.getMountId())
                .getWritableDatabase();
        String fullpath = file.getFullPath();
        if (null != dbConnection && dbConnection.isOpen()) {
            ContentValues cv = new ContentValues();
            cv.put("status", SyncState.UPLOADING.ordinal());
            SqliteUtil.getInstance().update("compare_sync", cv,
                    "path =  '"
                            + fullpath.replace("'", "''") + "'", null,
                    dbConnection);
            TransferDao.cancelUpload(AppContext.getInstance(), file.getFullPath(), file.getMountId());
        }

    }


    /**
     * Removes the entry from the cached parent listing, then marks the row DISKDELETE instead of
     * deleting it, which hides the row from every reader in this class. For non-folders, the
     * upload task is also removed through TransferDao.
     */
    public void deleteFile2(FileInfo file) {
        ArrayList<FileInfo> cachedFiles = getCachedFiles(file.getParent(), file.getMountId(), true);
        if (null != cachedFiles) {

            for (int index = 0; index < cachedFiles.size(); index++) {
                // Only the first entry that matches on both mount and path is removed; the break
                // stops the loop right after remove(index), so no index shift matters.
                if (cachedFiles.get(index).getMountId() == file.getMountId()) {
                    if (cachedFiles.get(index).getFullPath().equals(file.getFullPath())) {
                        cachedFiles.remove(index);
                        break;
                    }
                }
            }
        }
        DebugLog.logTrace("operation", "deleteFile(): mountId=>" + file.getMountId() + ":fullPath=>"
                + file.getFullPath());
        SQLiteDatabase dbConnection = DatabaseHelper.getCompareHelper(AppContext.getInstance(), file.getMountId())
                .getWritableDatabase();
        String fullpath = file.getFullPath();
        if (null != dbConnection && dbConnection.isOpen()) {
            ContentValues cv = new ContentValues();
            cv.put("status", SyncState.DISKDELETE.ordinal());
            SqliteUtil.getInstance().update("compare_sync", cv,
                    "path =  '"
                            + fullpath.replace("'", "''") + "'", null,
                    dbConnection);
            if (file.getDir() != 1) {
                TransferDao
                        .removeUploadTask(AppContext.getInstance(), file.getFullPath(), file.getMountId());
            }
        }
    }

}
