/*
 * Keeps process-wide flags for the voice live session plus helpers that move its activity between
 * foreground and background. The static active and started flags only read as set while
 * AgoraEngine reports it is not idle. sendToBackground moves the live activity's task back, then
 * bringAppToFront raises another task of the same package.
 */
package com.welretra.radella.im.livebroadcast.model;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;

import com.welretra.radella.im.agora.AgoraEngine;
import com.welretra.radella.im.livebroadcast.VoiceLiveActivity;

import java.util.List;

public class VoiceLiveState {

    private static boolean active;
    private static boolean started;

    public static boolean isActive() {
        return active && !AgoraEngine.isIdle();
    }

    public static boolean isStarted() {
        return started && !AgoraEngine.isIdle();
    }

    public static void setActive(boolean active) {
        VoiceLiveState.active = active;
        // Activating implies started, but deactivating leaves started as is, so isStarted can stay
        // true after isActive turns false.
        if (active) {
            VoiceLiveState.started = true;
        }
    }

    public static void setStarted(boolean started) {
        VoiceLiveState.started = started;
    }

    public static void sendToBackground(VoiceLiveActivity activity) {
        activity.moveTaskToBack(true);
        bringAppToFront(activity);
    }

    public static void bringAppToFront(VoiceLiveActivity activity) {
        try {
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(Integer.MAX_VALUE);
                for (int indexTask = 0; indexTask < tasks.size(); indexTask++) {
                    ActivityManager.RunningTaskInfo task = tasks.get(indexTask);
                    String baseActName = task.baseActivity.getPackageName();
                    String shortString = task.baseActivity.toShortString();
                    String packName = activity.getPackageName();
                    String className = activity.getComponentName().getClassName();
                    // Picks the first listed task whose base activity is from this package yet is
                    // not the voice live activity itself, so the app's other screens come forward.
                    if (baseActName.contains(packName) && !shortString.contains(className)) {
                        am.moveTaskToFront(task.id, ActivityManager.MOVE_TASK_WITH_HOME);
                        return;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isTopActivity(Activity activity) {
        ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        // Reads only the topmost running task and compares class names by substring.
        ActivityManager.RunningTaskInfo infoList = manager.getRunningTasks(1).get(0);
        ComponentName topActivity = infoList.topActivity;
        String className = activity.getComponentName().getClassName();
        return topActivity.getClassName().contains(className);
    }
}
