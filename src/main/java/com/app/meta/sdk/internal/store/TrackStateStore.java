/*
 * Remembers tracking state in SharedPreferences: advertisers whose first open and uninstall were
 * already sent, the last usage report time per advertiser, and (in User) the registered user's
 * response and partner user id.
 */
package com.app.meta.sdk.internal.store;

import android.content.Context;
import android.content.SharedPreferences;

import com.app.meta.sdk.user.UserResponse;
import com.google.gson.Gson;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class TrackStateStore {
    public static final TrackStateStore instance = new TrackStateStore();

    private static final String PREFS_NAME = "meta_sdk_track_state";
    private static final String KEY_FIRST_OPEN_IDS = "first_open_ids";
    private static final String KEY_UNINSTALL_IDS = "uninstall_ids";
    private static final String KEY_LAST_USAGE_REPORT_TIME = "last_usage_report_time_";
    private static final String KEY_USER_RESPONSE = "user_response";
    private static final String KEY_PARTNER_USER_ID = "partner_user_id";

    private TrackStateStore() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public Set<Long> getFirstOpenIds(Context context) {
        return getIds(context, KEY_FIRST_OPEN_IDS);
    }

    public void addFirstOpenId(Context context, long advertiserId) {
        addId(context, KEY_FIRST_OPEN_IDS, advertiserId);
    }

    public Set<Long> getUninstallIds(Context context) {
        return getIds(context, KEY_UNINSTALL_IDS);
    }

    public void addUninstallId(Context context, long advertiserId) {
        addId(context, KEY_UNINSTALL_IDS, advertiserId);
    }

    public long getLastUsageReportTime(Context context, long advertiserId) {
        return prefs(context).getLong(KEY_LAST_USAGE_REPORT_TIME + advertiserId, 0);
    }

    public void setLastUsageReportTime(Context context, long advertiserId, long time) {
        prefs(context).edit().putLong(KEY_LAST_USAGE_REPORT_TIME + advertiserId, time).apply();
    }

    private Set<Long> getIds(Context context, String key) {
        Set<Long> ids = new HashSet<>();
        for (String id : prefs(context).getStringSet(key, Collections.<String>emptySet())) {
            ids.add(Long.parseLong(id));
        }
        return ids;
    }

    /**
     * synchronized so that two adds from pool threads do not overwrite each other's set.
     */
    private synchronized void addId(Context context, String key, long id) {
        // The set returned by SharedPreferences must not be modified, so a copy is written back.
        Set<String> ids = new HashSet<>(prefs(context).getStringSet(key, Collections.<String>emptySet()));
        ids.add(String.valueOf(id));
        prefs(context).edit().putStringSet(key, ids).apply();
    }

    public static class User {

        public static void saveUser(Context context, UserResponse response) {
            prefs(context).edit().putString(KEY_USER_RESPONSE, new Gson().toJson(response)).apply();
        }

        /**
         * The saved response as JSON text, or an empty string when none was saved.
         */
        public static String getCachedResponse(Context context) {
            return prefs(context).getString(KEY_USER_RESPONSE, "");
        }

        public static void savePartnerUserId(Context context, String partnerUserId) {
            prefs(context).edit().putString(KEY_PARTNER_USER_ID, partnerUserId).apply();
        }

        public static String getPartnerUserId(Context context) {
            return prefs(context).getString(KEY_PARTNER_USER_ID, "");
        }
    }
}
