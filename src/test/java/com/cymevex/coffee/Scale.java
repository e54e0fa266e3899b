package com.cymevex.coffee;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;

import com.cymevex.coffee.ble.BleManager;
import com.cymevex.coffee.ble.SampleGattAttributes;
import com.cymevex.coffee.utils.Utils;

import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The CYMEVEX scale, played with Robolectric's Bluetooth shadows: it answers the app's scan,
 * comes up with service FFE0 when the app connects, sends frames as FFE1 notifications once the
 * app has enabled them, and records what the app writes.
 */
public class Scale {
    public static final String ADDRESS = "00:11:22:33:44:55";
    public static final UUID CCC = UUID.fromString(SampleGattAttributes.CLIENT_CHARACTERISTIC_CONFIG);
    public static final UUID USER_DESCRIPTION = UUID.fromString("00002901-0000-1000-8000-00805f9b34fb");
    public BluetoothGatt gatt;
    public BluetoothGattCharacteristic characteristic;

    public static BluetoothAdapter adapter(Context context) {
        return ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    /** Presses the coffee page's connect button and lets the scale answer. */
    public static Scale connect(android.app.Activity main) {
        main.findViewById(R.id.btn_angin).performClick();
        return answerScan(main);
    }

    /** The scan the app started finds the scale; the link comes up and services are discovered. */
    public static Scale answerScan(Context context) {
        BluetoothAdapter adapter = adapter(context);
        BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
        shadowOf(device).setName("CYMEVEX");
        ScanResult result = new ScanResult(device, null, -40, 0);
        for (ScanCallback callback : new ArrayList<>(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks())) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
        Scale scale = new Scale();
        scale.gatt = BleManager.getInstance(context).getActivityGatt();
        scale.comeUp(SampleGattAttributes.SERVICE, SampleGattAttributes.NOTIFY_CHARACTERISTIC);
        return scale;
    }

    /** Offers the service with one characteristic (notify and write, with a user description) and connects. */
    public void comeUp(String service, String characteristicUuid) {
        BluetoothGattService gattService = new BluetoothGattService(UUID.fromString(service),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        characteristic = new BluetoothGattCharacteristic(UUID.fromString(characteristicUuid),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_WRITE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        characteristic.addDescriptor(new BluetoothGattDescriptor(CCC, BluetoothGattDescriptor.PERMISSION_WRITE));
        characteristic.addDescriptor(new BluetoothGattDescriptor(USER_DESCRIPTION, BluetoothGattDescriptor.PERMISSION_READ));
        gattService.addCharacteristic(characteristic);
        shadowOf(gatt).addDiscoverableService(gattService);
        shadowOf(gatt).notifyConnection(ADDRESS);
        ShadowLooper.idleMainLooper();
    }

    /** Notifications are on, and the app wrote no other descriptor. */
    public boolean notifying() {
        return Arrays.equals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, characteristic.getDescriptor(CCC).getValue())
                && characteristic.getDescriptor(USER_DESCRIPTION).getValue() == null;
    }

    /** Sends one frame as a notification, as the scale does only once notifications are on. */
    public void send(byte[] frame) {
        if (!notifying()) {
            throw new IllegalStateException("notifications are off");
        }
        characteristic.setValue(frame);
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, characteristic);
        ShadowLooper.idleMainLooper();
    }

    public void disconnect() {
        shadowOf(gatt).notifyDisconnection(ADDRESS);
        ShadowLooper.idleMainLooper();
    }

    public void assertWritten(int... bytes) {
        byte[] expected = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            expected[i] = (byte) bytes[i];
        }
        assertArrayEquals(expected, shadowOf(gatt).getLatestWrittenBytes());
    }

    /** A weight frame in grams, e.g. 123.4 g. */
    public static byte[] grams(float grams, int buzzer, int battery) {
        String digits = String.format("%05d", Math.round(Math.abs(grams) * 10)) + "0";
        return frame(grams < 0, digits, " g", buzzer, battery);
    }

    /** A weight frame in ounces, e.g. 1.2345 oz. */
    public static byte[] ounces(float ounces, int buzzer, int battery) {
        String digits = String.format("%06d", Math.round(Math.abs(ounces) * 10000));
        return frame(ounces < 0, digits, "oz", buzzer, battery);
    }

    private static byte[] frame(boolean negative, String digits, String unit, int buzzer, int battery) {
        byte[] data = new byte[16];
        data[0] = 0x01;
        data[1] = 0x02;
        data[2] = (byte) (negative ? '-' : '+');
        for (int i = 0; i < 6; i++) {
            data[3 + i] = (byte) digits.charAt(i);
        }
        data[9] = (byte) unit.charAt(0);
        data[10] = (byte) unit.charAt(1);
        int crc = Utils.calcCrc16(new byte[]{data[8], data[6], data[7], data[5], data[4], data[3]}, 0, 6);
        data[13] = (byte) (crc >> 8);
        data[12] = (byte) crc;
        data[14] = (byte) buzzer;
        data[15] = (byte) battery;
        return data;
    }
}
