package com.velvovik.library;

import android.content.Context;
import android.text.TextUtils;

/**
 * Derives every host of AppConfig and ApiClient from the server address the user stored with
 * AppConfig.setIpHost ("host:port"). With no address, they are all empty.
 */
public final class ServerConfig {

    private ServerConfig() {
    }

    public static void configureServers(Context context) {
        String ipHost = AppConfig.getIpHost(context);
        if (TextUtils.isEmpty(ipHost)) {
            ipHost = "";
        }
        // The emptiness test for h runs on the trimmed value, so an address of only spaces also
        // yields empty hosts.
        ipHost = ipHost.trim();
        String h = TextUtils.isEmpty(ipHost) ? "" : "http://" + ipHost;

        ApiClient.apiHost = h;
        ApiClient.apiUrl = h;
        ApiClient.loginUrl = h;
        ApiClient.baseUrl = h;

        AppConfig.host = ipHost;
        int colon = ipHost.lastIndexOf(':');
        AppConfig.primaryDomain = colon >= 0 ? ipHost.substring(0, colon) : ipHost;
        AppConfig.softwareHost = h;
        if (TextUtils.isEmpty(h)) {
            AppConfig.otherLoginUrl = "";
            AppConfig.ssoLoginUrl = "";
            AppConfig.ssoUrlFormat = "";
            AppConfig.agreementUrl = "";
            AppConfig.agreementEnUrl = "";
            AppConfig.avatarUrlFormat = "";
            AppConfig.avatarByIdUrlFormat = "";
            AppConfig.thumbUrlFormat = "";
            return;
        }
        // appKey is read now, so a later change to it reaches these URLs only after another
        // configureServers call.
        AppConfig.otherLoginUrl = h + "/account/other_login?client_id=" + AppConfig.appKey;
        AppConfig.ssoLoginUrl = h + "/account/sso_login?client_id=" + AppConfig.appKey;
        AppConfig.ssoUrlFormat = h + "/account/sso?url=%s&token=%s&t=%s&n=%s&sign=%s";
        AppConfig.agreementUrl = h + "/agreement?lang=zh";
        AppConfig.agreementEnUrl = h + "/agreement?lang=en";
        AppConfig.avatarUrlFormat = h + "/avatar/name/%s";
        AppConfig.avatarByIdUrlFormat = h + "/avatar/member/%s?org_id=%s&name=%s";
        AppConfig.thumbUrlFormat = h + "/thumb?hash=%s&filehash=%s&fullpath=%s&mount_id=%s";
    }
}
