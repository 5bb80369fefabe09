/*
 * Fetches the document server list off the main thread. On the main thread it then takes the first
 * server's host and port as AppConfig.backupHost and its sign key as PreviewActivity.signKey, and
 * calls openPreview. An empty list shows the network message, and a non-200 code shows the
 * server's error text.
 */
package com.velvovik.cloud.activitys;

import android.os.AsyncTask;

import com.velvovik.cloud.api.CloudClient;
import com.velvovik.library.AppConfig;
import com.velvovik.library.data.ServerInfo;
import com.velvovik.library.data.ServerListData;
import com.velvovik.yunku.cywp.R;

import java.util.ArrayList;

class PreviewNetTask extends AsyncTask<Void, Void, Object> {
    final PreviewActivity activity;

    PreviewNetTask(PreviewActivity previewactivity)
    {
        activity = previewactivity;
    }
    
    protected Object fetchNetInfo(Void params[])
    {
        return CloudClient.getInstance().getDocServers();
    }

    @Override
    protected Object doInBackground(Void... params)
    {
        return fetchNetInfo(params);
    }

    @Override
    protected void onPostExecute(Object obj)
    {
        super.onPostExecute(obj);
        // The background result is cast straight to ServerListData and read without a null check.
        ServerListData result = (ServerListData)obj;
        if (result.getCode() == 200)
        {
            ArrayList arraylist = result.getServers();
            if (arraylist.size() > 0)
            {
                ServerInfo server = (ServerInfo)arraylist.get(0);
                AppConfig.backupHost = (new StringBuilder()).append("http://").append(server.getHost()).append(":").append(server.getPort()).toString();
                // The key is set before openPreview because PreviewDownloadListener signs its
                // request with PreviewActivity.signKey.
                PreviewActivity.signKey = server.getSignKey();
                activity.openPreview();
                return;
            } else
            {
                activity.showMessage(R.string.tip_net_is_not_available);
                return;
            }
        } else
        {
            activity.showMessage(result.getErrorMsg());
            return;
        }
    }

}
