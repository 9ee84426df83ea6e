/*
 * Queues analytics events and delivers them one at a time through a RemoteService. Public calls
 * take the timestamp on the caller's thread and hand the rest to a single-thread scheduled
 * executor, which is the only thread that touches the queue, so the ArrayDeque needs no lock. init
 * must supply the service before anything goes out. start begins a send loop that reschedules
 * itself and reads the interval again each round. Providers are volatile and are read once per
 * use, so they can be replaced between events.
 */
package com.common.newstatistic;

import android.content.Context;

import com.common.common.utils.NamedThreadFactory;
import com.common.newstatistic.utils.RemoteService;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayDeque;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import stathelper.JsonPropsMerger;
import stathelper.StatisticLogger;

/**
 * The NDS event engine. Events wait in a queue; the queue goes out through the app's RemoteService,
 * one event per payload, at every send interval once started, and at once on onEventImmediate,
 * onResume and onPause. An event that the service does not take stays queued, with those after it,
 * for the next send. All queue work runs on the engine's own thread.
 */
public class EventStatistics {

    private static final String TAG = "COM-EventStatistics";
    /**
     * Milliseconds between sends when no interval provider is set.
     */
    private static final int DEFAULT_SEND_INTERVAL = 30000;
    private static volatile EventStatistics instance;

    public interface StatisticCallback {
        int getSendInterval();
    }

    public interface SessionTimeProvider {
        long getSessionTime();
    }

    public interface EventPropsProvider {
        JSONObject getEventProps();
    }

    private final ScheduledExecutorService executor =
            Executors.newSingleThreadScheduledExecutor(new NamedThreadFactory("NDStatistics"));
    /**
     * Touched only from executor tasks, which run one after another.
     */
    private final ArrayDeque<JSONObject> queue = new ArrayDeque<>();
    private volatile StatisticCallback sendIntervalProvider;
    private volatile SessionTimeProvider sessionTimeProvider;
    private volatile EventPropsProvider eventPropsProvider;
    private volatile RemoteService remoteService;
    private volatile Context context;
    /**
     * Written only under the instance lock, by start and scheduleSend; non-null means the loop is
     * running, and it is never cleared.
     */
    private ScheduledFuture<?> sendTask;

    private EventStatistics() {
    }

    public static EventStatistics getInstance() {
        if (instance == null) {
            synchronized (EventStatistics.class) {
                if (instance == null) {
                    instance = new EventStatistics();
                }
            }
        }
        return instance;
    }

    public void setSendIntervalProvider(StatisticCallback provider) {
        sendIntervalProvider = provider;
    }

    public void setSessionTimeProvider(SessionTimeProvider provider) {
        sessionTimeProvider = provider;
    }

    public void init(Context context, EventPropsProvider propsProvider, RemoteService service) {
        // A later init replaces the context, providers and service.
        this.context = context.getApplicationContext();
        eventPropsProvider = propsProvider;
        remoteService = service;
        StatisticLogger.log(TAG, "init");
    }

    /**
     * Starts sending the queue at every send interval.
     */
    public synchronized void start(Context context) {
        // A context from init is kept. This one is used only when init has not run yet, so
        // sendQueue can still look up NDConfig, which returns null without a context.
        if (this.context == null) {
            this.context = context.getApplicationContext();
        }
        // Repeated start calls do not stack a second send loop.
        if (sendTask == null) {
            scheduleSend();
            StatisticLogger.log(TAG, "start");
        }
    }

    public void onEvent(final String eventId, final JSONObject props) {
        // The time is taken here so _event_time records the call, not the moment the executor gets
        // to it.
        final long time = System.currentTimeMillis();
        executor.execute(() -> queue.add(buildEvent(eventId, props, time)));
    }

    public void onEventImmediate(final String eventId, final JSONObject props) {
        final long time = System.currentTimeMillis();
        executor.execute(() -> {
            queue.add(buildEvent(eventId, props, time));
            // Sends the whole queue in order, including events queued earlier, not just this one.
            sendQueue();
        });
    }

    public void onResume() {
        executor.execute(this::sendQueue);
    }

    public void onPause() {
        executor.execute(this::sendQueue);
    }

    private synchronized void scheduleSend() {
        StatisticCallback provider = sendIntervalProvider;
        // Read on every round, so a changed interval applies to the next wait; a provider
        // returning 60000 makes the next send a minute after the current one.
        int interval = provider == null ? DEFAULT_SEND_INTERVAL : provider.getSendInterval();
        // The task schedules the next round only after its send finishes, so rounds never overlap
        // and the gap is measured from the end of a send.
        sendTask = executor.schedule(() -> {
            sendQueue();
            scheduleSend();
        }, interval, TimeUnit.MILLISECONDS);
    }

    /**
     * The event's payload: the app's event properties, then the event's own, then its id, time and
     * session.
     */
    private JSONObject buildEvent(String eventId, JSONObject props, long time) {
        JSONObject event = new JSONObject();
        try {
            EventPropsProvider provider = eventPropsProvider;
            if (provider != null) {
                // JSONObject.put replaces existing keys, so the reserved keys put below override
                // any same-named key from either props source.
                JsonPropsMerger.merge(provider.getEventProps(), event);
            }
            JsonPropsMerger.merge(props, event);
            event.put("_event_id", eventId);
            event.put("_event_time", time);
            SessionTimeProvider session = sessionTimeProvider;
            if (session != null) {
                event.put("_session_time", session.getSessionTime());
            }
        } catch (JSONException e) {
            StatisticLogger.log(TAG, "event props error: " + e);
        }
        return event;
    }

    private void sendQueue() {
        RemoteService service = remoteService;
        // Before init, or with nothing queued, nothing is sent; queued events wait for a later
        // trigger.
        if (service == null || queue.isEmpty()) {
            return;
        }
        NDConfig config = NDConfig.getInstance(context);
        // Fixed once per round: false when there is no context or the config is disabled.
        boolean newApi = config != null && config.isEnabled();
        StatisticLogger.log(TAG, "sending " + queue.size() + " events");
        while (!queue.isEmpty()) {
            try {
                // peek, not poll, keeps the event at the head until the service confirms it; the
                // url and socket factory are passed as null.
                String result = service.send(null, queue.peek().toString(), newApi, null);
                // Only code 0 counts as taken, and a missing code reads as -1. {"code":0} polls
                // the event and goes on; {"code":5} stops the round, keeping this event and all
                // after it for the next send in the same order.
                if (new JSONObject(result).optInt("code", -1) != 0) {
                    StatisticLogger.log(TAG, "not taken: " + result + ", kept " + queue.size());
                    return;
                }
            } catch (Exception e) {
                StatisticLogger.log(TAG, "send failed: " + e + ", kept " + queue.size());
                return;
            }
            queue.poll();
        }
    }
}
