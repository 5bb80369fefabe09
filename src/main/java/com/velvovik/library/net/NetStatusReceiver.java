/*
 * Reacts only to connectivity change broadcasts. When a network is up on a non-WiFi link and sync
 * is enabled, it stops a running sync if sync is limited to WiFi, and otherwise calls the
 * listener's onLogout. Any available network then leads to onLogin, preceded by a mobile-network
 * tip when the app is in the foreground and not on WiFi. Without a network it only shows a
 * no-network tip while in the foreground.
 */
package com.velvovik.library.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.velvovik.library.AppConfig;
import com.velvovik.library.AppContext;
import com.velvovik.library.StringRes;
import com.velvovik.library.settings.AccountCallback;
import com.velvovik.library.util.DensityUtil;
import com.velvovik.library.util.MessageUtil;

public class NetStatusReceiver extends BroadcastReceiver {
	/**
	 * Static, so every receiver instance shares one callback; null skips the login and logout
	 * calls.
	 */
	private static AccountCallback listener;

	public static void setListener(AccountCallback callback) {
		listener = callback;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String str = intent.getAction();
		if (str.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			if (DensityUtil.isNetworkAvailable()) {
				if (AppConfig.isSynced(context) && !DensityUtil.isWifiConnected(context)) {
					if (AppConfig.getSyncFlag(context, "SyncWifi")) {//只有WiFi连接下才有同步
						if (AppContext.getInstance().isSyncing()) {//如果正在同步
							AppContext.getInstance().stopSync();//停止同步
						}
					}else{
						// onLogout here is still followed by onLogin below, within the same
						// broadcast.
						if (listener != null) {
							listener.onLogout(context);
						}
					}
				}
				if (AppContext.getInstance().isInForeground() && !DensityUtil.isWifiConnected(context)) {
					MessageUtil.showMessage(StringRes.tip_net_is_2g_or_3g_net);
				}
				if (listener != null) {
					listener.onLogin(context);
				}
			} else if (AppContext.getInstance().isInForeground()) {
				MessageUtil.showMessage(StringRes.tip_net_is_not_available);
			}
		}
	}

}
