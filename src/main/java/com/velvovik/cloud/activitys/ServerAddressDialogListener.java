/*
 * Handles the confirm button of the server address dialog. It releases the cloud client and resets
 * the API client, then validates the typed address. A valid address is stored, the server
 * endpoints are reconfigured and the dialog closes.
 */
package com.velvovik.cloud.activitys;

import android.app.Dialog;
import android.text.TextUtils;
import android.widget.EditText;

import com.velvovik.cloud.api.CloudClient;
import com.velvovik.library.ApiClient;
import com.velvovik.library.AppConfig;
import com.velvovik.library.ServerConfig;
import com.velvovik.library.dialog.ButtonCallback;
import com.velvovik.library.util.DensityUtil;
import com.velvovik.library.util.MessageUtil;
import com.velvovik.yunku.cywp.R;

class ServerAddressDialogListener implements ButtonCallback {
    final StartActivity activity;
    final EditText input;

    ServerAddressDialogListener(StartActivity a, EditText i2) {
        activity = a;
        input = i2;
    }

    @Override
    public void onClick(Dialog dialog) {
        // The clients are dropped before validation, so they are released even when an invalid
        // address keeps the dialog open.
        CloudClient.release();
        ApiClient.reset();
        String addr = input.getText().toString();
        // An empty address skips validation and is stored as is.
        if (!TextUtils.isEmpty(addr) && !DensityUtil.isValidAddress(addr)) {
            MessageUtil.showToast(activity, R.string.tip_this_address_is_invalid);
            return;
        }
        AppConfig.setIpHost(activity, addr);
        ServerConfig.configureServers(activity);
        dialog.dismiss();
    }
}
