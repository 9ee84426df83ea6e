package core;

import com.common.common.CommonPrefs;

/**
 * The game's identity as the app configures it.
 */
public class GameConfig {

    /** The app's "gameId" setting, "" when it has none. */
    public static String getGameId() {
        // Read on every call; nothing is cached here.
        return CommonPrefs.getString("gameId", "");
    }
}
