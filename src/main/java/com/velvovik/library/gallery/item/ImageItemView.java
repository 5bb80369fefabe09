/*
 * A RelativeLayout gallery cell that stacks a zoomable image, a spinner, a status text and a retry
 * button, and loads its bitmap off the UI thread. setUrl or setLocalUrl starts at most one
 * ImageLoadTask per view. That task decodes a local file or a cached file, or else calls
 * downloadBitmapWithError. The retry button starts RemoteImageTask, which refreshes the file info
 * and calls downloadBitmap. Both download methods write to the thumbnail path and report progress
 * through a ResultCallback: first -1, then percents. They leave errorCode for the task to choose a
 * message. The tasks read and change this view's package-private fields directly.
 */
package com.velvovik.library.gallery.item;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvovik.library.AppConfig;
import com.velvovik.library.DimenRes;
import com.velvovik.library.DrawableRes;
import com.velvovik.library.StringRes;
import com.velvovik.library.callback.ResultCallback;
import com.velvovik.library.data.FileInfo;
import com.velvovik.library.util.DebugLog;
import com.velvovik.library.util.DensityUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageItemView extends RelativeLayout{
    protected Context context;
    protected ProgressBar progressBar;
    protected ZoomImageView imageView;
    protected TextView textView;
    protected Button button;
    /**
     * Assigned only by setUrl; RemoteImageTask returns null while this is null, so the retry
     * button shows the failure text again for views loaded from a local path.
     */
    FileInfo imageData;
    /**
     * Tells ImageLoadTask.loadBitmap whether its single parameter is a path String or a FileInfo,
     * so it has to be set before the task executes.
     */
    boolean localUrl;
    /**
     * Non-null once a load has started; setUrl and setLocalUrl check it so a view runs its first
     * load only once.
     */
    private ImageLoadTask loadTask;
    AsyncTask task;
    /**
     * Written on the worker thread by downloadBitmapWithError and read by ImageLoadTask.showResult
     * in onPostExecute, which AsyncTask runs after doInBackground returns; 0 means no server error
     * was parsed.
     */
    int errorCode;
    private String errorMessage;
    /**
     * Not attached at construction; setUrl and setLocalUrl put it on the image view.
     */
    private View.OnClickListener clickListener;


    public ImageItemView(Context context, View.OnClickListener clickListener) {
        super(context);
        this.context = context;
        initViews();
        this.clickListener = clickListener;
    }

    /**
     * Fetches the thumbnail, reusing the cached copy at the thumbnail path when it decodes.
     * Reports -1 before connecting, then 0 to 100 per chunk when the length is known. Returns null
     * when the server sends an error without a content length or no file reached disk.
     */
    final Bitmap downloadBitmap(FileInfo file,ResultCallback resultCallback) {
        String urlString = file.getThumbUrl();
        String filePath = AppConfig.getThumbnailPath(file.getFileKey());
        File localfile = new File(filePath);
        // A cached file that decodes is returned with no network use; one that fails to decode is
        // deleted so the download below replaces it.
        if (localfile.exists()) {
            Bitmap bitmap = null;
            bitmap = DensityUtil.decodeBitmap(localfile);
            if(bitmap != null){
                return bitmap;
            }else{
                localfile.delete();
            }
        } else {
            // FileOutputStream does not create missing directories and would throw
            // FileNotFoundException, which the IOException catch below handles.
            if (!localfile.getParentFile().isDirectory()) {
                localfile.getParentFile().mkdirs();
            }
        }
        FileOutputStream fOut = null;
        HttpURLConnection urlConnection = null;
        BufferedOutputStream out = null;
        BufferedInputStream in = null;
        try {
            // -1 makes the task's showProgress display the loading text instead of a percent.
            resultCallback.onResult(-1);
            // Opening the file here creates it before connecting; if the connection fails, the
            // catch deletes it so the exists check at the end returns null.
            fOut = new FileOutputStream(new File(filePath));
            URL url = new URL(urlString);
            urlConnection = (HttpURLConnection) url
                    .openConnection();
            urlConnection.connect();
            // getContentLength gives -1 when the length is unknown; a float keeps the percent
            // below from being integer division.
            float fileSize = urlConnection.getContentLength();
            // -1 with an error stream is a failed request, as in downloadBitmapWithError.
            if (fileSize == -1 && urlConnection.getErrorStream() != null) {
                return null;
            }
            in = new BufferedInputStream(url.openStream(), 8192);
            out = new BufferedOutputStream(fOut, 8192);
            byte[] data = new byte[4096];
            int bytesRead;
            long total = 0;
            int percent = 0;
            // read returns -1 at end of stream, and the loop also stops on 0.
            while ((bytesRead = in.read(data)) > 0) {
                fOut.write(data, 0, bytesRead);
                // update progress bar
                total += bytesRead;
                // Example: 4096 of 16384 bytes gives 4096 / 16384 * 100 = 25, reported as 25.
                percent = (int) (total/fileSize * 100);
                resultCallback.onResult(percent);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Deleting the partial file leaves nothing truncated for the cache check at the top of
            // the next call to decode.
            new File(filePath).delete();
        } finally {
            // close io
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            try {
                // Closing out also closes the fOut it wraps, so only one is closed; fOut is closed
                // alone when the method returned or failed before out was created.
                if (out != null)
                    out.close();
                else if (fOut != null)
                    fOut.close();
                if (in != null)
                    in.close();
            } catch (IOException e) {
            }
        }
        // Decodes from the written file, not from memory; the result is null when the file was
        // deleted or never created.
        File filekey = new File(filePath);
        return (!filekey.exists()) ? null : DensityUtil.decodeBitmap(filekey);
    }

    /**
     * Same flow as downloadBitmap, but it fetches the full image URL into the same thumbnail path.
     * When the content length is missing on an error, it reads the JSON error body into errorCode
     * and errorMessage before returning null.
     */
    final Bitmap downloadBitmapWithError(FileInfo file,ResultCallback resultCallback) {
        // Reset so that a code from an earlier call cannot choose the message in showResult; cache
        // hits and successful downloads leave it at 0.
        errorCode = 0;
        String urlString = file.getImageUrl();
        String filePath = AppConfig.getThumbnailPath(file.getFileKey());
        File localfile = new File(filePath);
        if (localfile.exists()) {
            Bitmap bitmap = null;
            bitmap = DensityUtil.decodeBitmap(localfile);
            if(bitmap != null){
                return bitmap;
            }else{
                localfile.delete();
            }
        } else {
            if (!localfile.getParentFile().isDirectory()) {
                localfile.getParentFile().mkdirs();
            }
        }
        FileOutputStream fOut = null;
        HttpURLConnection urlConnection = null;
        BufferedOutputStream out = null;
        BufferedInputStream in = null;
        try {
            resultCallback.onResult(-1);
            fOut = new FileOutputStream(new File(filePath));
            URL url = new URL(urlString);
            urlConnection = (HttpURLConnection) url
                    .openConnection();
            urlConnection.connect();
            float fileSize = urlConnection.getContentLength();
            if (fileSize == -1 && urlConnection.getErrorStream() != null) {
                // With no content length and an error stream, the response is a server error
                // whose JSON body is on that stream.
                String result = DensityUtil.readStream(urlConnection.getErrorStream(), "UTF-8");
                // A body that is not JSON throws JSONException. The catch deletes the file and the
                // method returns null with errorCode still 0.
                JSONObject jsonObject  = new JSONObject(result);
                // optInt yields 0 and optString yields "" for missing keys, so a body without them
                // falls into the generic failure message in showResult.
                errorCode = jsonObject.optInt("error_code");
                errorMessage = jsonObject.optString("error_msg");
                DebugLog.logTrace("error_msg",errorCode + "");
                DebugLog.logTrace("error_msg",errorMessage);
                return null;
            }
            in = new BufferedInputStream(url.openStream(), 8192);
            out = new BufferedOutputStream(fOut, 8192);
            byte[] data = new byte[4096];
            int bytesRead;
            long total = 0;
            int percent = 0;
            while ((bytesRead = in.read(data)) > 0) {
                fOut.write(data, 0, bytesRead);
                // update progress bar
                total += bytesRead;
                percent = (int) (total/fileSize * 100);
                resultCallback.onResult(percent);
            }
        } catch (IOException e) {
            e.printStackTrace();
            new File(filePath).delete();
        } catch (JSONException e) {
            e.printStackTrace();
            new File(filePath).delete();
        } catch (Exception e){
            e.printStackTrace();
            new File(filePath).delete();
        }
        finally {
            // close io
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            try {
                if (out != null)
                    out.close();
                else if (fOut != null)
                    fOut.close();
                if (in != null)
                    in.close();
            } catch (IOException e) {
            }
        }
        File filekey = new File(filePath);
        return (!filekey.exists()) ? null : DensityUtil.decodeBitmap(filekey);
    }


    /**
     * Children are added as image, spinner, text, button, and RelativeLayout draws later children
     * on top, so the centered button covers the centered text. Only the spinner starts visible.
     */
    protected void initViews() {
        imageView = new ZoomImageView(context);
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        imageView.setLayoutParams(param);
        this.addView(imageView);
        // Stays hidden until a task's showResult sets a bitmap.
        imageView.setVisibility(GONE);

        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleInverse);
        param = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        param.addRule(RelativeLayout.CENTER_IN_PARENT);
        progressBar.setLayoutParams(param);
        progressBar.setIndeterminate(false);
        this.addView(progressBar);

        textView = new TextView(this.context);
        param = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        param.addRule(RelativeLayout.CENTER_HORIZONTAL);
        param.addRule(RelativeLayout.CENTER_IN_PARENT);
        textView.setLayoutParams(param);
        int padingLeft = this.getResources().getDimensionPixelSize(DimenRes.gallery_percent_tv_padding_left);
        int padingTop = this.getResources().getDimensionPixelSize(DimenRes.gallery_percent_tv_padding_top);
        int padingRight = this.getResources().getDimensionPixelSize(DimenRes.gallery_percent_tv_padding_right);
        int padingBottom = this.getResources().getDimensionPixelSize(DimenRes.gallery_percent_tv_padding_bottom);
        textView.setPadding(padingLeft, padingTop, padingRight, padingBottom);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.WHITE);
        // Placeholder text, hidden until a task reports progress or an error.
        textView.setText(StringRes.tip_is_preparing_for_data);
        textView.setVisibility(GONE);

        this.addView(textView);

        button = new Button(context);
        param = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        param.addRule(RelativeLayout.CENTER_IN_PARENT);
        button.setLayoutParams(param);
        button.setGravity(Gravity.CENTER);
        button.setText(StringRes.tip_image_button);
        button.setTextColor(Color.WHITE);
        button.setBackgroundResource(DrawableRes.btn_check_image);
        button.setVisibility(GONE);

        this.addView(button);

        // Clicking starts RemoteImageTask; the button only becomes visible after a failed load.
        button.setOnClickListener(new ButtonClickListener(this));

    }
    public Button getButton(){
        return this.button;
    }

    public ZoomImageView getImageView() {
        return imageView;
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public TextView getTextView() {
        return textView;
    }

    /**
     * The flag is set before execute because loadBitmap reads it to treat the parameter as a path.
     * A repeat call re-sets only the listener and the flag and starts no load.
     */
    public void setLocalUrl(String localUrl) {
        this.localUrl = true;
        imageView.setOnClickListener(clickListener);
        if(loadTask == null){
            loadTask = new ImageLoadTask(this);
            loadTask.execute(localUrl);
        }
    }

    /**
     * imageData is stored only when the load starts, so a later call keeps the first FileInfo
     * while still setting localUrl to false.
     */
    public void setUrl(FileInfo imageData) {
        imageView.setOnClickListener(clickListener);
        this.localUrl = false;
        if(loadTask == null){
            loadTask = new ImageLoadTask(this);
            this.imageData = imageData;
            loadTask.execute(imageData);
        }
    }
}
