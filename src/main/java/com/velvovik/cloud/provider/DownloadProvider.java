/*
 * Exposes the account and netinfo SQLite tables through a content provider backed by the database
 * from DatabaseHelper. Each operation matches the URI against the static UriMatcher to pick a
 * table. For the /# forms it adds an _id condition to the caller's selection, and any URI that
 * does not match throws UnsupportedOperationException. Writes to netinfo get a lastmodify
 * timestamp when the caller leaves it out. Delete, insert and update notify observers of the given
 * URI after writing, and query cursors register for notifications on that URI. Every operation
 * uses the dbHelper set in onCreate.
 */
package com.velvovik.cloud.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.velvovik.library.database.DatabaseHelper;
import com.velvovik.library.database.NetInfoColumns;

public class DownloadProvider extends ContentProvider {
    /**
     * Obtained in onCreate; reset to null there if opening the writable database throws
     * SQLiteException.
     */
    private DatabaseHelper dbHelper;
    private static final UriMatcher uriMatcher;
    static {
        // Codes 1 and 27 match the whole account and netinfo tables. Codes 2 and 28 match a single
        // row whose numeric id is the last path segment. Any other URI gets NO_MATCH (-1) and
        // reaches the default branch of each switch.
        UriMatcher mcher = new UriMatcher(UriMatcher.NO_MATCH);
        mcher.addURI("com.velvovik.yunku.cywp", "netinfo", 27);
        mcher.addURI("com.velvovik.yunku.cywp", "netinfo/#", 28);
        mcher.addURI("com.velvovik.yunku.cywp", "account", 1);
        mcher.addURI("com.velvovik.yunku.cywp", "account/#", 2);
        uriMatcher = mcher;
    }


    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count = 0;
        switch (uriMatcher.match(uri)) {
            // Single-row delete: the id parsed from the URI is ANDed onto any caller selection, so
            // account/5 with "name = ?" becomes "name = ? AND _id = 5", and an empty selection
            // becomes just "_id = 5".
            case 2:
                if (TextUtils.isEmpty(selection))
                    selection = (new StringBuilder()).append("_id = ").append(ContentUris.parseId(uri)).toString();
                else
                    selection = (new StringBuilder()).append(selection).append(" AND ").append("_id = ").append(ContentUris.parseId(uri)).toString();
                count = db.delete("account", selection, selectionArgs);
                break;

            // Whole-table delete passes the caller's selection through unchanged, so a null
            // selection removes every row of account.
            case 1:
                count = db.delete("account", selection, selectionArgs);
                break;

            // Same id handling as the single account row, applied to the netinfo table.
            case 28:
                if (TextUtils.isEmpty(selection))
                    selection = (new StringBuilder()).append("_id = ").append(ContentUris.parseId(uri)).toString();
                else
                    selection = (new StringBuilder()).append(selection).append(" AND ").append("_id = ").append(ContentUris.parseId(uri)).toString();
                count = db.delete("netinfo", selection, selectionArgs);
                break;

            case 27:
                count = db.delete("netinfo", selection, selectionArgs);
                break;


            default:
                throw new UnsupportedOperationException("Cannot delete that URI: " + uri);
        }
        // Observers of the requested URI are notified whatever the count, including when no row
        // was deleted.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }


    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any of the four URI forms.
        return null;
    }


    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        long count = 0L;
        // Only the two table URIs accept inserts; the row forms (codes 2 and 28) fall to default
        // and throw.
        switch (uriMatcher.match(uri)) {
            case 1:
                count = db.insert("account", null, initialValues);
                break;

            case 27:
                // A caller-supplied lastmodify is kept; otherwise the current time in milliseconds
                // is stored, which changes the caller's ContentValues object in place.
                if (!initialValues.containsKey("lastmodify"))
                    initialValues.put("lastmodify", Long.valueOf(System.currentTimeMillis()));
                count = db.insert("netinfo", null, initialValues);
                break;


            default:
                throw new UnsupportedOperationException("Cannot insert that URI: " + uri);
        }
        getContext().getContentResolver().notifyChange(uri, null);
        // The result is the account URI or NetInfoColumns.CONTENT_URI, matching the table written,
        // plus "/" and the id returned by insert. SQLiteDatabase.insert returns -1 when the insert fails.
        return Uri.parse((new StringBuilder()).append(uriMatcher.match(uri) == 1 ? uri : NetInfoColumns.CONTENT_URI).append("/").append(count).toString());
    }


    @Override
    public boolean onCreate() {
        // Opening the writable database here brings any SQLiteException up at provider start. In
        // that case the helper is closed and cleared, and true is still returned.
        try {
            dbHelper = DatabaseHelper.getProvider(getContext());
            dbHelper.getWritableDatabase();
        } catch (SQLiteException e) {
            e.printStackTrace();
            if (dbHelper != null) {
                dbHelper.close();
                dbHelper = null;
            }
        }
        return true;
    }


    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The switch only picks the table and, for row URIs, extends selection. The query runs
        // once after the switch, with no GROUP BY or HAVING.
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        switch (uriMatcher.match(uri)) {
            case 1:
                qb.setTables("account");
                break;

            case 2:
                // For account/7 with no caller selection the query runs with "_id = 7"; with "type
                // = ?" it becomes "type = ? AND _id = 7".
                String segment = String.valueOf(ContentUris.parseId(uri));
                if (TextUtils.isEmpty(selection))
                    selection = (new StringBuilder()).append("_id = ").append(segment).toString();
                else
                    selection = (new StringBuilder()).append(selection).append(" AND ").append("_id = ").append(segment).toString();
                qb.setTables("account");
                break;


            case 27:
                qb.setTables("netinfo");
                break;

            case 28:
                String segement = String.valueOf(ContentUris.parseId(uri));
                if (TextUtils.isEmpty(selection))
                    selection = (new StringBuilder()).append("_id = ").append(segement).toString();
                else
                    selection = (new StringBuilder()).append(selection).append(" AND ").append("_id = ").append(segement).toString();
                qb.setTables("netinfo");
                break;


            default:
                throw new UnsupportedOperationException((new StringBuilder()).append("Cannot query that URI: ").append(uri).toString());


        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
        // Ties the cursor to the requested URI so that its content observers hear later
        // notifyChange calls made by delete, insert and update on that URI.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }


    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // The account cases update and return inside the switch. The two netinfo cases only adjust
        // selection and lastmodify, then break to the shared netinfo update after the switch.
        switch (uriMatcher.match(uri)) {
            case 2:
                String segment = String.valueOf(ContentUris.parseId(uri));
                if (TextUtils.isEmpty(selection))
                    selection = (new StringBuilder()).append("_id = ").append(segment).toString();
                else
                    selection = (new StringBuilder()).append(selection).append(" AND ").append("_id = ").append(segment).toString();
                int count = db.update("account", values, selection, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                return count;

            case 1:
                int count2 = db.update("account", values, selection, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                return count2;


            case 28:
                String segement = String.valueOf(ContentUris.parseId(uri));
                if (TextUtils.isEmpty(selection))
                    selection = (new StringBuilder()).append("_id = ").append(segement).toString();
                else
                    selection = (new StringBuilder()).append(selection).append(" AND ").append("_id = ").append(segement).toString();
                // As in insert, a missing lastmodify is filled with the current time, for
                // single-row and whole-table updates alike, mutating the caller's ContentValues.
                if (!values.containsKey("lastmodify"))
                    values.put("lastmodify", Long.valueOf(System.currentTimeMillis()));
                break;


            case 27:
                if (!values.containsKey("lastmodify"))
                    values.put("lastmodify", Long.valueOf(System.currentTimeMillis()));
                break;


            default:
                throw new UnsupportedOperationException((new StringBuilder()).append("Cannot update that URI: ").append(uri).toString());
        }
        // Only the netinfo cases reach here, because the account cases return early and unmatched
        // URIs throw.
        int count = db.update("netinfo", values, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }


}
