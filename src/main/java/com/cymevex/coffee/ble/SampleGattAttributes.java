/*
 * Constant strings shared by the Bluetooth LE code: the advertised device name, full 128-bit UUIDs
 * for the custom serial service, the standard battery service and the notification descriptor,
 * plus action and extra keys for broadcast intents.
 */
package com.cymevex.coffee.ble;

public class SampleGattAttributes {

    public static final String DEVICENAME = "CYMEVEX";
    public static final String SERVICE = "0000FFE0-0000-1000-8000-00805f9b34fb";
    public static final String NOTIFY_CHARACTERISTIC = "0000FFE1-0000-1000-8000-00805f9b34fb";

    /**
     * Same UUID as NOTIFY_CHARACTERISTIC, so writes and notifications go through one
     * characteristic.
     */
    public static final String WCHARACTERISTIC = "0000FFE1-0000-1000-8000-00805f9b34fb";


    /**
     * Standard Bluetooth SIG Battery Service (0x180F) and its Battery Level characteristic
     * (0x2A19).
     */
    public static final String BATTERY_SERVICE = "0000180f-0000-1000-8000-00805f9b34fb";
    public static final String BATTERY_CHARACTERISTIC = "00002a19-0000-1000-8000-00805f9b34fb";
    /**
     * The standard client characteristic configuration descriptor (0x2902), which turns
     * notifications on and off.
     */
    public static final String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";
    /**
     * Action and extra keys are plain strings; a sender and a receiver must use the same constant
     * for a broadcast to match.
     */
    public final static String ACTION_CONNECTED = "ACTION.ACTION_CONNECTED";

    public final static String ACTION_GATT_CONNECTED = "ACTION.ACTION_GATT_CONNECTED";
    public final static String ACTION_GATT_DISCONNECTED = "ACTION.ACTION_GATT_DISCONNECTED";
    public final static String ACTION_GATT_SERVICES_DISCOVERED = "ACTION.ACTION_GATT_SERVICES_DISCOVERED";
    public final static String ACTION_DATA_AVAILABLE = "ACTION.ACTION_DATA_AVAILABLE";
    public final static String ACTION_GATT_DEVICE_SEARCHED = "action_gatt_device_searched";
    public final static String EXTRA_DATA = "ACTION.EXTRA_DATA";


    /**
     * 发起scan查找
     */
    public final static String ACTION_GATT_SCAN = "bluetooth.le.ACTION_GATT_SCAN";
    /**
     * 停止scan查找
     */
    public final static String ACTION_GATT_STOP_LE_SCAN = "bluetooth.le.STOP_LE_SCAN";
    public static final String UUID = "uuid";

}
