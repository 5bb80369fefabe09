package com.velvovik.cloud.camera;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

/**
 * The camera's pictures in the media store: those in DCIM/Camera, where JpegPictureCallback saves.
 */
class ImageManager
{
    static final int INCLUDE_IMAGES = 1;
    static final int SORT_ASCENDING = 1;

    /**
     * The column the query orders by.
     */
    static final String sortOrder = MediaStore.Images.ImageColumns.DATE_TAKEN;

    static StorageType getDefaultStorage()
    {
        return StorageType.EXTERNAL;
    }

    static File getCameraDir()
    {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
    }

    /**
     * The media store's bucket id of a folder: the hash of its lower-cased path.
     */
    private static String getBucketId(File dir)
    {
        return String.valueOf(dir.toString().toLowerCase().hashCode());
    }

    /**
     * Only images are kept (inclusion INCLUDE_IMAGES) and EXTERNAL is the only storage. sort is
     * SORT_ASCENDING or else descending, by orderColumn then id. A media store that answers with no
     * cursor gives an empty list.
     */
    static ImageList queryImages(ContentResolver resolver, StorageType storage, int inclusion, int sort,
                                 String orderColumn)
    {
        String direction = sort == SORT_ASCENDING ? " ASC" : " DESC";
        Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.Images.ImageColumns._ID},
                MediaStore.Images.ImageColumns.BUCKET_ID + "=?",
                new String[] {getBucketId(getCameraDir())},
                orderColumn + direction + ", " + MediaStore.Images.ImageColumns._ID + direction);
        return new ImageList(resolver, cursor);
    }
}
