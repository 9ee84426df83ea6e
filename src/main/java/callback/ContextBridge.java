package callback;

/**
 * The game-side object that SDK callbacks are handed to (see ActHost.setContextBridge).
 */
public interface ContextBridge {
}
