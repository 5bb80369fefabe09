/*
 * Posts a parameter list built by the caller to the URL given as the first execute argument. It
 * parses the reply with ShareLinkResult.parse, using the mount id and FileInfo supplied at
 * construction. The result, null included, goes to the callback with code 118.
 */
package com.velvovik.cloud.api;

import android.os.AsyncTask;

import com.velvovik.cloud.data.ShareLinkResult;
import com.velvovik.library.ApiCallback;
import com.velvovik.library.data.FileInfo;
import com.velvovik.library.net.NetConnection;

import java.util.ArrayList;

class ParseListTask extends AsyncTask<String, Void, Object> {
    final CloudClient api;
    final ArrayList params;
    final FileInfo options;
    final ApiCallback callback;
    final int mountId;

    ParseListTask(CloudClient api, ArrayList params, int mountId, FileInfo options, ApiCallback callback) {
        this.api = api;
        this.params = params;
        this.mountId = mountId;
        this.options = options;
        this.callback = callback;
    }

    protected Object sendRequest(String... params) {
        Object result = null;
        if (params.length > 0) {
            // The list is sent exactly as passed in, with no token or sign added here and no retry
            // on 401, so any token or sign must already be in it.
            result = ShareLinkResult.parse(NetConnection.sendRequest2(params[0], "POST", this.params, null), mountId, options);
        }
        return result;
    }

    @Override
    protected Object doInBackground(String... objects) {
        return sendRequest((String[]) objects);
    }

    @Override
    protected void onPostExecute(Object object) {
        super.onPostExecute(object);
        if (callback != null) {
            this.callback.onResult(118, object, -1);
        }
    }
}
