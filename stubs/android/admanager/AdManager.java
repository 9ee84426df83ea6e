// Stand-in for the outside ad manager module that AdsManagerHelper tells about the game the player
// enters and the level played. It keeps every call it receives, in order.
package admanager;

import java.util.ArrayList;
import java.util.List;

public final class AdManager {

    private static final List<Object[]> received = new ArrayList<>();

    private AdManager() {
    }

    public static synchronized void onEnterGame(String gameName) {
        received.add(new Object[]{"onEnterGame", gameName});
    }

    public static synchronized void onEnterLevel(String eventName, String level) {
        received.add(new Object[]{"onEnterLevel", eventName, level});
    }

    /** The calls received, oldest first: {method name, arguments...}. */
    public static synchronized List<Object[]> received() {
        return new ArrayList<>(received);
    }
}
