package callback;

/**
 * The Activity that hosts the templates (see ActHost.setHost).
 */
public interface HostOwner {
}
