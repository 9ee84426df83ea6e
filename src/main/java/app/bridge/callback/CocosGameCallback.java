package app.bridge.callback;

/**
 * The Cocos games' callback: the same commands, sent through the same bridge to the game.
 */
public class CocosGameCallback extends CallbackDispatcher {
    private static volatile CocosGameCallback instance;

    /**
     * With volatile and the double check, the lock is taken only while no instance exists, and no
     * thread sees a half-built one.
     */
    public static GameCallback create() {
        if (instance == null) {
            synchronized (CocosGameCallback.class) {
                if (instance == null) {
                    instance = new CocosGameCallback();
                }
            }
        }
        return instance;
    }
}
