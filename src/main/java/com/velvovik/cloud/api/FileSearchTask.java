/*
 * Runs a file search against the API host's /1/file/search endpoint in the background and delivers
 * the matching files to a callback under code 116. doInBackground posts the signed token,
 * condition and mount id. On a 401 it asks the client to refresh the token and sends again with
 * freshly built parameters. If a 401 still comes back, it tries once more only when the network is
 * available. The arguments passed to execute are not used, because the URL is built from the
 * client's apiHost.
 */
package com.velvovik.cloud.api;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import com.velvovik.library.ApiCallback;
import com.velvovik.library.data.FileListData;
import com.velvovik.library.net.NetConnection;
import com.velvovik.library.util.DensityUtil;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

class FileSearchTask extends AsyncTask<String, Void, FileListData> {

    final CloudClient manager;
    final String condition;
    final int mountId;
    final Context context;
    final ApiCallback listener;

    FileSearchTask(CloudClient manager,
                   String condition,
                   int mountId,
                   Context context,
                   ApiCallback listener) {
        this.manager = manager;
        this.condition = condition;
        this.mountId = mountId;
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected FileListData doInBackground(String... path) {
        String url = manager.apiHost + "/1/file/search";
        ArrayList<NameValuePair> nvps = new ArrayList<>();
        nvps.add(new BasicNameValuePair("token", this.manager.getToken()));
        nvps.add(new BasicNameValuePair("condition", this.condition));
        nvps.add(new BasicNameValuePair("mount_id", String.valueOf(this.mountId)));
        nvps.add(new BasicNameValuePair("sign", this.manager.sign(nvps)));

        Bundle bundleData = NetConnection.sendRequest2(url,
                "POST",
                nvps,
                null);

        // create returns null when the response can't be turned into a list, and that ends the
        // search with no callback.
        FileListData result = FileListData.create(bundleData, "", 0);
        if (result == null) {
            return null;
        }
        if (result.getCode() == 401) {
            this.manager.refreshToken();
            // The parameter list is rebuilt rather than reused, because the token, and therefore
            // the signature, changes after refreshToken.
            nvps = new ArrayList<>();
            nvps.add(new BasicNameValuePair("token", this.manager.getToken()));
            nvps.add(new BasicNameValuePair("condition", this.condition));
            nvps.add(new BasicNameValuePair("mount_id", String.valueOf(this.mountId)));
            nvps.add(new BasicNameValuePair("sign", this.manager.sign(nvps)));
            bundleData = NetConnection.sendRequest2(url,
                    "POST",
                    nvps,
                    null);
            result = FileListData.create(bundleData, "", 0);
        }
        // A second 401 in a row leads to a third attempt without another refresh; when offline the
        // task returns null and no callback is made.
        if (result != null && result.getCode() == 401) {
            if (DensityUtil.isNetworkAvailable(this.context)) {
                nvps = new ArrayList<>();
                nvps.add(new BasicNameValuePair("token", this.manager.getToken()));
                nvps.add(new BasicNameValuePair("condition", this.condition));
                nvps.add(new BasicNameValuePair("mount_id", String.valueOf(this.mountId)));
                nvps.add(new BasicNameValuePair("sign", this.manager.sign(nvps)));
                bundleData = NetConnection.sendRequest2(url,
                        "POST",
                        nvps,
                        null);
                result = FileListData.create(bundleData, "", 0);
            } else {
                return null;
            }
        }
        return result;
    }

    @Override
    protected void onPostExecute(FileListData result) {
        deliverResult(result);
    }

    /**
     * The listener is called without a null check, so callers must supply one.
     */
    protected void deliverResult(FileListData result) {
        super.onPostExecute(result);
        if (result != null) {
            // Only the file list is passed on; the code and error fields of FileListData are
            // dropped.
            this.listener.onResult(116, result.getFileList(), -1);
        }
    }
}
