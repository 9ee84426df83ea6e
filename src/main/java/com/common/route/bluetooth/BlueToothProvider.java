/*
 * Declares the Bluetooth gamepad calls, covering scanning, connecting by index, and exchanging raw
 * byte messages.
 */
package com.common.route.bluetooth;

import android.content.Context;
import android.content.Intent;

/**
 * Route contract of the Bluetooth gamepad module (BluetoothFacade).
 */
public interface BlueToothProvider {

    void scanDevicesCancle();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void createBluetoothConnect();

    void scanDevices();

    void init(Context context);

    /**
     * Returns raw bytes for the given gamepad id.
     */
    byte[] getMessage(int gamepadId);

    /**
     * The boolean return tells the caller whether the send succeeded.
     */
    boolean sendMessage(byte[] message);

    boolean connectBluetooth(int index);

    void disconnect();

    String getConnectionDevices();

    String getBluetoothName();
}
