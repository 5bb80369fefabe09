/*
 * Runs a view's first load. On the worker thread it decodes a local path, or a cached full file,
 * or else downloads through downloadBitmapWithError. Progress comes back through listener
 * callbacks to reportProgress and onProgressUpdate. On the UI thread it shows the bitmap, or a
 * message chosen by itemView.errorCode together with the retry button. The single parameter is a
 * String path or a FileInfo, depending on itemView.localUrl.
 */
package com.velvovik.library.gallery.item;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import com.velvovik.library.AppConfig;
import com.velvovik.library.StringRes;
import com.velvovik.library.data.FileInfo;
import com.velvovik.library.util.DensityUtil;

import java.io.File;

public class ImageLoadTask extends AsyncTask<Object, Integer, Bitmap>{

    final ImageItemView itemView;

    public ImageLoadTask(ImageItemView itemView) {
        this.itemView = itemView;
    }

    /**
     * Only params[0] is read; its type must match localUrl or the cast throws ClassCastException.
     */
    protected Bitmap loadBitmap(Object... params){
        Bitmap bitmap = null;
        if(itemView.localUrl){
            String localUrl = params[0].toString();
            bitmap = DensityUtil.decodeBitmap(new File(localUrl));
        }else{
            FileInfo imageData = (FileInfo) params[0];
            // The cache checked here is the getFilePath location, not the thumbnail path that
            // downloadBitmapWithError writes to.
            String cacheFilePath = AppConfig.getFilePath(imageData.getFileKey());
            File cacheFile = new File(cacheFilePath);
            if (cacheFile.exists()) {
                bitmap = DensityUtil.decodeBitmap(cacheFile);
                // When the cached file fails to decode, the image is downloaded;
                // LocalProgressListener forwards progress the same way DownloadProgressListener
                // does.
                if (bitmap == null)
                    bitmap = itemView.downloadBitmapWithError(imageData,new LocalProgressListener(this));
            } else {
                bitmap = itemView.downloadBitmapWithError(imageData,new DownloadProgressListener(this));
            }
        }
        return bitmap;
    }

    protected void showResult(Bitmap result){
        if (itemView.imageView != null && itemView.progressBar != null) {
            if (result == null) {
                // 40017 shows the unsupported-format text; 400171 and 50302 show the
                // loading-failed text; every other code, including 0, shows the open-failed text.
                // Every branch hides the spinner and shows the retry button.
                if(itemView.errorCode == 40017){
                    itemView.textView.setVisibility(View.VISIBLE);
                    itemView.textView.setText(StringRes.tip_image_format_nonsupport);
                    itemView.progressBar.setVisibility(View.GONE);
                    itemView.button.setVisibility(View.VISIBLE);
                }else if(itemView.errorCode == 400171 ){
                    itemView.textView.setVisibility(View.VISIBLE);
                    itemView.textView.setText(StringRes.tip_image_loading_failed);
                    itemView.progressBar.setVisibility(View.GONE);
                    itemView.button.setVisibility(View.VISIBLE);
                }else if(itemView.errorCode == 50302){
                    itemView.textView.setVisibility(View.VISIBLE);
                    itemView.textView.setText(StringRes.tip_image_loading_failed);
                    itemView.progressBar.setVisibility(View.GONE);
                    itemView.button.setVisibility(View.VISIBLE);
                }else{
                    itemView.textView.setVisibility(View.VISIBLE);
                    itemView.textView.setText(StringRes.tip_open_image_failed);
                    itemView.progressBar.setVisibility(View.GONE);
                    itemView.button.setVisibility(View.VISIBLE);
                }
            } else {
                // MATRIX draws the bitmap through the view's image matrix instead of fitting it to
                // the bounds.
                itemView.imageView.setScaleType(ImageView.ScaleType.MATRIX);
                itemView.imageView.setImageBitmap(result);
                itemView.textView.setVisibility(View.GONE);
                itemView.imageView.setVisibility(View.VISIBLE);
                itemView.progressBar.setVisibility(View.GONE);
            }
        }
    }

    protected void showProgress(Integer... values){
        super.onProgressUpdate(values);
        itemView.textView.setVisibility(View.VISIBLE);
        // -1 is the pre-connect signal; any other value is shown as a percent, e.g. "25 %".
        if(values[0] == -1){
            itemView.textView.setText(itemView.context.getString(StringRes.tip_is_loading));
        }else{
            itemView.textView.setText(values[0] + " %");
        }
    }

    // lets the progress listeners publish progress from outside the task
    void reportProgress(Integer progress) {
        publishProgress(progress);
    }

    @Override
    protected Bitmap doInBackground(Object... params) {
        return loadBitmap(params);
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        showResult(result);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        showProgress(values);
    }
}
