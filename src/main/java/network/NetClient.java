/*
 * One shared Gson turns the body into the JSON of a Volley POST, which goes onto the app-wide
 * request queue. The answer is parsed in parseNetworkResponse, and Volley then delivers the result
 * or the error to the callback's two methods.
 */
package network;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleySingleton;
import com.android.volley.toolbox.JsonRequest;
import com.common.common.UserAppHelper;
import com.common.common.utils.LogUtils;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;

/**
 * Posts objects as JSON through Volley and parses the JSON answers with Gson.
 */
public class NetClient {

    private static final String TAG = "COM-NetClient";
    private static final Gson GSON = new Gson();

    /** Posts body as JSON to baseUrl + path; the answer, parsed into responseType, or the error goes to callback. */
    public static <T> void post(Object body, String baseUrl, String path, Type responseType, ResponseCallback<T> callback) {
        String url = baseUrl + path;
        LogUtils.log(TAG, "post " + url);
        JsonRequest<T> request = new JsonRequest<T>(Request.Method.POST, url, GSON.toJson(body),
                callback::onSuccess, callback::onError) {
            @Override
            protected Response<T> parseNetworkResponse(NetworkResponse response) {
                try {
                    // The bytes are always decoded as UTF-8, whatever charset the response headers
                    // name.
                    String json = new String(response.data, StandardCharsets.UTF_8);
                    T result = GSON.fromJson(json, responseType);
                    // The null cache entry keeps Volley from caching the answer.
                    return Response.success(result, null);
                } catch (Exception e) {
                    // Any parse failure, such as malformed JSON or a type mismatch, becomes a
                    // ParseError that reaches callback.onError.
                    return Response.error(new ParseError(e));
                }
            }
        };
        VolleySingleton.getInstance(UserAppHelper.getAppContext()).getRequestQueue().add(request);
    }
}
