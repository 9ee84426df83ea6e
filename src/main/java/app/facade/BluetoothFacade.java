/*
 * Static pass-throughs to a BlueToothProvider for scanning, connecting, messaging and activity
 * results, each resolving the provider from ServiceLocator on every call. The facade keeps no
 * state of its own, so connection and scan state live entirely in the provider. When no provider
 * is registered, void calls are skipped, readMessage yields an empty byte array, the boolean calls
 * return false, and the name and device queries return an empty string.
 */
package app.facade;

import android.content.Context;
import android.content.Intent;

import com.common.route.bluetooth.BlueToothProvider;

import router.ServiceLocator;

/**
 * 蓝牙门面类
 */
public class BluetoothFacade {

    /**
     * Calls the provider's scanDevicesCancle, the cancel counterpart of startScan.
     */
    public static void cancelScanDevices() {
        BlueToothProvider bluetoothProvider = ServiceLocator.getInstance().getProvider(BlueToothProvider.class);
        if (bluetoothProvider != null) {
            bluetoothProvider.scanDevicesCancle();
        }
    }

    /**
     * Activity results are forwarded unfiltered; the provider sees every request code passed here.
     */
    public static void handleActivityResult(int requestCode, int resultCode, Intent data) {
        BlueToothProvider bluetoothProvider = ServiceLocator.getInstance().getProvider(BlueToothProvider.class);
        if (bluetoothProvider != null) {
            bluetoothProvider.onActivityResult(requestCode, resultCode, data);
        }
    }

    public static void createConnection() {
        BlueToothProvider bluetoothProvider = ServiceLocator.getInstance().getProvider(BlueToothProvider.class);
        if (bluetoothProvider != null) {
            bluetoothProvider.createBluetoothConnect();
        }
    }

    public static void startScan() {
        BlueToothProvider service = ServiceLocator.getInstance().getProvider(BlueToothProvider.class);
        if (service != null) {
            service.scanDevices();
        }
    }

    public static void initBluetooth(Context context) {
        BlueToothProvider bluetoothProvider = ServiceLocator.getInstance().getProvider(BlueToothProvider.class);
        if (bluetoothProvider != null) {
            bluetoothProvider.init(context);
        }
    }

    /**
     * Returns a new zero-length array rather than null when no provider exists, so callers can
     * check the length directly; gamepadId is passed through unchecked.
     */
    public static byte[] readMessage(int gamepadId) {
        BlueToothProvider service = ServiceLocator.getInstance().getProvider(BlueToothProvider.class);
        if (service != null) {
            return service.getMessage(gamepadId);
        }
        return new byte[0];
    }

    /**
     * false covers both a missing provider and a send the provider reports as failed; the two
     * cases are not told apart here.
     */
    public static boolean sendMessage(byte[] message) {
        BlueToothProvider bluetoothProvider = ServiceLocator.getInstance().getProvider(BlueToothProvider.class);
        if (bluetoothProvider != null) {
            return bluetoothProvider.sendMessage(message);
        }
        return false;
    }

    /**
     * index is passed to connectBluetooth as is, with no validation by the facade; false when no
     * provider exists.
     */
    public static boolean connectDevice(int index) {
        BlueToothProvider bluetoothProvider = ServiceLocator.getInstance().getProvider(BlueToothProvider.class);
        if (bluetoothProvider != null) {
            return bluetoothProvider.connectBluetooth(index);
        }
        return false;
    }

    public static void disconnect() {
            BlueToothProvider bluetoothProvider = ServiceLocator.getInstance().getProvider(BlueToothProvider.class);
            if (bluetoothProvider != null) {
                bluetoothProvider.disconnect();
            }
    }

    /**
     * Empty string when no provider is registered.
     */
    public static String getConnectionDevices() {
        BlueToothProvider bluetoothProvider = ServiceLocator.getInstance().getProvider(BlueToothProvider.class);
        if (bluetoothProvider != null) {
            return bluetoothProvider.getConnectionDevices();
        }
        return "";
    }

    public static String getBluetoothName() {
        BlueToothProvider bluetoothProvider = ServiceLocator.getInstance().getProvider(BlueToothProvider.class);
        if (bluetoothProvider != null) {
            return bluetoothProvider.getBluetoothName();
        }
        return "";
    }
}
