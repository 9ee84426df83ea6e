/*
 * Builds a user-info report by merging common properties, user properties and app-set properties
 * into one JSON payload, then sends it through a RemoteService. init stores the providers and
 * service, then checks on the reporter's single-thread executor whether enabled and the condition
 * allow a first report; flush queues a report without checking the condition. App-set properties
 * live in one JSON object guarded by the instance lock, and a report merges a copy of them.
 * enabled must already be true when init's task runs.
 */
package com.common.newstatistic;

import android.content.Context;

import com.common.common.utils.NamedThreadFactory;
import com.common.newstatistic.utils.RemoteService;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import stathelper.JsonPropsMerger;
import stathelper.StatisticLogger;

/**
 * The NDS user-info reporter. A report is the app's common properties, its user properties and the
 * properties put here, sent through the app's RemoteService: at init when the report condition
 * holds, and on every flush. Nothing is sent while disabled. Reports run on the reporter's own
 * thread.
 */
public class UserInfoStatistics {

    private static final String TAG = "COM-UserInfoStatistics";
    private static volatile UserInfoStatistics instance;

    public interface CommonPropsProvider {
        JSONObject getCommonProps();
    }

    public interface UserPropsProvider {
        JSONObject getUserProps();
    }

    public interface ReportCondition {
        boolean shouldReport();

        void onReported();
    }

    private final ExecutorService executor = Executors.newSingleThreadExecutor(new NamedThreadFactory("NDUserInfo"));
    /**
     * Starts false: nothing is reported until setEnabled(true).
     */
    private volatile boolean enabled;
    private volatile CommonPropsProvider commonPropsProvider;
    private volatile UserPropsProvider userPropsProvider;
    private volatile ReportCondition reportCondition;
    private volatile RemoteService remoteService;
    /**
     * Null until the first put; read and written only under the instance lock.
     */
    private JSONObject props;

    private UserInfoStatistics() {
    }

    public static UserInfoStatistics getInstance() {
        if (instance == null) {
            synchronized (UserInfoStatistics.class) {
                if (instance == null) {
                    instance = new UserInfoStatistics();
                }
            }
        }
        return instance;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void init(Context context, CommonPropsProvider commonProps, UserPropsProvider userProps,
                     ReportCondition condition, RemoteService service) {
        commonPropsProvider = commonProps;
        userPropsProvider = userProps;
        reportCondition = condition;
        remoteService = service;
        // The check runs on the executor, so it sees enabled as it is when the task runs, not when
        // init was called.
        executor.execute(() -> {
            // Both must hold here; flush checks only enabled.
            if (enabled && condition.shouldReport()) {
                report();
            }
        });
    }

    public synchronized void putProps(JSONObject values) {
        try {
            // Created lazily so getProps can tell "never put" (null) from an empty object.
            if (props == null) {
                props = new JSONObject();
            }
            // Merged in place; on a JSON error the keys merged before the error stay.
            JsonPropsMerger.merge(values, props);
        } catch (JSONException e) {
            StatisticLogger.log(TAG, "putProps error: " + e);
        }
    }

    public synchronized void putProp(String key, String value) {
        try {
            if (props == null) {
                props = new JSONObject();
            }
            props.put(key, value);
        } catch (JSONException e) {
            StatisticLogger.log(TAG, "putProp error: " + e);
        }
    }

    /**
     * A copy of the properties put so far, or null when none was.
     */
    public synchronized JSONObject getProps() {
        if (props == null) {
            return null;
        }
        try {
            // Serialising and reparsing gives a separate copy, so a report or caller cannot change
            // the stored object.
            return new JSONObject(props.toString());
        } catch (JSONException e) {
            return null;
        }
    }

    public void flush() {
        executor.execute(this::report);
    }

    private void report() {
        RemoteService service = remoteService;
        // Enabled with no service means init has not run yet.
        if (!enabled || service == null) {
            StatisticLogger.log(TAG, "not reported: " + (enabled ? "not initialized" : "disabled"));
            return;
        }
        JSONObject data = new JSONObject();
        try {
            JsonPropsMerger.merge(commonPropsProvider.getCommonProps(), data);
            JsonPropsMerger.merge(userPropsProvider.getUserProps(), data);
            // getProps returns a copy taken under the lock, so a put running at the same time
            // cannot change this payload.
            JsonPropsMerger.merge(getProps(), data);
            // The answer of send is not checked; onReported runs whenever send returns without
            // throwing.
            service.send(null, data.toString(), false, null);
            reportCondition.onReported();
            StatisticLogger.log(TAG, "reported");
        } catch (Exception e) {
            // A failed report is only logged and not retried; the next one waits for another flush
            // or init.
            StatisticLogger.log(TAG, "report failed: " + e);
        }
    }
}
