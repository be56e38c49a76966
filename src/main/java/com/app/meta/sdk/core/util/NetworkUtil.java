/*
 * The active network's connection type, as the request's "connectiontype" number:
 * 0 none or unknown, 1 ethernet, 2 wifi, 3 cellular.
 */
package com.app.meta.sdk.core.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

    public static int getConnectionType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // Both no active network and one that is not yet connected give 0 before the type is
        // looked at.
        if (info == null || !info.isConnected()) {
            return 0;
        }
        // Any other type, such as Bluetooth or VPN, falls to the default 0; for example, a
        // connected Wi-Fi network gives 2.
        switch (info.getType()) {
            case ConnectivityManager.TYPE_ETHERNET:
                return 1;
            case ConnectivityManager.TYPE_WIFI:
                return 2;
            case ConnectivityManager.TYPE_MOBILE:
                return 3;
            default:
                return 0;
        }
    }
}
