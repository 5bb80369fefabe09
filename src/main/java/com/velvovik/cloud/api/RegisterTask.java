/*
 * Registers a new account by POSTing name, email, password and the app key as client_id, signed,
 * to the regist endpoint in the background. There is no token and no 401 retry, so the single
 * parsed BaseResponse, or null, is handed to the listener.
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

class RegisterTask extends AsyncTask<String, Void, Object> {
    final ApiCallback listener;
    final CloudClient api;
    final String name;
    final String email;
    final String password;

    RegisterTask(CloudClient cloudClient, String mName, String mEmail, String mPassword, ApiCallback listener) {
        this.api = cloudClient;
        this.name = mName;
        this.email = mEmail;
        this.password = mPassword;
        this.listener = listener;
    }

    protected Object request(String... params) {
        Object result = null;
        String apiAddress = api.apiHost + "/1/account/regist";

        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("name", name));
        nameValuePairs.add(new BasicNameValuePair("email", email));
        // The password is put in the list as given; it is part of the signed parameters.
        nameValuePairs.add(new BasicNameValuePair("password", password));

        nameValuePairs.add(new BasicNameValuePair("client_id", AppConfig.appKey));
        // sign is computed over the four pairs added before it.
        nameValuePairs.add(new BasicNameValuePair("sign", api.sign(nameValuePairs)));

        Bundle responseData = NetConnection.sendRequest2(apiAddress, "POST", nameValuePairs, null);
        result = BaseResponse.create(responseData);

        // Either branch returns the parsed value, so a failed parse reaches the listener as null.
        return result != null ? result : null;
    }

    @Override
    protected Object doInBackground(String... params) {
        return request(params);
    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);

        // A missing listener drops the registration result.
        if (listener != null) {
            listener.onResult(109, o, -1);
        }
    }
}
