/*
 * Stand-in for Firebase Analytics, whose service no machine here reaches: keeps each logged event
 * (name and parameters) in order and logs it.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class FirebaseAnalytics {

    private static FirebaseAnalytics instance;

    private final List<Pair<String, Bundle>> events = new CopyOnWriteArrayList<>();

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        events.add(new Pair<>(name, params));
        Log.d("FirebaseAnalytics", "logEvent: " + name + " " + params);
    }

    public List<Pair<String, Bundle>> getLoggedEvents() {
        return events;
    }
}
