package com.welretra.radella.util;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Process;

import java.util.List;

/**
 * Tells the app's main process from its secondary ones (a process whose name differs from the
 * package name, such as a ":remote" service process).
 */
public class ProcessGuard {

    public static boolean isSecondaryProcess(Context context) {
        String name = processName(context);
        return name != null && !name.equals(context.getPackageName());
    }

    /** The current process's name, or null when it can't be told. */
    static String processName(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName();
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> infos = am == null ? null : am.getRunningAppProcesses();
        if (infos != null) {
            int pid = Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : infos) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        return null;
    }
}
