package com.velvovik.cloud.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvovik.cloud.GKApplication;
import com.velvovik.cloud.authenticator.AuthenticatorActivity;
import com.velvovik.cloud.launch.AccountLoginHandler;
import com.velvovik.cloud.launch.SchemeUrlHandler;
import com.velvovik.library.AppConfig;
import com.velvovik.library.data.UserInfo;
import com.velvovik.library.dialog.AlertDialogBuilder;
import com.velvovik.library.dialog.ButtonCallback;
import com.velvovik.library.util.DensityUtil;
import com.velvovik.library.util.MessageUtil;
import com.velvovik.library.util.Sha1;
import com.velvovik.yunku.cywp.R;

public class StartActivity extends Activity implements View.OnClickListener,
        View.OnLongClickListener {
    private TextView copyRightView;

    private TextView versionView;

    private LinearLayout loginBtnLayout;

    private LinearLayout registerBtnLayout;

    private Button entLoginButton;

    private Button otherLoginButton;

    /**
     * Set at the end of initLayout; getInstance returns null until then.
     */
    private static StartActivity instance;

    LinearLayout controlLayout;

    public static StartActivity getInstance() {
        return instance;
    }

    /**
     * Starts true, and back presses are ignored while it is true.
     */
    boolean splashShowing = true;

    private void initLayout() {
        setContentView(R.layout.start_layout);
        versionView = (TextView) findViewById(R.id.start_version);
        versionView.setText(getString(R.string.version_format,
                DensityUtil.getVersionName(this)));
        copyRightView = (TextView) findViewById(R.id.start_copy_right_tv);
        controlLayout = (LinearLayout) findViewById(R.id.start_layout_control);
        copyRightView.setText(String.format(getString(R.string.copyright),
                DensityUtil.formatTime(DensityUtil.getTimestamp() * 1000L, "", this)));
        loginBtnLayout = (LinearLayout) findViewById(R.id.start_layout_login_btn_ll);
        registerBtnLayout = (LinearLayout) findViewById(R.id.start_layout_register_btn_ll);
        otherLoginButton = (Button) findViewById(R.id.start_layout_other_login_btn);
        entLoginButton = (Button) findViewById(R.id.start_layout_ent_login_btn);
        loginBtnLayout.setOnClickListener(this);
        registerBtnLayout.setOnClickListener(this);
        otherLoginButton.setOnClickListener(this);
        entLoginButton.setOnClickListener(this);
        findViewById(R.id.start_logo_img).setOnLongClickListener(this);

        // The user info is reset to null every time this screen lays out.
        GKApplication.getInstance().setUserInfo((UserInfo) null);
        checkStorage();
        Intent intent = getIntent();

        // The intent must be parsed before isHandled is queried; a stored URL is then handled
        // instead of account login.
        SchemeUrlHandler.getInstance().parseIntent(intent);

        if (!SchemeUrlHandler.getInstance().isHandled()) {
            AccountLoginHandler.getInstance().handleIntent(getIntent());
        } else {
            SchemeUrlHandler.getInstance().handleStoredUrl();
        }

        instance = this;
    }

    private void checkStorage() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            scheduleStartup();
        } else {
            MessageUtil.showNoStorageDialog(this);
        }
    }

    private void scheduleStartup() {
        Handler handler = new Handler();
        // The Handler belongs to the thread running onCreate, so the account check runs on that
        // thread 380 ms later.
        handler.postDelayed(new AccountCheckRunnable(this), 380);
    }

    /**
     * Can be called from a background thread, because the runnable is posted to the UI thread.
     */
    final void showControls() {
        runOnUiThread(new StartupInitRunnable(this));
    }

    final void showLoginAnimation() {
        copyRightView.setVisibility(View.GONE);
        versionView.setVisibility(View.GONE);
        Animation animation;
        animation = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_bottom_for_start_page);
        // The animation is started only if it loaded. Its listener wraps this activity.
        if (animation != null) {
            animation.setAnimationListener(new StartAnimationListener(this));
            controlLayout.startAnimation(animation);
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.hold, R.anim.fade_out);
    }

    @Override
    public void onBackPressed() {
        if (!splashShowing) {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        String key;
        switch (v.getId()) {
            case R.id.start_layout_login_btn_ll:
                intent = new Intent(this, AuthenticatorActivity.class);
                intent.putExtra("authtokenType", "");
                startActivity(intent);
                break;
            case R.id.start_layout_register_btn_ll:
                DensityUtil.openActivity(this, RegisterActvity.class);
                break;
            case R.id.start_layout_other_login_btn:
                // Each web login gets a fresh key, which goes both into the URL as "key" and to
                // the web view as its last argument. The third-party URL also carries "client=yk".
                key = this.generateLoginKey();
                FunctionExtendWebViewActivity.open(this, getString(R.string.other_method_login), AppConfig.otherLoginUrl + "&key=" + key + "&client=yk", key);
                break;
            case R.id.start_layout_ent_login_btn:
                key = this.generateLoginKey();
                FunctionExtendWebViewActivity.open(this, getString(R.string.ent_login), AppConfig.ssoLoginUrl + "&key=" + key, key);
                break;
        }
    }

    private String generateLoginKey() {
        // The key is the SHA-1 of getUniqueId() followed by the current milliseconds, so two keys
        // made in different milliseconds differ.
        long timestamp = System.currentTimeMillis();
        return Sha1.hash(DensityUtil.getUniqueId() + timestamp);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // the web login page hands back key_username/key_password: sign in with them as after registering
        if (resultCode == RESULT_OK) {
            // The returned intent is reused, keeping its extras, so data must be non-null whenever
            // the result is RESULT_OK.
            data.setClass(this, AuthenticatorActivity.class);
            data.putExtra("register_login", true);
            data.putExtra("authtokenType", "");
            startActivity(data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLayout();
    }

    @Override
    public boolean onLongClick(View view) {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.alert_dialog_edit_with_check, null);
        EditText editText = (EditText) layout.findViewById(R.id.dialog_edit);
        editText.setHint(R.string.dialog_address_format_hint);
        // The field is prefilled with the stored address when one is set.
        String ipHost = AppConfig.getIpHost(this);
        if (!TextUtils.isEmpty(ipHost)) {
            editText.setText(ipHost);
        }

        AlertDialogBuilder dialogBuilder = AlertDialogBuilder.create(this).setTitle(getResources().getString(R.string.dialog_input_web_site_address)).setCustomView(layout);
        dialogBuilder.setNegativeButton((ButtonCallback) null).setDismissOnClick(false);
        // The negative button has no callback, and the positive button is handled by a listener
        // that receives the edit field.
        dialogBuilder.setPositiveButton(new ServerAddressDialogListener(this, editText));
        dialogBuilder.build().show();
        DensityUtil.showSoftInput(this, editText);
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
}
