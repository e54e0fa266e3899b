/*
 * Drives the coffee app end to end against the simulated scale in Scale, under Robolectric.
 * openMain opens the bottom-navigation activity before each test, and connect presses its connect
 * button and answers the scan, so BleManager.getInstance(main) holds a live client with
 * notifications on. Frames pushed with send go through the app's notification handling into the
 * page views. Button and switch clicks are checked through the last bytes the app wrote to the
 * client. The last test skips the activity and calls BluetoothLeService directly, passing its own
 * callback.
 */
package com.cymevex.coffee;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cymevex.coffee.ble.BleInterface;
import com.cymevex.coffee.ble.BleManager;
import com.cymevex.coffee.ble.BluetoothLeService;
import com.cymevex.coffee.ble.SampleGattAttributes;
import com.cymevex.coffee.main.BottomNavigationActivity;
import com.cymevex.coffee.main.SettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScaleTest extends TestSupport {
    /**
     * Kept so commandsAndTimer can drive the activity through pause, stop and destroy; main is the
     * instance this controller returned.
     */
    private org.robolectric.android.controller.ActivityController<BottomNavigationActivity> controller;
    private BottomNavigationActivity main;

    @Before
    public void openMain() throws Exception {
        // setup() runs create, start and resume, so views are laid out and click handlers attached
        // before a test touches them.
        controller = Robolectric.buildActivity(BottomNavigationActivity.class).setup();
        main = controller.get();
    }

    /**
     * Each call returns a new Scale bound to whatever client BleManager holds after the click, so
     * a call after a disconnect gets a different gatt than the first call.
     */
    private Scale connect() {
        return Scale.connect(main);
    }

    /**
     * Reads the current text of a view on the main page; each id passed in must be a TextView or
     * the cast fails.
     */
    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** The connect button scans, connects to CYMEVEX, enables FFE1 notifications; the panel follows the link. */
    @Test
    public void connectButtonConnectsTheScale() {
        // The connection panel is visible while no scale is linked and hidden while one is.
        View panel = main.findViewById(R.id.ble_connect_layout);
        assertEquals(View.VISIBLE, panel.getVisibility());
        Scale scale = connect();
        assertEquals(BleInterface.Statues.STATE_BLE_CONNECTED, BleManager.getInstance(main).getConnectStatus());
        assertTrue(scale.notifying());
        // An empty callback list on the LE scanner shows the app stopped scanning once the scale
        // was found.
        assertTrue(shadowOf(Scale.adapter(main).getBluetoothLeScanner()).getScanCallbacks().isEmpty());
        assertEquals(View.GONE, panel.getVisibility());
        // disconnect raises the state change on the same client, so the panel and the status
        // return to their unlinked values.
        scale.disconnect();
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(BleInterface.Statues.STATE_BLE_DISCONNECTED, BleManager.getInstance(main).getConnectStatus());
        // The returned Scale is dropped on purpose; scale still refers to the first client, which
        // the next assertion inspects.
        connect();
        assertTrue(shadowOf(scale.gatt).isClosed()); // the earlier client is released
        assertEquals(BleInterface.Statues.STATE_BLE_CONNECTED, BleManager.getInstance(main).getConnectStatus());
    }

    /** Weight frames drive the coffee and calculator pages; the battery byte sets icon and percent. */
    @Test
    public void weightAndBatteryFramesShowOnPages() {
        Scale scale = connect();
        // 123.4 g rounds to 1234 tenths, padded to "01234" plus a trailing "0" for the digits
        // "012340", sign '+' and unit " g"; battery byte 0x97 must read as 93% with the battery_9
        // icon.
        scale.send(Scale.grams(123.4f, 0x22, 0x97));
        assertEquals("123.4", text(R.id.p1_weight_text));
        assertEquals("g", text(R.id.btn_g_oz));
        // The battery view shows its percentage as text and its level as the top compound
        // drawable, index 1 in left, top, right, bottom order.
        TextView battery = main.findViewById(R.id.battery);
        assertEquals("93%", battery.getText().toString());
        assertEquals(R.mipmap.battery_9, shadowOf(battery.getCompoundDrawables()[1]).getCreatedFromResId());

        // Switches pages through the side menu; idling the looper lets the change settle before
        // the next frame arrives.
        main.leftMenuClick();
        main.findViewById(R.id.menu3).performClick();
        ShadowLooper.idleMainLooper();
        // 1.2345 oz becomes 12345 ten-thousandths, digits "012345" with unit "oz", and the shown
        // text keeps all four decimals.
        scale.send(Scale.ounces(1.2345f, 0x22, 0x97));
        assertEquals("1.2345", text(R.id.p1_weight_text));
        assertEquals("oz", text(R.id.btn_g_oz));
    }

    /** Frame rules: negative grams, ounces, and a frame too short to read changes nothing. */
    @Test
    public void framesDecodeSignUnitsAndIgnoreShortOnes() {
        Scale scale = connect();
        // -12.5 g sets the sign byte to '-' with digits "001250"; the battery byte 0x03 is the one
        // batteryLevels shows hiding the battery view.
        scale.send(Scale.grams(-12.5f, 0x22, 0x03));
        assertEquals("-12.5", text(R.id.p1_weight_text));
        // Five bytes end before the digits, unit and checksum, so the display must keep the
        // previous reading.
        scale.send(new byte[]{0x01, 0x02, '+', '0', '1'});
        assertEquals("-12.5", text(R.id.p1_weight_text));
        // 0.5 oz encodes as "005000" and is shown trimmed to "0.5", with the unit label switched
        // to oz.
        scale.send(Scale.ounces(0.5f, 0x22, 0x03));
        assertEquals("0.5", text(R.id.p1_weight_text));
        assertEquals("oz", text(R.id.btn_g_oz));
    }

    /** Battery rules: charging leaves the icon, the ends clamp to 1% and 100%, levels between scale. */
    @Test
    public void batteryLevels() {
        Scale scale = connect();
        TextView battery = main.findViewById(R.id.battery);
        // A battery byte of 0x03 hides the battery view rather than showing a level.
        scale.send(Scale.grams(1, 0x22, 0x03));
        assertEquals(View.GONE, battery.getVisibility());
        // Sample bytes with their expected text and icon: 0x80 gives the 1% floor, 0x90 a middle
        // 46% with battery_5, 0x98 the 100% ceiling.
        int[] bytes = {0x80, 0x90, 0x98};
        String[] texts = {"1%", "46%", "100%"};
        int[] icons = {R.mipmap.battery_0, R.mipmap.battery_5, R.mipmap.battery_9};
        for (int i = 0; i < bytes.length; i++) {
            // The weight stays at 1 g, so only the battery byte differs between frames.
            scale.send(Scale.grams(1, 0x22, bytes[i]));
            assertEquals(texts[i], battery.getText().toString());
            Drawable icon = battery.getCompoundDrawables()[1];
            assertEquals(icons[i], shadowOf(icon).getCreatedFromResId());
        }
    }

    /** Tare, unit, start/stop and reset write their bytes and drive the mm:ss timer. */
    @Test
    public void commandsAndTimer() throws Exception {
        Scale scale = connect();
        // Each command is checked through the latest write only, so every assertion must follow
        // its click before the next write replaces it.
        main.findViewById(R.id.p1_button_tare).performClick();
        scale.assertWritten(0x54);
        main.findViewById(R.id.btn_g_oz).performClick();
        scale.assertWritten(0x55);
        // Start writes 0x52 at once and, after half a second of looper time, a follow-up 0x32.
        main.findViewById(R.id.p1_button_start).performClick();
        scale.assertWritten(0x52);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        scale.assertWritten(0x32);
        // Real time passes before the looper is idled; with the half second already idled the
        // display reaches 00:02.
        Thread.sleep(1300);
        ShadowLooper.idleMainLooper();
        assertEquals("00:02", text(R.id.p1_timer_text));
        // The second click stops the timer: 0x53 at once, then 0x32 after half a second.
        main.findViewById(R.id.p1_button_start).performClick();
        scale.assertWritten(0x53);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        scale.assertWritten(0x32);
        // The reading holds at 00:02 after a further 1.2 s, showing the timer stopped.
        Thread.sleep(1200);
        ShadowLooper.idleMainLooper();
        assertEquals("00:02", text(R.id.p1_timer_text));
        // Reset writes 0x43 and zeroes the display without any idling.
        main.findViewById(R.id.p1_button_reset).performClick();
        scale.assertWritten(0x43);
        assertEquals("00:00", text(R.id.p1_timer_text));
        // Starting again right before teardown leaves a running timer for the destroy check.
        main.findViewById(R.id.p1_button_start).performClick();
        TextView timer = main.findViewById(R.id.p1_timer_text);
        controller.pause().stop().destroy(); // the timer stops with the page
        // Captured after destroy, so any later tick would change the text and fail the comparison.
        String shown = timer.getText().toString();
        Thread.sleep(1200);
        ShadowLooper.idleMainLooper();
        assertEquals(shown, timer.getText().toString());
    }

    /** The switches write only while connected and follow the unit and buzzer bytes of frames. */
    @Test
    public void settingsSwitchesFollowScale() {
        // Opened before any scale is connected: toggling the unit switch then must not leave the
        // app holding a client.
        SettingsActivity early = Robolectric.setupActivity(SettingsActivity.class);
        early.findViewById(R.id.unit_switch).performClick();
        assertNull(BleManager.getInstance(early).getActivityGatt());
        Scale scale = connect();
        // A second settings page opened after connecting, so it finds the live client.
        SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
        assertEquals("1.0", ((TextView) settings.findViewById(R.id.version)).getText().toString());
        View unit = settings.findViewById(R.id.unit_switch);
        View buzzer = settings.findViewById(R.id.buzzer_switch);
        // The unit toggle writes 0x55, the same byte as the main page's unit button; the buzzer
        // toggle writes 0x42.
        unit.performClick();
        scale.assertWritten(0x55);
        buzzer.performClick();
        scale.assertWritten(0x42);
        // Switch states follow incoming frames: an ounces frame with buzzer byte 0x22 selects both
        // switches, a grams frame with 0x55 clears both.
        scale.send(Scale.ounces(1, 0x22, 0x90));
        assertTrue(unit.isSelected());
        assertTrue(buzzer.isSelected());
        scale.send(Scale.grams(1, 0x55, 0x90));
        assertFalse(unit.isSelected());
        assertFalse(buzzer.isSelected());
        // After disconnecting, a click writes nothing, so the latest written bytes are still the
        // buzzer's 0x42.
        scale.disconnect();
        unit.performClick();
        scale.assertWritten(0x42);
    }

    /** The GATT client connects with the caller's callback, scans FFE0, writes, notifies and reads RSSI. */
    @Test
    public void gattClientService() {
        // Uses the service directly rather than through BleManager, so its own callback sees
        // connection and RSSI events.
        BluetoothLeService service = BluetoothLeService.getInstance(main.getApplicationContext());
        final List<String> events = new ArrayList<>();
        BluetoothGattCallback callback = new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                events.add("state " + newState);
            }

            @Override
            public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
                events.add("rssi " + rssi);
            }
        };
        // An empty scan callback; only its registration with the adapter is checked.
        BluetoothAdapter.LeScanCallback scan = new BluetoothAdapter.LeScanCallback() {
            @Override
            public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            }
        };
        service.startLEScanDevice(scan);
        assertTrue(shadowOf(Scale.adapter(main)).getLeScanCallbacks().contains(scan));
        service.stopLEScanDevice(scan);
        assertFalse(shadowOf(Scale.adapter(main)).getLeScanCallbacks().contains(scan));

        // connect returns true and leaves a client in getBluetoothGatt, which the simulated device
        // then serves.
        assertTrue(service.connect(Scale.ADDRESS, callback));
        Scale scale = new Scale();
        scale.gatt = service.getBluetoothGatt();
        // Offers the battery service instead of the scale's, so the service's battery lookups have
        // something to find.
        scale.comeUp(SampleGattAttributes.BATTERY_SERVICE, SampleGattAttributes.BATTERY_CHARACTERISTIC);
        // The first event is the connection change; 2 is BluetoothProfile.STATE_CONNECTED.
        assertEquals("state 2", events.get(0));
        // Discovery fires the services-discovered callback, after which getBattryService finds the
        // offered service.
        scale.gatt.discoverServices();
        assertNotNull(service.getBattryService());

        // Selects the battery service so getGattCharacteristic looks the characteristic up inside
        // it.
        service.setBluetoothGattService(service.getBluetoothGattService(SampleGattAttributes.BATTERY_SERVICE));
        BluetoothGattCharacteristic level = service.getGattCharacteristic(SampleGattAttributes.BATTERY_CHARACTERISTIC);
        service.writeValueByByte(new byte[]{0x54}, level);
        scale.assertWritten(0x54);
        // A string write sends its characters as bytes: "C" arrives as the single byte 'C'.
        service.writeValueByString("C", level);
        scale.assertWritten('C');
        // Registers level as the default write target, so the one-argument writeValueByByte below
        // writes to it.
        service.setmNotifyCharacteristicWRITE(level);
        service.writeValueByByte(new byte[]{0x52});
        scale.assertWritten(0x52);
        // Enabling must write ENABLE_NOTIFICATION_VALUE to the CCC descriptor and leave the user
        // description unwritten, which notifying checks.
        service.setCharacteristicNotification(level, true);
        assertTrue(scale.notifying());

        // The RSSI reply goes to the caller's callback, so the last event recorded carries the
        // value set here.
        shadowOf(scale.gatt).setRssi(-42);
        service.readRemoteRssi();
        assertEquals("rssi -42", events.get(events.size() - 1));
        // Closing drops the client and resets the connection state to disconnected.
        service.closeBluetoothGatt();
        assertNull(service.getBluetoothGatt());
        assertEquals(BluetoothLeService.STATE_BLE_DISCONNECTED, service.getConnectionState());
    }
}
