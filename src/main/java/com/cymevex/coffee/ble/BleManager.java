/*
 * Scans for Bluetooth LE devices, connects to the first one whose trimmed name matches, and drives
 * that GATT client through service discovery to notifications on the notify characteristic. Both
 * scan callbacks feed connect(), which gives mGattCallback to the system. That callback moves
 * mStatus from CONNECTING to CONNECTED and turns each stage, and each incoming notification, into
 * a broadcast Intent. connect() closes any previous client before storing the new one in both
 * activityGatt and the address map. Writes through writer(byte[]) take effect only after discovery
 * has filled in the client's services.
 */
package com.cymevex.coffee.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.ParcelUuid;
import android.support.annotation.RequiresApi;
import android.util.Log;

import com.cymevex.coffee.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

/**
 * Singleton that scans for a CYMEVEX device and keeps a single GATT link to it. Events reach the
 * app only as broadcasts with ACTION.* actions.
 */
public class BleManager implements BleInterface {
    private final static String TAG = BleManager.class.getCanonicalName();
    private static BleManager bleManager;
    private Context mContext;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * The client that writer(byte[]), close() and close(String) act on. connect() sets it, and
     * setActivityGatt can replace it without touching the address map.
     */
    private BluetoothGatt activityGatt;

    public BluetoothGatt getActivityGatt() {
        return activityGatt;
    }

    public void setActivityGatt(BluetoothGatt activityGatt) {
        this.activityGatt = activityGatt;
    }

    /**
     * Keyed by the address string passed to connect(). Since connect() calls close() first, which
     * clears the map, clients created by connect() leave at most one entry: connect(A) followed by
     * connect(B) leaves only B. getAllBleGatt hands this same map to callers.
     */
    private HashMap<String, BluetoothGatt> mBluetoothGatts = new HashMap<>();
    private BluetoothManager mBluetoothManager;
    /**
     * Goes to CONNECTING when the link comes up and to CONNECTED after a successful discovery. It
     * returns to DISCONNECTED on a disconnect, on error status 133 or 257, or when close()
     * releases a client.
     */
    private BleInterface.Statues mStatus = Statues.STATE_BLE_DISCONNECTED;

    /**
     * The first call creates the instance with that call's context and runs initialize(). Later
     * calls return the same instance and ignore their argument.
     */
    public static BleManager getInstance(Context mContext) {
        if (bleManager == null) {
            bleManager = new BleManager(mContext);
        }
        return bleManager;
    }

    private BleManager(Context mContext) {
        // The application context outlives any single screen and is used for the system service,
        // connectGatt and every broadcast.
        this.mContext = mContext.getApplicationContext();
        initialize();
    }

    /**
     * While true, both scan callbacks connect to the first device named CYMEVEX.
     */
    private boolean autoConnect = true;
    private String mCurrentAddress = "";
    private BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            Log.d(TAG, "onLeScan: ");
            if (autoConnect) {
                String name = device.getName();
                // Devices that advertise no name report null. The name is trimmed before the exact
                // match, so "CYMEVEX " also connects.
                if ("CYMEVEX".equals(name != null ? name.trim() : name)) {
                    // The scan stops before connect(). Otherwise a later matching result would
                    // call connect() again, and its close() would release the client that was just
                    // opened.
                    stopScan();
                    connect(device.getAddress());
                }
            }
        }
    };
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private ScanCallback scanCallback_21 = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            Log.d(TAG, "onScanResult: " + result.getDevice().getName());
            if (autoConnect) {
                String name = result.getDevice().getName();
                if ("CYMEVEX".equals(name != null ? name.trim() : name)) {
                    stopScan();
                    connect(result.getDevice().getAddress());
                }
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
            // A failed scan is only logged. No broadcast is sent and mStatus does not change.
            Log.d(TAG, "onScanFailed: ");
        }
    };

    @Override
    public void initialize() {
        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                Log.e(TAG, "Unable to initialize BluetoothManager.");
                return;
            }
        }
        // The adapter is read again on every call, even when the manager is cached. After either
        // early return, scan(), stopScan() and scan(UUID[]) have no adapter to use.
        mBluetoothAdapter = mBluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
            return;
        }
        // enable() only starts turning Bluetooth on and returns at once, so the adapter may still
        // be off when a scan begins straight after.
        if (!mBluetoothAdapter.isEnabled()) mBluetoothAdapter.enable();
    }

    @Override
    public void writer(String msg) {

    }

    @Override
    public void scan() {
        // On Lollipop and later, getBluetoothLeScanner returns null while Bluetooth is off, and
        // the legacy startLeScan is used instead. stopScan() makes the same check so that it stops
        // the matching callback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            BluetoothLeScanner bluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
            if (bluetoothLeScanner != null) {
                bluetoothLeScanner.startScan(scanCallback_21);
            } else {
                mBluetoothAdapter.startLeScan(scanCallback);
            }
        } else {
            mBluetoothAdapter.startLeScan(scanCallback);
        }

    }

    @Override
    public void stopScan() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            BluetoothLeScanner bluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
            if (bluetoothLeScanner != null) {
                bluetoothLeScanner.stopScan(scanCallback_21);
            } else {
                mBluetoothAdapter.stopLeScan(scanCallback);
            }
        } else {
            mBluetoothAdapter.stopLeScan(scanCallback);
        }
        // This broadcast goes out on every call, whether or not a scan was running. That includes
        // the stop done inside the scan callbacks just before connecting.
        Intent intent = new Intent("bluetooth.le.STOP_LE_SCAN");
        mContext.sendBroadcast(intent);
    }

    @Override
    public void scan(UUID[] uuids) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            BluetoothLeScanner bluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
            // The list gets one filter per UUID, and the newer scanner reports a device that
            // matches any one of them.
            List<ScanFilter> scanFilters = new ArrayList<>();
            for (int i = 0; i < uuids.length; i++) {
                scanFilters.add(new ScanFilter.Builder().setServiceUuid(new ParcelUuid(uuids[i])).build());
            }

            if (bluetoothLeScanner != null) {
                // Filtered results go to the same scanCallback_21, so autoConnect still applies to
                // them.
                bluetoothLeScanner.startScan(scanFilters, new ScanSettings.Builder().build(), scanCallback_21);
            } else {
                mBluetoothAdapter.startLeScan(uuids, scanCallback);
            }
        } else {
            mBluetoothAdapter.startLeScan(uuids, scanCallback);
        }
    }

    /**
     * Works only after service discovery, since getService returns null before then. Only the
     * client configuration descriptor (0x2902) of FFE1 gets the enable or disable value, in one
     * writeDescriptor call.
     */
    private void setCharacteristicNotification(BluetoothGatt gatt, boolean enable) {
        if (gatt == null) {
            Log.w(TAG, "BluetoothAdapter not initialized");
            return;
        }
        BluetoothGattService bgs = gatt.getService(UUID.fromString(SampleGattAttributes.SERVICE));
        if (bgs != null) {
            BluetoothGattCharacteristic bgc = bgs.getCharacteristic(UUID.fromString(SampleGattAttributes.NOTIFY_CHARACTERISTIC));
            if (bgc != null) {
                // This call only lets the local stack deliver onCharacteristicChanged. The
                // descriptor write below is what asks the device to send notifications.
                gatt.setCharacteristicNotification(bgc, enable);
                Iterator iter = bgc.getDescriptors().iterator();
                while (iter.hasNext()) {
                    BluetoothGattDescriptor dec = (BluetoothGattDescriptor) iter.next();
                    UUID uuid = dec.getUuid();
                    if (UUID.fromString(SampleGattAttributes.CLIENT_CHARACTERISTIC_CONFIG).equals(uuid)) {
                        BluetoothGattDescriptor descriptor = bgc.getDescriptor(uuid);
                        if (enable) {
                            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                        } else {
                            descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                        }
                        gatt.writeDescriptor(descriptor);
                    }

                }
            }
        }
    }

    @Override
    public boolean connect(String address) {
        // A false return means nothing changed: close() did not run and mStatus is untouched.
        if (mBluetoothAdapter == null || address == null) {
            return false;
        }

        // getRemoteDevice throws IllegalArgumentException for a malformed address rather than
        // returning null.
        BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        if (device == null) {
            return false;
        }
        // autoConnect is false, so this is a direct attempt. True means only that the attempt
        // started; the outcome arrives in mGattCallback. An earlier client is released first.
        close();
        activityGatt = device.connectGatt(mContext, false, mGattCallback);
        // The client is stored under the exact address text the caller passed, so getGatt finds it
        // only with identical text.
        mBluetoothGatts.put(address, activityGatt);
        return true;
    }

    @Override
    public void close() {
        // With no client this does nothing, so mStatus is not reset. Otherwise it empties the
        // whole map, not just one entry.
        if (activityGatt != null) {
            activityGatt.close();
            activityGatt = null;
            mBluetoothGatts.clear();
            mStatus = Statues.STATE_BLE_DISCONNECTED;
        }
    }

    @Override
    public void close(String address) {

        if (activityGatt != null) {
            activityGatt.close();
            activityGatt = null;
            mBluetoothGatts.clear();
        }

    }

    /**
     * The system calls this on a Binder thread, not the main thread. Each outcome leaves as a
     * broadcast, never as a return value.
     */
    public final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, final int newState) {
            // The branches are tested in order, and a disconnect with any status takes the second
            // one. So the 133/257 branch only sees those statuses together with a newState other
            // than DISCONNECTED. Example: status 133 with STATE_DISCONNECTED broadcasts
            // ACTION_GATT_DISCONNECTED from the second branch.
            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                LogUtils.info(TAG, "连接但没有获取服务");
                try {
                    // This blocks the callback thread for 500 ms before discovery is requested.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // The state is CONNECTING rather than CONNECTED because the link is up but the
                // services that writer and notifications need are not yet known.
                mStatus = Statues.STATE_BLE_CONNECTING;

                gatt.discoverServices();
                // This is sent right after discovery is requested, before its result arrives.
                // Receivers that want to write should wait for ACTION_GATT_SERVICES_DISCOVERED.
                Intent connectedIntent = new Intent("ACTION.ACTION_CONNECTED");
                mContext.sendBroadcast(connectedIntent);
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                LogUtils.info(TAG, "断开连接");
                // The client stays open and stays in the map. Only close() releases it.
                mStatus = Statues.STATE_BLE_DISCONNECTED;
                Intent intentAction = new Intent("ACTION.ACTION_GATT_DISCONNECTED");
                mContext.sendBroadcast(intentAction);
            } else if (status == 133 || status == 257) {
                // GATT error statuses reported for a failed connection
                LogUtils.info(TAG, "连接错误.");
                mStatus = Statues.STATE_BLE_DISCONNECTED;
                Intent intentAction = new Intent("ACTION.ACTION_GATT_DISCONNECTED");
                mContext.sendBroadcast(intentAction);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            LogUtils.info(TAG, "获取服务");
            // After a failed discovery nothing happens: mStatus stays CONNECTING and no broadcast
            // is sent.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                mStatus = Statues.STATE_BLE_CONNECTED;
                // Notifications are requested before the broadcast, but the descriptor write may
                // still be pending when receivers get it.
                setCharacteristicNotification(gatt, true);
                Intent intent = new Intent("ACTION.ACTION_GATT_SERVICES_DISCOVERED");
                mContext.sendBroadcast(intent);
            }
        }


        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic) {
            Intent intent = new Intent("ACTION.ACTION_DATA_AVAILABLE");
            // Any characteristic that notifies on this client is forwarded. The extra carries its
            // value bytes as they are at callback time.
            intent.putExtra("ACTION.EXTRA_DATA", characteristic.getValue());
            mContext.sendBroadcast(intent);
        }
    };

    @Override
    public BleInterface.Statues getConnectStatus() {
        return mStatus;
    }

    @Override
    public BluetoothGatt getGatt(String address) {
        return mBluetoothGatts.get(address);
    }

    @Override
    public HashMap<String, BluetoothGatt> getAllBleGatt() {
        // This returns the live map, so changes a caller makes also change what getGatt sees.
        return mBluetoothGatts;
    }

    /**
     * The service and write characteristic are looked up on every call. With no client, or before
     * discovery (getService returns null), nothing is written. writeCharacteristic only queues the
     * write, and its result goes to onCharacteristicWrite, which mGattCallback does not override.
     */
    @Override
    public void writer(byte[] arr) {
        if (activityGatt != null) {
            BluetoothGattService bgs = activityGatt.getService(UUID.fromString(SampleGattAttributes.SERVICE));
            if (bgs != null) {
                BluetoothGattCharacteristic bgc = bgs.getCharacteristic(UUID.fromString(SampleGattAttributes.WCHARACTERISTIC));
                bgc.setValue(arr);
                activityGatt.writeCharacteristic(bgc);
            }
        }
    }
}
