/*
 * Posts one chat message to a given host from a background thread and hands the response, built
 * together with the original TaskData, to the callback on the UI thread with request code 99.
 * Unlike the tasks that call api.apiUrl, it uses the chat token, adds no signature and does not
 * retry.
 */
package com.velvovik.cloud.api;

import android.os.AsyncTask;

import com.velvovik.library.ApiCallback;
import com.velvovik.library.data.BaseResponse;
import com.velvovik.library.data.TaskData;
import com.velvovik.library.net.NetConnection;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

class PostMessageTask extends AsyncTask<Void, Void, Object> {
        final CloudClient api;
        final String host;
        final TaskData message;
        final ApiCallback callback;

        PostMessageTask(CloudClient api, String host, TaskData message, ApiCallback callback) {
            this.api = api;
            this.host = host;
            this.message = message;
            this.callback = callback;
        }

        protected Object postMessage(Void... params) {
            String url = "http://" + host + "/post-message";
            ArrayList<NameValuePair> queryParams = new ArrayList();
            // Appending "" turns the receiver into text, so a receiver of 12 is sent as "12".
            queryParams.add(new BasicNameValuePair("receiver", message.getReceiver() + ""));
            queryParams.add(new BasicNameValuePair("token", api.chatToken));
            queryParams.add(new BasicNameValuePair("content", message.getContent()));
            queryParams.add(new BasicNameValuePair("type", message.getType()));
            queryParams.add(new BasicNameValuePair("metadata", message.getMetadata()));

            // The sent message is passed to BaseResponse.create along with the raw reply.
            BaseResponse data = BaseResponse.create(NetConnection.sendRequest2(url, "POST", queryParams, null), message);
            return data;
        }

        @Override
        protected Object doInBackground(Void... params) {
            return postMessage(params);
        }

        @Override
        protected void onPostExecute(Object obj) {
            super.onPostExecute(obj);
            if (callback != null) {
                callback.onResult(99, obj, -1);
            }
        }
    }
