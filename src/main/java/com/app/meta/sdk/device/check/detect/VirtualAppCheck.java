/*
 * Runs four VirtualApkCheckUtil probes in a fixed order, looking for signs that the app runs
 * inside a multi-instance or cloning container. It returns the 1, 2 or 3 codes the class comment
 * gives. The first three probes return 2 on a hit and stop there. Only the local server socket
 * probe, which runs last, yields 3. Each probe gets a callback that only logs which probe found a
 * suspect.
 */
package com.app.meta.sdk.device.check.detect;

import android.content.Context;
import android.util.Log;

import com.lahm.library.VirtualApkCheckUtil;
import com.lahm.library.VirtualCheckCallback;

/**
 * 虚拟环境检测：1 未发现，2 发现，3 可疑
 */
public class VirtualAppCheck {

    public static final String TAG = "e";

    public static int checkVirtualApp(Context context) {
        // Stays 1 unless a probe hits; an exception or error from any probe also leaves it at 1,
        // and the remaining probes are skipped.
        int result = 1;
        try {
            //检测1：多开
            boolean isMulti = VirtualApkCheckUtil.getSingleInstance().checkByMultiApkPackageName(new VirtualCheckCallback() {
                @Override
                public void findSuspect() {
                    Log.d(TAG, "findSuspect by checkByMultiApkPackageName");
                }
            });
            if (isMulti) {
                result = 2;
                return result;
            }
            //检测2：原包名检测
            boolean isOriginPackageCheck = VirtualApkCheckUtil.getSingleInstance().checkByOriginApkPackageName(context, new VirtualCheckCallback() {
                @Override
                public void findSuspect() {
                    Log.d(TAG, "findSuspect by checkByOriginApkPackageName");
                }
            });
            if (isOriginPackageCheck) {
                result = 2;
                return result;
            }
            //检测3：私有目录检测
            boolean isPrivateFileCheck = VirtualApkCheckUtil.getSingleInstance().checkByPrivateFilePath(context, new VirtualCheckCallback() {
                @Override
                public void findSuspect() {
                    Log.d(TAG, "findSuspect by checkByPrivateFilePath");
                }
            });
            if (isPrivateFileCheck) {
                result = 2;
                return result;
            }

            //检测4：Socket检测
            boolean isServerSocketCheck = VirtualApkCheckUtil.getSingleInstance().checkByCreateLocalServerSocket("ss_" + context.getPackageName(), new VirtualCheckCallback() {
                @Override
                public void findSuspect() {
                    Log.d(TAG, "findSuspect by checkByCreateLocalServerSocket");
                }
            });
            if (isServerSocketCheck) {
                result = 3;
                return result;
            }
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
        return result;
    }
}
