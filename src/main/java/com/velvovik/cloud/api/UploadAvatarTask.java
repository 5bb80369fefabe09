/*
 * Uploads an avatar image as a multipart POST to set_info. The token and sign go as form fields,
 * and the stream goes as part "file" named avatar.png. The sign is computed from a one-entry list
 * holding only the token. A 401 leads to refreshToken, a stream reset and a new upload, and a
 * second 401 to reLogin and another upload. An IOException ends the work with the last parsed
 * result.
 */
package com.velvovik.cloud.api;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import com.velvovik.library.ApiCallback;
import com.velvovik.library.data.BaseResponse;
import com.velvovik.library.util.DensityUtil;
import com.velvovik.library.util.MultipartUploader;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

class UploadAvatarTask extends AsyncTask<String, Void, Object> {
    final ApiCallback listener;
    final CloudClient api;
    /**
     * Each retry calls reset on this stream; InputStream.reset throws IOException where reset is
     * not supported, and that lands in the catch below.
     */
    final InputStream avatarStream;
    final Context context;

    UploadAvatarTask(CloudClient cloudClient, InputStream in, Context context, ApiCallback listener) {
        this.api = cloudClient;
        this.avatarStream = in;
        this.context = context;
        this.listener = listener;
    }

    protected Object request(String... params) {
        Object result = null;
        String apiAddress = api.apiHost + "/1/account/set_info";
        // This list is never sent; it holds only the token, so that sign has something to be
        // computed from.
        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("token", api.getToken()));
        MultipartUploader uploader = null;
        try {
            uploader = new MultipartUploader(apiAddress, "UTF-8");
            uploader.addFormField("token", api.getToken());
            // The sign is computed over the token alone, not over the file part.
            uploader.addFormField("sign", api.sign(nameValuePairs));

            uploader.addFilePart("file", avatarStream, "avatar.png");
            Bundle bundle = uploader.send();
            result = BaseResponse.create(bundle);

            // A null parse of the first reply returns null with no retry.
            if (result == null) {
                return null;
            }

            BaseResponse resultResponse = (BaseResponse) result;
            if (resultResponse.getCode() == 401) {
                api.refreshToken();
                // The sign covers the new token, and the stream is read again from its start.
                nameValuePairs.set(0, new BasicNameValuePair("token", api.getToken()));
                avatarStream.reset();
                // A new uploader is built for each send rather than reusing the one already sent.
                uploader = new MultipartUploader(apiAddress, "UTF-8");
                uploader.addFormField("token", api.getToken());
                uploader.addFormField("sign", api.sign(nameValuePairs));
                uploader.addFilePart("file", avatarStream, "avatar.png");
                bundle = uploader.send();

                result = BaseResponse.create(bundle);
            }

            // This null check covers a retry parse that returned nothing.
            if (result == null) return null;
            resultResponse = (BaseResponse) result;
            if (resultResponse.getCode() == 401) {
                // If reLogin returns false, the task returns null.
                if (!DensityUtil.reLogin(context)) return null;

                nameValuePairs.set(0, new BasicNameValuePair("token", api.getToken()));
                avatarStream.reset();
                uploader = new MultipartUploader(apiAddress, "UTF-8");
                uploader.addFormField("token", api.getToken());
                uploader.addFormField("sign", api.sign(nameValuePairs));
                uploader.addFilePart("file", avatarStream, "avatar.png");

                bundle = uploader.send();
                result = BaseResponse.create(bundle);
            }
        } catch (IOException e) {
            // an upload failure leaves the last received response as the result
        }

        // This is null if the very first send threw; otherwise it is the last response parsed
        // before any failure.
        return result;
    }


    @Override
    protected Object doInBackground(String... params) {
        return request(params);
    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);


        // The listener is optional; without one, the upload outcome is discarded.
        if (listener != null) {
            listener.onResult(106, o, -1);
        }
    }
}
