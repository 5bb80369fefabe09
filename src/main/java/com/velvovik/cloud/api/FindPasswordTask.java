/*
 * Asks the server to start password recovery for an email: it POSTs the email and the app key as
 * client_id, signed, to findpassword. No token is sent and there is no 401 retry, so the single
 * BaseResponse, or null, goes to the listener.
 */
package com.velvovik.cloud.api;

import android.os.AsyncTask;
import android.os.Bundle;

import com.velvovik.library.AppConfig;
import com.velvovik.library.ApiCallback;
import com.velvovik.library.data.BaseResponse;
import com.velvovik.library.net.NetConnection;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

class FindPasswordTask extends AsyncTask<String, Void, Object> {
    final ApiCallback listener;
    final CloudClient api;
    final String email;

    FindPasswordTask(CloudClient cloudClient, String mEmail, ApiCallback listener) {
        this.api = cloudClient;
        this.email = mEmail;
        this.listener = listener;
    }

    protected Object request(String... params) {
        Object result = null;
        String apiAddress = api.apiHost + "/1/account/findpassword";
        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("email", email));
        nameValuePairs.add(new BasicNameValuePair("client_id", AppConfig.appKey));
        // sign covers only the email and client_id pairs added before it.
        nameValuePairs.add(new BasicNameValuePair("sign", api.sign(nameValuePairs)));

        Bundle responseData = NetConnection.sendRequest2(apiAddress, "POST", nameValuePairs, null);
        result = BaseResponse.create(responseData);

        // Both branches yield the parsed value, so a null parse reaches the listener as null.
        return result != null ? result : null;
    }

    @Override
    protected Object doInBackground(String... params) {
        return request(params);
    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);

        // The listener, when present, gets the response on the main thread.
        if (listener != null) {
            listener.onResult(110, o, -1);
        }
    }
}
