package com.common.common.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;

public class AppPackageUtils {

    /**
     * The app's versionName, or "" when the package info cannot be read.
     */
    public static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
            // A manifest without versionName gives null here; callers get "" instead.
            return name == null ? "" : name;
        } catch (Exception e) {
            LogUtils.warn("COM-AppPackageUtils", "getVersionName failed: " + e.getMessage());
            return "";
        }
    }

    /**
     * A Uri that other apps can open: from Android N on, a content Uri of the app's FileProvider
     * (authority "<package>.fileprovider"); before that, a plain file Uri.
     */
    public static Uri getFileUri(Context context, File file) {
        // The authority must match a FileProvider declared in the manifest, and getUriForFile
        // throws IllegalArgumentException for a file outside its configured paths.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        }
        return Uri.fromFile(file);
    }
}
