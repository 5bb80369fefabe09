/*
 * Renames a file on a mount off the UI thread. doInBackground takes the endpoint URL as its first
 * argument and posts mount_id, newname, fullpath, the device brand as machine, and the token,
 * followed by a sign over those five pairs. Each reply is turned into a FileOperationResult tied
 * to the same mount id and path. A 401 code causes a retry with a refreshed token and, if the code
 * is still 401, a final attempt after re-login. The outcome, null included, reaches the callback
 * with code 12.
 */
package com.velvovik.cloud.api;

import android.content.Context;
import android.os.AsyncTask;

import com.velvovik.library.ApiCallback;
import com.velvovik.library.data.FileOperationResult;
import com.velvovik.library.net.NetConnection;
import com.velvovik.library.util.DensityUtil;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

class RenameTask extends AsyncTask<String, Void, Object> {
    final CloudClient api;
    final int mountId;
    final String newName;
    final String fullpath;
    final ApiCallback callback;

    RenameTask(CloudClient api, int mountId, String newName, String fullpath, ApiCallback callback) {
        this.api = api;
        this.mountId = mountId;
        this.newName = newName;
        this.fullpath = fullpath;
        this.callback = callback;
    }

    protected Object rename(String... params) {
        Object result = null;
        // Without a URL argument nothing is sent and the callback receives null.
        if (params.length > 0) {
            ArrayList arrayList = new ArrayList();
            arrayList.add(new BasicNameValuePair("mount_id", String.valueOf(mountId)));
            arrayList.add(new BasicNameValuePair("newname", newName));
            arrayList.add(new BasicNameValuePair("fullpath", fullpath));
            arrayList.add(new BasicNameValuePair("machine", android.os.Build.BRAND));
            arrayList.add(new BasicNameValuePair("token", api.getToken()));
            // The sign is taken before it is appended, so its input is the five pairs above; a
            // parameter added after this call is not part of the sign's input.
            String sign = api.generateSign(arrayList);
            arrayList.add(new BasicNameValuePair("sign", sign));
            FileOperationResult foo = FileOperationResult.fromBundle(NetConnection.sendRequest2(params[0], "POST", arrayList, null), mountId, fullpath);
            if (foo == null) {
                result = null;
            } else if (foo.getCode() != 401) {
                result = foo;
            } else {
                // token expired: refresh it and retry once
                api.refreshToken();
                // The list is rebuilt from scratch because the old one already holds the expired
                // token and its sign; reusing it would send stale values.
                arrayList = new ArrayList();
                arrayList.add(new BasicNameValuePair("mount_id", String.valueOf(mountId)));
                arrayList.add(new BasicNameValuePair("newname", newName));
                arrayList.add(new BasicNameValuePair("fullpath", fullpath));
                arrayList.add(new BasicNameValuePair("machine", android.os.Build.BRAND));
                arrayList.add(new BasicNameValuePair("token", api.getToken()));
                sign = api.generateSign(arrayList);
                arrayList.add(new BasicNameValuePair("sign", sign));
                foo = FileOperationResult.fromBundle(NetConnection.sendRequest2(params[0], "POST", arrayList, null), mountId, fullpath);
                if (foo == null) {
                    result = null;
                } else if (foo.getCode() != 401) {
                    result = foo;
                } else {
                    // Re-login needs a Context and the callback is cast to one, so the callback
                    // object must be a Context when this branch runs. A failed re-login ends with
                    // null.
                    if (!DensityUtil.reLogin((Context) callback)) {
                        result = null;
                    } else {
                        arrayList = new ArrayList();
                        arrayList.add(new BasicNameValuePair("mount_id", String.valueOf(mountId)));
                        arrayList.add(new BasicNameValuePair("newname", newName));
                        arrayList.add(new BasicNameValuePair("fullpath", fullpath));
                        arrayList.add(new BasicNameValuePair("machine", android.os.Build.BRAND));
                        arrayList.add(new BasicNameValuePair("token", api.getToken()));
                        sign = api.generateSign(arrayList);
                        arrayList.add(new BasicNameValuePair("sign", sign));
                        // This third reply is final and is returned whatever its code.
                        result = FileOperationResult.fromBundle(NetConnection.sendRequest2(params[0], "POST", arrayList, null), mountId, fullpath);
                    }
                }
            }
        }

        return result;
    }

    @Override
    protected Object doInBackground(String... objects) {
        return rename((String[]) objects);
    }

    @Override
    protected void onPostExecute(Object object) {
        super.onPostExecute(object);
        if (callback != null) {
            // The callback is also called with null, so it has to treat null as failure.
            this.callback.onResult(12, object, -1);
        }
    }
}
