/*
 * One run of consecutive events for a package, holding its name and summed foreground
 * milliseconds; the passed event list is not stored.
 */
package com.app.meta.sdk.offer.duration;

import android.app.usage.UsageEvents;

import java.util.ArrayList;

public class UsageSession {

    private String packageName;

    private long useTime;

    public UsageSession(String packageName, long useTime, ArrayList<UsageEvents.Event> eventList) {
        this.packageName = packageName;
        this.useTime = useTime;
    }

    public String getPackageName() {
        return packageName;
    }

    public long getUseTime() {
        return useTime;
    }
}
