package vastutil;

/**
 * Converts VAST durations (HH:MM:SS or HH:MM:SS.mmm) to milliseconds; a missing duration gives 0.
 */
public final class DurationParser {
    private DurationParser() {
    }

    /**
     * Expects three colon-separated fields; "01:02:03.5" gives (3600 + 120) * 1000 + 3500 =
     * 3723500.
     */
    public static long toMillis(String hhmmss) {
        if (hhmmss == null || hhmmss.trim().isEmpty()) {
            return 0;
        }
        String[] parts = hhmmss.trim().split(":");
        long hours = Long.parseLong(parts[0]);
        long minutes = Long.parseLong(parts[1]);
        long millis = Math.round(Double.parseDouble(parts[2]) * 1000);
        return (hours * 3600 + minutes * 60) * 1000 + millis;
    }
}
