// Stand-in for the game engine shell's native environment (com.google.UserAppEnv). It has no
// engine behind it, so jniCall answers null; its network client really sends: the data is POSTed
// to the domain (a URL) with the type as content type.
package com.google;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class UserAppEnv {
    private static Context appContext;
    private static UserAppEnv appEnv;

    public static void initStaticLibrary(Context context) {
        appContext = context;
    }

    public static AssetManager getAssetManager() {
        return appContext == null ? null : appContext.getAssets();
    }

    public static Context getAppMain() {
        return appContext;
    }

    public static synchronized UserAppEnv getAppEnv() {
        if (appEnv == null) {
            appEnv = new UserAppEnv();
        }
        return appEnv;
    }

    public Object jniCall(String function, Object arg) {
        return null;
    }

    public boolean sendDataByClient(String type, String domain, String data, int timeOutSecond) {
        return send(type, domain, data, timeOutSecond) != null;
    }

    public String sendAndRecvByClient(String type, String domain, String data, int timeOutSecond) {
        String answer = send(type, domain, data, timeOutSecond);
        return answer == null ? "" : answer;
    }

    /**
     * The answer's body, or null when the request fails or the status is not 2xx.
     */
    private static String send(String type, String domain, String data, int timeOutSecond) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(domain).openConnection();
            connection.setConnectTimeout(timeOutSecond * 1000);
            connection.setReadTimeout(timeOutSecond * 1000);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", type);
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(data.getBytes(StandardCharsets.UTF_8));
            }
            if (connection.getResponseCode() / 100 != 2) {
                return null;
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
            }
            return body.toString("UTF-8");
        } catch (Exception e) {
            return null;
        }
    }
}
