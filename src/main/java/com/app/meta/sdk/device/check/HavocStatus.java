/*
 * Always reports false, since the private flag has no setter; the context is unused.
 */
package com.app.meta.sdk.device.check;

import android.content.Context;

public class HavocStatus {

    private static boolean havocEnabled = false;

    public static boolean isHavoc(Context context) {
        return havocEnabled;
    }
}
