/*
 * Keeps a local SQLite cache of mounts (table compare_mounts) and enterprises (table compare_ent),
 * and turns their rows into MountMemberInfo and EnterpriseInfo objects. Each read opens the mounts
 * database through DatabaseHelper, queries through SqliteUtil and reads columns by position, so
 * each projection array and its matching index constants must stay in step. The init methods
 * compare a fresh list against the stored rows, write new or changed rows and delete stale ones
 * inside one transaction. Other methods look up single rows, group mounts by enterprise or decode
 * an enterprise's role list.
 */
package com.velvovik.library.net;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.SparseArray;

import com.velvovik.library.AppContext;
import com.velvovik.library.R;
import com.velvovik.library.data.EnterpriseInfo;
import com.velvovik.library.data.MemberRole;
import com.velvovik.library.data.MountMemberInfo;
import com.velvovik.library.data.OrgRole;
import com.velvovik.library.database.DatabaseHelper;
import com.velvovik.library.util.DebugLog;
import com.velvovik.library.util.DensityUtil;
import com.velvovik.library.util.SqliteUtil;

import java.util.ArrayList;
import java.util.Iterator;

public class CompareStore {

    /**
     * Static map of CompareStore objects; clearCache drops the whole map by setting it to null.
     */
    private static SparseArray<CompareStore> instances;

    /**
     * Column names for a file table; the trailing comments give each name's cursor position when
     * this array is used as a projection.
     */
    public static final String[] fileColumns = new String[]{
            "path",//0
            "parent",//1
            "dir",//2
            "filehash",//3
            "filesize",//4
            "filename",//5
            "lasttime",//6
            "lastid",//7
            "lastname",//8
            "creatortime",//9
            "creatorid",//10
            "creatorname",//11
            "lock",//12
            "locktime",//13
            "lockid",//14
            "lockname",//15
            "status",//16
            "version",//17
            "diskversion",//18
            "actlast",//19
            "file_url",//20
            "photo_dateline"//21
    };

    /**
     * Column names for a sync table; only the first four positions have index constants below.
     */
    public static final String[] syncColumns = new String[]{
            "path",
            "version",
            "dateline",
            "changekey",
            "local",
            "org",
            "synctype"
    };

    /**
     * Cursor positions in syncColumns; they are valid only while the array keeps this order.
     */
    public static int syncColPath = 0;
    public static int syncColVersion = 1;
    public static int syncColDateline = 2;
    public static int syncColChangeKey = 3;

    /**
     * Projection for compare_mounts; queryMounts, fillMount and getMountByIdOrOrg read cursors by
     * position, so the mountCol* constants below must match this order.
     */
    public static final String[] mountsProjection = new String[]{
            "mountid",//0
            "name",//1
            "use",//2
            "total",//3
            "orgid",//4
            "orgname",//5
            "orguse",//6
            "orgtotal",//7
            "orglogurl",//8
            "orgfind",//9
            "orgdescription",//10
            "membertype",//11
            "property",//12
            "orgtype",//13
            "adddateline",//14
            "entid",//15
            "allownotify"//16
    };

    /**
     * Cursor positions into mountsProjection, for example mountColOrgId is 4 because "orgid" is
     * the fifth entry; reordering the array without changing these breaks every read.
     */
    public static int mountColMountId = 0;
    public static int mountColMemberName = 1;
    public static int mountColSizeUse = 2;
    public static int mountColSizeTotal = 3;
    public static int mountColOrgId = 4;
    public static int mountColOrgName = 5;
    public static int mountColSizeOrgUse = 6;
    public static int mountColSizeOrgTotal = 7;
    public static int mountColOrgLogoUrl = 8;
    public static int mountColOrgFind = 9;
    public static int mountColOrgDescription = 10;
    public static int mountColMemberType = 11;
    public static int mountColProperty = 12;
    public static int mountColOrgType = 13;
    public static int mountColAddDateline = 14;
    public static int mountColEntId = 15;
    public static int mountColAllowNotify = 16;

    /**
     * Projection for compare_ent; the entCol* constants below index into it, with roles last at
     * position 5.
     */
    public static final String[] entProjection = new String[]{
            "entid",
            "entname",
            "property",
            "addtime",
            "adddateline",
            "roles"
    };

    /**
     * Cursor positions into entProjection, read by queryEnts, getEnt and getOrgRoles.
     */
    public static int entColEntId = 0;
    public static int entColEntName = 1;
    public static int entColProperty = 2;
    public static int entColAddtime = 3;
    public static int entColAddDateline = 4;
    public static int entColRolesJson = 5;

    /**
     * Passing orgId 0 makes getMountByIdOrOrg select by mountid whenever mountId is positive.
     */
    public static MountMemberInfo getMountById(int mountId) {
        return getMountByIdOrOrg(mountId, 0);
    }


    /**
     * Reads compare_mounts rows matching selection into MountMemberInfo objects, in cursor order.
     * The result is empty, not null, when the database is closed or the query returns no cursor.
     * With filterDefaultRole true, mounts whose permissions report the default role are dropped;
     * with false, every row is returned.
     */
    public static ArrayList<MountMemberInfo> queryMounts(String selection, String sortOrder, boolean filterDefaultRole) {
        ArrayList<MountMemberInfo> mountMemberInfos = new ArrayList<MountMemberInfo>();
        SQLiteDatabase database = DatabaseHelper.getMountsHelper(AppContext.getInstance()).getReadableDatabase();
        if (database == null || !database.isOpen()) {
            return mountMemberInfos;
        }

        // Besides the caller's sortOrder, the query is given the ordering "membertype
        // ASC,adddateline ASC".
        Cursor cursor = SqliteUtil.getInstance().query("compare_mounts",
                mountsProjection,
                selection,
                sortOrder,
                database,
                "membertype ASC,adddateline ASC"
                , null);

        if (cursor == null) {
            return mountMemberInfos;
        }

        // moveToFirst on an empty cursor leaves isAfterLast true, so the loop body never runs and
        // an empty list comes back.
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            int mountId = cursor.getInt(CompareStore.mountColMountId);
            String mountName = cursor.getString(CompareStore.mountColMemberName);
            String orgName = cursor.getString(CompareStore.mountColOrgName);
            int orgId = cursor.getInt(CompareStore.mountColOrgId);
            long totalSize = cursor.getLong(CompareStore.mountColSizeTotal);
            long useSize = cursor.getLong(CompareStore.mountColSizeUse);
            long orgUse = cursor.getLong(CompareStore.mountColSizeOrgUse);
            long orgTotal = cursor.getLong(CompareStore.mountColSizeOrgTotal);
            String orgLogoUrl = cursor.getString(CompareStore.mountColOrgLogoUrl);
            // orgfind and allownotify are stored as 1 or 0 by saveMount; any other value reads as
            // false.
            boolean orgFind = cursor.getInt(CompareStore.mountColOrgFind) == 1;
            String orgDesc = cursor.getString(CompareStore.mountColOrgDescription);
            int memberType = cursor.getInt(CompareStore.mountColMemberType);
            String property = cursor.getString(CompareStore.mountColProperty);
            int orgType = cursor.getInt(CompareStore.mountColOrgType);
            long addDateline = cursor.getLong(CompareStore.mountColAddDateline);
            int entId = cursor.getInt(CompareStore.mountColEntId);
            boolean allowNotify = cursor.getInt(CompareStore.mountColAllowNotify) == 1;

            MountMemberInfo mountInfo = new MountMemberInfo(mountId, mountName
                    , orgId, entId, orgName
                    , useSize, totalSize
                    , orgUse, orgTotal
                    , orgLogoUrl, orgDesc
                    , orgFind, memberType
                    , property, orgType
                    , addDateline, allowNotify);

            // A row is skipped only when both conditions hold: it has the default role and
            // filtering was requested.
            if (!(mountInfo.getPermissions().isDefaultRole() && filterDefaultRole)) {
                mountMemberInfos.add(mountInfo);
            }

            cursor.moveToNext();
        }

        cursor.close();

        return mountMemberInfos;
    }

    /**
     * Lists every compare_ent row as an EnterpriseInfo, with no roles JSON attached. When
     * hasMyCloud is true, a synthetic entry with entId 0 and a localized name is put first. It is
     * added before the database check, so it is returned even when the database is unavailable.
     */
    public static ArrayList<EnterpriseInfo> queryEnts(boolean hasMyCloud) {
        SQLiteDatabase database = DatabaseHelper.getMountsHelper(AppContext.getInstance()).getReadableDatabase();
        ArrayList<EnterpriseInfo> enterpriseInfos = new ArrayList<EnterpriseInfo>();

        if (hasMyCloud) {
            EnterpriseInfo myCloud = new EnterpriseInfo();
            myCloud.setEntId(0);
            myCloud.setEntName(AppContext.getInstance().getString(R.string.slding_menu_header_my_cloud_lib));
            enterpriseInfos.add(0, myCloud);
        }

        if (database == null || !database.isOpen()) {
            return enterpriseInfos;
        }

        Cursor cursor = SqliteUtil.getInstance().query("compare_ent",
                CompareStore.entProjection,
                null,
                null,
                database,
                null
                , null);

        if (cursor == null) {
            return enterpriseInfos;
        }

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            int entId = cursor.getInt(CompareStore.entColEntId);
            String entName = cursor.getString(CompareStore.entColEntName);
            String property = cursor.getString(CompareStore.entColProperty);
            String addtime = cursor.getString(CompareStore.entColAddtime);
            int addDateline = cursor.getInt(CompareStore.entColAddDateline);

            // The roles argument is null here; only getOrgRoles loads the roles column.
            EnterpriseInfo entInfo = new EnterpriseInfo(entId, entName, addtime, property, addDateline, null);

            enterpriseInfos.add(entInfo);

            cursor.moveToNext();
        }

        cursor.close();
        return enterpriseInfos;
    }

    /**
     * Drops the static instance map.
     */
    public static void clearCache() {
        instances = null;
    }

    /**
     * Sets the allownotify flag for one existing mount. It first queries for the row and updates
     * only when the row exists, so an unknown mountId inserts nothing. isOpen is stored as given,
     * and readers treat only 1 as enabled.
     */
    public static void updateAllowNotify(int mountId, int isOpen) {
        SQLiteDatabase database = DatabaseHelper.getMountsHelper(AppContext.getInstance()).getWritableDatabase();
        Cursor cursor = SqliteUtil.getInstance().query("compare_mounts",
                null,
                "mountid =" + mountId,
                null,
                database,
                null,
                null);

        ContentValues values = new ContentValues();
        values.put("allownotify", isOpen);

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                SqliteUtil.getInstance().update("compare_mounts",
                        values,
                        "mountid =" + mountId,
                        null,
                        database);
            }
            cursor.close();
        }
    }

    /**
     * Inserts or updates one compare_mounts row inside the caller's database and transaction. A
     * query by mountid decides which: a missing cursor or zero rows means insert, otherwise
     * update.
     */
    private static void saveMount(MountMemberInfo mountMemberInfo, SQLiteDatabase database) {
        DebugLog.logTrace("sql", "insert mountId:" + mountMemberInfo.getMountId());
        Cursor cursor = SqliteUtil.getInstance().query("compare_mounts",
                null,
                "mountid =" + mountMemberInfo.getMountId(),
                null,
                database,
                null,
                null);

        ContentValues values = new ContentValues();
        // Optional fields are written only when they look set: a positive id or date, a non-empty
        // string, or a type other than -1. On update, the stored values for skipped fields are
        // kept. Sizes, orgfind, the logo URL, entid and allownotify are always written.
        if (mountMemberInfo.getMountId() > 0) {
            values.put("mountid ", mountMemberInfo.getMountId());
        }

        if (!TextUtils.isEmpty(mountMemberInfo.getMemberName())) {
            values.put("name", mountMemberInfo.getMemberName());
        }

        if (mountMemberInfo.getOrgId() > 0) {
            values.put("orgid", mountMemberInfo.getOrgId());
        }

        if (!TextUtils.isEmpty(mountMemberInfo.getOrgName())) {
            values.put("orgname ", mountMemberInfo.getOrgName());
        }
        values.put("orgtotal", mountMemberInfo.getSizeOrgTotal());
        values.put("orguse", mountMemberInfo.getSizeOrgUse());
        values.put("use", mountMemberInfo.getSizeUse());
        values.put("total", mountMemberInfo.getSizeTotal());

        if (!TextUtils.isEmpty(mountMemberInfo.getOrgDescription())) {
            values.put("orgdescription", mountMemberInfo.getOrgDescription());
        }

        // Booleans are stored as 1/0 so that readers comparing with 1 get them back.
        values.put("orgfind", mountMemberInfo.isOrgFind() ? 1 : 0);
        values.put("orglogurl", mountMemberInfo.getOrgLogoUrl());

        if (mountMemberInfo.getMemberType() != -1) {
            values.put("membertype", mountMemberInfo.getMemberType());
        }

        if (!TextUtils.isEmpty(mountMemberInfo.getProperty())) {
            values.put("property", mountMemberInfo.getProperty());
        }

        if (mountMemberInfo.getOrgType() != -1) {
            values.put("orgtype", mountMemberInfo.getOrgType());
        }

        if (mountMemberInfo.getAddDateline() > 0) {
            values.put("adddateline", mountMemberInfo.getAddDateline());
        }

        values.put("entid", mountMemberInfo.getEntId());
        values.put("allownotify", mountMemberInfo.isAllowNotify() ? 1 : 0);

        // The joined projection string is passed to SqliteUtil.insert next to the values.
        String column = DensityUtil.join(mountsProjection, "");

        if (cursor == null || cursor.getCount() <= 0) {
            SqliteUtil.getInstance().insert("compare_mounts",
                    column,
                    values,
                    database);
        } else {
            SqliteUtil.getInstance().update("compare_mounts",
                    values,
                    "mountid =" + mountMemberInfo.getMountId(),
                    null,
                    database);
        }

        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Inserts or updates one compare_ent row, keyed by entid. Unlike saveMount, all six columns
     * are written every time, so null or zero fields in entInfo overwrite what is stored.
     */
    private static void saveEnt(EnterpriseInfo entInfo, SQLiteDatabase database) {
        Cursor cursor = SqliteUtil.getInstance().query("compare_ent",
                null,
                "entid=" + entInfo.getEntId(),
                null,
                database,
                null,
                null
        );

        ContentValues values = new ContentValues();
        values.put("entid", entInfo.getEntId());
        values.put("entname", entInfo.getEntName());
        values.put("adddateline", entInfo.getAddDateline());
        values.put("addtime", entInfo.getAddtime());
        values.put("property", entInfo.getProperty());
        values.put("roles", entInfo.getRolesJson());

        String column = DensityUtil.join(entProjection, "");

        if (cursor == null || cursor.getCount() == 0) {
            SqliteUtil.getInstance().insert("compare_ent",
                    column,
                    values,
                    database);
        } else {
            SqliteUtil.getInstance().update("compare_ent",
                    values,
                    "entid=" + entInfo.getEntId(),
                    null,
                    database);
        }

        if (cursor != null) {
            cursor.close();
        }

    }

    /**
     * Makes compare_mounts match the given list. Example: stored mounts 1, 2, 3 and incoming 1
     * (equal), 2 (changed) and 4 leave tmpMounts as {3} and sameMountList as {1}. The incoming
     * list is cut down to {2, 4}, which saveMount then updates and inserts, and mount 3 is
     * deleted. The caller's list is changed in place by this pruning.
     */
    public static void initMountsTable(ArrayList<MountMemberInfo> mountMemberInfos) {
        SQLiteDatabase database = DatabaseHelper.getMountsHelper(AppContext.getInstance()).getWritableDatabase();
        // Snapshot of all stored mounts, default roles included, so that every row takes part in
        // the comparison.
        ArrayList<MountMemberInfo> tmpMounts = CompareStore.queryMounts(null, null, false);
        ArrayList<MountMemberInfo> sameMountList = new ArrayList<MountMemberInfo>();

        //找到需要删除的成员
        Iterator<MountMemberInfo> tmpIterator = tmpMounts.iterator();
        // After this loop tmpMounts holds only stored mounts whose mountId is absent from the
        // incoming list; these are the rows to delete. A mount with the same id but different
        // content is removed here too, so it gets updated instead of deleted.
        while (tmpIterator.hasNext()) {
            MountMemberInfo info = tmpIterator.next();
            for (MountMemberInfo innerInfo : mountMemberInfos) {
                if (info.equals(innerInfo)) {
                    tmpIterator.remove();
                    sameMountList.add(innerInfo);
                    break;
                } else if (info.getMountId() == innerInfo.getMountId()) {
                    tmpIterator.remove();
                    break;
                }
            }
        }

        DebugLog.logTrace("sql", "initMountsTable:same list:" + sameMountList.size());

        //找到需要新增的成员
        Iterator<MountMemberInfo> localIterator = mountMemberInfos.iterator();
        // Removes incoming mounts that equal a stored row, so unchanged rows are not rewritten.
        while (localIterator.hasNext()) {
            MountMemberInfo info = localIterator.next();
            for (MountMemberInfo innerInfo : sameMountList) {
                if (innerInfo.equals(info)) {
                    localIterator.remove();
                    break;
                }
            }
        }

        // The comparison above ran on a separate read; the writes only happen when the writable
        // database opened.
        if (database == null || !database.isOpen()) {// 初始化数据库失败，直接退出
            return;
        }

        // All inserts, updates and deletes are committed together by setTransactionSuccessful and
        // endTransaction.
        database.beginTransaction();

        for (MountMemberInfo mountInfo : mountMemberInfos) {
            saveMount(mountInfo, database);
        }

        for (MountMemberInfo mountInfo : tmpMounts) {
            if (mountInfo != null) {
                SqliteUtil.getInstance().delete("compare_mounts",
                        "mountid =" + mountInfo.getMountId(),
                        null,
                        database);
            }
        }

        database.setTransactionSuccessful();
        database.endTransaction();
    }

    /**
     * Appends each stored mount's mountid and orgid to the two lists in the same row order, so the
     * same index in both lists refers to one row. Either list may be null to skip it. Nothing is
     * cleared first, and nothing is added when the database or cursor is unavailable.
     */
    public static void queryMountIds(ArrayList<Integer> mounts, ArrayList<Integer> orgIds) {
        SQLiteDatabase database = DatabaseHelper.getMountsHelper(AppContext.getInstance()).getReadableDatabase();

        if (database == null || !database.isOpen()) {
            return;
        }

        Cursor cursor = SqliteUtil.getInstance().query("compare_mounts",
                new String[]{"mountid ",
                        "orgid"},
                null,
                null,
                database,
                "membertype ASC,adddateline ASC"
                , null);

        if (cursor == null) {
            return;
        }

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            int mountId = cursor.getInt(0);
            int orgId = cursor.getInt(1);
            if (mounts != null) {
                mounts.add(mountId);
            }
            if (orgIds != null) {
                orgIds.add(orgId);
            }
            cursor.moveToNext();
        }

        cursor.close();
    }

    /**
     * Copies the matching compare_mounts row into the caller's model and returns true. It returns
     * false and leaves the model untouched when the cursor is missing or no row matches. Unlike
     * getMountByIdOrOrg, it fills every projected column.
     */
    public static boolean fillMount(int mountId, MountMemberInfo model) {
        SQLiteDatabase database = DatabaseHelper.getMountsHelper(AppContext.getInstance()).getReadableDatabase();

        Cursor cursor = SqliteUtil.getInstance().query("compare_mounts",
                CompareStore.mountsProjection,
                "mountid =" + mountId,
                null,
                database,
                null
                , null);

        if (cursor == null) {
            return false;
        }

        // The cursor is closed on both the found and not-found paths.
        if (cursor.getCount() > 0 && cursor.moveToFirst()) {
            model.setMountId(mountId);
            model.setMemberName(cursor.getString(CompareStore.mountColMemberName));
            model.setOrgName(cursor.getString(CompareStore.mountColOrgName));
            model.setOrgId(cursor.getInt(CompareStore.mountColOrgId));
            model.setSizeTotal(cursor.getLong(CompareStore.mountColSizeTotal));
            model.setSizeUse(cursor.getLong(CompareStore.mountColSizeUse));
            model.setSizeOrgUse(cursor.getLong(CompareStore.mountColSizeOrgUse));
            model.setSizeOrgTotal(cursor.getLong(CompareStore.mountColSizeOrgTotal));
            model.setOrgLogoUrl(cursor.getString(CompareStore.mountColOrgLogoUrl));
            model.setOrgFind(cursor.getInt(CompareStore.mountColOrgFind) == 1);
            model.setOrgDescription(cursor.getString(CompareStore.mountColOrgDescription));
            model.setMemberType(cursor.getInt(CompareStore.mountColMemberType));
            model.setProperty(cursor.getString(CompareStore.mountColProperty), true);
            model.setOrgType(cursor.getInt(CompareStore.mountColOrgType));
            model.setAddDateline(cursor.getLong(CompareStore.mountColAddDateline));
            model.setEntId(cursor.getInt(CompareStore.mountColEntId));
            model.setAllowNotify(cursor.getInt(CompareStore.mountColAllowNotify) == 1);

            cursor.close();
            return true;
        }

        cursor.close();
        return false;
    }

    /**
     * Groups mounts by enterprise id, skipping mounts with orgid 0 and members of the BOOKER role.
     * The "my cloud" entry with entId 0 is included, so mounts whose entId is 0 are grouped under
     * key 0. Mounts whose entId matches no enterprise are left out.
     */
    public static SparseArray<ArrayList<MountMemberInfo>> getMountsByOrg() {
        SparseArray<ArrayList<MountMemberInfo>> mountsByOrg = new SparseArray<ArrayList<MountMemberInfo>>();

        ArrayList<MountMemberInfo> mountMemberInfos = queryMounts(
                "orgid!=0 AND membertype!=" + MemberRole.BOOKER.ordinal()
                , null, false);

        ArrayList<EnterpriseInfo> enterpriseInfos = queryEnts(true);

        for (MountMemberInfo mountInfo : mountMemberInfos) {
            for (EnterpriseInfo entInfo : enterpriseInfos) {
                if (mountInfo.getEntId() == entInfo.getEntId()) {
                    int key = entInfo.getEntId();
                    // The list for a key is created before the role check. An enterprise whose
                    // matching mounts all have the default role therefore still appears, with an
                    // empty list.
                    if (mountsByOrg.get(key) == null) {
                        mountsByOrg.put(key, new ArrayList<MountMemberInfo>());
                    }

                    ArrayList<MountMemberInfo> innerMounts = mountsByOrg.get(key);

                    if (!mountInfo.getPermissions().isDefaultRole()) {
                        innerMounts.add(mountInfo);
                    }
                }
            }
        }

        return mountsByOrg;
    }

    public static MountMemberInfo getMountByOrg(int orgId) {
        return getMountByIdOrOrg(0, orgId);
    }

    /**
     * Loads the first compare_mounts row matching mountId, or orgId when mountId is not positive.
     * It never returns null: when the database is closed or no row matches, a fresh
     * MountMemberInfo with no fields set comes back.
     */
    private static MountMemberInfo getMountByIdOrOrg(int mountId, int orgId) {
        MountMemberInfo mountMemberInfo = new MountMemberInfo();

        SQLiteDatabase database = DatabaseHelper.getMountsHelper(AppContext.getInstance()).getReadableDatabase();

        if (database == null || !database.isOpen()) {
            return mountMemberInfo;
        }

        Cursor cursor = SqliteUtil.getInstance().query("compare_mounts",
                CompareStore.mountsProjection,
                mountId > 0 ? "mountid =" + mountId : "orgid=" + orgId,
                null,
                database,
                null
                , null);

        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            return mountMemberInfo;
        }

        // Only the id, name, org, role, property and notify columns are copied; the size, entid
        // and adddateline columns are not set here.
        if (cursor.moveToFirst()) {
            mountMemberInfo.setMountId(cursor.getInt(CompareStore.mountColMountId));
            mountMemberInfo.setMemberName(cursor.getString(CompareStore.mountColMemberName));
            mountMemberInfo.setOrgName(cursor.getString(CompareStore.mountColOrgName));
            mountMemberInfo.setOrgDescription(cursor.getString(CompareStore.mountColOrgDescription));
            mountMemberInfo.setOrgLogoUrl(cursor.getString(CompareStore.mountColOrgLogoUrl));
            mountMemberInfo.setOrgFind(cursor.getInt(CompareStore.mountColOrgFind) == 1);
            mountMemberInfo.setMemberType(cursor.getInt(CompareStore.mountColMemberType));
            mountMemberInfo.setMemberName(cursor.getString(CompareStore.mountColMemberName));
            mountMemberInfo.setOrgType(cursor.getInt(CompareStore.mountColOrgType));
            mountMemberInfo.setOrgId(cursor.getInt(CompareStore.mountColOrgId));
            mountMemberInfo.setProperty(cursor.getString(CompareStore.mountColProperty), true);
            mountMemberInfo.setAllowNotify(cursor.getInt(CompareStore.mountColAllowNotify) == 1);
        }

        cursor.close();
        return mountMemberInfo;
    }

    /**
     * Makes compare_ent match remoteEntInfos, with the same comparison as initMountsTable. Stored
     * enterprises equal to a remote one, or sharing its entId, are taken out of localEntInfos.
     * Equal ones are also dropped from the remote list. Whatever stays remote is saved, and
     * whatever stays local is deleted, all in one transaction. remoteEntInfos is changed in place.
     */
    public static void initEntTable(ArrayList<EnterpriseInfo> remoteEntInfos) {
        SQLiteDatabase database = DatabaseHelper.getMountsHelper(AppContext.getInstance()).getWritableDatabase();
        // false keeps the synthetic my-cloud entry out of the comparison, so it is never treated
        // as a stored row to delete.
        ArrayList<EnterpriseInfo> localEntInfos = queryEnts(false);
        ArrayList<EnterpriseInfo> sameEntList = new ArrayList<EnterpriseInfo>();

        Iterator<EnterpriseInfo> tmpIterator = localEntInfos.iterator();
        while (tmpIterator.hasNext()) {
            EnterpriseInfo info = tmpIterator.next();
            for (EnterpriseInfo innerInfo : remoteEntInfos) {
                // This inner loop has no break, so every remote entry is compared with the current
                // local one.
                if (info.equals(innerInfo)) {
                    tmpIterator.remove();
                    sameEntList.add(innerInfo);
                } else if (info.getEntId() == innerInfo.getEntId()) {
                    tmpIterator.remove();
                }
            }
        }

        Iterator<EnterpriseInfo> localIterator = remoteEntInfos.iterator();
        while (localIterator.hasNext()) {
            EnterpriseInfo info = localIterator.next();
            for (EnterpriseInfo innerInfo : sameEntList) {
                if (innerInfo.equals(info)) {
                    localIterator.remove();
                }
            }
        }

        if (database == null || !database.isOpen()) {// 初始化数据库失败，直接退出
            return;
        }

        database.beginTransaction();

        for (EnterpriseInfo entInfo : remoteEntInfos) {
            saveEnt(entInfo, database);
        }


        for (EnterpriseInfo entInfo : localEntInfos) {
            if (entInfo != null) {
                SqliteUtil.getInstance().delete("compare_ent",
                        "entid=" + entInfo.getEntId(),
                        null,
                        database);
            }
        }

        database.setTransactionSuccessful();
        database.endTransaction();
    }

    /**
     * Returns the entid of the first compare_mounts row with this orgid, or 0 when the database is
     * closed or no row matches.
     */
    public static int getEntIdByOrg(int orgId) {
        int sEntId = 0;

        SQLiteDatabase database = DatabaseHelper.getMountsHelper(AppContext.getInstance()).getReadableDatabase();

        if (database == null || !database.isOpen()) {
            return sEntId;
        }

        Cursor cursor = SqliteUtil.getInstance().query("compare_mounts",
                new String[]{"entid"},
                "orgid=" + orgId,
                null,
                database,
                null
                , null);

        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            return sEntId;
        }

        if (cursor.moveToFirst()) {
            sEntId = cursor.getInt(0);
        }

        cursor.close();

        return sEntId;
    }

    /**
     * Returns every stored entid in cursor order. The list is empty, not null, when the database
     * or cursor is unavailable.
     */
    public static ArrayList<Integer> getEntIds() {
        SQLiteDatabase database = DatabaseHelper.getMountsHelper(AppContext.getInstance()).getReadableDatabase();

        ArrayList<Integer> entIds = new ArrayList<Integer>();

        if (database == null || !database.isOpen()) {
            return entIds;
        }

        Cursor cursor = SqliteUtil.getInstance().query("compare_ent",
                new String[]{"entid"},
                null,
                null,
                database,
                null
                , null);

        if (cursor == null) {
            entIds = new ArrayList<Integer>();
        } else {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                entIds.add(cursor.getInt(0));
                cursor.moveToNext();
            }
            cursor.close();
        }

        return entIds;
    }

    /**
     * Returns mountId itself when a compare_mounts row with that id exists, and 0 otherwise, so it
     * works as an existence check.
     */
    public static int getMountIdByMountId(int mountId) {
        int sEntId = 0;

        SQLiteDatabase database = DatabaseHelper.getMountsHelper(AppContext.getInstance()).getReadableDatabase();

        if (database == null || !database.isOpen()) {
            return sEntId;
        }

        Cursor cursor = SqliteUtil.getInstance().query("compare_mounts",
                new String[]{"mountid "},
                "mountid =" + mountId,
                null,
                database,
                null
                , null);

        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            return sEntId;
        }

        if (cursor.moveToFirst()) {
            sEntId = cursor.getInt(0);
        }

        cursor.close();
        return sEntId;
    }

    /**
     * Deletes every mount row for the org and then drops that org's chat message table through
     * ChatMessageStore. The drop runs even when no mount rows matched, but neither step runs when
     * the database is closed.
     */
    public static void deleteMountsByOrg(int orgId) {
        SQLiteDatabase database = DatabaseHelper.getMountsHelper(AppContext.getInstance()).getReadableDatabase();

        if (database == null || !database.isOpen()) {
            return;
        }

        SqliteUtil.getInstance().delete("compare_mounts",
                "orgid=" + orgId,
                null,
                database);

        ChatMessageStore.getInstance().dropMessageTable(orgId);
    }

    /**
     * Returns the enterprise row for entId without its roles, or null when the database is closed,
     * the cursor is missing or no row matches.
     */
    public static EnterpriseInfo getEnt(int entId) {
        SQLiteDatabase database = DatabaseHelper.getMountsHelper(AppContext.getInstance()).getReadableDatabase();
        EnterpriseInfo entInfo = null;

        if (database == null || !database.isOpen()) {
            return entInfo;
        }

        Cursor cursor = SqliteUtil.getInstance().query("compare_ent",
                entProjection,
                "entid=" + entId,
                null,
                database,
                null
                , null);

        if (cursor == null) {
            return entInfo;
        }

        if (cursor.moveToFirst()) {
            String entName = cursor.getString(entColEntName);
            String property = cursor.getString(entColProperty);
            String addtime = cursor.getString(entColAddtime);
            int addDateline = cursor.getInt(entColAddDateline);
            entInfo = new EnterpriseInfo(entId, entName, addtime, property, addDateline, null);
        } else {
            entInfo = null;
        }

        cursor.close();

        return entInfo;
    }

    /**
     * Reads one compare_ent row, including its roles JSON column, and returns the roles that
     * EnterpriseInfo parses from it. The cursor is closed before the parse. A missing database,
     * cursor or row gives an empty list.
     */
    public static ArrayList<OrgRole> getOrgRoles(int entId) {
        SQLiteDatabase database = DatabaseHelper.getMountsHelper(AppContext.getInstance()).getReadableDatabase();
        ArrayList<OrgRole> roles = new ArrayList<OrgRole>();

        if (database == null || !database.isOpen()) {
            return roles;
        }

        Cursor cursor = SqliteUtil.getInstance().query("compare_ent",
                entProjection,
                "entid=" + entId,
                null,
                database,
                null
                , null);

        if (cursor == null) {
            return roles;
        }

        if (cursor.moveToFirst()) {
            String entName = cursor.getString(entColEntName);
            String property = cursor.getString(entColProperty);
            String addtime = cursor.getString(entColAddtime);
            int addDateline = cursor.getInt(entColAddDateline);
            String rolesJson = cursor.getString(entColRolesJson);
            cursor.close();
            EnterpriseInfo entInfo = new EnterpriseInfo(entId, entName, addtime, property, addDateline, rolesJson);
            return entInfo.getRoles();
        } else {
            cursor.close();
        }

        return roles;
    }


    /**
     * Maps roleId to role name for one enterprise. If two roles share an id, the one listed later
     * wins, because put replaces the earlier entry.
     */
    public static SparseArray<String> getOrgRoleMap(int entId) {
        SparseArray<String> map = new SparseArray<String>();
        for (OrgRole orgRole : getOrgRoles(entId)) {
            map.put(orgRole.getRoleId(), orgRole.getName());
        }
        return map;
    }

}
