/*
 * Opens and caches one SQLiteOpenHelper per database file: provider.db, one compare.db per account
 * id held in a SparseArray, and single file_sync, mounts, chat and member databases under
 * AppConfig.getAccountDir(). Each getter fixes its file's schema version. Every file shares this
 * class, so onCreate and onUpgrade choose their work by testing whether the database path contains
 * each file name. onUpgrade has one branch per supported old version that jumps straight to the
 * current one, and most ALTER steps catch SQLiteException so a column that already exists does not
 * abort the rest.
 */
package com.velvovik.library.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.SparseArray;

import com.velvovik.library.AppConfig;
import com.velvovik.library.util.DebugLog;
import com.velvovik.library.util.SqliteUtil;

import java.util.List;

/**
 * provider.db 存储 account 表 与 netinfo表
 * compare.db 存放 compare_share compare_version compare_sync表
 * file_sync.db 存放file_sync表
 * mounts.db存放compare_mounts compare_mounts_relative compare_ent表
 * chat.db存放chat_dateline_record表
 * member.db存放member_member_开头的成员表
 *
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Compare helpers keyed by account id, filled lazily by getCompareHelper and never removed in
     * this class, so each account keeps one helper.
     */
    private static SparseArray<DatabaseHelper> compareHelpers;
    /**
     * Created on the first getMountsHelper call and reused afterwards; like the other single
     * helpers below, it is never reset to null.
     */
    private static DatabaseHelper mountsHelper;

    /**
     * The only cached helper that closeAll leaves open.
     */
    private static DatabaseHelper providerHelper;
    private static DatabaseHelper fileSyncHelper;
    private static DatabaseHelper chatHelper;
    private static DatabaseHelper memberHelper;

    private DatabaseHelper(Context context, String name,
                          SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }


    /**
     * Always passes a null CursorFactory and bypasses the static caches, so each call builds a
     * new, separate helper.
     */
    public DatabaseHelper(Context context, String name, int version) {
        this(context, name, null, version);
    }

    //添加 allownotify 字段
    private void addAllowNotifyColumn(SQLiteDatabase db) {
        // Has no try, so if compare_mounts already has allownotify the SQLiteException propagates
        // out of onUpgrade.
        db.execSQL("ALTER TABLE compare_mounts ADD COLUMN allownotify  INTEGER default 1;");
    }

    private void createNetinfoTable(SQLiteDatabase db) {
        // UNIQUE (uri,_data) ON CONFLICT REPLACE means inserting a row whose uri and _data pair
        // already exists removes the old row and stores the new one in its place.
        db.execSQL(" CREATE TABLE netinfo ( _id INTEGER PRIMARY KEY AUTOINCREMENT, uri TEXT NOT NULL, _data TEXT NOT NULL," +
                "lastmodify INTEGER,mimetype TEXT,status INTEGER default 1 ,title TEXT,filehash TEXT,current INTEGER default 0, total INTEGER," +
                "operation INTEGER default 0,mount_id INTEGER, server_path TEXT, type INTEGER,visible INTEGER default 0,sync INTEGER default 0," +
                "account TEXT NOT NULL,upload_server TEXT,upload_session TEXT,data_type INTEGER default 0,file_version TEXT,createdateline BIGINT default 0, UNIQUE (uri,_data) ON CONFLICT REPLACE ) ");
    }

    private void createAccountTable(SQLiteDatabase db) {
        // The same REPLACE rule applies to (domain, name): adding a pair that already exists
        // replaces that row.
        db.execSQL(" CREATE TABLE account ( _id INTEGER PRIMARY KEY AUTOINCREMENT, domain TEXT,name TEXT, UNIQUE (domain,name) ON CONFLICT REPLACE ) ");
    }


    public static synchronized DatabaseHelper getProvider(Context context) {
        // Version 5 must match the newVersion tested in the provider.db branch of onUpgrade; the
        // plain file name places it in the app's default database location.
        if (providerHelper == null) {
            providerHelper = new DatabaseHelper(context, "provider.db", null, 5);
        }
        return providerHelper;
    }


    /**
     * 获取账号对应的比较数据库
     */
    public synchronized static DatabaseHelper getCompareHelper(Context context, int accountId) {
        if (compareHelpers == null) {
            compareHelpers = new SparseArray<DatabaseHelper>();
        }

        // Example: the first call with accountId 3 builds a version-5 helper for
        // AppConfig.getAccountDirectory(3) plus compare.db; later calls with 3 return that same
        // instance, while accountId 4 gets its own.
        if (compareHelpers.get(accountId) == null) {
            compareHelpers.put(accountId, new DatabaseHelper(context, AppConfig.getAccountDirectory(accountId) + "compare.db", 5));
        }

        return compareHelpers.get(accountId);
    }

    /**
     * 关闭除 provider.db 以外的数据库
     */
    public static void closeAll() {
        // Helpers are closed but stay cached, so later getters return these same instances;
        // SQLiteOpenHelper opens the database again on the next getReadableDatabase or
        // getWritableDatabase call.
        if (mountsHelper != null) {
            mountsHelper.close();
        }
        if (compareHelpers != null) {
            // SparseArray is walked by index; keyAt(i) followed by get(key) reaches each account's
            // helper exactly once.
            for (int i = 0; i < compareHelpers.size() ;i++) {
                int key = compareHelpers.keyAt(i);
                compareHelpers.get(key).close();
            }
        }
        if (fileSyncHelper != null) {
            fileSyncHelper.close();
        }

        if (chatHelper != null) {
            chatHelper.close();
        }

        if (memberHelper != null) {
            memberHelper.close();
        }
    }

    public static synchronized DatabaseHelper getFileSyncHelper(Context context) {
        if (fileSyncHelper == null) {
            // Version 2 matches the only upgrade handled in the file_sync.db branch of onUpgrade,
            // from version 1.
            fileSyncHelper = new DatabaseHelper(context, AppConfig.getAccountDir() + "file_sync.db", 2);
        }
        return fileSyncHelper;
    }

    public static synchronized DatabaseHelper getMountsHelper(Context context) {
        if (mountsHelper == null) {
            // Version 8; onUpgrade handles mounts.db only from old versions 4, 5, 6 and 7.
            mountsHelper = new DatabaseHelper(context, AppConfig.getAccountDir() + "mounts.db", 8);
        }
        return mountsHelper;
    }

    public static synchronized DatabaseHelper getChatHelper(Context context) {
        if (chatHelper == null) {
            // Version 4; chat.db upgrades are handled from versions 1, 2 and 3.
            chatHelper = new DatabaseHelper(context, AppConfig.getAccountDir() + "chat.db", 4);
        }
        return chatHelper;
    }

    public static synchronized DatabaseHelper getMemberHelper(Context context) {
        if (memberHelper == null) {
            // Version 6; onCreate has no member.db branch, so creating this file adds no tables
            // here, and upgrades start from versions 1 to 5.
            memberHelper = new DatabaseHelper(context, AppConfig.getAccountDir() + "member.db", 6);
        }
        return memberHelper;
    }

    private void addMemberEmailPhone(SQLiteDatabase db) {
        // The replace turns the pattern into the plain prefix member_member_, so every table whose
        // name starts with it is altered.
        String preTableName = "member_member_%s".replace("%s", "");

        // SqliteUtil supplies the table names of this database, and each matching table is altered
        // on its own.
        List<String> tables = SqliteUtil.getInstance().getTableNames(db);

        for (String table : tables) {
            if (table.startsWith(preTableName)) {
                // Separate try blocks: if email already exists, phone is still attempted for the
                // same table.
                try {
                    db.execSQL("ALTER TABLE " + table + " ADD COLUMN email varchar[50];");
                } catch (SQLiteException e) {
                    e.printStackTrace();
                }
                try {
                    db.execSQL("ALTER TABLE " + table + " ADD COLUMN phone varchar[20];");
                } catch (SQLiteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void addMemberUuid(SQLiteDatabase db) {
        String preTableName = "member_member_%s".replace("%s", "");

        List<String> tables = SqliteUtil.getInstance().getTableNames(db);

        for (String table : tables) {
            // The try sits inside the loop, so a failure on one table, such as a duplicate uuid
            // column, is printed and the loop moves on to the next table.
            try {
                if (table.startsWith(preTableName)) {
                    db.execSQL("ALTER TABLE " + table + " ADD COLUMN uuid varchar[50];");
                }
            } catch (SQLiteException e) {
                e.printStackTrace();
            }
        }
    }

    private void addMemberType(SQLiteDatabase db) {
        String preTableName = "member_member_%s".replace("%s", "");

        List<String> tables = SqliteUtil.getInstance().getTableNames(db);

        for (String table : tables) {
            // Same per-table try as addMemberUuid.
            try {
                if (table.startsWith(preTableName)) {
                    db.execSQL("ALTER TABLE " + table + " ADD COLUMN membertype INTEGER default -1;");
                }
            } catch (SQLiteException e) {
                e.printStackTrace();
            }
        }
    }

    private void addMemberRoleId(SQLiteDatabase db) {
        String preTableName = "member_member_%s".replace("%s", "");

        List<String> tables = SqliteUtil.getInstance().getTableNames(db);

        for (String table : tables) {
            try {
                if (table.startsWith(preTableName)) {
                    db.execSQL("ALTER TABLE " + table + " ADD COLUMN roleid varchar[100];");
                }
            } catch (SQLiteException e) {
                e.printStackTrace();
            }
        }
    }

    private void addMemberLetter(SQLiteDatabase db) {
        String preTableName = "member_member_%s".replace("%s", "");

        List<String> tables = SqliteUtil.getInstance().getTableNames(db);

        for (String table : tables) {
            try {
                if (table.startsWith(preTableName)) {
                    db.execSQL("ALTER TABLE " + table + " ADD COLUMN memberletter varchar[20];");
                }
            } catch (SQLiteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * synchronized locks this helper instance, not the class lock taken by the static getters.
     */
    synchronized private void addMemberTypeRoleLetter(SQLiteDatabase db) {
        String preTableName = "member_member_%s".replace("%s", "");

        List<String> tables = SqliteUtil.getInstance().getTableNames(db);

        for (String table : tables) {
            if (table.startsWith(preTableName)) {
                // One try covers all three statements: if membertype already exists, roleid and
                // memberletter are skipped for that table, unlike the separate helpers used on the
                // other upgrade paths.
                try {
                    db.execSQL("ALTER TABLE " + table + " ADD COLUMN membertype INTEGER default -1;");
                    db.execSQL("ALTER TABLE " + table + " ADD COLUMN roleid varchar[100];");
                    db.execSQL("ALTER TABLE " + table + " ADD COLUMN memberletter varchar[20];");
                } catch (SQLiteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 创建file_sync表
     */
    private void createFileSyncTable(SQLiteDatabase db) {
        // Any SQLiteException, for example the table already existing, is swallowed without
        // logging.
        try {
            db.execSQL("CREATE TABLE file_sync(uripath varchar[500],member_id int,mount_id int,path varchar[50],filedate char[40],filesize bigint,status int,dateline bigint," +
                    "PRIMARY KEY (uripath));");
        } catch (SQLiteException e) {

        }
    }

    /**
     * 创建多聊表 会话与上次获取时间表
     */
    private void createChatDatelineTable(SQLiteDatabase db) {
        try {
            // Failures are swallowed silently, as in createFileSyncTable.
            db.execSQL("CREATE TABLE chat_dateline_record(orgid int,lastdateline bigint,getmessagedateline bigint,lastmessage TEXT," +
                    "PRIMARY KEY (orgid));");
        } catch (SQLiteException e) {
        }
    }

    /**
     * 创建比较相关的表，share version , sync
     */
    private void createCompareTables(SQLiteDatabase db) {
        // All three CREATE statements share one try, so a failure on an earlier one skips the
        // later ones.
        try {
            // COLLATE NOCASE makes the path primary key case-insensitive: Docs/a and docs/A count
            // as the same row.
            db.execSQL("CREATE TABLE compare_share(path varchar[1000] COLLATE NOCASE,dir int, synctype int,local int,org int," +
                    "PRIMARY KEY (path));");
            db.execSQL("CREATE TABLE compare_version(path varchar[1000] COLLATE NOCASE,version int,dateline bigint,changekey char[40],local int,org int,synctype int," +
                    "PRIMARY KEY (path));");
            // Already includes type, file_url, photo_dateline and property, the columns the
            // compare.db upgrades add, so a fresh database needs no upgrade steps.
            db.execSQL("CREATE TABLE compare_sync(path varchar[1000] COLLATE NOCASE,parent varchar[1000] COLLATE NOCASE,filename varchar[40], dir int, filehash char[40],filesize bigint," +
                    "uuidhash char[40],lasttime bigint,lastid int,lastname varchar[50],creatortime bigint,creatorid int,creatorname varchar[50],lock int,locktime bigint," +
                    "lockid int,lockname varchar[50],status int,version int,diskversion int,actlast bigint,share int,publish INTEGER default 0,type INTEGER default 0,file_url varchar[1000],photo_dateline bigint,property varchar[400],PRIMARY KEY (path));");
        } catch (SQLiteException e) {
        }
    }

    /**
     * 创建版本库列表表
     */
    private void createCompareMountsTable(SQLiteDatabase db) {

        // No try, so errors reach the caller; the table already carries entid and allownotify,
        // which the mounts.db upgrades add to older files.
        db.execSQL("CREATE TABLE compare_mounts(mountid int,name varchar[100],orgid int,orgname varchar[100],use bigint,total bigint,orguse bigint,orgtotal bigint," +
                "orgdescription varchar[500],orgfind int,orglogurl varchar[200],membertype int,orgbackground varchar[200],property TEXT,orgtype INTEGER default 0,adddateline bigint default 0,entid int default 0,allownotify int default 1," +
                "PRIMARY KEY (mountid));");
    }

    private void createCompareMountsRelativeTable(SQLiteDatabase db) {
        // No key or UNIQUE clause, so the same parent and sub pair may be stored more than once.
        db.execSQL("CREATE TABLE compare_mounts_relative (parent int,sub int);");
    }

    private void createCompareEntTable(SQLiteDatabase db) {
        // Includes roles, which migrateEntTable leaves out and addEntRolesColumn adds later.
        db.execSQL("CREATE TABLE compare_ent(entid int,entname varchar[100],addtime varchar[30],property TEXT,adddateline int default 0,roles TEXT,PRIMARY KEY (entid));");
    }

    private void migrateMountsRelative(SQLiteDatabase db) {
        // Only the version 4 to 8 mounts.db upgrade calls this step.
        createCompareMountsRelativeTable(db);
    }

    private void migrateEntTable(SQLiteDatabase db) {
        // Neither statement has a try; entid is added to compare_mounts before compare_ent is
        // created, and addEntRolesColumn adds roles afterwards.
        db.execSQL("ALTER TABLE compare_mounts ADD COLUMN entid  INTEGER default 0;");
        db.execSQL("CREATE TABLE compare_ent(entid int,entname varchar[100],addtime varchar[30],property TEXT,adddateline int default 0,PRIMARY KEY (entid));");
    }

    //添加权限角色列表
    private void addEntRolesColumn(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE compare_ent ADD COLUMN roles  TEXT;");
    }

    /**
     * 更新compare数据库中的表，添加同步内容类型
     */
    void addCompareSyncType(SQLiteDatabase db) {
        try {
            // The failure is printed and ignored, so the next upgrade step still runs.
            db.execSQL("ALTER TABLE compare_sync ADD COLUMN type INTEGER default 0;");
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }

    void addCompareSyncFileUrl(SQLiteDatabase db) {
        try {
            // One try covers both statements: if file_url already exists, photo_dateline is not
            // added.
            db.execSQL("ALTER TABLE compare_sync ADD COLUMN file_url varchar[1000];");
            db.execSQL("ALTER TABLE compare_sync ADD COLUMN photo_dateline bigint;");
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }

    void addCompareSyncProperty(SQLiteDatabase db) {
        try {
            // Declared varchar[300] here but varchar[400] in createCompareTables; SQLite does not
            // enforce these lengths, so both hold the same text.
            db.execSQL("ALTER TABLE compare_sync ADD COLUMN property varchar[300];");
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }

    void addChatLastMessage(SQLiteDatabase db) {
        try {
            db.execSQL("ALTER TABLE chat_dateline_record ADD COLUMN lastmessage TEXT");
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }

    void addOrgStatColumn(SQLiteDatabase db) {
        // The prefix becomes orgid_, and every chat.db table starting with it gets a stat column,
        // with each table failing independently.
        String preTableName = "orgid_%s".replace("%s", "");
        List<String> tables = SqliteUtil.getInstance().getTableNames(db);

        for (String table : tables) {
            try {
                if (table.startsWith(preTableName)) {
                    db.execSQL("ALTER TABLE " + table + " ADD COLUMN stat INTEGER DEFAULT 0;");
                }
            } catch (SQLiteException e) {
                e.printStackTrace();
            }
        }
    }

    void addOrgSenderColumns(SQLiteDatabase db) {
        String preTableName = "orgid_%s".replace("%s", "");
        List<String> tables = SqliteUtil.getInstance().getTableNames(db);

        for (String table : tables) {
            try {
                // Both columns share one try per table, so an existing sender_id causes
                // messagefrom to be skipped for that table.
                if (table.startsWith(preTableName)) {
                    db.execSQL("ALTER TABLE " + table + " ADD COLUMN sender_id INTEGER DEFAULT 0;");
                    db.execSQL("ALTER TABLE " + table + " ADD COLUMN messagefrom VARCHAR[20];");
                }
            } catch (SQLiteException e) {
                e.printStackTrace();
            }
        }
    }

    void addNetinfoFileVersion(SQLiteDatabase db) {
        try {
            db.execSQL("ALTER TABLE netinfo ADD COLUMN file_version TEXT;");
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }

    void addNetinfoCreateDateline(SQLiteDatabase db) {
        try {
            db.execSQL("ALTER TABLE netinfo ADD COLUMN createdateline BIGINT default 0;");
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }

    void rebuildAccountTable(SQLiteDatabase db) {
        // Any failure stops the remaining statements and is swallowed without logging.
        try {
            // Copies four columns out, drops account and recreates it with only _id, domain and
            // name, dropping account_id. The new table has no declared types, key or UNIQUE
            // clause.
            db.execSQL("CREATE TABLE account_backup(_id,domain,name,account_id); ");
            db.execSQL("INSERT INTO account_backup SELECT _id,domain,name,account_id FROM account; ");
            db.execSQL("DROP TABLE account; ");
            db.execSQL("CREATE TABLE account(_id,domain,name); ");
            db.execSQL("INSERT INTO account SELECT _id,domain,name FROM account_backup; ");
            db.execSQL("DROP TABLE account_backup;");
        } catch (SQLiteException e) {
        }
    }

    void addFileSyncDateline(SQLiteDatabase db) {
        try {
            db.execSQL("ALTER TABLE file_sync ADD COLUMN dateline bigint;");
        } catch (SQLiteException e) {
        }
    }

    /**
     * Called by onCreate for provider.db; both tables are created with their full current columns.
     */
    void createProviderTables(SQLiteDatabase db) {
        createNetinfoTable(db);
        createAccountTable(db);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        DebugLog.logTrace("DataBaseHelper", "onCreate");
        // contains is tested on the full path in this order, and the first file name found decides
        // which tables are made; member.db matches none of them.
        if (db.getPath().contains("compare.db")) {
            createCompareTables(db);
        } else if (db.getPath().contains("file_sync.db")) {
            createFileSyncTable(db);
        } else if (db.getPath().contains("mounts.db")) {
            createCompareMountsTable(db);
            createCompareMountsRelativeTable(db);
            createCompareEntTable(db);
        } else if (db.getPath().contains("provider.db")) {
            createProviderTables(db);
        } else if (db.getPath().contains("chat.db")) {
            createChatDatelineTable(db);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Each branch pairs an exact old version with the version its getter passes; any other
        // pair, for example provider.db from 1 to 5, changes nothing.
        if (db.getPath().contains("provider.db")) {
            // From 2, the account table is rebuilt and both netinfo columns are added; from 3,
            // only the two columns; from 4, only createdateline.
            if (oldVersion == 2 && newVersion == 5) {
                rebuildAccountTable(db);
                addNetinfoFileVersion(db);
                addNetinfoCreateDateline(db);
            } else if (oldVersion == 4 && newVersion == 5) {
                addNetinfoCreateDateline(db);
            } else if (oldVersion == 3 && newVersion == 5) {
                addNetinfoFileVersion(db);
                addNetinfoCreateDateline(db);
            }
        } else if (db.getPath().contains("compare.db")) {
            // Example: a compare.db at version 3 gets file_url, photo_dateline and property; at
            // version 4 it gets only property.
            if (oldVersion == 2 && newVersion == 5) {
                addCompareSyncType(db);
                addCompareSyncFileUrl(db);
                addCompareSyncProperty(db);
            } else if (oldVersion == 4 && newVersion == 5) {
                addCompareSyncProperty(db);
            } else if (oldVersion == 3 && newVersion == 5) {
                addCompareSyncFileUrl(db);
                addCompareSyncProperty(db);
            }
        } else if (db.getPath().contains("chat.db")) {
            // From 1, lastmessage, stat and the sender columns are added; from 2, stat and the
            // sender columns; from 3, only the sender columns.
            if (oldVersion == 1 && newVersion == 4) {
                addChatLastMessage(db);
                addOrgStatColumn(db);
                addOrgStatColumn(db);
                addOrgSenderColumns(db);
            } else if (oldVersion == 3 && newVersion == 4) {
                addOrgSenderColumns(db);
            } else if (oldVersion == 2 && newVersion == 4) {
                addOrgStatColumn(db);
                addOrgSenderColumns(db);
            }
        } else if (db.getPath().contains("mounts.db")) {
            // The mounts steps have no try, so an exception here leaves onUpgrade and
            // SQLiteOpenHelper does not commit the upgrade transaction.
            if (oldVersion == 4 && newVersion == 8) {
                migrateMountsRelative(db);
                migrateEntTable(db);
                addEntRolesColumn(db);
                addAllowNotifyColumn(db);
            } else if (oldVersion == 5 && newVersion == 8) {
                migrateEntTable(db);
                addEntRolesColumn(db);
                addAllowNotifyColumn(db);
            } else if (oldVersion == 7 && newVersion == 8) {
                addAllowNotifyColumn(db);
            } else if (oldVersion == 6 && newVersion == 8) {
                addEntRolesColumn(db);
                addAllowNotifyColumn(db);
            }
        } else if (db.getPath().contains("member.db")) {
            // From 1, every member column is added through separate helpers; from 3,
            // addMemberTypeRoleLetter adds membertype, roleid and memberletter inside one try.
            if (oldVersion == 1 && newVersion == 6) {
                addMemberEmailPhone(db);
                addMemberUuid(db);
                addMemberType(db);
                addMemberRoleId(db);
                addMemberLetter(db);
            } else if (oldVersion == 4 && newVersion == 6) {
                addMemberRoleId(db);
                addMemberLetter(db);
            } else if (oldVersion == 2 && newVersion == 6) {
                addMemberUuid(db);
                addMemberType(db);
                addMemberRoleId(db);
                addMemberLetter(db);
            } else if (oldVersion == 5 && newVersion == 6) {
                addMemberLetter(db);
            } else if (oldVersion == 3 && newVersion == 6) {
                addMemberTypeRoleLetter(db);
            }
        } else if (db.getPath().contains("file_sync.db")) {
            // Only version 1 is upgraded, by adding the dateline column.
            if (oldVersion == 1 && newVersion == 2) {
                addFileSyncDateline(db);
            }
        }
    }


}
