/*
 * Lazily created singleton that resolves the AscribeProvider once, in its constructor, and
 * forwards initAscribe and event reports to it. Because the provider sits in a static field set
 * only at construction, a provider registered after the first getInstance call is never seen, and
 * both methods then do nothing.
 */
package app.facade;

import android.app.Application;
import android.content.Context;

import com.common.route.ascribe.AscribeProvider;

import java.util.HashMap;

import router.ServiceLocator;

public class AscribeManager {
    /**
     * volatile so the double-checked locking in getInstance publishes a fully constructed
     * instance.
     */
    private static volatile AscribeManager instance;
    private static AscribeProvider ascribeProvider;
    private AscribeManager() {
        ascribeProvider = ServiceLocator
                .getInstance()
                .getProvider(AscribeProvider.class);
    }

    public static AscribeManager getInstance() {
        if (instance == null) {
            synchronized (AscribeManager.class) {
                if (instance == null) {
                    instance = new AscribeManager();
                }
            }
        }
        return instance;
    }

    public void initAscribe(Application application, boolean enable) {
        if (ascribeProvider != null) {
            ascribeProvider.initAscribe(application, enable);
        }
    }

    public void reportEvent(Context context, int eventType, HashMap<String, Object> data) {
        if (ascribeProvider != null) {
            ascribeProvider.onEvent(context, eventType, data);
        }
    }


}
