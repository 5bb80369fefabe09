/*
 * Wraps one media-store image id with its resolver, giving the image's content Uri on external
 * storage and its micro thumbnail.
 */
package com.velvovik.cloud.camera;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * One image of the media store.
 */
class ImageItem
{
    private final ContentResolver resolver;
    private final long id;

    ImageItem(ContentResolver resolver, long id)
    {
        this.resolver = resolver;
        this.id = id;
    }

    Uri getUri()
    {
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
    }

    Bitmap getThumbnail()
    {
        // The null options use default decoding; the call may block while the thumbnail is made
        // and can return null.
        return MediaStore.Images.Thumbnails.getThumbnail(resolver, id, MediaStore.Images.Thumbnails.MICRO_KIND, null);
    }
}
