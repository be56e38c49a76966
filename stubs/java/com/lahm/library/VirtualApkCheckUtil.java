/*
 * Stand-in for EasyProtector's (com.lahm.library) virtual-app probes: signs that the app runs
 * inside a multi-instance or cloning container, or that a second copy of it is running.
 */
package com.lahm.library;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.LocalServerSocket;
import android.os.Process;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;
import java.util.regex.Pattern;

public class VirtualApkCheckUtil {

    // Packages of known multi-instance and cloning apps
    private static final String[] MULTI_APK_PACKAGES = {
            "com.bly.dkplat", "com.lbe.parallel", "com.excelliance.dualaid", "com.lody.virtual",
            "com.qihoo.magic", "com.dual.dualspace", "com.parallel.space", "io.va.exposed",
    };

    private static final VirtualApkCheckUtil instance = new VirtualApkCheckUtil();

    // Held for the life of the process, so a second copy of the app cannot bind the same name
    private LocalServerSocket localServerSocket;

    public static VirtualApkCheckUtil getSingleInstance() {
        return instance;
    }

    // A cloning app's code or data mapped into this process
    public boolean checkByMultiApkPackageName(VirtualCheckCallback callback) {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/self/maps"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                for (String packageName : MULTI_APK_PACKAGES) {
                    if (line.contains("/" + packageName)) {
                        return found(callback);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    // The system knows this process's uid under other packages only: a host app runs our code
    public boolean checkByOriginApkPackageName(Context context, VirtualCheckCallback callback) {
        PackageManager packageManager = context.getPackageManager();
        String[] packages = packageManager.getPackagesForUid(Process.myUid());
        if (packages != null && !Arrays.asList(packages).contains(context.getPackageName())) {
            return found(callback);
        }
        return false;
    }

    // On a device the private files sit at /data/data/<pkg>/files or /data/user[_de]/<n>/<pkg>/files;
    // a container moves them below its own folder
    public boolean checkByPrivateFilePath(Context context, VirtualCheckCallback callback) {
        String path = context.getFilesDir().getAbsolutePath();
        String packageName = Pattern.quote(context.getPackageName());
        if (path.startsWith("/data/")
                && !path.matches("/data/(data|user(_de)?/\\d+)/" + packageName + "/files")) {
            return found(callback);
        }
        return false;
    }

    // Binding the name fails with "Address already in use" while another copy of the app holds it;
    // a socket that cannot be made at all says nothing
    public boolean checkByCreateLocalServerSocket(String name, VirtualCheckCallback callback) {
        if (localServerSocket != null) {
            return false;
        }
        try {
            localServerSocket = new LocalServerSocket(name);
            return false;
        } catch (IOException e) {
            return String.valueOf(e.getMessage()).contains("in use") && found(callback);
        }
    }

    private static boolean found(VirtualCheckCallback callback) {
        callback.findSuspect();
        return true;
    }
}
