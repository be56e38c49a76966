/*
 * Screen size and density read from the display metrics, and dp to pixel conversion.
 */
package com.app.meta.sdk.internal.util;

import android.content.Context;
import android.util.DisplayMetrics;

public class ScreenUtil {

    private static DisplayMetrics metrics(Context context) {
        // The metrics come from the resources, so they follow the current configuration, such as
        // rotation.
        return context.getResources().getDisplayMetrics();
    }

    public static int getWidth(Context context) {
        return metrics(context).widthPixels;
    }

    public static int getHeight(Context context) {
        return metrics(context).heightPixels;
    }

    public static int getPpi(Context context) {
        // densityDpi is the generalized density the system uses to pick resources, for example 480
        // on an xxhdpi screen.
        return metrics(context).densityDpi;
    }

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: at density 2.75, 10 dp gives
        // 27.5 + 0.5 = 28, and 1 dp gives 3.25, cut to 3.
        return (int) (dp * metrics(context).density + 0.5f);
    }
}
