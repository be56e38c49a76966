/*
 * Flags emulator and VPN environments through static checks; the singleton from getInstance holds
 * no fields of its own. The emulator verdict is cached in a static field shared by all callers.
 */
package com.zendarex.game;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import com.app.meta.sdk.device.check.detect.BuildPropCheck;

public class CheatDetectionMgr {
    private static final String TAG = "CheatDetectionMgr";

    private static CheatDetectionMgr instance;

    public static CheatDetectionMgr getInstance() {
        if (instance == null) {
            instance = new CheatDetectionMgr();
        }
        return instance;
    }

    /**
     * Cached emulator verdict; null means the first check has not yet run. Only a true result
     * sticks: while it is false, every call reruns BuildPropCheck.check.
     */
    private static Boolean sIsEmulator = null;

    /**
     * 检测是否为模拟器
     *
     * @param context 上下文
     * @return true为模拟器
     */
    public static boolean EmulatorCheck(Context context) {
        // 每次启动的时候判断一次
        if (sIsEmulator == null) {
            sIsEmulator = EmulatorChecker.checkIsRunningInEmulator(context) == EmulatorChecker.RUNNING_STATUS_EMULATOR;
        }
        if (!sIsEmulator) {
            sIsEmulator = BuildPropCheck.check(context);
        }
        if (!sIsEmulator) {
            Log.i(TAG, "isEmulator: false");
        }
        return sIsEmulator;
    }

    /**
     * 检测VPN
     *
     * @param context 上下文
     * @return true为VPN
     */
    public static boolean isVpn(Context context) {
        // Returns true only while a VPN network exists and is connected or connecting; a null
        // NetworkInfo, meaning no VPN network is known, gives false.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_VPN);
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    private CheatDetectionMgr() {

    }
}
