package com.common.common.utils;

import android.content.Context;

/**
 * The version a remote request is made for: the app's version name, so that a cached answer can be
 * told apart from one fetched by another app version.
 */
public class RequestVersionHelper {
    private static volatile RequestVersionHelper instance;

    public static RequestVersionHelper getInstance() {
        if (instance == null) {
            synchronized (RequestVersionHelper.class) {
                if (instance == null) {
                    instance = new RequestVersionHelper();
                }
            }
        }
        return instance;
    }

    public String getRequestVersion(Context context) {
        // Gives "" when the package info cannot be read.
        return AppPackageUtils.getVersionName(context);
    }
}
