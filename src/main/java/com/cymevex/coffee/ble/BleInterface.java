/*
 * Declares Bluetooth LE operations: scanning with or without service UUID filters, connecting and
 * closing by address, writing bytes or text, and reading the connection status and the GATT
 * clients kept per address.
 */
package com.cymevex.coffee.ble;

import android.bluetooth.BluetoothGatt;

import java.util.HashMap;
import java.util.UUID;

public interface BleInterface {
    void writer(String arr);

    void initialize();

    void scan();

    void scan(UUID[] uuids);

    void stopScan();

    boolean connect(String address);

    void close();

    void close(String address);

    void writer(byte[] arr);

    Statues getConnectStatus();


    BluetoothGatt getGatt(String address);

    HashMap<String, BluetoothGatt> getAllBleGatt();

    enum Statues {
        STATE_BLE_CONNECTED, STATE_BLE_CONNECTING, STATE_BLE_DISCONNECTED
    }
}
