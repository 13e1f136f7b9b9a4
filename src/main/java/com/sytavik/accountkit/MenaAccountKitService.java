/*
 * Runs as an unbound background service driven by KeepAliveAlarm. A start with a null intent
 * begins ticking. The tick action runs the client call only while the app is in the foreground and
 * online. Any other action stops the service.
 */
package com.sytavik.accountkit;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.sytavik.accountkit.api.AccountKitClient;
import com.sytavik.accountkit.account.KeepAliveAlarm;
import com.sytavik.accountkit.util.ProxyUtils;
import com.sytavik.accountkit.common.Callback;
import com.sytavik.accountkit.common.Nothing;

public class MenaAccountKitService extends Service {

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            KeepAliveAlarm.startTicking(this);
        } else {
            // The action string must match exactly; anything else, including a null action, stops
            // the service.
            if ("com.mean.accountkit.service.tick".equals(intent.getAction())) {
                startRefreshToken();
            } else {
                stopSelf();
            }
        }
        // The return value of the base class decides how the system restarts the service.
        return super.onStartCommand(intent, flags, startId);
    }

    private void startRefreshToken() {
        // Each early exit stops the service without scheduling another tick, so ticking pauses
        // until something starts it again.
        if (!KeepAliveAlarm.isAppInForeground(this)) {
            stopSelf();
            return;
        }

        if (!ProxyUtils.isNetworkConnected(MenaAccountKitService.this)) {
            stopSelf();
            return;
        }

        // A result code of 0 schedules the next tick; any other code schedules none. stopSelf runs
        // in both cases.
        AccountKitClient.logout(new Callback<Nothing>() {
            @Override
            public void onResult(int i, String s, Nothing nothing) {
                if (i == 0) {
                    KeepAliveAlarm.scheduleTick(MenaAccountKitService.this);
                }
                stopSelf();
            }
        });
    }
}
