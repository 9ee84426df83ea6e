// Stand-in for the Volley fork's com.android.volley.VolleySingleton (not in public Volley): the
// app-wide RequestQueue (public Volley's) over the fork's intercepting network layer, the
// registered RequestIntercepter and the gateway encryption data.
package com.android.volley;

import android.content.Context;

import com.android.volley.toolbox.NoCache;

public class VolleySingleton {

    private static VolleySingleton instance;
    private static volatile RequestIntercepter intercepter;

    private static String encryptAppId;
    private static String encryptKey;
    private static String encryptPublicKey;
    private static String encryptApiHost;

    private final RequestQueue requestQueue;

    private VolleySingleton() {
        // Responses are delivered on the network thread that ran the request, not posted to the
        // main looper, so a caller blocked in RequestFuture.get() is answered without a looper.
        requestQueue = new RequestQueue(new NoCache(), new InterceptNetwork(), 4, new ExecutorDelivery(Runnable::run));
        requestQueue.start();
    }

    /** The queue is not tied to any Context, so the one given may be null. */
    public static synchronized VolleySingleton getInstance(Context context) {
        if (instance == null) {
            instance = new VolleySingleton();
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        requestQueue.add(request);
    }

    /**
     * Keeps the gateway's app id, key, public key and API host. Each encrypted request carries its
     * own random key (see StringRequest), which is all the body encryption uses.
     */
    public static synchronized void initEncryptionData(String appId, String key, String publicKey, String apiHost) {
        encryptAppId = appId;
        encryptKey = key;
        encryptPublicKey = publicKey;
        encryptApiHost = apiHost;
    }

    /** The interceptor that the network layer asks about each request; null removes it. */
    public static void registerIntercepter(RequestIntercepter requestIntercepter) {
        intercepter = requestIntercepter;
    }

    static RequestIntercepter getIntercepter() {
        return intercepter;
    }
}
