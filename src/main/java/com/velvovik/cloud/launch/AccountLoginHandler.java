/*
 * Handles a login request passed in by another app, and shows a bar for going back to that app.
 * handleIntent parses the request into fields, and attachActivity shows the go-back bar when a
 * request was found. refreshLogin (inside the app) or startLogin (from an external call) then
 * sends an exchange-token or username-password login. onResult follows a successful login by
 * fetching account info, then either starts AuthenticatorActivity or compares member ids. One
 * shared instance keeps this state between calls until clearInstance drops it.
 */
package com.velvovik.cloud.launch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velvovik.cloud.GKApplication;
import com.velvovik.cloud.activitys.MainViewActivity;
import com.velvovik.cloud.api.CloudClient;
import com.velvovik.cloud.authenticator.AuthenticatorActivity;
import com.velvovik.library.AppConfig;
import com.velvovik.library.ApiClient;
import com.velvovik.library.ApiCallback;
import com.velvovik.library.data.AccountInfoData;
import com.velvovik.library.data.OAuthData;
import com.velvovik.library.util.AesCrypto;
import com.velvovik.library.util.Base64;
import com.velvovik.library.util.DensityUtil;
import com.velvovik.library.util.DebugLog;
import com.velvovik.library.util.MessageUtil;
import com.velvovik.yunku.cywp.R;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountLoginHandler implements View.OnClickListener, ApiCallback {

    /**
     * Created lazily by getInstance and dropped by clearInstance; the next getInstance then starts
     * with all flags false and all fields null.
     */
    private static AccountLoginHandler instance;
    /**
     * True after startLogin and false after handleIntent. It decides whether failures and success
     * finish the caller, and whether refreshLogin does anything.
     */
    private boolean fromExternalCall = false;
    /**
     * activity hosts the go-back bar; context is the caller of startLogin and must be an Activity,
     * because onResult casts it to finish it.
     */
    private Activity activity;
    private Context context;
    private View overviewView;
    private ProgressBar progressBar;
    /**
     * Once true, handleIntent no longer attaches to MainViewActivity; both attachActivity and
     * hideOverview set it.
     */
    private boolean overviewShown = false;
    private boolean hasLoginRequest = false;

    private String token;
    private String password;
    private String username;
    private String auth;
    private String domain;
    private String invoker;

    public static synchronized AccountLoginHandler getInstance() {
        if (instance == null) {
            instance = new AccountLoginHandler();
        }
        return instance;
    }

    /**
     * Hides the bar only when a request was parsed and the bar was bound, and marks it as shown so
     * handleIntent will not bind it again.
     */
    public static void hideOverview() {
        if (instance != null && instance.hasLoginRequest && instance.overviewView != null) {
            instance.overviewView.setVisibility(View.GONE);
            instance.overviewShown = true;
        }
    }

    /**
     * Accepts only extras whose action is login. params is a JSON string with token, username,
     * password, domain, auth and invoker. The password is Base64-decoded and then decrypted with
     * AesCrypto using AppConfig.encryptKey.
     */
    private boolean parseLoginIntent(Intent intent) {
        boolean hasLoginRequest = false;
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                String action = bundle.getString("action");
                if (action != null && action.equals("login")) {
                    String params = bundle.getString("params");//跳转action  登录的时候会传入该参数

                    try {
                        // A missing params becomes an empty string, which JSONObject rejects with
                        // a JSONException, so no request is recorded.
                        JSONObject paramJson = new JSONObject(params == null ? "" : params);//params参数解析
                        String tempToken = paramJson.optString("token");
                        String tempUsername = paramJson.optString("username");
                        String tempPassword = paramJson.optString("password");
                        String tempDomain = paramJson.optString("domain");
                        String tempAuth = paramJson.optString("auth");
                        String tempInvoker = paramJson.optString("invoker");

                        //密码解密
                        try {
                            // A failed decryption leaves the password empty, so only a token can
                            // still make the request valid.
                            tempPassword = new String(AesCrypto.decrypt(Base64.decode(tempPassword), AppConfig.encryptKey));
                        } catch (Exception e) {
                            tempPassword = "";
                            e.printStackTrace();
                        }
                        // token为空时  判断用户名 或密码    非空则可以登录
                        hasLoginRequest = (!TextUtils.isEmpty(tempUsername) && !TextUtils.isEmpty(tempPassword) || !TextUtils.isEmpty(tempToken))
                                && !TextUtils.isEmpty(tempDomain) && !TextUtils.isEmpty(tempInvoker);

                        // Valid when username and password are both set or a token is set, and in
                        // every case domain and invoker are set. Example: token "t" with empty
                        // username, domain "d" and invoker "p" is valid; username and password
                        // without an invoker are not. Fields change only for a valid request, so
                        // domain, auth and invoker otherwise keep earlier values.
                        if (hasLoginRequest) {
                            invoker = tempInvoker;
                            auth = tempAuth;//认证信息
                            domain = tempDomain; //域名
                            token = tempToken;
                            password = tempPassword;
                            username = tempUsername;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return hasLoginRequest;
    }

    public static void clearInstance() {
        if (instance != null) {
            instance = null;
        }
    }

    /**
     * Needs activity set first. The bar shows the invoker app's icon and a go-back label with its
     * name, or a generic label when there is no invoker; tapping it runs onClick.
     */
    private void bindOverview() {
        progressBar = (ProgressBar) activity.findViewById(R.id.progress_bar);
        progressBar.setVisibility(View.GONE);
        overviewView = activity.findViewById(R.id.overview_application_layout);
        overviewView.setOnClickListener(this);
        overviewView.setVisibility(View.VISIBLE);
        ImageView iconImageView = (ImageView) activity.findViewById(R.id.overview_application_icon);
        TextView textView = (TextView) activity.findViewById(R.id.overview_application_name);


        if (!TextUtils.isEmpty(invoker)) {
            iconImageView.setImageDrawable(DensityUtil.getAppIcon(invoker));
            textView.setText(String.format(activity.getString(R.string.go_back_to_package_format), DensityUtil.getAppName(invoker)));
        } else {
            textView.setText(R.string.go_back_to_pre_application);
        }
    }

    /**
     * 隐藏登录进度
     */
    private void hideProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    private void showProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onResult(int type, Object result, int errorCode) {
        // On network failure only the external flow closes its caller; the progress bar is left as
        // it is.
        if (errorCode == 1) {
            MessageUtil.showToast(R.string.tip_net_is_not_available);
            if (fromExternalCall) {
                ((Activity) context).finish();
            }
        } else if (type != 4 && type != 1) {
            // Type 2 is the account-info reply; types other than 1, 2 and 4 are ignored.
            if (type == 2) {
                if (null != result) {
                    AccountInfoData accountInfoData = (AccountInfoData) result;
                    if (accountInfoData.getCode() == 200) {
                        // From an external call, the account name goes to AuthenticatorActivity
                        // and the caller is finished. Inside the app, a member id that differs
                        // from the cached one prompts a fresh login.
                        if (fromExternalCall) {
                            Intent intent = new Intent(context, AuthenticatorActivity.class);
                            intent.putExtra("username", accountInfoData.getMemberName());
                            intent.putExtra("authtokenType", "com.velvovik.yunku.cywp");
                            context.startActivity(intent);
                            ((Activity) context).finish();
                        } else {
                            int storedMemberId = ApiClient.getInstance().getMemberId();

                            DebugLog.logError(AccountLoginHandler.class.getSimpleName(), "ACCOUNT_INFO:" + accountInfoData.getMemberId() + " cacheMemberId:" + storedMemberId);
                            if (storedMemberId != accountInfoData.getMemberId()) { //账号不同 重新登录
                                MessageUtil.promptReLogin(activity);
                            }
                        }
                    } else {
                        MessageUtil.showToast(R.string.tip_connect_server_failed);
                    }
                }

                // Runs for every type 2 reply, including a null result.
                hideProgress();
            }
        } else if (null != result) {
            // Types 1 and 4 are login replies; on code 200 the access token is used to request
            // account info with this handler as callback.
            OAuthData authResult = (OAuthData) result;

            DebugLog.logError(AccountLoginHandler.class.getSimpleName(), "EXCHANGE_TOKEN:" + authResult.getCode());
            if (authResult.getCode() == 200) {
                CloudClient.getInstance().loadMessageFromId(activity, this, authResult.getAccessToken());
                DebugLog.logError(AccountLoginHandler.class.getSimpleName(), "getAccountInfoAsync");
            } else {
                MessageUtil.showToast(authResult.getErrorMessage());
                hideProgress();
                if (fromExternalCall) {
                    ((Activity) context).finish();
                }
            }
        } else {
            MessageUtil.showToast(R.string.tip_connect_server_failed);
            hideProgress();
            if (fromExternalCall) {
                ((Activity) context).finish();
            }
        }
    }

    /**
     * Stores the host activity, then binds and shows the go-back bar only if a request is pending.
     */
    public void attachActivity(Activity activity) {
        this.activity = activity;

        if (hasLoginRequest) {
            bindOverview();
            overviewShown = true;

        }
    }

    /**
     * A token takes priority over username and password, and with neither nothing is sent. The
     * final true marks the external flow.
     */
    public void startLogin(Context context) {
        fromExternalCall = true;
        this.context = context;

        if (!TextUtils.isEmpty(token)) {
            CloudClient.getInstance().loginByExchange(token, domain, auth, this, true);
        } else if (!TextUtils.isEmpty(password) && !TextUtils.isEmpty(username)) {
            CloudClient.getInstance().loginWithDomain(username, password, domain, auth, this, true);
        }

    }

    /**
     * Clears fromExternalCall and the credentials before parsing, so a failed parse leaves no
     * credentials. If the main screen exists, the bar has not been shown and an account is logged
     * in, it attaches to the main screen and logs in right away.
     */
    public void handleIntent(Intent intent) {
        fromExternalCall = false;
        token = null;
        password = null;
        username = null;
        hasLoginRequest = parseLoginIntent(intent);

        if (MainViewActivity.getInstance() != null && !overviewShown && AppConfig.isAccountLoggedIn(GKApplication.getInstance())) {
            attachActivity(MainViewActivity.getInstance());
            refreshLogin();
        }
    }

    /**
     * Does nothing in the external flow. Otherwise it shows progress and logs in with the same
     * token-first order as startLogin, passing false.
     */
    public void refreshLogin() {
        if (!fromExternalCall) {
            if (!TextUtils.isEmpty(token)) {

                showProgress();
                CloudClient.getInstance().loginByExchange(token, domain, auth, this, false);

            } else if (!TextUtils.isEmpty(password) && !TextUtils.isEmpty(username)) {

                showProgress();
                CloudClient.getInstance().loginWithDomain(username, password, domain, auth, this, false);
            }
        }
    }

    public boolean isLoginRequested() {
        return hasLoginRequest;
    }

    @Override
    public void onClick(View v) {
        // Tapping the go-back bar finishes the main screen if it is still alive.
        if (MainViewActivity.getInstance() != null) {
            MainViewActivity.getInstance().finish();
        }
    }
}
