package com.velvovik.library;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.velvovik.library.data.AccountInfoData;
import com.velvovik.library.data.FileInfo;
import com.velvovik.library.data.FileOperationResult;
import com.velvovik.library.data.OAuthData;
import com.velvovik.library.data.UriResult;
import com.velvovik.library.net.NetConnection;
import com.velvovik.library.net.TransferDao;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Base of the app's API client: the hosts (set by ServerConfig), the OAuth and chat tokens, the
 * current account, the request sign, the token refresh and the synchronous calls the library's
 * sync and transfer code makes. The subclass registers itself with setInstance.
 */
public abstract class ApiClient {

    private static ApiClient instance;

    // Hosts, derived from the server address by ServerConfig.configureServers.
    public static String apiHost = "";
    public static String apiUrl = "";
    public static String loginUrl = "";
    public static String baseUrl = "";

    public String token;
    public String refreshToken;
    public String preToken;
    public String chatToken;
    public String sessionKey;
    public String authToken;
    public int accountId;
    public AccountInfoData accountInfo;

    protected ApiClient() {
    }

    public static ApiClient getInstance() {
        return instance;
    }

    protected static void setInstance(ApiClient client) {
        instance = client;
    }

    /**
     * Drops the session of the registered client (logout). The client stays registered until
     * the subclass registers a new one.
     */
    public static void release() {
        if (instance != null) {
            instance.token = null;
            instance.refreshToken = null;
            instance.preToken = null;
            instance.chatToken = null;
            instance.sessionKey = null;
            instance.authToken = null;
            instance.accountId = 0;
            instance.accountInfo = null;
        }
    }

    /** Called after the server address changes: the old session is of no use. */
    public static void reset() {
        release();
    }

    // ---- sign ----

    /**
     * Lowercase hex of HMAC-SHA1 over the values of params in list order, without any pair named
     * "sign", joined with "\n", keyed with AppConfig.signKey.
     */
    public String sign(List<? extends NameValuePair> params) {
        return hmacSha1Hex(params, AppConfig.signKey);
    }

    public String signParams(List<? extends NameValuePair> params) {
        return sign(params);
    }

    public String generateSign(List<? extends NameValuePair> params) {
        return sign(params);
    }

    /** The same function as sign with the given key (the doc server's sign_key). */
    public String getSign(List<? extends NameValuePair> params, String key, boolean encode) {
        return hmacSha1Hex(params, key);
    }

    private static String hmacSha1Hex(List<? extends NameValuePair> params, String key) {
        StringBuilder data = new StringBuilder();
        boolean first = true;
        if (params != null) {
            for (NameValuePair pair : params) {
                if ("sign".equals(pair.getName())) {
                    continue;
                }
                if (!first) {
                    data.append('\n');
                }
                data.append(pair.getValue() == null ? "" : pair.getValue());
                first = false;
            }
        }
        byte[] keyBytes = (key == null ? "" : key).getBytes(StandardCharsets.UTF_8);
        if (keyBytes.length == 0) {
            // SecretKeySpec refuses an empty key; HMAC zero-pads keys, so one zero byte is the
            // empty key.
            keyBytes = new byte[]{0};
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(keyBytes, "HmacSHA1"));
            byte[] digest = mac.doFinal(data.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }

    // ---- tokens and account ----

    /** The API access token; read from the settings when none is held yet. */
    public String getToken() {
        if (TextUtils.isEmpty(token)) {
            token = AppConfig.getToken(AppContext.getContext());
        }
        return token;
    }

    public String getAccessToken() {
        return getToken();
    }

    /**
     * Trades the refresh token for a new access token (POST grant_type=refresh_token to loginUrl)
     * and stores both. Returns false when there is no refresh token or the server refuses it.
     */
    public synchronized boolean refreshSession() {
        Context context = AppContext.getContext();
        String refresh = refreshToken;
        if (TextUtils.isEmpty(refresh)) {
            refresh = AppConfig.getRefreshToken(context);
        }
        if (TextUtils.isEmpty(refresh)) {
            return false;
        }
        ArrayList<NameValuePair> array = new ArrayList<>();
        array.add(new BasicNameValuePair("grant_type", "refresh_token"));
        array.add(new BasicNameValuePair("refresh_token", refresh));
        array.add(new BasicNameValuePair("client_id", AppConfig.appKey));
        array.add(new BasicNameValuePair("sign", sign(array)));
        OAuthData data = OAuthData.create(NetConnection.sendRequest2(loginUrl, "POST", array, null));
        if (data == null || data.getCode() != 200 || TextUtils.isEmpty(data.getToken())) {
            return false;
        }
        token = data.getToken();
        if (!TextUtils.isEmpty(data.getRefreshToken())) {
            refreshToken = data.getRefreshToken();
        } else {
            refreshToken = refresh;
        }
        AppConfig.setToken(token, context);
        AppConfig.setRefreshToken(context, refreshToken);
        return true;
    }

    public boolean refreshToken() {
        return refreshSession();
    }

    public boolean refreshAccessToken() {
        return refreshSession();
    }

    /** Member id of the current account: from the cached account info, else the stored id. */
    public int getMemberId() {
        if (accountInfo != null) {
            return accountInfo.getMemberId();
        }
        try {
            return Integer.parseInt(AppConfig.loadAccountId(AppContext.getContext()));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public int getUserId() {
        return getMemberId();
    }

    /** The account's login name (e-mail), "" before the account info is loaded. */
    public String getAccountName() {
        if (accountInfo != null && accountInfo.getEmail() != null) {
            return accountInfo.getEmail();
        }
        return "";
    }

    /** The account info last loaded by the subclass; no request is made. */
    public AccountInfoData getAccountInfo() {
        return accountInfo;
    }

    // ---- synchronous calls of the library ----

    /**
     * Sends params plus token and sign; on 401 refreshes the session and sends them again with the
     * new token.
     */
    private Bundle sendWithToken(String url, String method, List<NameValuePair> params) {
        Bundle bundle = NetConnection.sendRequest2(url, method, withTokenAndSign(params), null);
        if (bundle.getInt("code") == 401 && refreshSession()) {
            bundle = NetConnection.sendRequest2(url, method, withTokenAndSign(params), null);
        }
        return bundle;
    }

    private ArrayList<NameValuePair> withTokenAndSign(List<NameValuePair> params) {
        ArrayList<NameValuePair> array = new ArrayList<>(params);
        array.add(new BasicNameValuePair("token", getToken()));
        array.add(new BasicNameValuePair("sign", sign(array)));
        return array;
    }

    /**
     * GET /1/file/info of one entry, by hash when one is given, else by path. A missing entry
     * answers error_code 40402.
     */
    public FileInfo getFileInfo(String fullpath, int mountId, String hash) {
        ArrayList<NameValuePair> array = new ArrayList<>();
        array.add(new BasicNameValuePair("mount_id", String.valueOf(mountId)));
        if (TextUtils.isEmpty(hash)) {
            array.add(new BasicNameValuePair("fullpath", fullpath));
        } else {
            array.add(new BasicNameValuePair("hash", hash));
        }
        return FileInfo.parse(sendWithToken(apiHost + "/1/file/info", "GET", array));
    }

    /**
     * POST /1/file/upload_info: where to upload a file (server), or state 1 when the server
     * already holds the content. uploadOption is the transfer's dateline.
     */
    public FileOperationResult getUploadInfo(int mountId, String fullpath, String hash, long size,
                                             Context context, int uploadOption) {
        return postUploadInfo(mountId, fullpath, hash, size, uploadOption);
    }

    private FileOperationResult postUploadInfo(int mountId, String fullpath, String hash, long size,
                                               long dateline) {
        ArrayList<NameValuePair> array = new ArrayList<>();
        array.add(new BasicNameValuePair("mount_id", String.valueOf(mountId)));
        array.add(new BasicNameValuePair("fullpath", fullpath));
        array.add(new BasicNameValuePair("filehash", hash == null ? "" : hash));
        array.add(new BasicNameValuePair("filesize", String.valueOf(size)));
        array.add(new BasicNameValuePair("dateline", String.valueOf(dateline)));
        return FileOperationResult.fromBundle(sendWithToken(apiHost + "/1/file/upload_info", "POST", array),
                mountId, fullpath);
    }

    /**
     * Creates a folder: the upload_info call with a path ending in "/". getLocalPath() of the
     * result is the path sent.
     */
    public FileOperationResult addFolder(int mountId, String fullpath, String hash, long size,
                                         Context context, long dateline) {
        String path = fullpath == null ? "" : fullpath;
        if (!path.endsWith("/")) {
            path = path + "/";
        }
        return postUploadInfo(mountId, path, "", 0L, dateline);
    }

    /** The create-folder call under the name FileDownloadTask uses. */
    public FileOperationResult downloadFile(int mountId, String fullpath, String hash, long size,
                                            Context context, long dateline) {
        return addFolder(mountId, fullpath, hash, size, context, dateline);
    }

    /** Queues the upload of a local file; the transfer itself runs in UploadTask. */
    public void uploadFile(int mountId, String fullpath, Uri uri, long size, int type, String hash,
                           long lastTime) {
        TransferDao.addUploadTask(AppContext.getInstance(), uri, mountId, fullpath, size, type, hash,
                lastTime);
    }

    /** Deletes one entry (POST /1/file/del with fullpaths = the path); 200 means deleted. */
    public FileOperationResult fetchFileInfo(int mountId, String fullpath) {
        ArrayList<NameValuePair> array = new ArrayList<>();
        array.add(new BasicNameValuePair("fullpaths", fullpath));
        array.add(new BasicNameValuePair("mount_id", String.valueOf(mountId)));
        return FileOperationResult.fromBundle(sendWithToken(apiHost + "/1/file/del", "POST", array),
                mountId, fullpath);
    }

    /** GET /1/file/urls: download URLs of one file. */
    public UriResult getFileUrls(int mountId, String fullpath) {
        ArrayList<NameValuePair> array = new ArrayList<>();
        array.add(new BasicNameValuePair("mount_id", String.valueOf(mountId)));
        array.add(new BasicNameValuePair("fullpath", fullpath));
        return new UriResult(sendWithToken(apiHost + "/1/file/urls", "GET", array));
    }
}
