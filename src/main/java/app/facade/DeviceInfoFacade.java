/*
 * Read-only getters for device, SIM, network and OS identifiers, each resolving a
 * DeviceInfoProvider from ServiceLocator on every call and returning its string. All twelve
 * getters share one fallback: when no provider is registered they return an empty string instead
 * of null. An empty result can therefore mean either a missing provider or an empty value from the
 * provider.
 */
package app.facade;

import com.common.route.deviceinfo.DeviceInfoProvider;

import router.ServiceLocator;

/**
 * 设备信息门面类
 * 集中处理设备信息相关功能
 */
public class DeviceInfoFacade {

    /**
     * 获取SIM卡序列号
     */
    public static String getSimSerialNumber() {
        // The lookup happens per call; nothing is cached between getters, so one call may see a
        // provider that an earlier call did not.
        DeviceInfoProvider provider = ServiceLocator.getInstance().getProvider(DeviceInfoProvider.class);
        if (provider != null) {
            return provider.getSimSerialNumber();
        }
        return "";
    }

    /**
     * 获取SIM运营商
     */
    public static String getSimOperator() {
        // getSimOperator and getSimOperatorName call different provider methods, and the facade
        // adds no mapping between the two.
        DeviceInfoProvider provider = ServiceLocator.getInstance().getProvider(DeviceInfoProvider.class);
        if (provider != null) {
            return provider.getSimOperator();
        }
        return "";
    }

    /**
     * 获取设备ID
     */
    public static String getDeviceId() {
        // The device ID is returned straight from the provider with no formatting or fallback
        // value besides the empty string.
        DeviceInfoProvider provider = ServiceLocator.getInstance().getProvider(DeviceInfoProvider.class);
        if (provider != null) {
            return provider.getDeviceId();
        }
        return "";
    }

    /**
     * 获取SIM运营商名称
     */
    public static String getSimOperatorName() {
        DeviceInfoProvider provider = ServiceLocator.getInstance().getProvider(DeviceInfoProvider.class);
        if (provider != null) {
            return provider.getSimOperatorName();
        }
        return "";
    }

    /**
     * 获取OS国家代码
     */
    public static String getOsCountryCode() {
        DeviceInfoProvider provider = ServiceLocator.getInstance().getProvider(DeviceInfoProvider.class);
        if (provider != null) {
            return provider.getOsCountryCode();
        }
        return "";
    }

    /**
     * 获取网络运营商名称
     */
    public static String getNetworkOperatorName() {
        DeviceInfoProvider provider = ServiceLocator.getInstance().getProvider(DeviceInfoProvider.class);
        if (provider != null) {
            return provider.getNetworkOperatorName();
        }
        return "";
    }

    /**
     * 获取订阅ID
     */
    public static String getSubscriberId() {
        // The subscriber ID is passed on unchanged, including any empty value the provider gives.
        DeviceInfoProvider provider = ServiceLocator.getInstance().getProvider(DeviceInfoProvider.class);
        if (provider != null) {
            return provider.getSubscriberId();
        }
        return "";
    }

    /**
     * 获取Android ID
     */
    public static String getAndroidId() {
        DeviceInfoProvider provider = ServiceLocator.getInstance().getProvider(DeviceInfoProvider.class);
        if (provider != null) {
            return provider.getAndroidId();
        }
        return "";
    }

    /**
     * 获取硬件序列号
     */
    public static String getHardwareSerialNumber() {
        DeviceInfoProvider provider = ServiceLocator.getInstance().getProvider(DeviceInfoProvider.class);
        if (provider != null) {
            return provider.getHardwareSerialNumber();
        }
        return "";
    }

    /**
     * 获取MAC地址
     */
    public static String getMac() {
        // The MAC string comes straight from getMac, with no normalization of case or separators
        // by the facade.
        DeviceInfoProvider provider = ServiceLocator.getInstance().getProvider(DeviceInfoProvider.class);
        if (provider != null) {
            return provider.getMac();
        }
        return "";
    }

    /**
     * 获取IP地址
     */
    public static String getIpAddress() {
        DeviceInfoProvider provider = ServiceLocator.getInstance().getProvider(DeviceInfoProvider.class);
        if (provider != null) {
            return provider.getIpAddress();
        }
        return "";
    }

    /**
     * 获取设备属性
     */
    public static String getDeviceProperty() {
        // Returns the provider's property string as a whole; the facade does no parsing of it.
        DeviceInfoProvider provider = ServiceLocator.getInstance().getProvider(DeviceInfoProvider.class);
        if (provider != null) {
            return provider.getDeviceProperty();
        }
        return "";
    }
}
