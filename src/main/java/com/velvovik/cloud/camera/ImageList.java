package com.velvovik.cloud.camera;

import android.content.ContentResolver;
import android.database.Cursor;

/**
 * A media store query result of image ids; a null cursor is an empty list.
 */
class ImageList
{
    private final ContentResolver resolver;
    private final Cursor cursor;

    ImageList(ContentResolver resolver, Cursor cursor)
    {
        this.resolver = resolver;
        this.cursor = cursor;
    }

    int getCount()
    {
        return cursor == null ? 0 : cursor.getCount();
    }

    ImageItem getImageAt(int i)
    {
        cursor.moveToPosition(i);
        return new ImageItem(resolver, cursor.getLong(0));
    }

    void close()
    {
        if (cursor != null)
        {
            cursor.close();
        }
    }
}
