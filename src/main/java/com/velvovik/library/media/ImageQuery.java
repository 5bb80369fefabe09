/*
 * Builds the image list for the gallery from the MediaStore, newest image first, keeping only
 * files inside top-level storage folders named in a separator-joined list. Rows pass the same
 * three path checks as the audio and video queries. Each kept row becomes a FileInfo2 with media
 * id, title, path, display name, MIME type, modification date, size and date taken, and is logged.
 * Returns null with no Context or no cursor, else a list that may be empty.
 */
package com.velvovik.library.media;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.velvovik.library.AppConfig;
import com.velvovik.library.data.FileInfo2;
import com.velvovik.library.util.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class ImageQuery implements MediaQuery {
    private Context context;

    public ImageQuery(Context context) {
        this.context = context;
    }

    @Override
    public List<FileInfo2> query2(String externalStorageRootPath, String separator, long dateTaken) {

        // Without a Context there is no ContentResolver to query.
        if (context == null) {
            return null;
        }

        String[] columns = null;
        String where = null;

        // Only values above -1 add a filter; -1 fetches every image.
        if (dateTaken > -1) {
            where = "datetaken>" + dateTaken;
        }

        // Sorting by datetaken descending puts the most recent images first in the returned list.
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, where, null, "datetaken DESC");

        if (cursor != null) {
            List<FileInfo2> list = new ArrayList<>();

            while (cursor.moveToNext()) {
                String full = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));

                if (full.indexOf(AppConfig.externalStorageDir) != 0) {
                    continue;
                }

                // Example: with storage dir /s, /s/DCIM/a.jpg gives DCIM/a.jpg, and its first
                // segment DCIM is the folder checked below.
                String path = full.substring(AppConfig.externalStorageDir.length() + 1);

                String[] paths = path.split("/");
                if (paths.length < 2) {
                    continue;
                }

                // Kept only when separator, storage dir, slash, top folder and separator appear
                // together in the separator-wrapped root list, so a folder whose name is a prefix
                // of a listed one does not match.
                if ((separator + externalStorageRootPath + separator).indexOf(separator + AppConfig.externalStorageDir + "/" + paths[0] + separator) == -1) {
                    continue;
                }

                String title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.TITLE));
                // Reads the same DATA column as full.
                String filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                String fileName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME));
                String mimetype = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.MIME_TYPE));
                String dateMod = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_MODIFIED));
                long fileSize = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE));
                long taken = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_TAKEN));
                int mediaId = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));

                FileInfo2 entry = new FileInfo2(mediaId, title, filePath, fileName, mimetype, dateMod, fileSize, taken);

                DebugLog.logDefault("getList add:" + full);
                list.add(entry);
            }
            // Reached only after the loop has read every row.
            cursor.close();
            return list;
        } else {
            return null;
        }
    }
}
