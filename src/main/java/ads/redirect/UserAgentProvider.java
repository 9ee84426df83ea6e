/*
 * Obtains an advertising ID on a worker thread and keeps it in agent. A 7-second fallback stores
 * unknown if nothing has arrived by then. Whenever a value is set, every pending callback receives
 * getAgent() and the list is cleared. getAgent hides the placeholder, so callers see an empty
 * string until a real ID arrives.
 */
package ads.redirect;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;

public final class UserAgentProvider {
    public static final UserAgentProvider INSTANCE = new UserAgentProvider();
    public final ArrayList<Callback> pendingCallbacks = new ArrayList<>();
    public final Object lock = new Object();
    public String agent;

    public interface Callback {
        void onResult(String agent);
    }

    public void init(final Context context) {
        AsyncExecutor.postToWorker(new Runnable() {
            @Override
            public void run() {
                fetchAdvertisingId(context);
            }
        });
        Runnable fallback = new Runnable() {
            @Override
            public void run() {
                applyFallbackAgent();
            }
        };
        AsyncExecutor.ensureHandler();
        AsyncExecutor.handler.postDelayed(fallback, 7000L);
    }

    private synchronized void onAdvertisingIdReceived(String advertisingId) {
        if (TextUtils.isEmpty(advertisingId)) {
            // An empty ID is stored as unknown, which getAgent later turns into an empty string.
            advertisingId = "unknown";
        }
        agent = advertisingId;
        notifyCallbacks();
    }

    private void fetchAdvertisingId(Context context) {
        AdvertisingIdHelper.fetchAdvertisingId(context, new AdvertisingIdHelper.IdCallback() {
            @Override
            public void onResult(String advertisingId) {
                onAdvertisingIdReceived(advertisingId);
            }
        });
    }

    private synchronized void applyFallbackAgent() {
        // Sets agent only if no ID arrived within 7 s; a later ID still overwrites unknown and
        // notifies again.
        if (agent == null) {
            agent = "unknown";
            notifyCallbacks();
        }
    }

    public String getAgent() {
        String current = agent;
        // Every occurrence of unknown is removed, not only an exact match.
        return current == null ? "" : current.replace("unknown", "");
    }

    public void notifyCallbacks() {
        // Callbacks run while lock is held, and the list is cleared afterward, so each one is
        // called once per notification and then dropped.
        synchronized (lock) {
            Iterator<Callback> it = pendingCallbacks.iterator();
            while (it.hasNext()) {
                it.next().onResult(getAgent());
            }
            pendingCallbacks.clear();
        }
    }
}
