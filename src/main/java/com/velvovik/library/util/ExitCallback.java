package com.velvovik.library.util;

import android.content.Context;
import android.content.Intent;

import com.velvovik.library.callback.SimpleCallback;

/**
 * Leaves for the home screen once the session state is released (DensityUtil.exitApp).
 */
final class ExitCallback implements SimpleCallback {
    final Context context;

    ExitCallback(Context context) {
        this.context = context;
    }

    @Override
    public void onDone() {
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(home);
    }
}
