package com.common.newstatistic.utils;

import org.json.JSONException;

import java.io.IOException;

import javax.net.ssl.SSLSocketFactory;

/**
 * Transport of the NDS engine: the app sends one payload and answers "{code:0}" when the server
 * took it, or throws ServiceUnavailableException when it should be sent again later.
 */
public interface RemoteService {

    /**
     * Called on the engines' own threads, which always pass url and sslSocketFactory as null.
     * newApi follows NDConfig for events and is false for user-info reports.
     */
    String send(String url, String param, boolean newApi, SSLSocketFactory sslSocketFactory)
            throws IOException, JSONException, ServiceUnavailableException;

    /**
     * The server did not take the payload; the engine keeps it for a later try.
     */
    class ServiceUnavailableException extends Exception {
        public ServiceUnavailableException(String message) {
            super(message);
        }
    }
}
