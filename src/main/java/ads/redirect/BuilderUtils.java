/*
 * newBuilder returns a fresh StringBuilder seeded with start, ready for appending.
 */
package ads.redirect;

public final class BuilderUtils {

    private BuilderUtils() {
    }

    public static StringBuilder newBuilder(String start) {
        return new StringBuilder(start);
    }
}
