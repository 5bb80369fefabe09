/*
 * On click, opens the agreement page in FunctionExtendWebViewActivity. It picks the Chinese URL
 * when the default locale string contains "zh" and the English URL otherwise.
 */
package com.velvovik.cloud.activitys;

import android.view.View;

import com.velvovik.library.AppConfig;

import java.util.Locale;

class RegisterHelpClickListener implements View.OnClickListener {
    final RegisterActvity activity;
    RegisterHelpClickListener(RegisterActvity registeractvity) {
        activity = registeractvity;
    }

    @Override
    public void onClick(View view)
    {
        String s;
        // For example, zh_CN or zh_TW pick agreementUrl, while en_US picks agreementEnUrl.
        if (Locale.getDefault().toString().contains("zh"))
            s = AppConfig.agreementUrl;
        else
            s = AppConfig.agreementEnUrl;
        FunctionExtendWebViewActivity.startUrl(activity, false, s);		
    }

}
