/*
 * Holds one GATT client for a device and wraps the calls to connect, scan by service UUID, read,
 * write, enable notifications and disconnect. Callers pass their own BluetoothGattCallback, so
 * every result arrives outside this class. The class keeps only the client, the device address, a
 * service and read and write characteristics that callers set after discovery. initialize() runs
 * in the constructor, and most methods return early until a client exists. mConnectionState is set
 * here only to DISCONNECTED or CONNECTING; any other value comes through setConnectionState.
 */
package com.cymevex.coffee.ble;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.util.Log;

import com.cymevex.coffee.utils.PhoneMode;

import java.util.Iterator;
import java.util.List;
import java.util.UUID;

@SuppressLint("NewApi")
public class BluetoothLeService {
    private final static String TAG = BluetoothLeService.class.getSimpleName();
    private static BluetoothLeService bluetoothLeService;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Records the address from the last connect or connectDevice call. close and
     * closeBluetoothGatt do not clear it.
     */
    private String mBluetoothDeviceAddress;
    private BluetoothGatt mBluetoothGatt;
    /**
     * Set by callers through the setters. writeValueByByte(byte[]) writes to the WRITE one; the
     * READ one is only handed back by its getter.
     */
    private BluetoothGattCharacteristic mNotifyCharacteristicREAD;
    private BluetoothGattCharacteristic mNotifyCharacteristicWRITE;
    /**
     * Set by the caller, not by discovery. getGattCharacteristic looks up characteristics only
     * inside it.
     */
    private BluetoothGattService mBluetoothGattService;
    private BluetoothManager mBluetoothManager;
    private Context mContext;

    /**
     * The class itself assigns only DISCONNECTED and CONNECTING. CONNECTED and ENABLE_WRITE are
     * reached only through setConnectionState.
     */
    public static final int STATE_BLE_DISCONNECTED = 48;
    public static final int STATE_BLE_CONNECTING = 49;
    public static final int STATE_BLE_CONNECTED = 50;
    public static final int STATE_BLE_ENABLE_WRITE = 51;

    private int mConnectionState = STATE_BLE_DISCONNECTED;

    public BluetoothGattCharacteristic getmNotifyCharacteristicREAD() {
        return mNotifyCharacteristicREAD;
    }

    public void setmNotifyCharacteristicREAD(BluetoothGattCharacteristic mNotifyCharacteristicREAD) {
        this.mNotifyCharacteristicREAD = mNotifyCharacteristicREAD;
    }

    public BluetoothGattCharacteristic getmNotifyCharacteristicWRITE() {
        return mNotifyCharacteristicWRITE;
    }

    public void setmNotifyCharacteristicWRITE(BluetoothGattCharacteristic mNotifyCharacteristicWRITE) {
        this.mNotifyCharacteristicWRITE = mNotifyCharacteristicWRITE;
    }

    /**
     * The context is kept as passed. Because getInstance creates the instance once, only the first
     * caller's context is ever used.
     */
    private BluetoothLeService(Context context) {
        this.mContext = context;
        initialize();
    }

    public static BluetoothLeService getInstance(Context context) {
        if (bluetoothLeService == null) {
            bluetoothLeService = new BluetoothLeService(context);
        }
        return bluetoothLeService;
    }

    public void setBluetoothGattService(BluetoothGattService gattService) {
        Log.d(TAG, "setBluetoothGattService");
        this.mBluetoothGattService = gattService;
    }

    public BluetoothGattService getBluetoothGattService() {
        Log.d(TAG, "getBluetoothGattService");
        return mBluetoothGattService;
    }

    /**
     * Returns false when there is no manager or adapter. The constructor ignores this result, so
     * callers that need the outcome must call it again.
     */
    public boolean initialize() {
        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager) mContext
                    .getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                Log.e(TAG, "Unable to initialize BluetoothManager.");
                return false;
            }
        }

        mBluetoothAdapter = mBluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
            return false;
        }

        return true;
    }

    /**
     * Returns the devices with a GATT link to this phone, or null if the manager was never
     * obtained.
     */
    public List<BluetoothDevice> getConnectedDevices() {
        if (mBluetoothManager != null)

        return mBluetoothManager.getConnectedDevices(BluetoothProfile.GATT);

        return null;
    }

    /**
     * Returns true once connectGatt has been called, not once the device is connected; the
     * autoConnect flag comes from PhoneMode.getPhoneMode(). The new client becomes mBluetoothGatt,
     * which every other method then uses.
     */
    public boolean connect(String address, BluetoothGattCallback callback) {
        if (mBluetoothAdapter == null || address == null) {
            Log.w(TAG,
                    "BluetoothAdapter not initialized or unspecified address.");
            return false;
        }


        final BluetoothDevice device = mBluetoothAdapter
                .getRemoteDevice(address);
        if (device == null) {
            Log.w(TAG, "Device not found.  Unable to connect.");
            return false;
        }

        boolean isAuto = PhoneMode.getPhoneMode();
        mBluetoothGatt = device.connectGatt(mContext, isAuto, callback);
        Log.d(TAG, "Trying to create a new connection.");
        mBluetoothDeviceAddress = address;
        System.out.println("device.getBondState==" + device.getBondState());
        return true;
    }

    /**
     * Does the same as connect(String, ...) for a device object already in hand, so there is no
     * address check. device must not be null.
     */
    public boolean connectDevice(BluetoothDevice device, BluetoothGattCallback callback) {
        if (mBluetoothAdapter == null) {
            Log.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
            return false;
        }
        boolean auto = PhoneMode.getPhoneMode();
        mBluetoothGatt = device.connectGatt(mContext, auto, callback);
        mBluetoothDeviceAddress = device.getAddress();
        return true;
    }

    public String getAddress() {
        return mBluetoothDeviceAddress;
    }

    /**
     * Drops the client reference without disconnecting or closing it. After this, every method
     * that checks mBluetoothGatt returns early.
     */
    public void setBluetoothGatt() {
        mBluetoothGatt = null;
    }

    /**
     * Uses the legacy scan, limited to devices that advertise SERVICE, and needs an adapter from
     * initialize(). Stop it by passing the same callback object.
     */
    public void startLEScanDevice(BluetoothAdapter.LeScanCallback callback) {
        UUID[] serviceUuids = new UUID[1];
        serviceUuids[0] = UUID.fromString(SampleGattAttributes.SERVICE);
        mBluetoothAdapter.startLeScan(serviceUuids, callback);
    }

    public void stopLEScanDevice(BluetoothAdapter.LeScanCallback callback) {
        mBluetoothAdapter.stopLeScan(callback);
    }

    /**
     * Only requests a disconnect. The client stays open for connect(), and mConnectionState does
     * not change.
     */
    public void disconnect() {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            Log.w(TAG, "BluetoothAdapter not initialized");
            return;
        }
        mBluetoothGatt.disconnect();
    }

    public BluetoothGatt getBluetoothGatt() {
        return mBluetoothGatt;
    }

    public BluetoothGattService getBattryService() {
        if (mBluetoothGatt != null) {
            return mBluetoothGatt.getService(UUID.fromString(SampleGattAttributes.BATTERY_SERVICE));
        }
        return null;
    }

    /**
     * Disconnects like disconnect() but also marks the state DISCONNECTED. The client is kept, so
     * connect() can reopen the link.
     */
    public void close() {
        if (mBluetoothGatt == null) {
            return;
        }
        this.mConnectionState = STATE_BLE_DISCONNECTED;
        mBluetoothGatt.disconnect();
    }

    /**
     * Marks CONNECTING once the reconnect request is accepted; the link is up only when the
     * caller's callback says so.
     */
    public void connect() {
        if (mBluetoothGatt == null) {
            return;
        }
        if (mBluetoothGatt.connect()) {
            mConnectionState = STATE_BLE_CONNECTING;
        }
    }

    /**
     * Releases the client for good. After this, connect() does nothing and a new connect(address,
     * callback) is needed.
     */
    public void closeBluetoothGatt() {
        if (mBluetoothGatt == null) {
            return;
        }
        this.mConnectionState = STATE_BLE_DISCONNECTED;
        mBluetoothGatt.close();
        mBluetoothGatt = null;
    }

    /**
     * Enables notifications on the characteristic, which writes its descriptor, and then requests
     * a read. The value arrives in the caller's onCharacteristicRead.
     */
    public void readCharacteristic(
            BluetoothGattCharacteristic characteristic, String tag) {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            Log.w(TAG, "BluetoothAdapter not initialized");
            return;
        }
        setCharacteristicNotification(characteristic, true);
        mBluetoothGatt.readCharacteristic(characteristic);
    }

    public void readCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            Log.w(TAG, "BluetoothAdapter not initialized");
            return;
        }

        mBluetoothGatt.readCharacteristic(characteristic);
    }

    /**
     * Only the client configuration descriptor (0x2902) of the characteristic gets the enable or
     * disable value, in one write.
     */
    public void setCharacteristicNotification(
            BluetoothGattCharacteristic characteristic, boolean enabled) {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            Log.w(TAG, "BluetoothAdapter not initialized");
            return;
        }
        // This call only affects local delivery to onCharacteristicChanged. The descriptor write
        // below is what asks the device to notify.
        mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);
        Iterator iter = characteristic.getDescriptors().iterator();
        while (iter.hasNext()) {
            BluetoothGattDescriptor dec = (BluetoothGattDescriptor) iter.next();
            UUID uuid = dec.getUuid();
            if (UUID.fromString(SampleGattAttributes.CLIENT_CHARACTERISTIC_CONFIG).equals(uuid)) {
                BluetoothGattDescriptor descriptor = characteristic
                        .getDescriptor(uuid);
                if (enabled) {
                    descriptor
                            .setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                } else {
                    descriptor
                            .setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                }
                mBluetoothGatt.writeDescriptor(descriptor);
            }
        }

    }

    /**
     * Returns null with no client, and an empty list until discovery completes.
     */
    public List<BluetoothGattService> getSupportedGattServices() {
        if (mBluetoothGatt == null)
            return null;
        return mBluetoothGatt.getServices();
    }

    public int getConnectionState() {
        return mConnectionState;
    }

    public void setConnectionState(int mConnectionState) {
        this.mConnectionState = mConnectionState;
    }

    /**
     * Looks up the service on the live client, unlike getGattCharacteristic. The string is parsed
     * first, so a malformed UUID throws IllegalArgumentException even when there is no client.
     */
    public BluetoothGattService getBluetoothGattService(String uuid) {
        UUID uuid1 = UUID.fromString(uuid);
        if (mBluetoothGatt != null)
            return mBluetoothGatt.getService(uuid1);
        return null;
    }

    /**
     * Searches only the service stored by setBluetoothGattService, so it returns null until a
     * caller has set one.
     */
    public BluetoothGattCharacteristic getGattCharacteristic(String uuid) {
        if (mBluetoothGattService == null)
            return null;
        UUID CharacteristicUUID = UUID.fromString(uuid);
        return mBluetoothGattService.getCharacteristic(CharacteristicUUID);
    }

    /**
     * Does nothing when the client or the characteristic is missing. The write result goes to the
     * caller's onCharacteristicWrite.
     */
    public void writeValueByByte(byte[] value,
                                 BluetoothGattCharacteristic mBluetoothGattCharacteristic) {
        if (mBluetoothGatt == null) {
            return;
        }
        if (mBluetoothGattCharacteristic != null) {
            mBluetoothGattCharacteristic.setValue(value);
            this.mBluetoothGatt.writeCharacteristic(mBluetoothGattCharacteristic);
        }
    }

    /**
     * Writes to the characteristic stored through setmNotifyCharacteristicWRITE, so nothing is
     * sent until a caller has set it.
     */
    public void writeValueByByte(byte[] value) {
        if (mBluetoothGatt == null) {
            return;
        }

        if (mNotifyCharacteristicWRITE != null) {
            mNotifyCharacteristicWRITE.setValue(value);
            this.mBluetoothGatt.writeCharacteristic(mNotifyCharacteristicWRITE);
        }

    }

    public void writeValueByString(String value,
                                   BluetoothGattCharacteristic mBluetoothGattCharacteristic) {
        if (mBluetoothGattCharacteristic == null) {
            return;
        }
        // The value is stored on the characteristic before the client check, so it is set even
        // when nothing is sent.
        mBluetoothGattCharacteristic.setValue(value);
        if (mBluetoothGatt == null) {
            return;
        }
        this.mBluetoothGatt.writeCharacteristic(mBluetoothGattCharacteristic);
    }

    /**
     * The result arrives in the caller's onReadRemoteRssi.
     */
    public void readRemoteRssi() {
        if (mBluetoothGatt == null) {
            return;
        }

        mBluetoothGatt.readRemoteRssi();
    }

}
