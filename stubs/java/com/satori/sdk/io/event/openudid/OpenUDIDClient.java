/*
 * Stand-in for the OpenUDID client of the Satori event SDK: an open device id made on first use
 * and kept in SharedPreferences.
 */
package com.satori.sdk.io.event.openudid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class OpenUDIDClient {

    public static synchronized String getOpenUDID(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("openudid_prefs", Context.MODE_PRIVATE);
        String openUDID = preferences.getString("openudid", null);
        if (openUDID == null) {
            openUDID = UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString("openudid", openUDID).apply();
        }
        return openUDID;
    }
}
