/*
 * Tests BleService directly under Robolectric, with the Seat helper answering over the shadowed
 * GATT client. It covers the binder and unbind cleanup, when connect accepts an address or reuses
 * a client, which broadcasts each GATT event sends, and every piece write and enableNotification
 * need before they succeed. JUnit builds a new instance for each test, so each test starts from a
 * fresh service.
 */
package com.dalbevex.bluetooth.bluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;

import com.dalbevex.bluetooth.stubs.Phone;
import com.dalbevex.bluetooth.stubs.Seat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BleServiceTest {
    private static final String ADDRESS = "00:11:22:33:44:55";
    /**
     * setupService runs onCreate before any test code touches the service.
     */
    private final BleService service = Robolectric.setupService(BleService.class);
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

    /**
     * Lists the broadcast actions in send order, with the common prefix removed for short
     * comparisons.
     */
    private List<String> broadcasts() {
        List<String> actions = new ArrayList<>();
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            actions.add(intent.getAction().replace("com.city.maintenance.ACTION_", ""));
        }
        return actions;
    }

    @Test
    public void bindHandsOverTheServiceAndUnbindClosesTheClient() {
        assertSame(service, ((BleService.LocalBinder) service.onBind(new Intent())).getService());
        service.connectWithAdapter(adapter, ADDRESS);
        BluetoothGatt gatt = service.bluetoothGatt;
        // Unbinding must close the client and clear the field.
        service.onUnbind(new Intent());
        assertNull(service.bluetoothGatt);
        assertTrue(shadowOf(gatt).isClosed());
    }

    @Test
    public void connectNeedsAdapterAndAddressAndReusesALiveClientForTheSameAddress() {
        // connect fails before any adapter is known. connectWithAdapter with an empty address also
        // fails but still stores the adapter.
        assertFalse(service.connect(ADDRESS));
        assertFalse(service.connectWithAdapter(adapter, ""));
        assertSame(adapter, service.bluetoothAdapter);
        assertTrue(service.connectWithAdapter(adapter, ADDRESS));
        BluetoothGatt first = service.bluetoothGatt;
        // The same address with a live client returns true and keeps that client.
        assertTrue(service.connect(ADDRESS));
        assertSame(first, service.bluetoothGatt);
        // A different address closes the old client, opens a new one and records the new address.
        assertTrue(service.connect("00:11:22:33:44:66"));
        assertNotSame(first, service.bluetoothGatt);
        assertTrue(shadowOf(first).isClosed());
        assertEquals("00:11:22:33:44:66", service.deviceAddress);
    }

    @Test
    public void gattEventsBecomeBroadcasts() {
        Seat seat = new Seat(Seat.NEW, "Smart Seat", ADDRESS);
        service.connectWithAdapter(adapter, ADDRESS);
        Phone.idle(100);
        // Connecting to a new seat sends these broadcasts in this order. The third one carries the
        // seat's first frame: length 0x0A, command BF, then the seat's code.
        assertEquals("[GATT_CONNECTED, START_TO_COUNT_DOWN, DATA_AVAILABLE, DATA_AVAILABLE]",
                broadcasts().toString());
        Intent data = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(2);
        assertEquals(seat.sent.get(0), data.getStringExtra("com.city.maintenance.EXTRA_DATA"));
        assertTrue(seat.sent.get(0).startsWith("FF0ABF" + seat.code));

        // A dropped link clears the client and adds a disconnected broadcast as the fifth one.
        seat.dropLink();
        assertNull(service.bluetoothGatt);
        assertEquals("GATT_DISCONNECTED", broadcasts().get(4));

        // A failed status counts as a lost link even when it says connected.
        service.connect(ADDRESS);
        BluetoothGatt gatt = service.bluetoothGatt;
        // Status 133 is nonzero, so the service treats the callback as a lost link.
        service.gattCallback.onConnectionStateChange(gatt, 133, BluetoothProfile.STATE_CONNECTED);
        assertNull(service.bluetoothGatt);
        assertTrue(shadowOf(gatt).isClosed());
        assertEquals("GATT_DISCONNECTED", broadcasts().get(broadcasts().size() - 1));
    }

    @Test
    public void writeGoesToFfe3OnlyWithClientServiceAndCharacteristic() {
        // The same goodbye frame as FF027F81FE, given as raw bytes.
        byte[] bye = {(byte) 0xFF, 0x02, 0x7F, (byte) 0x81, (byte) 0xFE};
        // Each step adds one more piece: no client, a client with nothing discovered, then a
        // service without the characteristic. All three must fail.
        assertFalse(service.write(bye));
        service.connectWithAdapter(adapter, "00:11:22:33:44:66");
        assertFalse(service.write(bye));
        discover(new BluetoothGattService(service.serviceUuid, 0));
        assertFalse(service.write(bye));

        // An old seat provides the full service and characteristic, so the write succeeds and the
        // seat receives the frame as hex.
        Seat seat = new Seat(Seat.OLD, "Smart Seat", ADDRESS);
        service.connect(ADDRESS);
        Phone.idle(100);
        assertTrue(service.write(bye));
        assertEquals("[FF027F81FE]", seat.received.toString());
    }

    @Test
    public void enableNotificationRefusesEachMissingPieceElseWritesTheConfigDescriptor() {
        // Each step fills in one more missing piece: client, service, characteristic, the notify
        // property, shadow permission, and the config descriptor. Only the last one succeeds.
        assertFalse(service.enableNotification(true));
        service.connectWithAdapter(adapter, ADDRESS);
        assertFalse(service.enableNotification(true));
        BluetoothGattService gattService = new BluetoothGattService(service.serviceUuid, 0);
        discover(gattService);
        assertFalse(service.enableNotification(true));
        BluetoothGattCharacteristic indicate = new BluetoothGattCharacteristic(service.notifyCharUuid,
                BluetoothGattCharacteristic.PROPERTY_INDICATE, 0);
        gattService.addCharacteristic(indicate);
        assertFalse(service.enableNotification(true));

        gattService = new BluetoothGattService(service.serviceUuid, 0);
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(service.notifyCharUuid,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        gattService.addCharacteristic(notify);
        // Closing first makes connect open a new client for the same address, since a live client
        // would be reused.
        service.closeGatt();
        service.connect(ADDRESS);
        discover(gattService);
        assertFalse(service.enableNotification(true));
        shadowOf(service.bluetoothGatt).allowCharacteristicNotification(notify);
        // Notification is now allowed, but without the config descriptor enableNotification still
        // returns false.
        assertFalse(service.enableNotification(true));
        BluetoothGattDescriptor config = new BluetoothGattDescriptor(service.descriptorUuid, 0);
        notify.addDescriptor(config);
        assertTrue(service.enableNotification(true));
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE,
                shadowOf(service.bluetoothGatt).getLatestWrittenBytes());
    }

    /**
     * Registers the service with the shadow client, then runs discovery so the client can find it.
     */
    private void discover(BluetoothGattService gattService) {
        shadowOf(service.bluetoothGatt).addDiscoverableService(gattService);
        service.bluetoothGatt.discoverServices();
    }
}
