/*
 * Caches an organisation's members in a per-organisation SQLite table named member_member_<orgId>,
 * turning rows into Member objects and back. Reads go through SqliteUtil with the shared colums
 * projection and decode each row by column position. Writes first make sure the table exists,
 * creating it on demand, then update the row with a matching memberid or insert a new one.
 * saveMemberList reconciles a whole incoming list against the stored rows inside one transaction
 * and deletes stored members that no longer appear.
 */
package com.velvovik.library.net;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velvovik.library.AppContext;
import com.velvovik.library.data.KeyedName;
import com.velvovik.library.data.Member;
import com.velvovik.library.database.DatabaseHelper;
import com.velvovik.library.util.DebugLog;
import com.velvovik.library.util.DensityUtil;
import com.velvovik.library.util.SqliteUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class MemberStore {
    public static MemberStore instance;

    /**
     * Projection used by every query here, and positions matter: 0 membername, 1 avatarurl, 2
     * orgid, 3 memberid, 4 username, 5 invited, 6 email, 7 phone, 8 uuid, 9 membertype, 10 roleid,
     * 11 memberletter. The readers index cursors by these numbers, so inserting or reordering a
     * name shifts every read. orgid is selected but never read back.
     */
    private final static String[] colums = {"membername", "avatarurl", "orgid", "memberid",
            "username", "invited", "email", "phone",
            "uuid", "membertype", "roleid", "memberletter",};

    /**
     * Synchronized so that concurrent first calls cannot each build a separate instance.
     */
    public static synchronized MemberStore getInstance() {
        if (instance == null) {
            instance = new MemberStore();
        }
        return instance;
    }

    // Doubles single quotes so a value can sit inside a quoted SQL literal
    private static String escapeSql(String value) {
        // For example it's becomes it''s, which SQLite reads back as a single apostrophe.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Shared reader behind getMembers. hasInvite true applies no filter, so invited rows are
     * included, while false keeps only rows whose invited column is not 1. A pageSize of 0 passes
     * a null limit, so every row comes back. A null cursor yields an empty list rather than null.
     */
    private ArrayList<Member> queryMembersByTable(String tableName, boolean hasInvite, int pageSize) {
        ArrayList<Member> memberArrayList = new ArrayList<>();
        DatabaseHelper dbHelper = DatabaseHelper.getMemberHelper(AppContext.getContext());
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        String selection = hasInvite ? null
                : "invited!=1";
        String limit = pageSize == 0 ? null : String.valueOf(pageSize);
        Cursor cursor = SqliteUtil.getInstance().query(tableName, colums, selection
                , limit, db,
                null, null);
        if (cursor != null) {
            // On an empty result moveToFirst fails and isAfterLast is already true, so the loop
            // body never runs.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String memberName = cursor.getString(0);
                String avatar = cursor.getString(1);
                String username = cursor.getString(4);
                int memberId = cursor.getInt(3);
                boolean isInvite = cursor.getInt(5) == 1;
                String phone = cursor.getString(7);
                String email = cursor.getString(6);
                int type = cursor.getInt(9);
                String roles = cursor.getString(10);
                String guid = cursor.getString(8);
                String letter = cursor.getString(11);
                Member member = new Member();
                member.setUsername(username);
                member.setMemberName(memberName);
                member.setAvatar(avatar);
                member.setMemberId(memberId);
                member.setInvite(isInvite);
                member.setEmail(email);
                member.setPhone(phone);
                member.setType(type);
                member.setRoles(roles);
                member.setGuid(guid);
                member.setLetter(letter);
                memberArrayList.add(member);
                cursor.moveToNext();
            }
            cursor.close();
        }
        return memberArrayList;
    }

    /**
     * Builds the table with memberid as primary key and membertype defaulting to -1. Any SQL
     * failure, such as the table already existing, is swallowed and reported as false, which
     * callers treat as the table being unavailable.
     */
    private static boolean createMemberTable(SQLiteDatabase sqLiteDatabase, String tableName) {
        DebugLog.logTrace("longConnect", "createMemberTable:" + tableName);
        boolean result = true;
        try {
            String sql = "CREATE TABLE "
                    + tableName
                    + "(memberid int PRIMARY KEY,orgid int,membername char[50],membertype int DEFAULT -1,roleid varchar[100],memberletter varchar[20] ,username char[50],avatarurl char[200],invited int,phone varchar[20],email varchar[50],uuid varchar[50]);";
            sqLiteDatabase.execSQL(sql);
        } catch (Exception e) {
            result = false;
        }
        return result;
    }

    /**
     * Finds the first row whose username equals the given one and returns its value for colums[0].
     * When the cursor is null or has no rows, the username passed in comes back unchanged. orgId
     * is a String here and goes into the table name as given.
     */
    public String getMemberIdByUsername(String orgId, String username) {
        String result = username;

        DatabaseHelper dbHelper = DatabaseHelper.getMemberHelper(AppContext.getContext());
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // The username is escaped before being spliced into the quoted literal, so an apostrophe
        // in it cannot end the string early.
        String where = "username='" + escapeSql(username) + "'";
        String tableName = String.format("member_member_%s", orgId);
        Cursor cursor = SqliteUtil.getInstance().query(tableName, colums, where, null, db,
                null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                result = cursor.getString(0);
            }

            cursor.close();
        }

        return result;
    }

    /**
     * Substring search over non-invited members only, matching the keyword anywhere in membername
     * or memberletter. For keyword an the selection becomes (membername LIKE '%an%' OR
     * memberletter LIKE '%an%') AND invited!=1. pageSize 0 removes the limit, and rows are decoded
     * the same way as in queryMembersByTable.
     */
    public ArrayList<Member> searchMembers(int orgId, String keyword, int pageSize) {
        String tableName = String.format("member_member_%s", orgId);
        ArrayList<Member> memberArrayList = new ArrayList<>();
        DatabaseHelper dbHelper = DatabaseHelper.getMemberHelper(AppContext.getContext());
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        String escapedKeyword = escapeSql(keyword);
        String selection = "(membername LIKE '%" + escapedKeyword + "%' OR memberletter LIKE '%" + escapedKeyword + "%') AND invited!=1";
        String limit = pageSize == 0 ? null : pageSize + "";
        Cursor cursor = SqliteUtil.getInstance().query(tableName, colums, selection
                , limit, db,
                null, null);
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String memberName = cursor.getString(0);
                String avatar = cursor.getString(1);
                String username = cursor.getString(4);
                int memberId = cursor.getInt(3);
                boolean isInvite = cursor.getInt(5) == 1;
                String phone = cursor.getString(7);
                String email = cursor.getString(6);
                int type = cursor.getInt(9);
                String roles = cursor.getString(10);
                String guid = cursor.getString(8);
                String letter = cursor.getString(11);
                Member member = new Member();
                member.setUsername(username);
                member.setMemberName(memberName);
                member.setAvatar(avatar);
                member.setMemberId(memberId);
                member.setInvite(isInvite);
                member.setEmail(email);
                member.setPhone(phone);
                member.setType(type);
                member.setRoles(roles);
                member.setGuid(guid);
                member.setLetter(letter);
                memberArrayList.add(member);
                cursor.moveToNext();
            }
            cursor.close();
        }
        return memberArrayList;
    }

    /**
     * saveMemberList calls this with hasInvite true and pageSize 0 to load every stored row.
     */
    public ArrayList<Member> getMembers(int orgId, boolean hasInvite, int pageSize) {
        return queryMembersByTable(String.format("member_member_%s", orgId), hasInvite, pageSize);
    }

    /**
     * Loads every row, invited ones included, keyed by a KeyedName built from memberId and
     * username. If two rows produce equal keys, the later row replaces the earlier one in the map.
     */
    public HashMap<KeyedName, Member> getMemberMap(int orgId) {
        HashMap<KeyedName, Member> memberHashMap = new HashMap<KeyedName, Member>();
        DatabaseHelper dbHelper = DatabaseHelper.getMemberHelper(AppContext.getContext());
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        Cursor cursor = SqliteUtil.getInstance().query(String.format("member_member_%s", orgId)
                , colums, null, null, db, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String memberName = cursor.getString(0);
                String avatar = cursor.getString(1);
                String username = cursor.getString(4);
                int memberId = cursor.getInt(3);
                boolean isInvite = cursor.getInt(5) == 1;
                String phone = cursor.getString(7);
                String email = cursor.getString(6);
                String guid = cursor.getString(8);
                int type = cursor.getInt(9);
                String roles = cursor.getString(10);
                String letter = cursor.getString(11);
                Member member = new Member();
                member.setUsername(username);
                member.setMemberName(memberName);
                member.setAvatar(avatar);
                member.setMemberId(memberId);
                member.setInvite(isInvite);
                member.setEmail(email);
                member.setPhone(phone);
                member.setGuid(guid);
                member.setType(type);
                member.setRoles(roles);
                member.setLetter(letter);
                memberHashMap.put(new KeyedName(memberId, username), member);
                cursor.moveToNext();
            }
            cursor.close();
        }
        return memberHashMap;
    }

    /**
     * Upserts one member: the table is ensured first, then a lookup by memberid decides between
     * updating the existing row and inserting a new one. The invited flag is stored as 1 or 0, and
     * orgid comes from the argument, not from the member.
     */
    public void saveMember(int orgId, Member member) {
        DatabaseHelper dbHelper = DatabaseHelper.getMemberHelper(AppContext.getContext());
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        String tableName = String.format("member_member_%s", orgId);
        boolean tableExist = false;
        // Short-circuit evaluation runs the create only when tableExists reports false. If both
        // fail, tableExist stays false and nothing is written.
        if (SqliteUtil.getInstance().tableExists(tableName, db) || createMemberTable(db, tableName)) {
            tableExist = true;
        }
        if (!tableExist) {
            DebugLog.logTrace("sql", "addmember unsuccessful");

        } else {
            contentValues.put("avatarurl", member.getAvatar());
            contentValues.put("orgid", orgId);
            contentValues.put("memberid", member.getMemberId());
            contentValues.put("membername", member.getMemberName());
            contentValues.put("username", member.getUsername());
            contentValues.put("phone", member.getPhone());
            contentValues.put("email", member.getEmail());
            contentValues.put("invited", member.isInvite() ? 1 : 0);
            contentValues.put("uuid", member.getGuid());
            contentValues.put("membertype", member.getType());
            contentValues.put("roleid", member.getRoles());
            contentValues.put("memberletter", member.getLetter());
            Cursor cursor = SqliteUtil.getInstance().query(tableName, colums, "memberid=" + member.getMemberId(),
                    null, db, null, null);
            // A null cursor is treated like no match, so the member is inserted.
            if (cursor != null && cursor.getCount() > 0) {
                SqliteUtil.getInstance().update(tableName, contentValues, "memberid=" + member.getMemberId(), null, db);
            } else {
                SqliteUtil.getInstance().insert(tableName, DensityUtil.join(colums, ""), contentValues, db);
            }
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Makes the stored table match list. Stored rows, invited included, are paired with incoming
     * members. An equal member gets no write. A member sharing memberId, or an invited member with
     * the same guid when either id is 0, is rewritten. Stored rows with no partner are deleted.
     * Example: stored ids 1, 2, 3 and incoming 1 (changed), 2 (equal), 4 give an update of 1, an
     * insert of 4, no write for 2 and a delete of 3.
     */
    public void saveMemberList(int orgId, ArrayList<Member> list) {
        if (list == null) {
            return;
        }
        DebugLog.logTrace("sql", "orgId:" + orgId + " saveMemberData list:" + list.size());
        DatabaseHelper dbHelper = DatabaseHelper.getMemberHelper(AppContext.getContext());
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // When the database is null or closed the call returns without writing.
        if (db != null && db.isOpen()) {
            String tableName = String.format("member_member_%s", orgId);
            boolean tableExist = false;
            if (SqliteUtil.getInstance().tableExists(tableName, db) || createMemberTable(db, tableName)) {
                tableExist = true;
            }
            if (!tableExist) {
                return;
            }
            // members starts as every stored row. Each stored row that finds a partner in list is
            // removed, so what remains is the set to delete.
            ArrayList<Member> members = getMembers(orgId, true, 0);
            ArrayList<Member> sameMembers = new ArrayList<>();
            for (Iterator<Member> iterator = members.iterator(); iterator.hasNext(); ) {
                Member member = iterator.next();
                for (Member dbMember : list) {
                    // A Member.equals match means the incoming copy needs no write, so it is
                    // collected for removal from list as well.
                    if (member.equals(dbMember)) {
                        sameMembers.add(dbMember);
                        // Removal goes through the iterator because removing from members directly
                        // while iterating would throw ConcurrentModificationException.
                        iterator.remove();
                        break;
                    }
                    // A memberId of 0 on either side disables id matching; such members pair only
                    // when both are invited and their guids are equal.
                    if (member.getMemberId() == 0 || dbMember.getMemberId() == 0) {
                        if (member.isInvite() && dbMember.isInvite() && member.getGuid().equals(dbMember.getGuid())) {
                            iterator.remove();
                            break;
                        }
                    } else if (member.getMemberId() == dbMember
                            .getMemberId()) {
                        iterator.remove();
                        break;
                    }
                }
            }
            DebugLog.logTrace("sql", "same list:" + sameMembers.size());
            // This mutates the caller's list: unchanged members are dropped from it, leaving only
            // those to upsert.
            list.removeAll(sameMembers);
            // Upserts and deletes share one transaction so the table changes are committed
            // together.
            db.beginTransaction();

            for (Member member : list) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("avatarurl", member.getAvatar());
                contentValues.put("orgid", orgId);
                contentValues.put("memberid", member.getMemberId());
                contentValues.put("membername", member.getMemberName());
                contentValues.put("username", member.getUsername());
                contentValues.put("phone", member.getPhone());
                contentValues.put("email", member.getEmail());
                contentValues.put("invited", member.isInvite() ? 1 : 0);
                contentValues.put("uuid", member.getGuid());
                contentValues.put("membertype", member.getType());
                contentValues.put("roleid", member.getRoles());
                contentValues.put("memberletter", member.getLetter());

                Cursor cursor = SqliteUtil.getInstance().query(tableName, colums, "memberid=" + member.getMemberId(),
                        null, db, null, null);
                if (cursor != null && cursor.getCount() > 0) {
                    SqliteUtil.getInstance().update(tableName, contentValues, "memberid=" + member.getMemberId(),
                            null, db);
                } else {
                    SqliteUtil.getInstance().insert(tableName, DensityUtil.join(colums, ""), contentValues, db);
                }
                if (cursor != null) {
                    cursor.close();
                }
            }

            // Deletes, by memberid, the stored rows that matched nothing in the incoming list.
            for (Member member : members) {
                SqliteUtil.getInstance().delete(tableName, "memberid=" + member.getMemberId(), (String[]) null, db);
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        }
    }

    /**
     * Deletes by memberid alone without checking that the table exists.
     */
    public void deleteMember(int orgId, Member member) {
        String tableName = String.format("member_member_%s", orgId);
        DatabaseHelper dbHelper = DatabaseHelper.getMemberHelper(AppContext.getContext());
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        SqliteUtil.getInstance().delete(tableName, "memberid=" + member.getMemberId(), (String[]) null, db);
    }

}
