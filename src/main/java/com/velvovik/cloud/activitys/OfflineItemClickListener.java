/*
 * Opens an offline file that was tapped in the list. A file whose name marks it as an image starts
 * GalleryUrlActivity with its local path, the activity's picture list and gallery mode 2. Any
 * other file goes to DensityUtil.openFile with its path, name and hash. If that throws
 * FileNotExistException, the exception's message is shown as a toast.
 */
package com.velvovik.cloud.activitys;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.velvovik.library.data.OfflineFileData;
import com.velvovik.library.exception.FileNotExistException;
import com.velvovik.library.util.DensityUtil;
import com.velvovik.library.util.MessageUtil;
import com.velvovik.library.util.StringUtils;

class OfflineItemClickListener implements android.widget.AdapterView.OnItemClickListener {
    final OfflineFileActivity activity;
    
    OfflineItemClickListener(OfflineFileActivity offlinefileactivity)
    {
        activity = offlinefileactivity;
    }

    @Override
    public void onItemClick(AdapterView adapterview, View view, int i, long l)
    {
        // The item comes from the adapter at the tapped position and is cast to OfflineFileData,
        // so the adapter must hold that type.
        OfflineFileData item = (OfflineFileData)adapterview.getItemAtPosition(i);
        Intent intent;
        int j;
        if (StringUtils.isImageFile(item.getFileName()))
        {
            intent = new Intent(activity, GalleryUrlActivity.class);
            intent.putExtra("localFilePath", item.getLocalPath());
            intent.putExtra("pic_array_list", activity.picArrayList);
            // j is set only on the image branch. Every other branch returns before the shared
            // putExtra and startActivity steps below.
            j = 2;
        } else
        {
            try
            {
                DensityUtil.openFile(activity, item.getLocalPath(), item.getFileName(), item.getFileHash());
                return;
            }
            catch (FileNotExistException filenotexistexception)
            {
                MessageUtil.showToast(filenotexistexception.getErrorMessage());
                return;
            }
        }
        intent.putExtra("gallery_mode", j);
        activity.startActivity(intent);
    }
}
