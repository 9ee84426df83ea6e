/*
 * Collects device facts for the app: memory, CPU, ABIs, locale, carrier, signing certificate,
 * emulator and root checks, and several device IDs. Many results are cached in static fields, so a
 * value is usually worked out once per process and then reused. Most identity getters first call
 * ensureInitialized, which refreshes ModeController; when ModeController is enabled, the MAC
 * address, the Android-ID value and the stable ID come back empty or null. getOrCreateDeviceId
 * builds on getImei and getTelephonyId and stores its result in memory and in preferences.
 * fetchOnlineCountryCode returns a stored code or asks the server through Volley, and reports
 * either one through ResultCallback.
 */
package com.common.common.utils;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Debug;
import android.os.LocaleList;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleySingleton;
import com.android.volley.toolbox.StringRequest;
import com.common.common.Channel;
import com.common.common.CommonConfig;
import com.common.common.UserAppHelper;
import com.common.common.net.HostProvider;

import facade.DebugChecker;
import facade.DeviceIdProvider;
import app.facade.DeviceInfoFacade;
import com.common.common.utils.ModeController;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, so the cached fields below are shared by all callers in the process.
 */
public class DevicesUtils {

    /**
     * Zero means not yet computed; once getCpuCount computes it, the value is at least 1.
     */
    private static int cpuCount = 0;

    /**
     * Total RAM in bytes; zero means unknown, and it is only set on JELLY_BEAN and later.
     */
    private static long totalMemory;

    /**
     * Null means no lookup has run yet; after the first getMacAddress call it is never null.
     */
    private static String cachedMacAddress;
    /**
     * Holds the Android ID read by getImei; null until the first call, then never null.
     */
    private static String cachedImei;
    /**
     * getCachedAppKey returns this field and resetCachedAppKey sets it back to empty.
     */
    private static String cachedAppKey = "";
    /**
     * Cached only once it is non-empty, so a failed carrier lookup runs again on the next call.
     */
    private static String carrierName;

    /**
     * Receives a lowercase country code, or "" when the lookup fails or returns no code.
     */
    public interface ResultCallback {
        void onResult(String result);
    }

    /**
     * The limit is 3 × 1073741824 = 3221225472 bytes; an unknown total (0) also counts as under,
     * unlike isMemoryUnder1G.
     */
    public static boolean isMemoryUnder3G(Context context) {
        return getTotalMemory(context) <= 1024L * 1024L * 1024L * 3;
    }

    /**
     * The first non-zero result is cached. Below JELLY_BEAN it returns 0 and caches nothing, so
     * each call tries again.
     */
    public static long getTotalMemory(Context context) {
        if (0 != totalMemory) {
            return totalMemory;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            am.getMemoryInfo(memoryInfo);
            totalMemory = memoryInfo.totalMem;
            return totalMemory;
        }
        // Only reached below JELLY_BEAN, where the field is still 0.
        LogUtils.logInfo("COM-DevicesUtils", "设备 total memory " + totalMemory);
        return 0L;
    }

    /**
     * Masks the size bits of screenLayout, so both LARGE and XLARGE screens count as tablets.
     */
    public static boolean isTablet(Context context){
        return  (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static String randomUuid() {
        return UUID.randomUUID().toString();
    }

    public static String getTelephonyId() {
        ensureInitialized();

        return DeviceInfoFacade.getDeviceId();
    }

    /**
     * The callback may run at once on the caller's thread (stored code) or later from a Volley
     * listener. An empty stored value is treated as absent and starts a request.
     */
    public static void fetchOnlineCountryCode(ResultCallback callback) {
        LogUtils.logInfo("COM-DevicesUtils", "getOnlineOsCountryCode");
        String cachedCode = PreferenceStore.getInstance().getString(UserAppHelper.getTopActivity(), "online_iso_country_code", "");
        if (cachedCode.equals("")) {
            requestOnlineCountryCode(callback);
        } else {
            callback.onResult(cachedCode);
        }
    }

    /**
     * Returns 32 lowercase hex characters, or "" if the digest can't be made.
     */
    public static String md5Hex(byte[] data) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(data);

            byte[] digest = md.digest();
            StringBuilder sb = new StringBuilder();

            // Each byte is sign-extended to an int, so negatives get 256 added; for example byte
            // -1 becomes 255, written "ff". Values under 16 get a leading zero, so byte 10 is
            // written "0a" and every byte gives two characters.
            for (int i : digest) {
                if (i < 0) i += 256;
                if (i < 16) sb.append("0");
                sb.append(Integer.toHexString(i));
            }

            return sb.toString();
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        return "";
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static String getDetailedDeviceInfo() {
        // The IMSI prefix picks a carrier label; an empty IMSI or an unknown prefix leaves sp_name
        // empty.
        String imsi = getImsi();
        String sp_name = "";
        if (!TextUtils.isEmpty(imsi)) {
            if (imsi.startsWith("46000") || imsi.startsWith("46002")) {
                sp_name = "China Mobile";
            } else if (imsi.startsWith("46001")) {
                sp_name = "China Unicom";
            } else if (imsi.startsWith("46003")) {
                sp_name = "China Telecom";
            }
        }
        // The PhoneNo field is always written as this empty string.
        String phoneNumber = "";

        String imei = getImei();

        String cpuAbi = getCpuAbiList();

        // The field labelled ANDROID holds getImei's result. TABLET uses %b and prints true or
        // false.
        return String.format(Locale.ENGLISH, "ANDROID:%s,MANUFACTURER:%s,BRAND:%s,BOARD:%s,MODEL:%s,PRODUCT:%s,DISPLAY:%s,HARDWARE:%s,CPU_ABI:%s,DEVICE:%s,FINGERPRINT:%s,BOOTLOADER:%s,HOST:%s,RADIO:%s,TAGS:%s,TIME:%s,TYPE:%s,USER:%s,SDK:%s,RELEASE:%s,INCREMENTAL:%s,PhoneNo:%s,IMSI:%s,SP:%s,TABLET:%b",
                imei,
                Build.MANUFACTURER,
                Build.BRAND,
                Build.BOARD,
                Build.MODEL,
                Build.PRODUCT,
                Build.DISPLAY,
                Build.HARDWARE,
                cpuAbi,
                Build.DEVICE,
                Build.FINGERPRINT,
                Build.BOOTLOADER,
                Build.HOST,
                Build.getRadioVersion(),
                Build.TAGS,
                Build.TIME,
                Build.TYPE,
                Build.USER,
                Build.VERSION.SDK_INT,
                Build.VERSION.RELEASE,
                Build.VERSION.INCREMENTAL,
                phoneNumber,
                imsi,
                sp_name,
                isTablet(UserAppHelper.getApplication()));
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static String getDeviceSummary() {
        String imsi = getImsi();
        String sp_name = "";
        if (!TextUtils.isEmpty(imsi)) {
            if (imsi.startsWith("46000") || imsi.startsWith("46002")) {
                sp_name = "China Mobile";
            } else if (imsi.startsWith("46001")) {
                sp_name = "China Unicom";
            } else if (imsi.startsWith("46003")) {
                sp_name = "China Telecom";
            }
        }

        String cpuAbi = getCpuAbiList();

        return String.format(Locale.ENGLISH, "MANUFACTURER:%s,BRAND:%s,BOARD:%s,MODEL:%s,PRODUCT:%s,DISPLAY:%s,HARDWARE:%s,CPU_ABI:%s,DEVICE:%s,FINGERPRINT:%s,BOOTLOADER:%s,HOST:%s,RADIO:%s,TAGS:%s,TIME:%s,TYPE:%s,USER:%s,SDK:%d,RELEASE:%s,INCREMENTAL:%s,SP:%s,LANG:%s,TABLET:%b",
                Build.MANUFACTURER,
                Build.BRAND,
                Build.BOARD,
                Build.MODEL,
                Build.PRODUCT,
                Build.DISPLAY,
                Build.HARDWARE,
                cpuAbi,
                Build.DEVICE,
                Build.FINGERPRINT,
                Build.BOOTLOADER,
                Build.HOST,
                Build.getRadioVersion(),
                Build.TAGS,
                Build.TIME,
                Build.TYPE,
                Build.USER,
                Build.VERSION.SDK_INT,
                Build.VERSION.RELEASE,
                Build.VERSION.INCREMENTAL,
                sp_name,
                LocaleUtils.getInstance().getLocaleName(UserAppHelper.getApplication()),
                isTablet(UserAppHelper.getApplication()));
    }

    /**
     * Uses non-product mode, so an empty ID never makes it fail; it falls back to a random UUID
     * instead.
     */
    public static String getDeviceId() {
        return getOrCreateDeviceId(false);
    }

    /**
     * The multiply by 1024L turns the sum into a long, so large gb values don't overflow int; for
     * example gb=2 gives 2147483648. An unknown total (0) returns true.
     */
    public static boolean isMemoryUnderGb(Context context, int gb) {
        return getTotalMemory(context) <= gb * 1024L * 1024L * 1024L;
    }

    /**
     * The cache is set to "" before the lookup, so the lookup runs at most once per process. If
     * ModeController was enabled on that first call, the result stays "" for good. A null context
     * falls back to the application context.
     */
    public static String getMacAddress(Context context) {
        if (cachedMacAddress == null) {
            cachedMacAddress = "";

            if (!ModeController.isEnabled()) {
                if (context == null) {
                    context = UserAppHelper.getApplication();
                }
                if (context != null) {
                    LogUtils.logMessage("test, doInitAppInMainProcess getLocalMacAddress end");
                    cachedMacAddress = MacAddressFactory.getLocalMacAddress(context);
                }
            }

            // The factory's result may be null; it is turned into "" so this getter never returns
            // null.
            if (cachedMacAddress == null) {
                cachedMacAddress = "";
            }
        }

        return cachedMacAddress;
    }

    /**
     * Runs the shell command getprop and reads its first output line; the fallback "unKnow" is
     * kept only when an IOException occurs.
     */
    public static String getCpuAbi() {
        String cpuAbi = "unKnow";
        try {
            Process process = Runtime.getRuntime().exec("getprop ro.product.cpu.abi");
            BufferedReader reader = new BufferedReader(new InputStreamReader((process.getInputStream())));
            cpuAbi = reader.readLine();
            reader.close();
            process.destroy();
            LogUtils.logInfo("COM-DevicesUtils", "cpu abi 为 " + cpuAbi);
        } catch (IOException e) {
            LogUtils.logInfo("COM-DevicesUtils", "获取 cpu abi 失败，返回 unKnow");
        }
        return cpuAbi;
    }

    /**
     * Looks for an ID in this order: the in-memory UserAppHelper.appChannel, then the stored
     * DBT_DEVICEID preference, then a new ID built from getImei or getTelephonyId. With
     * productModel true, an empty ID is not replaced by a random UUID.
     */
    public static String getOrCreateDeviceId(boolean productModel) {
        ensureInitialized();

        String appChannel = UserAppHelper.appChannel;
        if (!TextUtils.isEmpty(appChannel)) {
            return appChannel;
        }
        String deviceId = PreferenceStore.getInstance().getString(UserAppHelper.getApplication(), "DBT_DEVICEID", "");
        if (!TextUtils.isEmpty(deviceId)) {
            UserAppHelper.appChannel = deviceId;
            return deviceId;
        }

        String imei = getImei();
        try {
            // The exception thrown here is caught by the catch below, so deviceId keeps the "" it
            // got from the preference lookup.
            if (TextUtils.isEmpty(imei) && productModel) {
                throw new AppRuntimeException("错误：不支持的设备");
            }

            // An empty ID, or one equal to this fixed constant, is not used. Without
            // READ_PHONE_STATE a random UUID is used; otherwise the telephony ID is tried.
            if (TextUtils.isEmpty(imei) || "9774d56d682e549c".equals(imei)) {
                if (ContextCompat.checkSelfPermission(UserAppHelper.getApplication(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    deviceId = UUID.randomUUID().toString();
                } else {
                    String telephonyId = getTelephonyId();
                    if (!TextUtils.isEmpty(telephonyId)) {
                        // A telephony ID of "0" or one starting with "000" is not used as-is. It
                        // is hashed into a name-based UUID instead, so the same input always gives
                        // the same UUID.
                        if (!"0".equals(telephonyId) && !telephonyId.startsWith("000")) {
                            deviceId = telephonyId;
                        } else {
                            deviceId = UUID.nameUUIDFromBytes(telephonyId.getBytes("UTF-8")).toString();
                        }
                    } else {
                        deviceId = UUID.randomUUID().toString();
                    }
                }
            } else {
                // A usable Android ID is hashed with nameUUIDFromBytes, so the same ID always
                // gives the same UUID.
                deviceId = UUID.nameUUIDFromBytes(imei.getBytes("UTF-8")).toString();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        // Only non-product mode fills an empty ID with a random UUID; product mode calls
        // clearPreference and leaves it empty.
        if (TextUtils.isEmpty(deviceId)) {
            if (productModel) {
                UserAppHelper.clearPreference(UserAppHelper.getApplication(), "错误：不支持的设备");
            } else {
                deviceId = UUID.randomUUID().toString();
            }
        }

        // Writing both caches makes later calls return at the first or second check.
        UserAppHelper.appChannel = deviceId;
        PreferenceStore.getInstance().putString(UserAppHelper.getApplication(), "DBT_DEVICEID", deviceId);

        return deviceId;
    }

    /**
     * Sends a Volley GET to the host HostProvider gives for "dads". Every path ends in one
     * callback.onResult call: a response or an error reaches exactly one of the two listeners, and
     * each calls onResult once.
     */
    private static void requestOnlineCountryCode(final ResultCallback callback) {
        LogUtils.logInfo("COM-DevicesUtils", "getOnlineOsCountryCodeResponse");

        RequestQueue queue = VolleySingleton.getInstance(UserAppHelper.getApplication()).getRequestQueue();
        String url = HostProvider.getInstance().getHost("dads") + "/dbt/getMyArea.do?format=json";
        LogUtils.logInfo("COM-DevicesUtils", "getOnlineOsCountry URL = " + url);
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LogUtils.logInfo("COM-DevicesUtils", "onResponse：" + response);
                String isoCode = "";
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A missing isoCode field or a malformed body throws JSONException, which
                    // leaves isoCode as "".
                    isoCode = jsonObject.getString("isoCode");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Only non-empty codes are lowercased (for example "US" becomes "us") and stored,
                // so a failed lookup is retried on the next fetch.
                if (!TextUtils.isEmpty(isoCode)) {
                    isoCode = isoCode.toLowerCase();

                    PreferenceStore.getInstance().putString(UserAppHelper.getTopActivity(), "online_iso_country_code", isoCode);
                }

                callback.onResult(isoCode);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtils.logInfo("COM-DevicesUtils", "下载报错了");
                if (error != null) {
                    error.printStackTrace();
                }
                // Network failures report "" and store nothing.
                callback.onResult("");
            }
        }) {
            @Override
            protected boolean useFrameworkEncryption() {
                return true;
            }
        };

        queue.add(request);
    }

    /**
     * Below LOLLIPOP, joins CPU_ABI with CPU_ABI2 when CPU_ABI2 is not empty. From LOLLIPOP on, it
     * joins the 64-bit list if it has entries, else the 32-bit list. For example, a 32-bit-only
     * device with ["armeabi-v7a","armeabi"] gives "armeabi-v7a,armeabi".
     */
    public static String getCpuAbiList() {
        ensureInitialized();
        String abis = "";
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                String abi2 = Build.CPU_ABI2;
                if (TextUtils.isEmpty(abi2)) {
                    abis = Build.CPU_ABI;
                } else {
                    abis = Build.CPU_ABI + "," + abi2;
                }
            } else {
                // 64 位 ABI 列表非空时只取 64 位，否则取 32 位
                if (Build.SUPPORTED_64_BIT_ABIS != null && Build.SUPPORTED_64_BIT_ABIS.length > 0) {
                    for (int i = 0; i < Build.SUPPORTED_64_BIT_ABIS.length; i++) {
                        if (i == 0) {
                            abis = Build.SUPPORTED_64_BIT_ABIS[i];
                        } else {
                            abis += "," + Build.SUPPORTED_64_BIT_ABIS[i];
                        }
                    }
                } else if (Build.SUPPORTED_32_BIT_ABIS != null) {
                    for (int i = 0; i < Build.SUPPORTED_32_BIT_ABIS.length; i++) {
                        if (i == 0) {
                            abis = Build.SUPPORTED_32_BIT_ABIS[i];
                        } else {
                            abis += "," + Build.SUPPORTED_32_BIT_ABIS[i];
                        }
                    }
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        // Stays "" when both ABI arrays are empty or an exception was caught.
        return abis;
    }

    public static String getImsi() {
        ensureInitialized();

        return DeviceInfoFacade.getSubscriberId();
    }

    @Deprecated
    public static String getLocaleString(Context context) {
        // Locale.toString joins language and country with an underscore, for example "en_US".
        return getLocale(context).toString();
    }

    /**
     * One channel constant skips the check and always returns false. Otherwise it returns true if
     * a file named su exists in any of the five directories; an exception counts as not rooted.
     */
    public static boolean isRooted() {
        if(Channel.OPPO.equals(ChannelInfo.getInstance().getChannel())) {
            return false;
        }
        try {
            String[] paths = { "/system/bin/", "/system/xbin/", "/system/sbin/", "/sbin/", "/vendor/bin/" };
            for (String path : paths) {
                if (new File(path + "su").exists()) {
                    return true;
                }
            }
        } catch (Exception ignored) {}
        return false;
    }

    public static String getTimeZoneName(Context context) {

        String timeZone = "";

        try {
            // The short, non-daylight display name of the default time zone; the catch swaps in a
            // fixed offset string.
            timeZone = TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);

        } catch (AssertionError assertionError)
        {
            assertionError.printStackTrace();
            timeZone = "GMT+08:00";
        }

        return timeZone;
     }

     public static String getLanguageTag(Context context) {
        String languageTag = "";
        // Only the two Chinese region codes map to a tag; every other region returns "".
        int regionCode = LocaleUtils.getInstance().getRegionCode(context);

        if (regionCode == LocaleUtils.REGION_ZH_TW) {
            languageTag = "zh_TW";
        } else if (regionCode == LocaleUtils.REGION_ZH_CN) {
            languageTag = "zh_CN";
        }
        return languageTag;
     }

    /**
     * Runs its checks in order and stops at the first match, reporting the reason number through
     * CommonConfig.reportError before returning true. The checks are: empty Android ID, known
     * emulator Build values, a debugger attached while DebugChecker.isDebuggable is false, and a
     * network operator named "Android". Any exception, including one from the operator-name read,
     * returns true.
     */
    public static boolean isEmulator(Context context) {
        try {
            String androidId = "";
            try {
                androidId = DeviceInfoFacade.getAndroidId();
            } catch (Exception ignored) {
            }
            String simOperatorName = DeviceInfoFacade.getNetworkOperatorName();

            boolean is = false;
            if (TextUtils.isEmpty(androidId)) {
                is = true;
                CommonConfig.reportError(context, "测试到模拟器了,原因:1");
                return is;
            }

            is = "google_sdk".equals(Build.PRODUCT)
                    || "sdk".equals(Build.PRODUCT)
                    || "generic".equals(Build.BOARD)
                    || "goldfish".equals(Build.HARDWARE)
                    || "generic".equals(Build.VERSION.CODENAME)
                    || "sdk".equals(Build.MODEL)
                    || Build.MODEL.contains("Android SDK built for x86");
            if (is) {
                CommonConfig.reportError(context, String.format(Locale.ENGLISH, "测试到模拟器了,原因:2 %s,%s,%s,%s,%s,%s,%s", Build.PRODUCT, Build.BOARD, Build.BRAND, Build.DEVICE, Build.MODEL, Build.HARDWARE, Build.VERSION.CODENAME));
                return is;
            }

            is = Debug.isDebuggerConnected() && !DebugChecker.isDebuggable();
            if (is) {
                CommonConfig.reportError(context, "测试到模拟器了,原因:3");
                return is;
            }
            is = "Android".equalsIgnoreCase(simOperatorName);
            if (is) {
                CommonConfig.reportError(context, "测试到模拟器了,原因:5");
            }

            return is;

        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * Returns null, not "", when ModeController is enabled.
     */
    public static String getStableId() {
        ensureInitialized();

        if (!ModeController.isEnabled()) {
            return DeviceIdProvider.getId();
        } else {
            return null;
        }
    }

    public static String getHardwareSerial() {
        ensureInitialized();

        return DeviceInfoFacade.getHardwareSerialNumber();
    }

    public static boolean isMemoryUnder1G(Context context) {
        long totalMemory = getTotalMemory(context);
        // Unlike isMemoryUnder3G, an unknown total (0) returns false here; the limit is 1073741824
        // bytes.
        return totalMemory > 0 && totalMemory <= 1024L * 1024L * 1024L;
    }

    @Deprecated
    public static String getCountryCode(Context context) {
        // Starts from the language code, not the country. Chinese maps to "tw" or "cn" by region,
        // Spanish with the Mexico region maps to "mx", and any other language comes back
        // unchanged, so en_US gives "en".
        String countryId = getLanguage2(context);
        int regionCode = LocaleUtils.getInstance().getRegionCode(context);
        if (countryId.equals(Locale.CHINESE.getLanguage())) {
            if (regionCode == LocaleUtils.REGION_ZH_TW) {
                countryId = "tw";
            } else {
                countryId = "cn";
            }
        } else if (countryId.equals("es")
                && regionCode == LocaleUtils.REGION_MX) {
            countryId = "mx";
        }

        return countryId;
    }

    /**
     * Despite the name, this caches the Android ID. The cache is set to "" before the lookup, so
     * the lookup runs only once; a null ID, a failed read or an enabled ModeController on that
     * first call leaves it "".
     */
    public static String getImei() {
        ensureInitialized();

        if (cachedImei == null) {
            cachedImei = "";

            if (!ModeController.isEnabled()) {
                String androidId = "";
                try {
                    androidId = DeviceInfoFacade.getAndroidId();
                } catch (Exception ignored) {
                }

                if (androidId != null) {
                    cachedImei = androidId;
                }
            }
        }

        return cachedImei;
    }

    public static String getCachedAppKey() {
        return cachedAppKey;
    }

    /**
     * Called before identity reads so that they use the current ModeController state.
     */
    public static void ensureInitialized() {
        ModeController.refresh();
    }

    /**
     * Reads the first signing certificate through GET_SIGNATURES; any failure, including an empty
     * signatures array, returns null.
     */
    public static byte[] getSignature(Context context) {
        byte[] sign = null;
        try {
            String packageName = context.getPackageName();
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            Signature[] signatures = packageInfo.signatures;
            sign = signatures[0].toByteArray();
        } catch (Exception e) {
            return null;
        }
        return sign;
    }

    public static String getOsVersion() {
        // For example "33,13": the API level, then the release string.
        return Build.VERSION.SDK_INT + "," + Build.VERSION.RELEASE;
    }

    public static String getSdkVersion() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    public static void resetCachedAppKey(Context context)
    {
        cachedAppKey="";
    }


    /**
     * Not cached, so each call gives RAM available at that moment, in bytes.
     */
    public static long getAvailableMemory(Context context) {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        am.getMemoryInfo(memoryInfo);

        return memoryInfo.availMem;
    }

    /**
     * First maps the SIM operator code to a carrier label; several codes share one label, for
     * example "46000" and "46007". If the code isn't mapped, it uses the SIM operator name. If
     * both fail it returns the old cached value, which may be null or empty.
     */
    public static String getCarrierName() {
        if (!TextUtils.isEmpty(carrierName)) {
            return carrierName;
        }

        // The map is rebuilt on each uncached call.
        Map<String, String> carrierMap = new HashMap<String, String>() {
            {
                put("46000", "中国移动");
                put("46002", "中国移动");
                put("46007", "中国移动");
                put("46008", "中国移动");
                put("46001", "中国联通");
                put("46006", "中国联通");
                put("46009", "中国联通");
                put("46003", "中国电信");
                put("46005", "中国电信");
                put("46011", "中国电信");
                put("46004", "中国卫通");
                put("46020", "中国铁通");
            }
        };

        try {
            String simOperator = DeviceInfoFacade.getSimOperator();
            if (!TextUtils.isEmpty(simOperator) && carrierMap.containsKey(simOperator)) {
                carrierName = carrierMap.get(simOperator);
                return carrierName;
            }

            String simOperatorName = DeviceInfoFacade.getSimOperatorName();
            if (!TextUtils.isEmpty(simOperatorName)) {
                carrierName = simOperatorName;
                return carrierName;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return carrierName;
    }

    public static String getProductName() {
        ensureInitialized();

        // Returns the SIM serial number from DeviceInfoFacade, not a product name.
        return DeviceInfoFacade.getSimSerialNumber();
    }

    public static String getDeviceProperty(Context context) {
        return DeviceInfoFacade.getDeviceProperty();
    }

    /**
     * The device locale's country (region) code, e.g. "US"; "" when the locale has none.
     */
    public static String getRegion(Context context) {
        return getLocale(context).getCountry();
    }

    @Deprecated
    public static String getLanguage2(Context context) {
        // Only the language part, for example "zh" or "es".
        return getLocale(context).getLanguage();
    }

    /**
     * 返回 CPU 的核心数
     */
    public static int getCpuCount() {
        if (cpuCount != 0) {//防止多次进入此函数时，需要反复计算cpuCoreNum,增加效率
            return cpuCount;
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
            return 1;
        } else {
            int cpuNum = 0;
            try {
                // Tries the "possible" file, then the "present" file, then counts cpuN
                // directories, using the first non-zero result. For example, "0-7" gives 8.
                int sysCpuNum = readCpuCountFromFile("/sys/devices/system/cpu/possible");
                if (sysCpuNum == 0) {
                    sysCpuNum = readCpuCountFromFile("/sys/devices/system/cpu/present");
                }

                sysCpuNum = sysCpuNum == 0 ? countCpuDirs("/sys/devices/system/cpu/") : sysCpuNum;
                cpuNum = sysCpuNum;
            } catch (Exception ignored) {
            }
            // Falls back to 1, so the cache becomes non-zero and later calls return it without
            // reading the files again.
            if (cpuNum == 0) {
                cpuNum = 1;
            }
            cpuCount = cpuNum;

            LogUtils.logInfo("COM-DevicesUtils", "设备 cpu num " + cpuCount);
            return cpuNum;
        }
    }

    /**
     * Only a first line shaped like "0-N" is parsed, as N+1; for example "0-3" gives 4. A lone
     * "0", a list like "0-3,5" or a read failure gives 0, so the caller tries the next source.
     */
    private static int readCpuCountFromFile(String path) {
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(path);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            String firstLine = bufferedReader.readLine();
            bufferedReader.close();
            if (firstLine != null && firstLine.matches("0-[\\d]+$")) {
                firstLine = firstLine.substring(2);
                return Integer.parseInt(firstLine) + 1;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return 0;
    }

    /**
     * Counts only names of "cpu" followed by digits, so entries such as cpufreq or cpuidle are
     * skipped. A directory that can't be listed gives 0.
     */
    private static int countCpuDirs(String path) {
        File dir = new File(path);
        File[] files = dir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                // 正则表达式，匹配 cpu0,cpu1,cpu2
                if(Pattern.matches("cpu[0-9]+", pathname.getName())) {
                    return true;
                }
                return false;
            }
        });
        return files == null ? 0 : files.length;
    }

    @Deprecated
    public static Locale getLocale(Context context) {
        Locale locale;

        // From N on, takes the first entry of the user's locale list; earlier versions use the
        // default Locale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList localeList = LocaleList.getDefault();
            locale = localeList.get(0);
        } else {
            locale = Locale.getDefault();
        }

        return locale;
    }

    @Deprecated
    public static String getPlaceholderId() {
        // Refreshes ModeController and always returns "".
        ensureInitialized();

        return "";
    }

    public static String getDeviceModelInfo() {
        // Comma-joined manufacturer, product, brand and model.
        return Build.MANUFACTURER + "," + Build.PRODUCT + "," + Build.BRAND + "," + Build.MODEL;
    }


    }
