/*
 * Runs two emulator detectors in turn and returns RUNNING_STATUS_EMULATOR as soon as either one
 * reports an emulator. The second detector runs only if the first says no.
 */
package com.zendarex.game;

import android.content.Context;
import android.util.Log;

import com.app.meta.sdk.device.check.detect.BuildPropCheck;
import com.lahm.library.EasyProtectorLib;
import com.lahm.library.EmulatorCheckCallback;

public class EmulatorChecker {
    public static final String TAG = "EmulatorChecker";

    public static final int RUNNING_STATUS_NOT_EMULATOR = 1; // 不是在模拟器中
    public static final int RUNNING_STATUS_EMULATOR = 2; // 模拟器中

    public static int checkIsRunningInEmulator(Context context) {
        try {
            boolean isEmulator = BuildPropCheck.check(context);
            if (isEmulator) {
                return RUNNING_STATUS_EMULATOR;
            }

            // The callback only logs the detected emulator type; the boolean return value alone
            // decides the result.
            boolean isEasyProtectorEmulator = EasyProtectorLib.checkIsRunningInEmulator(context, new EmulatorCheckCallback() {
                @Override
                public void findEmulator(String emuType) {
                    Log.d(TAG, emuType);
                }
            });

            if (isEasyProtectorEmulator) {
                return RUNNING_STATUS_EMULATOR;
            }
        } catch (Exception | Error e) {
            // If a detector throws, or an Error such as a missing class occurs, it is logged and
            // treated as not an emulator, so failures default to RUNNING_STATUS_NOT_EMULATOR.
            e.printStackTrace();
        }
        return RUNNING_STATUS_NOT_EMULATOR;
    }
}
