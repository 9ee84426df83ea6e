package com.common.common.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Named app-info records that other apps or links hand over in Intents. A record is named by the
 * Intent's link host (e.g. "reward" for mygame://reward?id=3), or by its action when it has no
 * link, and holds the link's query parameters and the Intent's extras. The records survive the
 * process through saveAppInfo/restoreAppInfo; release drops them for good.
 */
public class AppInfoManager {
    private static final String TAG = "COM-AppInfoManager";
    private static final String KEY_APP_INFO = "COM-app-info";
    private static volatile AppInfoManager instance;
    /**
     * Iteration keeps first-arrival order. Replacing a record keeps its place, so getAppInfoJson
     * lists records in that order.
     */
    private final Map<String, Map<String, Object>> appInfos = new LinkedHashMap<>();

    public static AppInfoManager getInstance() {
        if (instance == null) {
            synchronized (AppInfoManager.class) {
                if (instance == null) {
                    instance = new AppInfoManager();
                }
            }
        }
        return instance;
    }

    /**
     * Stores the Intent's values under its name, replacing an older record of that name. Intents
     * without a name or without values are ignored.
     */
    public synchronized void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        Uri data = intent.getData();
        // An opaque link such as mailto:x has no host, so the action names it instead.
        String name = data == null ? null : data.getHost();
        if (TextUtils.isEmpty(name)) {
            name = intent.getAction();
        }
        if (TextUtils.isEmpty(name)) {
            return;
        }
        Map<String, Object> info = new HashMap<>();
        // getQueryParameterNames throws on an opaque link, hence the check.
        if (data != null && data.isHierarchical()) {
            for (String key : data.getQueryParameterNames()) {
                // Only the first value of a repeated key is kept, e.g. "a=1&a=2" gives "1".
                info.put(key, data.getQueryParameter(key));
            }
        }
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // Extras are added after the query parameters, so an extra overrides a query parameter
            // of the same name. Null extras are skipped.
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                if (value != null) {
                    boolean plain = value instanceof String || value instanceof Number || value instanceof Boolean;
                    Object json = JSONObject.wrap(value);
                    // Strings, numbers and booleans are kept as they are. Arrays and collections
                    // become a JSONArray. Anything else, such as a Bundle, is stored as its
                    // String.valueOf text.
                    info.put(key, plain ? value : json instanceof JSONArray ? json : String.valueOf(value));
                }
            }
        }
        if (info.isEmpty()) {
            return;
        }
        // Replaces the whole record, so keys absent from the new Intent are lost.
        appInfos.put(name, info);
        LogUtils.info(TAG, "app info " + name + ": " + info);
    }

    /**
     * All records as one JSON object: {name: {key: value}}.
     */
    public synchronized String getAppInfoJson() {
        JSONObject json = new JSONObject();
        try {
            for (Map.Entry<String, Map<String, Object>> entry : appInfos.entrySet()) {
                json.put(entry.getKey(), new JSONObject(entry.getValue()));
            }
        } catch (Exception e) {
            LogUtils.warn(TAG, "getAppInfoJson failed: " + e.getMessage());
        }
        return json.toString();
    }

    /**
     * A copy of the record, or null when there is none under that name.
     */
    public synchronized Map<String, Object> getAppInfoMap(String name) {
        Map<String, Object> info = appInfos.get(name);
        return info == null ? null : new HashMap<>(info);
    }

    public synchronized void removeAppInfo(String name) {
        appInfos.remove(name);
    }

    public synchronized void saveAppInfo(Context context) {
        // Overwrites the saved text with the current records only.
        PreferenceStore.getInstance().putString(context, KEY_APP_INFO, getAppInfoJson());
    }

    /**
     * Reads the saved records back. Records that arrived in this process before the restore are
     * newer and stay.
     */
    public synchronized void restoreAppInfo(Context context) {
        String saved = PreferenceStore.getInstance().getString(context, KEY_APP_INFO, "");
        if (TextUtils.isEmpty(saved)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(saved);
            Iterator<String> names = json.keys();
            while (names.hasNext()) {
                String name = names.next();
                // A record already in memory wins over the saved one of the same name.
                if (appInfos.containsKey(name)) {
                    continue;
                }
                JSONObject record = json.getJSONObject(name);
                Map<String, Object> info = new HashMap<>();
                Iterator<String> keys = record.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // Values come back as org.json types, e.g. a Long extra of 3 returns as
                    // Integer 3.
                    info.put(key, record.get(key));
                }
                appInfos.put(name, info);
            }
        } catch (Exception e) {
            // Records read before a parse failure stay.
            LogUtils.warn(TAG, "restoreAppInfo failed: " + e.getMessage());
        }
    }

    /**
     * Drops every record, in memory and saved, when the app exits.
     */
    public synchronized void release(Context context) {
        // Both the memory and the saved copy are cleared, so a later restore finds nothing.
        appInfos.clear();
        PreferenceStore.getInstance().remove(context, KEY_APP_INFO);
    }
}
