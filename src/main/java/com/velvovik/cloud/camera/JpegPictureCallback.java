package com.velvovik.cloud.camera;

import android.hardware.Camera;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Stores the picture and queues its Uri in uploadUris, which finish() returns as upload_list.
 * Normally it becomes DCIM/Camera/<image_file_name_format>.jpg (made known to the media store) and
 * the preview restarts about 1.2 s after the shutter. For an IMAGE_CAPTURE request it goes to the
 * caller's EXTRA_OUTPUT Uri if one is given, and the screen closes with the result.
 */
class JpegPictureCallback implements Camera.PictureCallback, MediaScannerConnection.OnScanCompletedListener
{
    private static final String TAG = "JpegPictureCallback";
    private static final long PICTURE_DISPLAY_MS = 1200;

    private final CameraActivity activity;

    JpegPictureCallback(CameraActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera)
    {
        CameraActivity a = activity;
        if (a.inPause) return;

        Uri uri = null;
        int orientation = 0;
        Uri output = a.imageCaptureIntent
                ? (Uri) a.getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT) : null;
        if (output != null)
        {
            if (writeToUri(data, output))
            {
                uri = output;
            }
        }
        else
        {
            File file = writeToCameraDir(data);
            if (file != null)
            {
                uri = Uri.fromFile(file);
                orientation = CameraUtils.getExifOrientation(file.getPath());
                MediaScannerConnection.scanFile(a, new String[] {file.getPath()}, new String[] {"image/jpeg"}, this);
            }
        }

        if (uri != null)
        {
            if (a.uploadUris == null)
            {
                a.uploadUris = new ArrayList<Uri>();
            }
            a.uploadUris.add(uri);
            a.lastImageUri = uri;
            a.saveJpeg(data, orientation, uri);
        }

        if (a.imageCaptureIntent)
        {
            a.finish();
            return;
        }

        long delay = PICTURE_DISPLAY_MS - (System.currentTimeMillis() - a.lastShutterTime);
        if (delay <= 0)
        {
            a.startPreviewOrShowError();
        }
        else
        {
            a.uiHandler.sendEmptyMessageDelayed(UiHandler.RESTART_PREVIEW, delay);
        }
    }

    /**
     * The picture shown from the thumbnail gets its media store Uri, since a file Uri may not be
     * handed to other apps. The upload list keeps the file Uri.
     */
    @Override
    public void onScanCompleted(String path, Uri uri)
    {
        if (uri != null && Uri.fromFile(new File(path)).equals(activity.lastImageUri))
        {
            activity.lastImageUri = uri;
        }
    }

    private boolean writeToUri(byte[] data, Uri uri)
    {
        OutputStream out = null;
        try
        {
            out = activity.getContentResolver().openOutputStream(uri);
            out.write(data);
            return true;
        }
        catch (IOException e)
        {
            Log.e(TAG, "cannot write " + uri, e);
            return false;
        }
        finally
        {
            close(out);
        }
    }

    /**
     * Pictures taken within the same second get "_1", "_2"... appended.
     */
    private File writeToCameraDir(byte[] data)
    {
        File dir = ImageManager.getCameraDir();
        dir.mkdirs();
        String name = activity.formatImageName(System.currentTimeMillis());
        File file = new File(dir, name + ".jpg");
        for (int i = 1; file.exists(); i++)
        {
            file = new File(dir, name + "_" + i + ".jpg");
        }

        OutputStream out = null;
        try
        {
            out = new FileOutputStream(file);
            out.write(data);
            return file;
        }
        catch (IOException e)
        {
            Log.e(TAG, "cannot write " + file, e);
            return null;
        }
        finally
        {
            close(out);
        }
    }

    private static void close(OutputStream out)
    {
        if (out != null)
        {
            try
            {
                out.close();
            }
            catch (IOException e)
            {
            }
        }
    }
}
