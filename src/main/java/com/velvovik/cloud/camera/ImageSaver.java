/*
 * Holds the last picture's Uri and thumbnail, shows the thumbnail on an ImageView and stores both
 * in a small binary file per storage type. The file holds a modified-UTF-8 Uri string, then
 * optional PNG bytes; setStorage reads back the layout that saveStorage writes. reload drops a Uri
 * whose file or content is gone, and setThumbnail and reload both end by refreshing the view.
 */
package com.velvovik.cloud.camera;

import android.content.ContentResolver;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.widget.ImageView;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Keeps the last picture's Uri and thumbnail, shows the thumbnail on the thumbnail button and
 * stores both across visits in the app's files dir (one file per storage type).
 */
class ImageSaver
{
    private final Resources resources;
    private final ImageView thumbnailView;
    private final ContentResolver resolver;

    private Uri uri;
    private Bitmap thumbnail;

    ImageSaver(Resources resources, ImageView thumbnailView, ContentResolver resolver)
    {
        this.resources = resources;
        this.thumbnailView = thumbnailView;
        this.resolver = resolver;
    }

    private File getStoreFile(StorageType storage)
    {
        // For example, StorageType.EXTERNAL maps to files/last_thumb_external.
        return new File(thumbnailView.getContext().getFilesDir(), "last_thumb_" + storage.name().toLowerCase());
    }

    /**
     * Loads what saveStorage stored; nothing stored or unreadable leaves the current values.
     */
    void setStorage(StorageType storage)
    {
        File file = getStoreFile(storage);
        if (!file.exists()) return;

        DataInputStream in = null;
        try
        {
            in = new DataInputStream(new FileInputStream(file));
            // readUTF reads the two-byte length and then the string that writeUTF wrote.
            Uri storedUri = Uri.parse(in.readUTF());
            // A file holding only the Uri decodes to null, which gives a Uri with no thumbnail.
            Bitmap storedThumbnail = BitmapFactory.decodeStream(in);
            // Both values are replaced together, and only after both reads succeed.
            setThumbnail(storedUri, storedThumbnail);
        }
        catch (IOException e)
        {
        }
        finally
        {
            closeQuietly(in);
        }
    }

    /**
     * Stores the Uri and the thumbnail; with no picture the stored file is removed.
     */
    void saveStorage(StorageType storage)
    {
        File file = getStoreFile(storage);
        if (uri == null)
        {
            // With the file removed, a later setStorage keeps the current values instead of
            // restoring an old picture.
            file.delete();
            return;
        }

        DataOutputStream out = null;
        try
        {
            out = new DataOutputStream(new FileOutputStream(file));
            // The Uri is written first so setStorage can read it before the image bytes.
            out.writeUTF(uri.toString());
            if (thumbnail != null)
            {
                // PNG is lossless, so the quality value of 100 has no effect.
                thumbnail.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        catch (IOException e)
        {
        }
        finally
        {
            closeQuietly(out);
        }
    }

    Uri getLastUri()
    {
        return uri;
    }

    void setThumbnail(Uri uri, Bitmap bitmap)
    {
        this.uri = uri;
        this.thumbnail = bitmap;
        updateView();
    }

    /**
     * Forgets the picture if it no longer exists, then shows the current thumbnail.
     */
    void reload()
    {
        // The thumbnail is cleared with the Uri so the button does not keep showing a deleted
        // picture.
        if (uri != null && !isUriValid(uri))
        {
            uri = null;
            thumbnail = null;
        }
        updateView();
    }

    private void updateView()
    {
        if (thumbnail != null)
        {
            thumbnailView.setImageDrawable(new BitmapDrawable(resources, thumbnail));
        }
        else
        {
            thumbnailView.setImageDrawable(null);
        }
    }

    private boolean isUriValid(Uri uri)
    {
        // file Uris are checked on disk; any other Uri is checked through the content resolver.
        if ("file".equals(uri.getScheme()))
        {
            return new File(uri.getPath()).exists();
        }
        try
        {
            // Opening for read shows the content exists, and the descriptor is closed at once. A
            // missing entry throws FileNotFoundException, an IOException that the catch turns into
            // false.
            ParcelFileDescriptor pfd = resolver.openFileDescriptor(uri, "r");
            if (pfd == null) return false;
            pfd.close();
            return true;
        }
        catch (IOException e)
        {
            return false;
        }
    }

    /**
     * Close failures are dropped because nothing further is done with the stream.
     */
    private static void closeQuietly(java.io.Closeable c)
    {
        if (c != null)
        {
            try
            {
                c.close();
            }
            catch (IOException e)
            {
            }
        }
    }
}
