/*
 * Performs one HTTP GET or POST over HttpURLConnection as a SafeRunnable. execute sends the
 * request and reads the reply, onError reports failures, and onComplete closes the reader, the
 * stream and the connection. Parameters from a RequestBuilder are signed and placed in the query
 * string for GET, or in a url-encoded body for POST that replaces any postBody. Responses from 200
 * to 399 are read whole and passed to the listener, on the main thread when callOnMainThread is
 * set; other codes become an IllegalStateException carrying the code and the error body.
 */
package ads.redirect;

import android.net.Uri;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public final class HttpRequest extends SafeRunnable {

    public interface ResponseCallback {

        void onSuccess(String responseText);

        void onFailure(int scCode, Throwable error);
    }

    public String userAgent;
    public int method;

    public RequestBuilder requestBuilder;
    public ResponseCallback listener;

    /**
     * When true, listener calls are posted to the main thread through AsyncExecutor instead of
     * running on the request thread.
     */
    public boolean callOnMainThread;

    public String url;
    /**
     * Sent as-is for POST unless a RequestBuilder is set, in which case execute overwrites it with
     * the signed parameters.
     */
    public String postBody;
    public String contentType;


    public HttpURLConnection connection;
    public InputStream inputStream;
    public BufferedReader reader;

    /**
     * Stays 0 until getResponseCode returns, so onFailure sees 0 for failures that happen before
     * any response.
     */
    public int responseCode;

    public HttpRequest(String url, int method) {
        contentType = "application/x-www-form-urlencoded";
        userAgent = System.getProperty("http.agent");
        this.url = normalizeUrl(url);
        this.method = method;
    }

    public final String normalizeUrl(String url) {
        return url
                // 去除空格
                .replaceAll(" ", "")
                // 转换http => https
                .replaceFirst("http://", "https://");
    }

    @Override
    public final void execute() throws IOException {
        String realUrl = url;

        // Non-POST requests carry the signed parameters as query parameters appended after any
        // already in the URL.
        if (requestBuilder != null && method != HttpMethods.POST) {
            Uri.Builder urlBuilder = Uri.parse(realUrl).buildUpon();

            urlBuilder.build().getEncodedQuery();
            Map<String, Object> signed = requestBuilder.buildSignedBody();
            for (Map.Entry<String, Object> entry : signed.entrySet()) {
                urlBuilder.appendQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
            }

            realUrl = urlBuilder.toString();
        }

        connection = (HttpURLConnection) new URL(realUrl).openConnection();

        connection.setRequestMethod(HttpMethods.methodName(method));
        connection.setUseCaches(false);

        //设置连接超时时间（毫秒）
        connection.setConnectTimeout(60000);
        //设置读取数据超时时间（毫秒）
        connection.setReadTimeout(180000);
        //设置消息头
        connection.setRequestProperty("Connection", "close");
        connection.setRequestProperty("Charset", "UTF-8");
        connection.setRequestProperty("User-Agent", userAgent);

        if (contentType != null) {
            connection.setRequestProperty("Content-Type", contentType);
        }

        if (method == HttpMethods.POST) {

            connection.setDoOutput(true);

            if (requestBuilder != null) {
                Uri.Builder builder = new Uri.Builder();
                Map<String, Object> signed = requestBuilder.buildSignedBody();
                for (Map.Entry<String, Object> entry : signed.entrySet()) {
                    builder.appendQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
                }
                // The signed parameters become a url-encoded body such as "a=1&b=2", overriding
                // postBody.
                postBody = builder.build().getEncodedQuery();
            }

            if (postBody != null) {
                try {
                    OutputStream outputStream = connection.getOutputStream();
                    outputStream.write(postBody.getBytes("UTF-8"));
                    outputStream.close();
                } catch (Exception e) {
                    // A write failure is reported directly, and the method returns without reading
                    // a response.
                    onError(e);
                    return;
                }
            }
        }

        //返回响应码,200=请求成功
        responseCode = connection.getResponseCode();

        if (responseCode >= 200 && responseCode < 400) {
            inputStream = connection.getInputStream();
            // Uses a 1 MiB buffer. Lines are joined without their line breaks, so a multi-line
            // body arrives as one line.
            reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 1048576);

            String line;
            StringBuilder text = new StringBuilder();
            while ((line = reader.readLine()) != null) {
                text.append(line);
            }
            final String body = text.toString();

            if (listener != null) {
                if (callOnMainThread) {
                    AsyncExecutor.postToMain(() -> listener.onSuccess(body));
                } else {
                    listener.onSuccess(body);
                }
            }
        } else {

            // For error codes HttpURLConnection throws from getInputStream, so the body is taken
            // from getErrorStream instead.
            try {
                inputStream = connection.getInputStream();
            } catch (Exception e) {
                inputStream = connection.getErrorStream();
            }

            // an error answer without a body has no error stream
            reader = new BufferedReader(new InputStreamReader(
                    inputStream != null ? inputStream : new ByteArrayInputStream(new byte[0]), "UTF-8"));

            String line;
            StringBuilder text = new StringBuilder();
            while ((line = reader.readLine()) != null) {
                text.append(line);
            }
            String errorMessage = text.toString();

            // This exception leaves execute; the listener is not called here.
            throw new IllegalStateException("scCode must (mSC >= 200 && mSC < 400)" +
                    " current sc=" + responseCode + ",errorMsg = " + errorMessage);
        }
    }

    @Override
    public final void onError(final Throwable e) {
        if (listener != null) {
            if (callOnMainThread) {
                // responseCode holds whatever the last getResponseCode returned, or 0.
                AsyncExecutor.postToMain(() -> listener.onFailure(responseCode, e));
            } else {
                listener.onFailure(responseCode, e);
            }
        }
    }

    public final void closeQuietly(Closeable closeable) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (IOException e) {
            NetAdManager.getInstance();
        }
    }

    @Override
    public final void onComplete() {
        // The reader is closed before its stream, and disconnect releases the connection after
        // both.
        closeQuietly(reader);
        closeQuietly(inputStream);

        if (connection != null) {
            connection.disconnect();
        }
    }
}
