/*
 * Combines a build-property check with EasyProtectorLib's emulator detection into a 1-or-2 code,
 * which DeviceRiskUtil turns into a boolean.
 */
package com.app.meta.sdk.device.check.detect;

import android.content.Context;
import android.util.Log;

import com.lahm.library.EasyProtectorLib;
import com.lahm.library.EmulatorCheckCallback;

public class EmulatorCheck {

    public static final String TAG = "c";

    // Returns 2 when an emulator is found, otherwise 1
    public static int checkEmulator(Context context) {
        int result = 1;
        try {
            // A build-property hit returns 2 at once and skips the library check.
            if (BuildPropCheck.check(context)) {
                return 2;
            }
            boolean ret = EasyProtectorLib.checkIsRunningInEmulator(context, new EmulatorCheckCallback() {
                @Override
                public void findEmulator(String apk) {
                    Log.d(TAG, apk);
                }
            });
            if (ret) {
                result = 2;
            }
        } catch (Exception | Error e) {
            // Any exception or error leaves the result at 1, so a failed check reads as no
            // emulator.
            e.printStackTrace();
        }
        return result;
    }


}
