/*
 * Client singleton for a cloud file service's HTTP API, built on ApiClient's shared token fields,
 * signing and host settings. Most synchronous methods build a list of name/value parameters ending
 * with a sign entry, send it through NetConnection.sendRequest2 and turn the returned Bundle into
 * a response object. Several of them answer a 401 by calling refreshSession, rebuilding and
 * re-signing the list with the new access token and retrying, then asking DensityUtil.reLogin
 * before one last attempt. The asynchronous methods first check connectivity and, when offline,
 * report through the ApiCallback with a per-operation code and 1 as the last argument; otherwise
 * they start an AsyncTask subclass and return it so the caller can keep or cancel it. Login paths
 * store the access and refresh tokens both in the inherited fields and in AppConfig, and chatLogin
 * keeps the chat token that postChatMessage needs.
 */
package com.velvovik.cloud.api;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.velvovik.library.AppConfig;
import com.velvovik.library.AppContext;
import com.velvovik.library.DownloadListener;
import com.velvovik.library.ApiClient;
import com.velvovik.library.ApiCallback;
import com.velvovik.library.data.AccountInfoData;
import com.velvovik.library.data.BaseResponse;
import com.velvovik.library.data.EnterpriseListResponse;
import com.velvovik.library.data.FileInfo;
import com.velvovik.library.data.FileListData;
import com.velvovik.library.data.Member;
import com.velvovik.library.data.MemberListResult;
import com.velvovik.library.data.MessageListData;
import com.velvovik.library.data.MountMemberListResponse;
import com.velvovik.library.data.OAuthData;
import com.velvovik.library.data.ServerListData;
import com.velvovik.library.data.TaskData;
import com.velvovik.library.data.TokenResponse;
import com.velvovik.library.data.UserInfo;
import com.velvovik.library.net.CompareStore;
import com.velvovik.library.net.NetConnection;
import com.velvovik.library.util.AccountInfoCache;
import com.velvovik.library.util.DebugLog;
import com.velvovik.library.util.DensityUtil;
import com.velvovik.library.util.FileNameUtil;
import com.velvovik.library.util.Base64;

import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CloudClient extends ApiClient {
    private static final String TAG = CloudClient.class.getSimpleName();
    /**
     * Created lazily by getInstance and set back to null by release, after which the next
     * getInstance builds and registers a new client.
     */
    private static CloudClient instance = null;

    /**
     * Protected, so outside this package and its subclasses the client comes from getInstance,
     * which also hands it to setInstance.
     */
    protected CloudClient() {
    }

    /**
     * Shared by loginByExchange and loginWithDomain: builds an exchange_token grant, signs it and
     * lets SessionLoginTask post it to baseUrl; returns null when offline, otherwise the running
     * task.
     */
    private AsyncTask loginWithExchangeToken(String exchangeToken, String username, String password,
                                             String domain, String auth, ApiCallback listener, boolean refresh) {
        AsyncTask<String, Void, Object> task = null;
        // Offline: the listener gets code 4 with no data and 1 as the last argument, and no task
        // is started.
        if (!DensityUtil.isNetworkAvailable()) {
            if (listener != null) {
                listener.onResult(4, null, 1);
            }
        } else {
            String url = baseUrl;
            ArrayList<NameValuePair> array = new ArrayList<>();
            array.add(new BasicNameValuePair("grant_type", "exchange_token"));
            // The exchange token is optional; loginWithDomain passes null, so only the
            // username/password pair identifies the user there.
            if (!TextUtils.isEmpty(exchangeToken)) {
                array.add(new BasicNameValuePair("exchange_token", exchangeToken));
            }
            // Credentials are added only when both are non-empty. The password goes as Base64 of
            // getBytes(), which uses the platform default charset.
            if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
                array.add(new BasicNameValuePair("username", username));
                array.add(new BasicNameValuePair("password", Base64.encode(password.getBytes())));
            }
            // domain and auth are always added, even when the caller passes null.
            array.add(new BasicNameValuePair("domain", domain));
            array.add(new BasicNameValuePair("auth", auth));
            array.add(new BasicNameValuePair("client_id", AppConfig.appKey));
            // sign is computed from the list as it stands, so every other parameter has to be
            // added before this line.
            array.add(new BasicNameValuePair("sign", sign(array)));
            // The refresh flag is handed through to SessionLoginTask unchanged.
            task = new SessionLoginTask(this, array, listener, refresh).execute(url);
        }
        return task;
    }

    /**
     * Synchronized, so two threads calling for the first time still end up with a single instance,
     * which setInstance registers with ApiClient.
     */
    public static synchronized CloudClient getInstance() {
        if (instance == null) {
            instance = new CloudClient();
            setInstance(instance);
        }

        return instance;
    }

    /**
     * Clears the token, refresh token and account info on the old object before dropping it, so
     * any code still holding that reference no longer sees the session.
     */
    public static void release() {
        if (null != instance) {
            instance.token = null;
            instance.refreshToken = null;
            instance.accountInfo = null;
            instance = null;
        }
    }

    /**
     * When offline this does nothing and gives no callback; otherwise MarkReadTask runs with the
     * key and context.
     */
    public void refreshStatus(Context context, String key) {
        if (DensityUtil.isNetworkAvailable()) {
            new MarkReadTask(this, key, context).execute();
        }
    }

    /**
     * Set by chatLogin when its first response has code 200; postChatMessage refuses to send while
     * this is empty.
     */
    public String getChatToken() {
        return chatToken;
    }

    /**
     * These three getters differ only in the fixed type string passed to getServers: chat, notify2
     * or doc.
     */
    public ServerListData getChatServers() {
        return getServers("chat");
    }

    public ServerListData getNotifyServers() {
        return getServers("notify2");
    }

    public ServerListData getDocServers() {
        return getServers("doc");
    }

    /**
     * Up to three POSTs: the first with the current token, a second after refreshSession on 401,
     * and a third after a successful reLogin if the answer is still 401. A null parse result is
     * returned without any retry.
     */
    private ServerListData getServers(String type) {
        String url = apiHost + "/1/account/servers";
        ArrayList<NameValuePair> array = new ArrayList<>();
        array.add(new BasicNameValuePair("token", getAccessToken()));
        array.add(new BasicNameValuePair("type", type));
        array.add(new BasicNameValuePair("sign", sign(array)));
        ServerListData responseData = ServerListData.create(NetConnection.sendRequest2(
                url, "POST", array, null));
        // The retry happens whatever refreshSession returns, since its result is not checked here.
        if (responseData != null && responseData.getCode() == 401) {
            refreshSession();
            // A new list is built because the token changed and the old sign no longer matches it.
            array = new ArrayList<>();
            array.add(new BasicNameValuePair("token", getAccessToken()));
            array.add(new BasicNameValuePair("type", type));
            array.add(new BasicNameValuePair("sign", sign(array)));
            responseData = ServerListData.create(NetConnection.sendRequest2(
                    url, "POST", array, null));
        }

        // A third attempt is made only while the answer is still 401 and reLogin returns true;
        // otherwise the 401 response itself is returned.
        if (responseData != null && responseData.getCode() == 401 && DensityUtil.reLogin(AppContext.getContext())) {
            array = new ArrayList<>();
            array.add(new BasicNameValuePair("token", getAccessToken()));
            array.add(new BasicNameValuePair("type", type));
            array.add(new BasicNameValuePair("sign", sign(array)));
            responseData = ServerListData.create(NetConnection.sendRequest2(
                    url, "POST", array, null));
        }
        return responseData;
    }

    /**
     * getPopupMessage returns a SysMessageResponse for sysmsg, or null when parsing fails or the
     * code is not 200; null casts without error.
     */
    public com.velvovik.library.data.SysMessageResponse getSysMsg() {
        return (com.velvovik.library.data.SysMessageResponse) getPopupMessage("sysmsg");
    }

    public MessageListData getUpdates() {
        return (MessageListData) getPopupMessage("updates");
    }

    /**
     * Account info is fetched first because initMountAndEnt only runs after a 200; any other
     * result, including null, gives false.
     */
    public boolean initAccount() {
        AccountInfoData accountInfoData = getAccountInfo(AppContext.getContext());

        if (accountInfoData != null && accountInfoData.getCode() == 200) {
            //初始化挂载点
            return initMountAndEnt();
        }
        return false;
    }

    /**
     * Mounts are loaded before enterprises, and the first failure stops the chain with false.
     */
    public boolean initMountAndEnt() {

        MountMemberListResponse data = getAccountMount();
        if (data == null || data.getCode() != 200) {
            return false;
        }

        // The mount table is filled before the enterprise request, so a failed enterprise call
        // returns false with the mount table already replaced.
        CompareStore.initMountsTable(data.getMembers());
        EnterpriseListResponse dataRes = getAccountEnt();
        if (dataRes == null || dataRes.getCode() != 200) {
            return false;
        }
        CompareStore.initEntTable(dataRes.getEntities());
        return true;
    }

    /**
     * One page of up to 500 members starting at pageStart, with invite fixed to 1; there is no 401
     * retry here.
     */
    public MemberListResult getGroupMembers(int mountId, int entId, int pageStart) {
        String url = apiHost + "/1/team/group_members";
        ArrayList<NameValuePair> array = new ArrayList<>();
        array.add(new BasicNameValuePair("token", getAccessToken()));
        array.add(new BasicNameValuePair("org_id", String.valueOf(mountId)));
        array.add(new BasicNameValuePair("ent_id", String.valueOf(entId)));
        array.add(new BasicNameValuePair("invite", "1"));
        array.add(new BasicNameValuePair("size", "500"));
        array.add(new BasicNameValuePair("start", "" + pageStart));
        array.add(new BasicNameValuePair("sign", sign(array)));

        return MemberListResult.fromBundle(NetConnection.sendRequest2(
                url, "POST", array, null));
    }

    /**
     * Returns null when offline or for any status other than 200 or 304; a 200 whose body fails to
     * parse also gives null.
     */
    public UserInfo checkAppUpdate(String version) {
        UserInfo userInfo = null;
        if (DensityUtil.isNetworkAvailable()) {
            String url = AppConfig.softwareHost + "/update/app";
            ArrayList<NameValuePair> array = new ArrayList<>();
            // Unlike the API calls this request carries no token or sign; t is the current time
            // from DensityUtil.
            array.add(new BasicNameValuePair("n", "app_android"));
            array.add(new BasicNameValuePair("v", version));
            array.add(new BasicNameValuePair("t", String.valueOf(DensityUtil.getCurrentTime())));

            // RELEASE sends an empty branch, DEV, BETA and DEMO send their lower-cased name (BETA
            // becomes "beta"), and any other build type sends no branch at all.
            switch (AppConfig.buildType) {
                case RELEASE:
                    array.add(new BasicNameValuePair("branch", ""));
                    break;
                case DEV:
                case BETA:
                case DEMO:
                    array.add(new BasicNameValuePair("branch", AppConfig.buildType.toString().toLowerCase()));
                    break;
            }

            Bundle bundle = NetConnection.sendRequest2(url, "GET", array, null);
            // The Bundle from sendRequest2 is read directly, so its code and response keys drive
            // the result.
            int code = bundle.getInt("code");
            if (code == 200) {
                UserInfo userInfo1 = UserInfo.parse(bundle.getString("response"));
                if (userInfo1 != null) {
                    // The parsed UserInfo is given the status code so callers can read it
                    // alongside the update data.
                    userInfo1.setCode(code);
                    userInfo = userInfo1;
                }
            } else if (code == 304) {
                // A 304 still yields an object, with only its code set, so callers can tell "no
                // update" from a failed request, which yields null.
                UserInfo u = new UserInfo();
                u.setCode(code);
                userInfo = u; //304表示没有更新
            }
        }
        return userInfo;
    }

    /**
     * GETs the current account with the stored token; on 200 it saves the member id in AppConfig
     * and caches the data, and in every non-null case it becomes the accountInfo field.
     */
    public AccountInfoData getAccountInfo(Context context) {
        String url = apiHost + "/1/account/info";
        ArrayList<NameValuePair> array = new ArrayList<>();
        array.add(new BasicNameValuePair("token", getAccessToken()));
        array.add(new BasicNameValuePair("sign", sign(array)));

        AccountInfoData accountInfoData = AccountInfoData.create(NetConnection.sendRequest2(
                url, "GET", array, null));
        if (accountInfoData == null) {
            return null;
        }
        // On 401 the request is repeated once if refreshSession succeeds; if the refresh fails,
        // null is returned and accountInfo is left as it was.
        if (accountInfoData.getCode() == 401) {
            if (refreshSession()) {
                // The list is [token, sign]: index 0 gets the new token, remove(1) drops the stale
                // sign, and the new sign is appended so it stays last.
                array.set(0, new BasicNameValuePair("token", getAccessToken()));
                array.remove(1);
                array.add(new BasicNameValuePair("sign", sign(array)));
                accountInfoData = AccountInfoData.create(NetConnection.sendRequest2(url, "GET", array, null));
            } else {
                return null;
            }
        }
        // Only a 200 updates the stored account id and AccountInfoCache; the retry may also have
        // produced null.
        if (accountInfoData != null && accountInfoData.getCode() == 200) {
            AppConfig.setAccountId(context, accountInfoData.getMemberId());
            AccountInfoCache.put(accountInfoData);
        }
        // Any other non-null response, such as a 401 after retry, also replaces the accountInfo
        // field.
        accountInfo = accountInfoData;

        return accountInfoData;
    }

    /**
     * Checks a token supplied by the caller without touching accountInfo, AppConfig or
     * AccountInfoCache.
     */
    public AccountInfoData getAccountInfoByToken(String accessToken) {
        String url = apiHost + "/1/account/info";
        ArrayList<NameValuePair> array = new ArrayList<>();
        array.add(new BasicNameValuePair("token", accessToken));
        array.add(new BasicNameValuePair("sign", sign(array)));

        AccountInfoData accountInfoData = AccountInfoData.create(NetConnection.sendRequest2(
                url, "GET", array, null));
        if (accountInfoData == null) {
            return null;
        }
        if (accountInfoData.getCode() == 401) {
            if (refreshSession()) {
                // After a successful refresh the same list, with the caller's token and its sign,
                // is sent again unchanged.
                accountInfoData = AccountInfoData.create(NetConnection.sendRequest2(url, "GET", array, null));
            } else {
                return null;
            }
        }
        return accountInfoData;
    }

    /**
     * Single signed GET with no 401 handling; initMountAndEnt treats any non-200 result from here
     * as failure.
     */
    public MountMemberListResponse getAccountMount() {
        String url = apiHost + "/1/account/mount";
        ArrayList<NameValuePair> array = new ArrayList<>();
        array.add(new BasicNameValuePair("token", getAccessToken()));
        array.add(new BasicNameValuePair("sign", sign(array)));

        Bundle info = NetConnection.sendRequest2(
                url, "GET", array, null);
        return MountMemberListResponse.fromBundle(info);
    }

    /**
     * Same shape as getAccountMount but for the enterprise list, again without a retry.
     */
    public EnterpriseListResponse getAccountEnt() {
        String url = apiHost + "/1/account/ent";
        ArrayList<NameValuePair> array = new ArrayList<>();
        array.add(new BasicNameValuePair("token", getAccessToken()));
        array.add(new BasicNameValuePair("sign", sign(array)));

        Bundle info = NetConnection.sendRequest2(
                url, "GET", array, null);
        return EnterpriseListResponse.fromBundle(info);
    }

    /**
     * Lists a folder by mount id and full path with the same three-step 401 handling as
     * getServers, except that a failed reLogin returns null instead of the 401 response.
     */
    public FileListData getFileList(Context context, int mountId, String fullpath) {
        String url = apiHost + "/1/file/ls";
        ArrayList<NameValuePair> array = new ArrayList<>();
        array.add(new BasicNameValuePair("mount_id", String.valueOf(mountId)));
        array.add(new BasicNameValuePair("fullpath", fullpath));
        array.add(new BasicNameValuePair("token", getAccessToken()));
        // size 10000 asks for up to 10000 entries in one response; there is no paging here.
        array.add(new BasicNameValuePair("size", "10000"));
        array.add(new BasicNameValuePair("sign", sign(array)));

        // FileListData.create also receives fullpath and mountId, so the result is tied to the
        // folder that was asked for.
        FileListData fileInfoData = FileListData.create(
                NetConnection.sendRequest2(url, "GET", array, null), fullpath, mountId);

        // A null parse result is returned at once, without trying to refresh the session.
        if (null == fileInfoData) {
            return null;
        }

        if (fileInfoData.getCode() == 401) {
            // The refresh result is ignored; the request is repeated with whatever getAccessToken
            // now returns.
            refreshSession();
            //重新请求
            array = new ArrayList<>();
            array.add(new BasicNameValuePair("mount_id", String.valueOf(mountId)));
            array.add(new BasicNameValuePair("fullpath", fullpath));
            // The retry lists size before token, unlike the first request; order does not matter
            // as long as sign is computed after all of them.
            array.add(new BasicNameValuePair("size", "10000"));
            array.add(new BasicNameValuePair("token", getAccessToken()));
            array.add(new BasicNameValuePair("sign", sign(array)));

            fileInfoData = FileListData.create(
                    NetConnection.sendRequest2(url, "GET", array, null), fullpath, mountId);
        }

        if (fileInfoData != null && fileInfoData.getCode() == 401) {
            // If reLogin fails the caller gets null, not the 401 response.
            if (!DensityUtil.reLogin(context)) {
                return null;
            }

            array = new ArrayList<>();
            array.add(new BasicNameValuePair("mount_id", String.valueOf(mountId)));
            array.add(new BasicNameValuePair("fullpath", fullpath));
            array.add(new BasicNameValuePair("size", "10000"));
            array.add(new BasicNameValuePair("token", getAccessToken()));
            array.add(new BasicNameValuePair("sign", sign(array)));

            fileInfoData = FileListData.create(
                    NetConnection.sendRequest2(url, "GET", array, null), fullpath, mountId);
        }

        return fileInfoData;
    }

    /**
     * Fetches popup items of the given type since a stored dateline, and on 200 saves the new
     * dateline so the next call asks only for newer items. Returns null for a failed request, a
     * non-200 code or an unknown type.
     */
    public Object getPopupMessage(String type) {
        long dateline = 0;
        // updates and sysmsg each read their own stored dateline; any other type sends 0.
        switch (type) {
            case "updates":
                //获取消息提醒
                dateline = AppConfig.getPreMessageDateline(AppContext.getContext());
                break;
            case "sysmsg":
                //获取系统公告
                dateline = AppConfig.getPreRefreshDateline(AppContext.getContext());
                // With no stored sysmsg dateline the current time is sent, so the first request
                // starts from now rather than from 0.
                if (dateline == 0) {
                    dateline = DensityUtil.getCurrentTime();
                }
                break;
        }

        String url = apiHost + "/1/updates/popup";
        ArrayList<NameValuePair> array = new ArrayList<>();
        array.add(new BasicNameValuePair("dateline", String.valueOf(dateline)));
        array.add(new BasicNameValuePair("token", getAccessToken()));
        array.add(new BasicNameValuePair("type", type));
        array.add(new BasicNameValuePair("sign", sign(array)));

        // No 401 retry here: an expired token simply gives a null result.
        Bundle bundle = NetConnection.sendRequest2(url, "POST", array, null);
        BaseResponse baseResponse = null;

        switch (type) {
            case "updates":
                MessageListData data = MessageListData.create(bundle);
                if (data != null) {
                    if (data.getCode() == 200) {
                        // Advancing the stored dateline only on 200 means a failed call is
                        // repeated from the same point next time.
                        AppConfig.setPreMessageDateline(AppContext.getContext(), data.getNewDateline());
                        baseResponse = data;
                    }
                }
                break;
            case "sysmsg":
                com.velvovik.library.data.SysMessageResponse sysMessage = com.velvovik.library.data.SysMessageResponse.parse(bundle);
                if (sysMessage != null) {
                    if (sysMessage.getCode() == 200) {
                        AppConfig.setPreRefreshDateline(AppContext.getContext(), sysMessage.getDateline());
                        baseResponse = sysMessage;
                    }
                }
                break;
        }
        return baseResponse;
    }

    public TokenResponse chatLogin(String ipPort) {
        if (!DensityUtil.isNetworkAvailable()) {
            return null;
        }
        String url = "http://" + ipPort + "/login";

        DebugLog.logTrace("longConnect", "chatLogin");

        // Unlike the API calls this request has no sign parameter; pre_token is added only when
        // preToken is non-empty.
        ArrayList<NameValuePair> array = new ArrayList<>();
        array.add(new BasicNameValuePair("token", getAccessToken()));
        if (!TextUtils.isEmpty(preToken)) {
            array.add(new BasicNameValuePair("pre_token", preToken));
        }

        TokenResponse tokenResponse = TokenResponse.parse(NetConnection.sendRequest2(url, "POST",
                array, null));

        if (null != tokenResponse) {
            // Only this first response can update chatToken; responses from the retries below are
            // returned to the caller without touching it.
            if (tokenResponse.getCode() == 200) {
                chatToken = tokenResponse.getToken();
            }

            // On 401 the list is rebuilt with a fresh token after refreshSession, whatever that
            // call returns.
            if (tokenResponse.getCode() == 401) {
                refreshSession();
                array = new ArrayList<>();
                array.add(new BasicNameValuePair("token", getAccessToken()));
                if (!TextUtils.isEmpty(preToken)) {
                    array.add(new BasicNameValuePair("pre_token", preToken));
                }

                tokenResponse = TokenResponse.parse(NetConnection.sendRequest2(url, "POST", array, null));
            }

            // A third request follows only while the answer is still 401 and reLogin succeeds.
            if (null != tokenResponse && tokenResponse.getCode() == 401 && DensityUtil.reLogin(AppContext.getContext())) {
                array = new ArrayList<>();
                array.add(new BasicNameValuePair("token", getAccessToken()));
                if (!TextUtils.isEmpty(preToken)) {
                    array.add(new BasicNameValuePair("pre_token", preToken));
                }

                tokenResponse = TokenResponse.parse(NetConnection.sendRequest2(url, "POST", array, null));
            }
            return tokenResponse;

        } else {
            return null;
        }
    }

    /**
     * Builds a single-sign-on URL from AppConfig.ssoUrlFormat, or returns "" when no token can be
     * obtained.
     */
    public String buildSignedUrl(String url, int method, long timestamp) {
        String src = "";
        // With no token, one refreshSession is tried; if token is still null the empty string is
        // returned.
        if (token == null) {
            refreshSession();
        }
        if (token != null) {
            // The sign covers the raw url, n, t and token, while the formatted result carries the
            // encoded url, then token, timestamp, method and sign in that argument order.
            ArrayList<NameValuePair> array = new ArrayList<>();
            array.add(new BasicNameValuePair("url", url));
            array.add(new BasicNameValuePair("n", "" + method));
            array.add(new BasicNameValuePair("t", "" + timestamp));
            array.add(new BasicNameValuePair("token", token));
            src = String.format(AppConfig.ssoUrlFormat, FileNameUtil.encode(url), token,
                    "" + timestamp, method, this.sign(array));
        }
        return src;
    }

    /**
     * Offline code is 116; otherwise FileSearchTask runs with the search text, mount id and
     * context.
     */
    public AsyncTask listFiles(Context context, ApiCallback listener, String search, int mountId) {
        AsyncTask<String, Void, FileListData> task = null;
        if (!DensityUtil.isNetworkAvailable()) {
            if (listener != null) {
                listener.onResult(116, null, 1);
            }
        } else {
            task = new FileSearchTask(this, search, mountId,
                    context, listener).execute();
        }
        return task;
    }

    /**
     * Offline gives code 99 with the taskData and 1; an empty chatToken gives code 99 with 2, so
     * the caller can tell a missing chat login from no network.
     */
    public AsyncTask postChatMessage(TaskData taskData, ApiCallback listener,
                                     String ipPort) {
        AsyncTask<Void, Void, Object> task = null;
        if (!DensityUtil.isNetworkAvailable()) {
            if (listener != null) {
                listener.onResult(99, taskData, 1);
            }
        } else if (TextUtils.isEmpty(chatToken)) {
            if (listener != null) {
                listener.onResult(99, taskData, 2);
            }
        } else {
            DebugLog.logTrace("longConnect", "chatPostMessage");
            task = new PostMessageTask(this, ipPort, taskData,
                    listener).execute();
        }
        return task;
    }

    /**
     * Starts DoUpdateActionTask with the name and password; offline reports code 0.
     */
    public AsyncTask fetchByKey(Context context, ApiCallback listener,
                                String name, String password) {
        AsyncTask<String, Void, Object> task = null;
        if (!DensityUtil.isNetworkAvailable()) {
            if (listener != null) {
                listener.onResult(0, null, 1);
            }
        } else {
            task = new DoUpdateActionTask(this, name, password, context,
                    listener).execute();
        }
        return task;
    }

    /**
     * Offline code is 124; note that ListFilesTask takes page, fullpath, mountId, pageOffset and
     * extras in that order, not the order of this method's parameters.
     */
    public AsyncTask postObject(Context context, ApiCallback listener,
                                int mountId, String fullpath, int page, int pageOffset, Object extras) {

        AsyncTask<Void, Void, Object> task = null;
        if (!DensityUtil.isNetworkAvailable()) {
            if (listener != null) {
                listener.onResult(124, null, 1);
            }
        } else {
            task = new ListFilesTask(this, page, fullpath, mountId,
                    pageOffset, extras, context, listener).execute();
        }
        return task;
    }

    /**
     * GetInfoTask is started with an empty string as its single execute argument.
     */
    public AsyncTask fetchFileInfo(int mountId, String fullpath,
                                   ApiCallback listener, Context context) {
        AsyncTask<String, Void, Object> task = null;
        if (!DensityUtil.isNetworkAvailable()) {
            if (listener != null) {
                listener.onResult(0, null, 1);
            }
        } else {
            task = new GetInfoTask(this, mountId, fullpath, context,
                    listener).execute("");
        }
        return task;
    }

    /**
     * Starts FileDownloadTask with the id, password, phone and cellphone values as given; offline
     * reports code 0.
     */
    public AsyncTask uploadFile(int id, String password, String phone,
                                long cellphone, ApiCallback listener, Context context) {
        AsyncTask<String, Void, Object> task = null;
        if (!DensityUtil.isNetworkAvailable()) {
            if (listener != null) {
                listener.onResult(0, null, 1);
            }
        } else {
            task = new FileDownloadTask(this, id, password, phone,
                    cellphone, context, listener).execute("");
        }
        return task;
    }

    /**
     * The delete URL is built here and passed to BatchFileTask as its execute argument.
     */
    public AsyncTask deleteFile(int mountId, String fullpath, ApiCallback listener) {
        AsyncTask<String, Void, Object> task = null;
        if (!DensityUtil.isNetworkAvailable()) {
            if (listener != null) {
                listener.onResult(0, null, 1);
            }
        } else {
            String url = apiHost + "/1/file/del";
            task = new BatchFileTask(this, fullpath, mountId, listener).execute(url);
        }
        return task;
    }

    /**
     * RenameTask takes the new name before the full path, the reverse of this method's parameters.
     */
    public AsyncTask renameFile(int mountId, String fullpath, String name, ApiCallback listener) {
        AsyncTask<String, Void, Object> task = null;
        if (!DensityUtil.isNetworkAvailable()) {
            if (listener != null) {
                listener.onResult(0, null, 1);
            }
        } else {
            String url = apiHost + "/1/file/rename";
            task = new RenameTask(this, mountId, name, fullpath, listener).execute(url);
        }
        return task;
    }

    /**
     * Offline code is 112; otherwise CopyFileTask runs with the source and destination mount ids
     * and paths.
     */
    public AsyncTask loadFileInfo(Context context, ApiCallback listener, int mountId, String fullpath, int destMountId, String destFullpath) {
        AsyncTask<Void, Void, FileInfo> task = null;
        if (!DensityUtil.isNetworkAvailable()) {
            if (listener != null) {
                listener.onResult(112, null, 1);
            }
        } else {
            task = new CopyFileTask(this, mountId, fullpath, destMountId, destFullpath,
                    context, listener).execute();
        }
        return task;
    }

    /**
     * Offline code is 113; otherwise MoveFileTask runs with the source and destination mount ids
     * and paths.
     */
    public AsyncTask loadShareInfo(Context context, ApiCallback listener, int mountId, String srcFullpath, int destMountId, String destFullpath) {
        AsyncTask<Void, Void, BaseResponse> task = null;
        if (!DensityUtil.isNetworkAvailable()) {
            if (listener != null) {
                listener.onResult(113, null, 1);
            }
        } else {
            task = new MoveFileTask(this, mountId, srcFullpath, destMountId,
                    destFullpath, context, listener).execute();
        }
        return task;
    }

    /**
     * Builds the same signed parameters as checkOAuth but leaves sending and handling the response
     * to LoginTask, so nothing is stored here.
     */
    public AsyncTask checkOAuthAsync(String key, ApiCallback listener) {
        AsyncTask<String, Void, Object> task = null;
        if (!DensityUtil.isNetworkAvailable()) {
            if (listener != null) {
                listener.onResult(0, null, 1);
            }
        } else {
            String url = apiHost + "/1/account/check_oauth";
            ArrayList<NameValuePair> array = new ArrayList<>();
            array.add(new BasicNameValuePair("key", key));
            array.add(new BasicNameValuePair("info", DensityUtil.getDeviceInfo()));
            array.add(new BasicNameValuePair("device", DensityUtil.getDeviceName()));
            array.add(new BasicNameValuePair("client_id", AppConfig.appKey));
            array.add(new BasicNameValuePair("sign", sign(array)));
            task = new LoginTask(this, array, listener).execute(url);
        }
        return task;
    }

    /**
     * Synchronous form: any non-null OAuthData has its tokens stored in the fields and in
     * AppConfig, and the access token is returned; a failed parse gives "".
     */
    public String checkOAuth(String key) {
        String url = apiHost + "/1/account/check_oauth";
        ArrayList<NameValuePair> array = new ArrayList<>();
        array.add(new BasicNameValuePair("key", key));
        array.add(new BasicNameValuePair("info", DensityUtil.getDeviceInfo()));
        array.add(new BasicNameValuePair("device", DensityUtil.getDeviceName()));
        array.add(new BasicNameValuePair("client_id", AppConfig.appKey));
        array.add(new BasicNameValuePair("sign", sign(array)));

        OAuthData data = OAuthData.create(NetConnection.sendRequest2(url, "POST", array, null));
        if (data != null) {
            token = data.getToken();
            refreshToken = data.getRefreshToken();
            AppConfig.setToken(token, AppContext.getContext());
            AppConfig.setRefreshToken(AppContext.getContext(), refreshToken);
            return token;
        }
        return "";
    }

    /**
     * Uses the version 2 exist endpoint; offline code is 123, otherwise FileInfoTask gets the
     * hash, mount id and size.
     */
    public AsyncTask checkFileExist(String sha1, int mountId, int size,
                                    ApiCallback listener) {
        AsyncTask<String, Void, Object> task = null;
        if (!DensityUtil.isNetworkAvailable()) {
            if (listener != null) {
                listener.onResult(123, null, 1);
            }
        } else {
            String url = apiHost + "/2/file/exist";
            task = new FileInfoTask(this, sha1, mountId, size, listener)
                    .execute(url);
        }
        return task;
    }

    /**
     * Offline code is 120; otherwise FileLockTask posts to the lock URL with the path, lock id and
     * FileInfo.
     */
    public AsyncTask lockFile(String fullpath, int lockId, FileInfo data,
                              ApiCallback listener) {
        AsyncTask<String, Void, Object> task = null;
        if (!DensityUtil.isNetworkAvailable()) {
            if (listener != null) {
                listener.onResult(120, null, 1);
            }
        } else {
            String url = apiHost + "/1/file/lock";
            task = new FileLockTask(this, fullpath, lockId, data, listener)
                    .execute(url);
        }
        return task;
    }

    /**
     * Offline code is 121; otherwise FetchFileTask posts to the version 2 revert URL with the
     * path, mount id and hash.
     */
    public AsyncTask revertFile(String fullpath, int mountId, String sha1,
                                ApiCallback listener) {
        AsyncTask<String, Void, Object> task = null;
        if (!DensityUtil.isNetworkAvailable()) {
            if (listener != null) {
                listener.onResult(121, null, 1);
            }
        } else {
            String url = apiHost + "/2/file/revert";
            task = new FetchFileTask(this, fullpath, mountId, sha1,
                    listener).execute(url);
        }
        return task;
    }

    /**
     * The stream is handed to UploadAvatarTask as is; this method neither reads nor closes it.
     */
    public AsyncTask uploadStream(ApiCallback listener, Context context,
                                  InputStream stream) {
        AsyncTask<String, Void, Object> task = null;
        if (!DensityUtil.isNetworkAvailable()) {
            if (listener != null) {
                listener.onResult(0, null, 1);
            }
        } else {
            task = new UploadAvatarTask(this, stream, context, listener)
                    .execute("");
        }
        return task;
    }

    /**
     * Starts FindMemberTask with the keyword and mount id; offline reports code 0.
     */
    public AsyncTask loadThumbnail(ApiCallback listener, Context context,
                                   String keyword, int mountId) {
        AsyncTask<String, Void, Object> task = null;
        if (!DensityUtil.isNetworkAvailable()) {
            if (listener != null) {
                listener.onResult(0, null, 1);
            }
        } else {
            task = new FindMemberTask(this, keyword, mountId, context,
                    listener).execute();
        }
        return task;
    }

    /**
     * Starts FindPasswordTask with the email; offline reports code 0.
     */
    public AsyncTask fetchMemberInfo(ApiCallback listener, String email) {
        AsyncTask<String, Void, Object> task = null;
        if (!DensityUtil.isNetworkAvailable()) {
            if (listener != null) {
                listener.onResult(0, null, 1);
            }
        } else {
            task = new FindPasswordTask(this, email, listener).execute();
        }
        return task;
    }

    /**
     * Starts RegisterTask with the email, password and confirmation; offline reports code 0.
     */
    public AsyncTask sendFeedback(ApiCallback listener, String email,
                                  String password, String confirmPassword) {
        AsyncTask<String, Void, Object> task = null;
        if (!DensityUtil.isNetworkAvailable()) {
            if (listener != null) {
                listener.onResult(0, null, 1);
            }
        } else {
            task = new RegisterTask(this, email, password, confirmPassword,
                    listener).execute();
        }
        return task;
    }

    /**
     * Starts QuitTeamTask for the mount id; quitLibrary forwards here.
     */
    public AsyncTask loadSpace(ApiCallback listener, Context context, int mountId) {
        AsyncTask<String, Void, Object> task = null;
        if (!DensityUtil.isNetworkAvailable()) {
            if (listener != null) {
                listener.onResult(0, null, 1);
            }
        } else {
            task = new QuitTeamTask(this, mountId, context, listener)
                    .execute("");
        }
        return task;
    }

    /**
     * Starts TeamInviteInfoTask with the mount id and the notice flag; offline reports code 0.
     */
    public AsyncTask syncCount(int mountId, Context context, ApiCallback listener,
                               int noticeFlg) {
        AsyncTask<String, Void, Object> task = null;
        if (!DensityUtil.isNetworkAvailable()) {
            if (listener != null) {
                listener.onResult(0, null, 1);
            }
        } else {
            task = new TeamInviteInfoTask(this, mountId, noticeFlg, context,
                    listener).execute();
        }
        return task;
    }

    /**
     * Starts FetchDataTask with the email and password; offline reports code 0.
     */
    public AsyncTask loadUserAsync(String email, String password,
                                   ApiCallback listener) {
        AsyncTask<String, Void, Object> task = null;
        if (!DensityUtil.isNetworkAvailable()) {
            if (listener != null) {
                listener.onResult(0, null, 1);
            }
        } else {
            task = new FetchDataTask(this, email, password, listener)
                    .execute("");
        }
        return task;
    }

    /**
     * Exchange-token login: passes null username and password, so only the exchange token is sent.
     */
    public AsyncTask loginByExchange(String exchangeToken, String domain,
                                     String auth, ApiCallback listener,
                                     boolean refresh) {

        return loginWithExchangeToken(exchangeToken, null, null,
                domain, auth, listener, refresh);
    }

    /**
     * Credential login: passes a null exchange token, so only the username and Base64 password are
     * sent.
     */
    public AsyncTask loginWithDomain(String username, String password,
                                     String domain, String auth, ApiCallback listener, boolean refresh) {

        return loginWithExchangeToken(null, username, password,
                domain, auth, listener, refresh);
    }

    /**
     * Blocking password grant with no connectivity check; returns the new access token, or "" when
     * no OAuthData could be parsed, in which case the stored tokens stay as they were.
     */
    public String loginWithPassword(String email, String password) {
        String accessToken = "";

        String url = baseUrl;
        ArrayList<NameValuePair> array = new ArrayList<>();
        array.add(new BasicNameValuePair("grant_type", "password"));
        array.add(new BasicNameValuePair("username", email));
        // The password is sent as given here, unlike the Base64 form used by
        // loginWithExchangeToken.
        array.add(new BasicNameValuePair("password", password));
        array.add(new BasicNameValuePair("info", DensityUtil.getDeviceInfo()));
        array.add(new BasicNameValuePair("device", DensityUtil.getDeviceName()));
        array.add(new BasicNameValuePair("client_id", AppConfig.appKey));
        array.add(new BasicNameValuePair("sign", sign(array)));
        OAuthData data = OAuthData.create(NetConnection.sendRequest2(url,
                "POST", array, null));
        if (data != null) {
            accessToken = data.getToken();
            token = accessToken;
            refreshToken = data.getRefreshToken();
            AppConfig.setToken(accessToken, AppContext.getContext());
            AppConfig.setRefreshToken(AppContext.getContext(), refreshToken);
        }
        return accessToken;
    }

    /**
     * Same grant as loginWithPassword, but returns null when offline and hands back the whole
     * OAuthData instead of just the token.
     */
    public OAuthData loginWithPasswordSync(String email, String password) {
        OAuthData res = null;
        if (!DensityUtil.isNetworkAvailable()) {
            return null;
        }
        String url = baseUrl;
        ArrayList<NameValuePair> array = new ArrayList<>();
        array.add(new BasicNameValuePair("grant_type", "password"));
        array.add(new BasicNameValuePair("username", email));
        array.add(new BasicNameValuePair("password", password));
        array.add(new BasicNameValuePair("info", DensityUtil.getDeviceInfo()));
        array.add(new BasicNameValuePair("device", DensityUtil.getDeviceName()));
        array.add(new BasicNameValuePair("client_id", AppConfig.appKey));
        array.add(new BasicNameValuePair("sign", sign(array)));
        OAuthData data = OAuthData.create(NetConnection.sendRequest2(url, "POST", array, null));
        if (data != null) {
            res = data;
            token = data.getToken();
            refreshToken = data.getRefreshToken();
            AppConfig.setToken(token, AppContext.getContext());
            AppConfig.setRefreshToken(AppContext.getContext(), refreshToken);
        }
        return res;
    }

    /**
     * Starts DestroyTeamTask for the mount id; offline reports code 0.
     */
    public AsyncTask loadQuota(ApiCallback listener, Context context, int mountId) {
        AsyncTask<String, Void, Object> task = null;
        if (!DensityUtil.isNetworkAvailable()) {
            if (listener != null) {
                listener.onResult(0, null, 1);
            }
        } else {
            task = new DestroyTeamTask(this, mountId, context, listener)
                    .execute("");
        }
        return task;
    }

    /**
     * Creates a signed request for the create_file_link endpoint from the FileInfo and link
     * settings and lets ParseListTask send it; offline code is 118. fileInfo must be non-null once
     * the network check passes.
     */
    public AsyncTask createFileLink(ApiCallback listener, int mountId,
                                    FileInfo fileInfo, String deadline, String auth,
                                    String password, String scope, String day) {
        AsyncTask<String, Void, Object> task = null;
        if (!DensityUtil.isNetworkAvailable()) {
            if (listener != null) {
                listener.onResult(118, null, 1);
            }
        } else {
            String fullpath = fileInfo.getFullpath();
            // An empty path returns null without calling the listener, so the caller gets no
            // callback at all in this case.
            if (TextUtils.isEmpty(fullpath)) {
                return task;
            }
            // One trailing slash is removed, so "docs/report/" is sent as "docs/report".
            if (fullpath.endsWith("/")) {
                fullpath = fullpath.substring(0, fullpath.length() - 1);
            }

            String url = apiHost + "/1/file/create_file_link";
            ArrayList<NameValuePair> array = new ArrayList<>();
            // mount_id is taken from fileInfo; the mountId argument is only passed on to
            // ParseListTask.
            array.add(new BasicNameValuePair("mount_id", fileInfo.getMountId() + ""));
            array.add(new BasicNameValuePair("fullpath", fullpath));
            array.add(new BasicNameValuePair("deadline", deadline));
            array.add(new BasicNameValuePair("auth", auth));
            array.add(new BasicNameValuePair("password", password));
            array.add(new BasicNameValuePair("scope", scope));
            array.add(new BasicNameValuePair("day", day));
            array.add(new BasicNameValuePair("token", getAccessToken()));
            array.add(new BasicNameValuePair("sign", sign(array)));
            task = new ParseListTask(this, array, mountId, fileInfo,
                    listener).execute(url);
        }
        return task;
    }

    /**
     * Starts UpdateTeamInfoTask with the mount and enterprise ids; offline reports code 0.
     */
    public AsyncTask loadCounts(ApiCallback listener, Context context,
                                int mountId, int entId) {
        AsyncTask<String, Void, Object> task = null;
        if (!DensityUtil.isNetworkAvailable()) {
            if (listener != null) {
                listener.onResult(0, null, 1);
            }
        } else {
            task = new UpdateTeamInfoTask(this, mountId, entId, context,
                    listener).execute("");
        }
        return task;
    }

    /**
     * Starts FileHistoryTask for the mount id and path; offline reports code 0.
     */
    public AsyncTask loadFolder(ApiCallback listener, Context context,
                                int mountId, String path) {
        AsyncTask<String, Void, Object> task = null;
        if (!DensityUtil.isNetworkAvailable()) {
            if (listener != null) {
                listener.onResult(0, null, 1);
            }
        } else {
            task = new FileHistoryTask(this, mountId, path, context,
                    listener).execute();
        }
        return task;
    }

    /**
     * Starts DeleteIfNeededTask with the password, phone and cellphone strings; offline reports
     * code 0.
     */
    public AsyncTask loadLog(ApiCallback listener, Context context,
                             String password, String phone, String cellphone) {
        AsyncTask<String, Void, Object> task = null;
        if (!DensityUtil.isNetworkAvailable()) {
            if (listener != null) {
                listener.onResult(0, null, 1);
            }
        } else {
            task = new DeleteIfNeededTask(this, password, phone, cellphone,
                    context, listener).execute();
        }
        return task;
    }

    /**
     * InviteMemberTask takes browseMode, downloadMode, requestType and action in a different order
     * from this method's parameters.
     */
    public AsyncTask submitFileChange(ApiCallback listener, Context context,
                                      int action, String browseMode, int downloadMode, int requestType,
                                      Member member, int id) {
        AsyncTask<String, Void, Object> task = null;
        if (!DensityUtil.isNetworkAvailable()) {
            if (listener != null) {
                listener.onResult(0, null, 1);
            }
        } else {
            task = new InviteMemberTask(this, browseMode, downloadMode,
                    requestType, action, member, id, context, listener)
                    .execute();
        }
        return task;
    }

    /**
     * DeleteInviteTask takes the name before the mount id.
     */
    public AsyncTask loadFileDetail(ApiCallback listener, Context context, int mountId, String name, Member member) {
        AsyncTask<String, Void, Object> task = null;
        if (!DensityUtil.isNetworkAvailable()) {
            if (listener != null) {
                listener.onResult(0, null, 1);
            }
        } else {
            task = new DeleteInviteTask(this, name, mountId, member, context, listener).execute();
        }
        return task;
    }

    /**
     * Returns nothing, so unlike its neighbours the started LoadTask cannot be kept or cancelled
     * by the caller.
     */
    public void loadMessageFromId(Context context, ApiCallback listener, String messageId) {
        if (!DensityUtil.isNetworkAvailable()) {
            if (listener != null) {
                listener.onResult(0, null, 1);
            }
        } else {
            new LoadTask(this, messageId, context, listener).execute("");
        }
    }

    /**
     * Starts LoadNewerMessagesTask with the key; offline reports code 0.
     */
    public AsyncTask loadMessagesSince(Context context, ApiCallback listener, long key) {
        AsyncTask<String, Void, Object> task = null;
        if (!DensityUtil.isNetworkAvailable()) {
            if (listener != null) {
                listener.onResult(0, null, 1);
            }
        } else {
            task = new LoadNewerMessagesTask(this, key, context,
                    listener).execute("");
        }
        return task;
    }

    /**
     * Delegates to loadSpace with orgId as the mount id.
     */
    public AsyncTask quitLibrary(Context context, ApiCallback listener, int orgId) {
        return loadSpace(listener, context, orgId);
    }

    /**
     * Maps orgId to action, the member's email to browseMode, its member id to downloadMode and
     * type to requestType, with id 0; member must be non-null.
     */
    public AsyncTask sendInvitation(Context context, ApiCallback listener, int orgId, int type, Member member) {
        return submitFileChange(listener, context, orgId, member.getEmail(), member.getMemberId(), type, member, 0);
    }

    /**
     * Offline: reports code 0 and returns null; otherwise UploadCancelTask runs with the mount id,
     * path and hash.
     */
    public AsyncTask cancelUpload(int mountId, String fullpath, String hash, ApiCallback listener, Context context) {
        if (!DensityUtil.isNetworkAvailable()) {
            if (listener != null) {
                listener.onResult(0, null, 1);
            }
            return null;
        }
        return new UploadCancelTask(this, mountId, fullpath, hash, listener).execute();
    }

    /**
     * The listener is called without a null check, so it has to be non-null; offline it gets
     * onDownloadFinished(false, 1) and no task starts.
     */
    public AsyncTask downloadApk(String url, String path, DownloadListener listener, String hash) {
        if (!DensityUtil.isNetworkAvailable()) {
            listener.onDownloadFinished(false, 1);
            return null;
        }
        return new ApkDownloadTask(path, listener).execute(url);
    }

}
