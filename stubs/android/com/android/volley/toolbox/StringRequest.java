// Stand-in for the Volley fork's com.android.volley.toolbox.StringRequest: public Volley's
// StringRequest (same name, which this replaces) plus the fork's framework encryption, i.e. a
// random key per request and useFrameworkEncryption(), which subclasses turn on.
package com.android.volley.toolbox;

import com.android.volley.AuthFailureError;
import com.android.volley.EncryptTool;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class StringRequest extends Request<String> {

    /** Header in which an encrypted request sends its random key, so the server can read the body. */
    public static final String RANDOM_KEY_HEADER = "X-Random-Key";

    private static final String KEY_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * Public Volley's StringRequest drops its listener on cancel(); this one keeps it for the
     * request's life.
     */
    private final Response.Listener<String> mListener;
    private final String randomKey;

    public StringRequest(int method, String url, Response.Listener<String> listener,
                         Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mListener = listener;
        StringBuilder key = new StringBuilder(16);
        for (int i = 0; i < 16; i++) {
            key.append(KEY_CHARS.charAt(RANDOM.nextInt(KEY_CHARS.length())));
        }
        randomKey = key.toString();
    }

    /** Whether the framework encrypts this request's body; off unless a subclass turns it on. */
    protected boolean useFrameworkEncryption() {
        return false;
    }

    /** The AES key of this request: 16 random letters and digits, the same for the request's life. */
    public String getRandomKey() {
        return randomKey;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = super.getHeaders();
        if (!useFrameworkEncryption()) {
            return headers;
        }
        headers = new HashMap<>(headers);
        headers.put(RANDOM_KEY_HEADER, randomKey);
        return headers;
    }

    /** The form body; with framework encryption, encrypted by EncryptTool with the random key. */
    @Override
    public byte[] getBody() throws AuthFailureError {
        byte[] body = super.getBody();
        if (body == null || !useFrameworkEncryption()) {
            return body;
        }
        String plain = new String(body, StandardCharsets.UTF_8);
        return EncryptTool.encryptDataWithAES_ECB_PKCS7Padding(plain, randomKey).getBytes(StandardCharsets.UTF_8);
    }

    @Override
    protected void deliverResponse(String response) {
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            parsed = new String(response.data, parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            parsed = new String(response.data);
        }
        // No cache entry: the queue has no cache (and HttpHeaderParser needs org.apache.http).
        return Response.success(parsed, null);
    }

    /** The charset named in the Content-Type header, else HTTP's default ISO-8859-1. */
    private static String parseCharset(Map<String, String> headers) {
        String contentType = headers != null ? headers.get("Content-Type") : null;
        if (contentType != null) {
            for (String param : contentType.split(";")) {
                String[] pair = param.trim().split("=");
                // Any case of "charset" matches here; public Volley's HttpHeaderParser matches
                // only the lower-case name.
                if (pair.length == 2 && pair[0].equalsIgnoreCase("charset")) {
                    return pair[1];
                }
            }
        }
        return "ISO-8859-1";
    }
}
