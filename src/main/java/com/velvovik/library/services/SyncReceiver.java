/*
 * Reacts to the battery and power broadcasts that SyncService registers for. It stores low-power
 * and charging state in the service's static flags and, when the low-power sync option is on,
 * stops or pauses an active sync.
 */
package com.velvovik.library.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.velvovik.library.AppConfig;
import com.velvovik.library.AppContext;
import com.velvovik.library.R;
import com.velvovik.library.util.DensityUtil;
import com.velvovik.library.util.MessageUtil;

class SyncReceiver extends BroadcastReceiver {
    final SyncService service;

    SyncReceiver(SyncService syncService){
        this.service=syncService;
    }

    @Override
    public void onReceive(Context context, Intent intent) {


        if(Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())){
            int nCurrentLevel=intent.getIntExtra("level",0);
            int nTotalLevel=intent.getIntExtra("scale",100);
            // Integer percentage of level over scale; for example, level 29 of scale 100 gives 29,
            // which is low, while 45 of 150 gives 30, which is not.
            int nPresent=(nCurrentLevel*100)/nTotalLevel;

            // below 30 percent counts as low power
            service.isLowPower=nPresent<30;
            if(service.isLowPower){
                MessageUtil.showTip(R.string.tip_is_low_power);
            }
        }
        if(Intent.ACTION_POWER_CONNECTED.equals(intent.getAction())){
            // A missing status extra defaults to charging, so a plain power-connected intent marks
            // the device as charging.
            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING);
            service.isCharging = status ==BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
        }

        // This check runs for every received intent, so it follows either a battery or a
        // power-connected update.
        if (AppConfig.getSyncFlag(context, "SynLowPowerFlag")) {
            if (service.isLowPower && (!service.isCharging) && AppConfig.isSynced(context)) {
                if (AppConfig.getSyncFlag(context, "SyncWifi")) {
                    if (AppContext.getInstance().isSyncing()) {
                        AppContext.getInstance().stopSync();
                    }
                } else {
                    // SyncWifi is false in this branch, so the pause depends only on whether a
                    // sync is running.
                    if ((DensityUtil.isWifiConnected(context) || !AppConfig.getSyncFlag(context, "SyncWifi")) && AppContext.getInstance().isSyncing()) {
                        AppContext.getInstance().pauseSync();
                    }
                }
            }
        }
    }
}
