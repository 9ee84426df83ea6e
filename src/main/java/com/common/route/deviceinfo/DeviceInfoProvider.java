/*
 * Declares argument-less getters for device, SIM, network and OS identifiers, each returned as a
 * String.
 */
package com.common.route.deviceinfo;

/**
 * Route contract of the device-info module (DeviceInfoFacade).
 */
public interface DeviceInfoProvider {

    String getSimSerialNumber();

    String getSimOperator();

    String getDeviceId();

    String getSimOperatorName();

    String getOsCountryCode();

    String getNetworkOperatorName();

    String getSubscriberId();

    String getAndroidId();

    String getHardwareSerialNumber();

    String getMac();

    String getIpAddress();

    String getDeviceProperty();
}
