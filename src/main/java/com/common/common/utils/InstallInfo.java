package com.common.common.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;

/**
 * Facts about this install and other packages: first open, install version, cache size.
 */
public class InstallInfo {

    private static final String FIRST_OPEN_TIME_KEY = "COM_FIRST_OPEN_TIME";
    private static final String INSTALL_VERSION_KEY = "COM_INSTALL_VERSION";

    /**
     * volatile so that the double-checked creation publishes a fully built object.
     */
    private static volatile InstallInfo instance;

    private InstallInfo() {
    }

    public static InstallInfo getInstance() {
        if (instance == null) {
            synchronized (InstallInfo.class) {
                if (instance == null) {
                    instance = new InstallInfo();
                }
            }
        }
        return instance;
    }

    /**
     * Epoch ms of the first call on this install, stored then.
     */
    public long getFirstOpenTime(Context context) {
        PreferenceStore store = PreferenceStore.getInstance();
        long time = store.getLong(context, FIRST_OPEN_TIME_KEY, 0L);
        // 0 means never stored. The value is written with apply but returned at once, so later
        // reads in the process agree.
        if (time == 0L) {
            time = System.currentTimeMillis();
            store.putLong(context, FIRST_OPEN_TIME_KEY, time);
        }
        return time;
    }

    /**
     * The version name that the app had at the first call on this install, stored then.
     */
    public String getInstallVersion(Context context) {
        PreferenceStore store = PreferenceStore.getInstance();
        String version = store.getString(context, INSTALL_VERSION_KEY, null);
        // Only a missing key counts as unset. When the version cannot be read, "" is stored and
        // kept from then on.
        if (version == null) {
            version = AppPackageUtils.getVersionName(context);
            store.putString(context, INSTALL_VERSION_KEY, version);
        }
        return version;
    }

    public boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The version code inside an APK file, 0 when the file is no readable APK.
     */
    public int getApkVersionCode(Context context, File apk) {
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apk.getAbsolutePath(), 0);
        // versionCode is the legacy int field; 0 also comes back for an unreadable or missing
        // file.
        return info == null ? 0 : info.versionCode;
    }

    /**
     * Bytes used by the app's cache directories.
     */
    public long getCacheSize(Context context) {
        // getExternalCacheDir is null when external storage is unavailable, and sizeOf counts that
        // as 0.
        return sizeOf(context.getCacheDir()) + sizeOf(context.getExternalCacheDir());
    }

    private long sizeOf(File file) {
        if (file == null) {
            return 0L;
        }
        File[] children = file.listFiles();
        // listFiles is null for a plain file and also for a directory that cannot be read, which
        // then counts its own length.
        if (children == null) {
            return file.length();
        }
        long size = 0L;
        for (File child : children) {
            size += sizeOf(child);
        }
        return size;
    }
}
