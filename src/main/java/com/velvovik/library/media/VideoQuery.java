/*
 * Collects video files from the MediaStore whose path lies in a top-level folder of external
 * storage named in a separator-joined list, each as a FileEntry with full path, modification date
 * and size. It matches the audio query step for step: one unsorted query over all columns,
 * optionally limited by date, then the same filters on the DATA path. Null comes back when the
 * Context or the cursor is missing, and an empty list when no row passes.
 */
package com.velvovik.library.media;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.velvovik.library.AppConfig;
import com.velvovik.library.data.FileEntry;

import java.util.ArrayList;
import java.util.List;

public class VideoQuery implements MediaQuery {
    private Context context;

    public VideoQuery(Context context) {
        this.context = context;
    }

    @Override
    public List<FileEntry> query2(String externalStorageRootPath, String separateor, long dateTaken) {
        // Stays null unless a cursor is obtained, so callers get null for no Context or no cursor
        // and an empty list for no matches.
        List<FileEntry> list = null;

        if (context != null) {
            String where = null;

            // Any value of -1 or below leaves where null and returns every video.
            if (dateTaken > -1) {
                where = "datetaken>" + dateTaken;
            }

            Cursor cursor = context.getContentResolver().query(MediaStore
                    .Video
                    .Media.EXTERNAL_CONTENT_URI, null, where, null, null);

            if (cursor != null) {
                list = new ArrayList<>();
                while (cursor.moveToNext()) {
                    String full = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore
                            .Video
                            .Media.DATA));

                    // indexOf equal to 0 is a starts-with test on the storage directory.
                    if (full.indexOf(AppConfig.externalStorageDir) != 0) {
                        continue;
                    }

                    // Example: with storage dir /s, /s/Movies/clip.mp4 becomes Movies/clip.mp4,
                    // which splits into Movies and clip.mp4.
                    String path = full.substring(AppConfig.externalStorageDir.length() + 1);
                    String[] paths = path.split("/");
                    // A file directly under the storage directory yields one segment and is left
                    // out.
                    if (paths.length < 2) {
                        continue;
                    }

                    // The top folder must match a whole entry: with separator , and roots
                    // /s/Movies,/s/DCIM the text ,/s/Movies, is found in ,/s/Movies,/s/DCIM, so
                    // the file is kept.
                    if ((separateor + externalStorageRootPath + separateor).indexOf
                            (separateor + AppConfig.externalStorageDir + "/" + paths[0] +
                                    separateor)
                            == -1) {
                        continue;
                    }

                    String dateMod = cursor.getString(cursor.getColumnIndexOrThrow
                            (MediaStore
                                    .Video
                                    .Media
                                    .DATE_MODIFIED));
                    long fileSize = cursor.getLong(cursor.getColumnIndexOrThrow
                            (MediaStore
                                    .Video
                                    .Media
                                    .SIZE));
                    FileEntry vfile = new FileEntry(full, dateMod, fileSize);
                    list.add(vfile);
                }
                // Closed once the loop has gone through every row.
                cursor.close();
            }
        }

        return list;
    }
}
