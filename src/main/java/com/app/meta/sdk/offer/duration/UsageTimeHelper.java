/*
 * Measures how long a package stayed in the foreground during a time window, using
 * UsageStatsManager events. getUseTime queries the package's foreground and background events, and
 * collectUsageSessions splits them into runs of same-package events. removeUnpairedEvents reduces
 * each run to matched foreground-then-background pairs, and the pair gaps are summed per run and
 * then per package. Query and cleanup failures are caught, which leaves fewer events and a smaller
 * total.
 */
package com.app.meta.sdk.offer.duration;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class UsageTimeHelper {

    /**
     * Shared instance created from the first caller's context; contexts passed by later callers
     * are ignored.
     */
    private static UsageTimeHelper instance;
    private final Context context;

    public UsageTimeHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static UsageTimeHelper getInstance(Context context) {
        if (instance == null) {
            instance = new UsageTimeHelper(context);
        }
        return instance;
    }

    private ArrayList<UsageEvents.Event> queryUsageEvents(String packageName, long startTime, long endTime) {
        ArrayList<UsageEvents.Event> eventList = new ArrayList<>();
        try {
            UsageStatsManager manager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
            // Events for all apps are returned, and only the target package's MOVE_TO_FOREGROUND
            // and MOVE_TO_BACKGROUND events are kept, in delivery order.
            UsageEvents events = manager.queryEvents(startTime, endTime);
            if (events != null) {
                while (events.hasNextEvent()) {
                    // A new Event is needed on each pass because getNextEvent fills the object
                    // passed to it; reusing one would fill the list with the same object.
                    UsageEvents.Event event = new UsageEvents.Event();
                    events.getNextEvent(event);
                    if (packageName.equals(event.getPackageName())) {
                        if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND
                                || event.getEventType() == UsageEvents.Event.MOVE_TO_BACKGROUND) {
                            eventList.add(event);
                        }
                    }
                }
            }
        } catch (Exception | Error throwable) {
            // Any Exception or Error ends the query, keeping the events gathered so far.
            throwable.printStackTrace();
        }
        log("EventList size: " + eventList.size());
        return eventList;
    }

    public long getUseTimeSince(String packageName, long sinceTime) {
        return getUseTime(packageName, sinceTime, System.currentTimeMillis());
    }

    public long getUseTime(String packageName, long startTime, long endTime) {
        // An empty or null package name returns 0 without querying.
        if (TextUtils.isEmpty(packageName)) {
            return 0;
        }

        ArrayList<UsageEvents.Event> eventList = queryUsageEvents(packageName, startTime, endTime);
        ArrayList<UsageSession> useSessionList = new ArrayList<>();
        collectUsageSessions(0, eventList, useSessionList);

        return sumUseTime(packageName, useSessionList);
    }

    /**
     * Builds one session from the run of events that starts at startIndex and shares its package,
     * then recurses from the first event of the next package. An empty event list still adds one
     * session with a null package and zero time, which sumUseTime skips.
     */
    private void collectUsageSessions(int startIndex, List<UsageEvents.Event> eventList, List<UsageSession> useSessionList) {

        log("refreshOneTimeDetailList startIndex: " + startIndex);
        // 如果是首次执行该方法，则将 useSessionList 列表清空
        if (startIndex == 0) {
            useSessionList.clear();
        }

        long useTime = 0;

        // 根据当前 mEventList 情况组成的不是一类的应用前后台事件列表
        ArrayList<UsageEvents.Event> checkedEventList = new ArrayList<>();

        String currentPackageName = null; //当前要检测的应用包名
        int nextSwitchIndex = 0;
        // Stops at the first event of a different package and records its index. Reaching the last
        // element sets nextSwitchIndex to that index, which ends the recursion; a single-element
        // list leaves it at 0 with the same effect.
        for (int i = startIndex; i < eventList.size(); i++) {
            if (i == startIndex) { // 跳过首次检测
                currentPackageName = eventList.get(i).getPackageName();
                checkedEventList.add(eventList.get(i));
            } else {
                if (currentPackageName != null) {
                    if (!currentPackageName.equals(eventList.get(i).getPackageName())) {
                        nextSwitchIndex = i;
                        break;
                    }
                    checkedEventList.add(eventList.get(i));
                    if (i == eventList.size() - 1) {
                        nextSwitchIndex = i; //刚好到最后一个元素
                    }
                }
            }
        }

        log("mEventListChecked: before check: list.size() = " + checkedEventList.size());
        removeUnpairedEvents(checkedEventList);
        log("mEventListChecked: after check: list.size() = " + checkedEventList.size());

        // 清理完毕后，开始统计时长
        for (int index = 1; index < checkedEventList.size(); index += 2) {
            if (checkedEventList.get(index).getEventType() == UsageEvents.Event.MOVE_TO_BACKGROUND) {
                if (checkedEventList.get(index - 1).getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                    useTime += checkedEventList.get(index).getTimeStamp() - checkedEventList.get(index - 1).getTimeStamp();
                }
            }
        }

        // 一个完整的 UsageSession 创建完成
        useSessionList.add(new UsageSession(currentPackageName, useTime, checkedEventList));

        // 若还未判断过最后一个 App 的使用时长，看是否还能继续循环
        if (nextSwitchIndex < eventList.size() - 1) {
            collectUsageSessions(nextSwitchIndex, eventList, useSessionList);
        } else {
            log("refreshOneTimeDetailList 已经将 mEventListChecked 分类完毕");
        }
    }

    /**
     * Discards its message, so the log calls in this class produce no output.
     */
    private void log(String message) {
    }

    /**
     * 删除单个不成对及重复的 end 事件
     */
    private void removeUnpairedEvents(ArrayList<UsageEvents.Event> events) {
        // Keeps adjacent foreground-then-background pairs that share a class name. The first
        // element that does not start such a pair is removed and the scan restarts from the
        // beginning. Example: background(A), foreground(A), background(A) loses its leading
        // background, then the remaining pair passes. The last element is never tested as a pair
        // start, so a lone trailing event survives.
        boolean isRepeat = false;
        try {
            for (int index = 0; index < events.size() - 1; index++) {
                if (events.get(index).getClassName().equals(events.get(index + 1).getClassName())) {
                    // 相邻两元素 className 相同，且前一个元素为 start 事件
                    if (events.get(index).getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                        if (events.get(index + 1).getEventType() == UsageEvents.Event.MOVE_TO_BACKGROUND) {
                            isRepeat = false;
                            // Together with the loop's own increment, this jumps past both events
                            // of the pair.
                            index++;
                            continue;
                        } else {
                            events.remove(index);
                            isRepeat = true;
                            break;
                        }
                    } else {
                        events.remove(index);
                        isRepeat = true;
                        break;
                    }
                } else {
                    events.remove(index);
                    isRepeat = true;
                    break;
                }
            }
            if (isRepeat) {
                removeUnpairedEvents(events);
            }
        } catch (Exception | Error throwable) {
            throwable.printStackTrace();
        }
    }

    private long sumUseTime(String packageName, List<UsageSession> useSessionList) {
        // Adds only sessions whose package equals the requested one. Null sessions and sessions
        // with no package name are skipped.
        long totalUseTime = 0;
        for (int i = 0; i < useSessionList.size(); i++) {
            UsageSession useSession = useSessionList.get(i);
            if (useSession == null) {
                continue;
            }
            String sessionPackageName = useSession.getPackageName();
            if (!TextUtils.isEmpty(sessionPackageName)) {
                if (sessionPackageName.equals(packageName)) {
                    totalUseTime += useSession.getUseTime();
                }
            }
        }
        log("calculateUseTime: " + totalUseTime);
        return totalUseTime;
    }
}
