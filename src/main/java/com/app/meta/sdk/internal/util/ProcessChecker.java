/*
 * Tells whether the calling process is the app's main process, whose name is the package name.
 */
package com.app.meta.sdk.internal.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import java.util.List;

public class ProcessChecker {

    /**
     * Finds this process by pid in the running process list and compares its name with the package
     * name, so a process declared with a suffix after the package name gives false.
     */
    public static boolean isMainProcess(Context context) {
        int pid = Process.myPid();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        // getRunningAppProcesses can return null; a null list or no entry with this pid both give
        // false.
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.pid == pid) {
                    return context.getPackageName().equals(process.processName);
                }
            }
        }
        return false;
    }
}
