/*
 * Fetches file information for a type and path through CloudClient.fetchFileInfo on a background
 * thread and delivers it to the callback with code 15. A 401 code leads to one retry after
 * refreshToken. If that retry also returns 401, one more attempt follows after a successful
 * re-login with the stored context. A failed re-login or a null reply yields null.
 */
package com.velvovik.cloud.api;

import android.content.Context;
import android.os.AsyncTask;

import com.velvovik.library.ApiCallback;
import com.velvovik.library.data.FileOperationResult;
import com.velvovik.library.util.DensityUtil;

class GetInfoTask extends AsyncTask<String, Void, Object> {
    final CloudClient api;
    final int type;
    final String path;
    final Context context;
    final ApiCallback callback;

    GetInfoTask(CloudClient api, int type, String path, Context context, ApiCallback callback) {
        this.api = api;
        this.type = type;
        this.path = path;
        this.context = context;
        this.callback = callback;
    }

    protected Object fetch(String... params) {
        Object result = null;
        // The execute arguments are not used; type and path come from the constructor.
        FileOperationResult foo = api.fetchFileInfo(type, path);
        if (foo == null) {
            result = null;
        } else if (foo.getCode() != 401) {
            result = foo;
        } else {
            // token expired: refresh it and retry once
            api.refreshToken();
            foo = api.fetchFileInfo(type, path);
            if (foo == null) {
                result = null;
            } else if (foo.getCode() != 401) {
                result = foo;
            } else if (!DensityUtil.reLogin(context)) {
                result = null;
            } else {
                // The third result is returned without checking its code, so the callback may
                // still receive a 401 result.
                result = api.fetchFileInfo(type, path);
            }
        }
        return result;
    }

    @Override
    protected Object doInBackground(String... objects) {
        return fetch((String[]) objects);
    }

    @Override
    protected void onPostExecute(Object object) {
        super.onPostExecute(object);
        if (callback != null) {
            this.callback.onResult(15, object, -1);
        }
    }
}
