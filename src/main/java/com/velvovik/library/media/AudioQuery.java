/*
 * Lists audio files from the MediaStore that sit inside chosen top-level folders of external
 * storage. One query over all audio columns, optionally limited by date, feeds rows through three
 * path filters. Each kept row becomes a FileEntry with its full path, modification date and size.
 * Returns null when there is no Context or no cursor, otherwise a list that may be empty.
 */
package com.velvovik.library.media;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.velvovik.library.AppConfig;
import com.velvovik.library.data.FileEntry;

import java.util.ArrayList;
import java.util.List;

public class AudioQuery implements MediaQuery {
    private Context context;

    public AudioQuery(Context context) {
        this.context = context;
    }

    @Override
    public List<FileEntry> query2(String externalStorageRootPath, String separator, long dateTaken) {
        List<FileEntry> list = null;

        if (context != null) {
            // A null projection asks the provider for every column.
            String[] columns = null;
            String where = null;

            // Any value of -1 or below leaves where null, so no date filter is applied.
            if (dateTaken > -1) {
                where = "datetaken>" + dateTaken;
            }

            Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, columns, where, null, null);

            if (cursor != null) {
                list = new ArrayList<>();
                while (cursor.moveToNext()) {
                    String full = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));

                    // Keeps only paths that start with the storage directory.
                    if (full.indexOf(AppConfig.externalStorageDir) != 0) {
                        continue;
                    }

                    // Skips the directory and the slash that follows it.
                    String path = full.substring(AppConfig.externalStorageDir.length() + 1);
                    String[] paths = path.split("/");
                    // Fewer than two segments means the file lies directly in the storage
                    // directory rather than in a folder, so it is skipped.
                    if (paths.length < 2) {
                        continue;
                    }

                    // externalStorageRootPath is a list of folders joined by separator, and
                    // wrapping both sides in separator forces a whole-entry match. Example with
                    // storage dir /s, separator ; and roots /s/Music;/s/DCIM: a file under
                    // /s/Music looks for ;/s/Music; in ;/s/Music;/s/DCIM; and is kept, while a
                    // file under /s/Mus is not.
                    if ((separator + externalStorageRootPath + separator).indexOf(separator + AppConfig.externalStorageDir + "/" + paths[0] + separator) == -1) {
                        continue;
                    }

                    String dateMod = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATE_MODIFIED));
                    long fileSize = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE));

                    FileEntry entry = new FileEntry(full, dateMod, fileSize);
                    list.add(entry);
                }
                cursor.close();
            }
        }
        return list;
    }
}
