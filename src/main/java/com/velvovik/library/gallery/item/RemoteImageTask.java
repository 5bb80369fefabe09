/*
 * Retry task started by the view's button. It refreshes the FileInfo from ApiClient using the
 * stored path and mount id, and repeats the request on code 401. It then downloads the thumbnail
 * with downloadBitmap, reporting progress through RemoteProgressListener. On the UI thread it
 * shows the bitmap and hides the button, or shows the failure text and keeps the button for
 * another try.
 */
package com.velvovik.library.gallery.item;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import com.velvovik.library.ApiClient;
import com.velvovik.library.StringRes;
import com.velvovik.library.data.FileInfo;
import com.velvovik.library.util.DensityUtil;

class RemoteImageTask extends AsyncTask<Void, Integer, Bitmap> {
    final ButtonClickListener clickListener;

    RemoteImageTask(ButtonClickListener buttonClickListener) {
        this.clickListener = buttonClickListener;
    }

    protected Bitmap loadBitmapInBackground(Void... objects) {
        Bitmap bitmap = null;
        // A view loaded by setLocalUrl has no imageData, so this returns null and the failure text
        // is shown.
        if (clickListener.itemView.imageData != null) {
            FileInfo resultFile = ApiClient.getInstance().getFileInfo(clickListener.itemView.imageData.getPath(), clickListener.itemView.imageData.getMountId(), "");
            if (resultFile == null) {
                return null;
            }
            // Example: a first 401 triggers an immediate second call; a second 401 triggers a
            // third call only when the network is available, otherwise null. The third result is
            // used whatever its code.
            if (resultFile.getCode() == 401) {
                resultFile = ApiClient.getInstance().getFileInfo(clickListener.itemView.imageData.getPath(), clickListener.itemView.imageData.getMountId(), "");
                if (resultFile == null) {
                    return null;
                }
            }
            if (resultFile.getCode() == 401) {
                if (DensityUtil.isNetworkAvailable(clickListener.itemView.context))
                    resultFile = ApiClient.getInstance().getFileInfo(clickListener.itemView.imageData.getPath(), clickListener.itemView.imageData.getMountId(), "");
                else
                    return null;
            }
            // Covers the third call, which may return null.
            if (resultFile == null) {
                return null;
            }
            // downloadBitmap does not parse error bodies, so every failure here shows the same
            // open-failed text.
            bitmap = clickListener.itemView.downloadBitmap(resultFile,new RemoteProgressListener(this));
        }
        return bitmap;
    }

    protected void showResult(Bitmap bitmap) {
        super.onPostExecute(bitmap);
        if (clickListener.itemView.imageView != null && clickListener.itemView.progressBar != null) {
            if (bitmap != null) {
                clickListener.itemView.button.setVisibility(View.GONE);
                clickListener.itemView.imageView.setScaleType(ImageView.ScaleType.MATRIX);
                clickListener.itemView.imageView.setImageBitmap(bitmap);
                clickListener.itemView.textView.setVisibility(View.GONE);
                clickListener.itemView.imageView.setVisibility(View.VISIBLE);
                clickListener.itemView.progressBar.setVisibility(View.GONE);
            }  else {
                // The button is shown again so the user can retry once more.
                clickListener.itemView.button.setVisibility(View.VISIBLE);
                clickListener.itemView.textView.setVisibility(View.VISIBLE);
                clickListener.itemView.textView.setText(StringRes.tip_open_image_failed);
                clickListener.itemView.progressBar.setVisibility(View.GONE);
            }
        }
    }

    protected void showProgress(Integer... values)
    {
        super.onProgressUpdate(values);
        // Hides the button and brings back the spinner, which ImageLoadTask.showResult hid on
        // failure.
        clickListener.itemView.button.setVisibility(View.GONE);
        clickListener.itemView.textView.setVisibility(View.VISIBLE);
        clickListener.itemView.progressBar.setVisibility(View.VISIBLE);
        if(values[0] == -1){
            clickListener.itemView.textView.setText(clickListener.itemView.context.getString(StringRes.tip_is_loading));
        }else{
            clickListener.itemView.textView.setText(values[0] + " %");
        }
    }

    // lets the progress listener publish progress from outside the task
    void reportProgress(Integer progress) {
        publishProgress(progress);
    }

    @Override
    protected Bitmap doInBackground(Void[] params) {
        return loadBitmapInBackground(params);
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
