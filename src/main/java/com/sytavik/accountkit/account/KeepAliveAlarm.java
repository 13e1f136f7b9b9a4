/*
 * Schedules, and cancels, a one-shot alarm that starts MenaAccountKitService with the tick action
 * about twenty minutes later. scheduleTick first cancels any pending tick, so at most one is
 * queued. A foreground check is also offered: it uses the running tasks on older Android versions
 * and the process importance otherwise.
 */
package com.sytavik.accountkit.account;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.SystemClock;

import com.sytavik.accountkit.MenaAccountKitService;

import java.util.List;

/**
 * 保活
 */

public class KeepAliveAlarm {
    public static final String TICK_ACTION = "com.mean.accountkit.service.tick";
    /**
     * 20 × 60 × 1000 = 1,200,000 ms, which is twenty minutes.
     */
    private static final long INTERVAL_MILLIS = 20 * 60 * 1000;

    private KeepAliveAlarm() {
    }

    /**
     * Check if app is running on foreground.
     */
    public static boolean isAppInForeground(Context context) {
        // The top-task check is used only below Lollipop and only with GET_TASKS granted. If it
        // throws, control falls through to the importance check, but a different top package
        // returns false directly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP &&
                androidx.core.content.ContextCompat.checkSelfPermission(context, android.Manifest.permission.GET_TASKS) == PackageManager.PERMISSION_GRANTED) {
            try {
                List<ActivityManager.RunningTaskInfo> tasks = ((ActivityManager)
                        context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1);
                ActivityManager.RunningTaskInfo task = tasks.get(0);
                ComponentName topActivity = task.topActivity;
                return context.getPackageName().equals(topActivity.getPackageName());
            } catch (Exception e) {
            }
        }
        ActivityManager.RunningAppProcessInfo myProcess = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(myProcess);
        if (myProcess.importance == 100 || myProcess.importance == 200) { // 100=前台,200=可见
            return true;
        }
        // Below visible importance the app counts as background.
        return false;
    }

    /**
     * 解除闹钟
     */
    private static void cancelAlarm(Context context) {
        Intent intent = buildTickIntent(context);
        // Request code 0 and an intent with the same action and class match the one scheduleTick
        // registers, so this finds and cancels that pending tick.
        PendingIntent sender = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        sender.cancel();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(sender);
    }

    private static Intent buildTickIntent(Context context) {
        Intent intent = new Intent();
        intent.setAction(TICK_ACTION);
        intent.setClass(context, MenaAccountKitService.class);
        return intent;
    }

    /**
     * 计划闹钟
     */
    public static void scheduleTick(Context context) {
        cancelAlarm(context);
        PendingIntent sender = PendingIntent.getService(context, 0,
                buildTickIntent(context), PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // ELAPSED_REALTIME counts from boot, including sleep, and does not wake the device. set
        // fires once, so a further tick needs another scheduleTick call.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime()
                + INTERVAL_MILLIS, sender);
    }

    public static void startTicking(Context context) {
        scheduleTick(context);
    }

    public static void stopTicking(Context context) {
        cancelAlarm(context);
    }
}
