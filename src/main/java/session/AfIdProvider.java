package session;

import com.common.common.utils.PreferenceStore;

import java.util.ArrayList;
import java.util.List;

/**
 * The statistics session: its start time, and the Cache of session starts that no successful
 * old-event upload has covered yet (kept in the preferences, so a session of a process that ended
 * before its upload is still pending in the next one).
 */
public class AfIdProvider {

    private static long sessionStart;

    /**
     * Start time (epoch ms) of this process's session; the first call starts it and adds it to the
     * pending Cache.
     */
    public static synchronized long getLastTime() {
        // 0 means not started yet; the start stays fixed for the process's lifetime.
        if (sessionStart == 0) {
            sessionStart = System.currentTimeMillis();
            // Stored at once, so the session stays pending even if the process ends before an
            // upload.
            Cache.add(sessionStart);
        }
        return sessionStart;
    }

    public static class Cache {

        private static final String KEY = "statistic_pending_sessions";

        /**
         * Shared, in-memory list of pending session starts; add, uploadCache and restoreCache lock
         * on the class.
         */
        public static final List<Long> pendingList = new ArrayList<>();

        static synchronized void add(long start) {
            pendingList.add(start);
            save(pendingList);
        }

        /**
         * An upload went through: the given sessions are covered, so they leave the list and the
         * stored copy.
         */
        public static synchronized void uploadCache(List<Long> list) {
            // Stores the emptied list, so the stored pending set becomes empty as well.
            list.clear();
            save(list);
        }

        /**
         * Adds the stored pending sessions that the list lacks.
         */
        public static synchronized void restoreCache(List<Long> list) {
            String stored = PreferenceStore.getInstance().readString(KEY, "");
            for (String item : stored.split(",")) {
                // Empty items, as from an empty stored string, are skipped; a non-numeric item
                // throws NumberFormatException.
                if (!item.isEmpty() && !list.contains(Long.parseLong(item))) {
                    list.add(Long.parseLong(item));
                }
            }
        }

        /**
         * Comma-separated epoch milliseconds: [1000, 2000] is stored as "1000,2000".
         */
        private static void save(List<Long> list) {
            StringBuilder text = new StringBuilder();
            for (Long start : list) {
                if (text.length() > 0) {
                    text.append(',');
                }
                text.append(start);
            }
            PreferenceStore.getInstance().writeString(KEY, text.toString());
        }
    }
}
