// Stand-in for the Volley fork's com.android.volley.RequestIntercepter (not in public Volley):
// the hook that VolleySingleton's network layer asks about each request and reports its outcome to.
package com.android.volley;

public interface RequestIntercepter {

    /** False makes the network layer fail the request with a NoConnectionError without sending it. */
    boolean isNetworkReachable();

    /** True when the request to this URL is to be reported through the networkOn* calls. */
    boolean isRequestOnIntercept(String reqUrl);

    void networkOnStart(String url, String path);

    void networkOnSuccess(String url, String path, int timeDiff);

    void networkOnFail(String url, String path, String failReason, int timeDiff);

    void networkOnCodeFail(String url, String path, String exceptionShortMessage, String exceptionCause, int responseCode);

    void networkOnTimeoutFail(String url, String path, String failReason, int timeDiff);
}
