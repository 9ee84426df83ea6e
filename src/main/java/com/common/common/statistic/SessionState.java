package com.common.common.statistic;

import android.text.TextUtils;

import com.common.common.CommonPrefs;
import com.common.common.utils.LogUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

/**
 * State of the current statistics session: the event filter (the app's setting
 * "statistic_filter_events", names separated by commas), the last event the user triggered (read
 * when the app goes to the background) and a random ratio 1-100 drawn once per session for sampling.
 */
public class SessionState {

    private static volatile SessionState instance;

    /**
     * Drawn once per instance. nextInt(100) yields 0-99, so the ratio is 1-100 and stays the same
     * for every sampling check in this process.
     */
    private final int randomRatio = new Random().nextInt(100) + 1;
    private Set<String> filteredEvents;
    private String lastEventName;
    private HashMap<String, Object> lastEventParams;

    private SessionState() {
    }

    public static SessionState getInstance() {
        if (instance == null) {
            synchronized (SessionState.class) {
                if (instance == null) {
                    instance = new SessionState();
                }
            }
        }
        return instance;
    }

    /**
     * False for an event without a name or one that the filter setting lists. An allowed event
     * other than the app's own foreground/background events becomes the last event.
     */
    public synchronized boolean isEventAllowed(String name, HashMap<String, Object> params, int[] platforms) {
        // The filter is checked before anything is recorded, so a filtered or nameless event never
        // becomes the last event.
        if (TextUtils.isEmpty(name) || getFilteredEvents().contains(name)) {
            return false;
        }
        if (!"app_foreground".equals(name) && !"app_background".equals(name)) {
            lastEventName = name;
            // Keeps a copy, so the caller's later edits to params don't change the recorded last
            // event.
            lastEventParams = params == null ? null : new HashMap<>(params);
        }
        return true;
    }

    public synchronized String getLastEventName() {
        return lastEventName;
    }

    public synchronized HashMap<String, Object> getLastEventParams() {
        // Hands out a copy, so callers cannot change the recorded params.
        return lastEventParams == null ? null : new HashMap<>(lastEventParams);
    }

    public int getRandomRatio() {
        return randomRatio;
    }

    /**
     * Only called from the synchronized isEventAllowed, so the lazy build runs under the lock. The
     * setting is read once per instance.
     */
    private Set<String> getFilteredEvents() {
        if (filteredEvents == null) {
            filteredEvents = new HashSet<>();
            // The full-width comma also counts as a separator. Entries are trimmed and empty ones
            // dropped, e.g. "a， b,,c" gives {a, b, c}.
            String setting = CommonPrefs.getString("statistic_filter_events", "").replace("，", ",");
            for (String event : setting.split(",")) {
                if (!TextUtils.isEmpty(event.trim())) {
                    filteredEvents.add(event.trim());
                }
            }
            LogUtils.log("COM-SessionState", "filtered events: " + filteredEvents);
        }
        return filteredEvents;
    }
}
