/*
 * Assembles the parameters for a signed ad request. buildSignedBody wraps the JSON header from
 * buildHeader and a vinfos object into one body, encrypts it with secretKey, signs it, and returns
 * a map with data, pkey and sign entries. buildHeader fills the header from the injected AdConfig,
 * device and locale lookups, package info and a cached service id. The private getters feed
 * buildHeader and fall back to empty, zero or null values when a lookup throws.
 */
package ads.redirect;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

// 请求参数构建类
public final class RequestBuilder {
    public final Context context;
    public final AdConfig config;
    public final String secretKey;
    public final String productKey;

    public RequestBuilder(Context context, AdConfig config, String secretKey, String productKey) {
        this.config = config;
        this.context = context;
        this.secretKey = secretKey;
        this.productKey = productKey;
    }

    /**
     * 构建加密请求体
     */
    public Map<String, Object> buildSignedBody() {
        // Any exception from building, encrypting or signing yields an empty map, so callers get
        // no data, pkey or sign entries rather than an exception.
        try {
            Map<String, Object> params = new HashMap<>();
            // 头部信息
            JSONObject body = new JSONObject();
            body.put("phead", buildHeader());
            JSONObject vinfo = new JSONObject();
            // A failure to set vtype is swallowed, and vinfos is still added, possibly empty.
            try {
                vinfo.put("vtype", config.width);
            } catch (Exception ignored) {
                NetAdManager.getInstance().getClass();
            }
            body.put("vinfos", vinfo);
            // 加密数据并生成签名
            String data = CryptoUtil.encrypt(body.toString(), secretKey);
            // The digest covers the plaintext JSON with secretKey on both sides; body is
            // serialized again here, but it is unchanged since the encrypt call, so both steps use
            // the same text.
            String sign = CryptoUtil.digest(secretKey + body + secretKey);
            // 添加必要参数
            params.put("data", data);
            params.put("pkey", productKey);
            params.put("sign", sign);
            return params;
        } catch (Exception e) {
            NetAdManager.getInstance().getClass();
            return new HashMap<>();
        }
    }

    /**
     * 构建请求头信息
     */
    public JSONObject buildHeader() {
        JSONObject header = new JSONObject();
        // This try covers every put: an exception stops filling, and the header is returned with
        // only the fields set before it.
        try {
            // 基础信息
            header.put("pv", 3);
            header.put("rqd", String.valueOf(System.currentTimeMillis()));
            header.put("pk", config.title);
            header.put("ch", config.description);
            // 设备信息
            header.put("ua", DeviceUtils.getUserAgent());
            header.put("gd", UserAgentProvider.INSTANCE.getAgent());
            // 地区信息
            header.put("co", getCountry()); // 区域
            header.put("ln", Locale.getDefault().getLanguage());
            // 系统信息
            header.put("sn", android.os.Build.VERSION.RELEASE); // 操作系统版本
            DeviceUtils.refreshState();
            // 应用信息 APP相关信息
            header.put("sc",  String.valueOf(Build.VERSION.SDK_INT)); // 系统版本
            // getPackageName returns null on failure, and org.json's put with a null value removes
            // the key, so pn is then absent.
            header.put("pn", getPackageName()); //包名
            header.put("cv", String.valueOf(getVersionCode())); // 版本代码
            header.put("cn", getVersionName()); // 版本名称

            // 广告配置
            header.put("dn", config.callToAction);
            header.put("so", config.duration);

            // 网络信息
            header.put("nt", DeviceUtils.getNetworkType(context));
            // 设备信息
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            // Screen size in pixels as width*height, e.g. 1080*2340.
            header.put("ss", String.format("%s*%s", dm.widthPixels, dm.heightPixels));
            header.put("rm", String.valueOf(DeviceUtils.getMemorySize()));
            header.put("st", DeviceUtils.getDeviceState(context));
            header.put("cs", SystemInfoUtils.getAppSignature(context));
            // 其他标识
            header.put("pd", config.sponsor);
            header.put("af", "android"); //平台
            header.put("gs", 1);
            header.put("igi", 0);
            header.put("irt", RootChecker.isRooted() ? 1 : 0);

            try {
                // A cached positive id wins; 0 or a missing entry falls back to
                // SystemInfoUtils.getServiceId. A stored value that is not a Long fails the cast
                // and takes the same fallback in the catch.
                long id = (long) PrefsStore.get(context, "service_id", 0L);
                if (id > 0) {
                    header.put("tc", id);
                } else {
                    header.put("tc", SystemInfoUtils.getServiceId(context));
                }
            } catch (Exception e) {
                // If this fallback throws as well, the outer catch ends header building here.
                header.put("tc", SystemInfoUtils.getServiceId(context));
                NetAdManager.getInstance().getClass();
            }

            header.put("sr", 8);
            header.put("smr", 0);
            header.put("shp", 0);
            header.put("smb", 0);
            header.put("dev", config.hasVideo ? 1 : 0);
            header.put("nr", 0);
        } catch (Exception e) {
            NetAdManager.getInstance().getClass();
        }
        return header;
    }

    /**
     * 获取国家信息
     */
    private String getCountry() {
        String country = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // An exception in the SIM lookup leaves country empty, so the locale fallback below
            // applies.
            country = tm != null ? tm.getSimCountryIso().toUpperCase() : "";
        } catch (Throwable t) {
            NetAdManager.getInstance().getClass();
        }
        // A blank SIM country falls back to the default locale's country, e.g. SIM "" with locale
        // en_US gives "US"; both are upper-cased.
        return !TextUtils.isEmpty(country) ? country : Locale.getDefault().getCountry().toUpperCase();
    }

    /**
     * 获取包名
     */
    private String getPackageName() {
        // Locks on SystemInfoUtils.class, the monitor that static synchronized code in that class
        // uses, so package lookups here are serialized with it.
        synchronized (SystemInfoUtils.class) {
            try {
                return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).packageName;
            } catch (Exception e) {
                NetAdManager.getInstance().getClass();
                return null;
            }
        }
    }

    /**
     * 获取版本代码
     */
    private int getVersionCode() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            NetAdManager.getInstance().getClass();
            // Failure gives 0, which the header then sends as cv "0".
            return 0;
        }
    }

    /**
     * 获取版本名称
     */
    private String getVersionName() {
        // Stays "" if the lookup throws.
        String versionName = "";
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            NetAdManager.getInstance().getClass();
        }
        return versionName;
    }
}
