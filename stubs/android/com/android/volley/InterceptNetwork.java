// Stand-in for the Volley fork's network layer (not in public Volley): sends a request over
// HttpURLConnection the way Volley's BasicNetwork/HurlStack do (those need org.apache.http, which
// the Android SDK no longer has), and asks the registered RequestIntercepter about each request and
// reports its start, success, failure, status-code failure and timeout to it.
package com.android.volley;

import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

class InterceptNetwork implements Network {

    private static final String[] METHODS = {"GET", "POST", "PUT", "DELETE", "HEAD", "OPTIONS", "TRACE", "PATCH"};

    @Override
    public NetworkResponse performRequest(Request<?> request) throws VolleyError {
        String url = request.getUrl();
        RequestIntercepter intercepter = VolleySingleton.getIntercepter();
        boolean report = intercepter != null && intercepter.isRequestOnIntercept(url);
        String path = Uri.parse(url).getPath();
        long start = System.nanoTime();
        if (report) {
            intercepter.networkOnStart(url, path);
        }
        try {
            if (intercepter != null && !intercepter.isNetworkReachable()) {
                throw new NoConnectionError();
            }
            NetworkResponse response = performWithRetries(request);
            if (report) {
                intercepter.networkOnSuccess(url, path, elapsedMs(start));
            }
            return response;
        } catch (TimeoutError e) {
            if (report) {
                intercepter.networkOnTimeoutFail(url, path, reason(e), elapsedMs(start));
            }
            throw e;
        } catch (VolleyError e) {
            if (report) {
                if (e.networkResponse != null) {
                    intercepter.networkOnCodeFail(url, path, e.getClass().getSimpleName(),
                            String.valueOf(e.getCause()), e.networkResponse.statusCode);
                } else {
                    intercepter.networkOnFail(url, path, reason(e), elapsedMs(start));
                }
            }
            throw e;
        }
    }

    /** Sends until a response comes or the request's RetryPolicy gives up (it throws the error). */
    private NetworkResponse performWithRetries(Request<?> request) throws VolleyError {
        while (true) {
            VolleyError error;
            try {
                return send(request);
            } catch (SocketTimeoutException e) {
                error = new TimeoutError();
                error.initCause(e);
            } catch (MalformedURLException e) {
                throw new RuntimeException("Bad URL " + request.getUrl(), e);
            } catch (IOException e) {
                throw new NoConnectionError(e);
            } catch (AuthFailureError e) {
                if (e.networkResponse == null) {
                    throw e;
                }
                error = e;
            }
            request.getRetryPolicy().retry(error);
            request.addMarker("retry [timeout=" + request.getTimeoutMs() + "]");
        }
    }

    private NetworkResponse send(Request<?> request) throws IOException, VolleyError {
        long start = System.nanoTime();
        HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
        try {
            connection.setConnectTimeout(request.getTimeoutMs());
            connection.setReadTimeout(request.getTimeoutMs());
            connection.setUseCaches(false);
            connection.setRequestMethod(METHODS[Math.max(request.getMethod(), 0)]);
            Map<String, String> headers = request.getHeaders();
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            int method = request.getMethod();
            // Like HurlStack, only POST, PUT and PATCH send a body.
            byte[] body = method == Request.Method.POST || method == Request.Method.PUT
                    || method == Request.Method.PATCH ? request.getBody() : null;
            if (body != null) {
                if (connection.getRequestProperty("Content-Type") == null) {
                    connection.setRequestProperty("Content-Type", request.getBodyContentType());
                }
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            int status = connection.getResponseCode();
            if (status == -1) {
                throw new IOException("Could not retrieve response code from HttpUrlConnection.");
            }
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            byte[] data = readAll(in);
            Map<String, String> responseHeaders = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (Map.Entry<String, List<String>> field : connection.getHeaderFields().entrySet()) {
                if (field.getKey() != null && !field.getValue().isEmpty()) {
                    responseHeaders.put(field.getKey(), field.getValue().get(0));
                }
            }
            NetworkResponse response = new NetworkResponse(status, data, responseHeaders, false,
                    (System.nanoTime() - start) / 1000000L);
            if (status >= 200 && status <= 299) {
                return response;
            }
            // Any status outside 200 to 299 other than 401 and 403 gives a ServerError in this
            // stub, unlike Volley's BasicNetwork, which gives a ClientError for the other 4xx
            // codes and turns a 304 into a not-modified response rather than an error.
            VolleyError error = status == 401 || status == 403
                    ? new AuthFailureError(response) : new ServerError(response);
            error.initCause(new IOException("HTTP " + status + " " + connection.getResponseMessage()));
            throw error;
        } finally {
            connection.disconnect();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in == null) {
            return out.toByteArray();
        }
        try (InputStream stream = in) {
            byte[] buffer = new byte[4096];
            for (int n; (n = stream.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        return out.toByteArray();
    }

    private static String reason(VolleyError e) {
        return String.valueOf(e.getCause() != null ? e.getCause() : e);
    }

    private static int elapsedMs(long startNanos) {
        return (int) ((System.nanoTime() - startNanos) / 1000000L);
    }
}
