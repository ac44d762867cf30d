/*
 * Drives MainActivity end to end through the Phone and Seat helpers under Robolectric. The tests
 * cover scanning, the checks that run before a scan, connecting, the new-seat handshake and its
 * reads, refusal of a wrong handshake, status reports, and teardown on disconnect and on destroy.
 * Frames are compared as hex text in the format that Frames builds.
 */
package com.dalbevex.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.recyclerview.widget.RecyclerView;

import com.dalbevex.bluetooth.bluetooth.BleService;
import com.dalbevex.bluetooth.stubs.Phone;
import com.dalbevex.bluetooth.stubs.Seat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class ConnectionTest extends SeatTestBase {
    /**
     * The tests use this action to check whether the activity's data receiver is registered.
     */
    private static final Intent DATA = new Intent("com.city.maintenance.ACTION_DATA_AVAILABLE");

    /**
     * The app counts as scanning while the default adapter's shadow still holds any LE scan
     * callback.
     */
    private boolean scanning() {
        return !shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty();
    }

    @Test
    public void scanListsEachSmartDeviceOnceAndStopsAfterTenSeconds() {
        // Three adverts are set up, and the test expects only the two seat names to be listed; the
        // Speaker is left out.
        new Seat(Seat.NEW, "Smart Seat", ADDRESS);
        new Seat(Seat.NEW, "SMARTLOO", "00:11:22:33:44:77");
        new Seat(Seat.NEW, "Speaker", "00:11:22:33:44:66");
        activity = phone.start();
        Phone.tap(activity.btnBluetooth);
        assertSame(phone.service, activity.bleService);
        // Tapping Bluetooth must both bind the phone's service and start BleService explicitly.
        assertEquals(BleService.class.getName(), shadowOf(phone.app).getNextStartedService().getComponent().getClassName());
        assertTrue(shadowOf(phone.app).hasReceiverForIntent(DATA));
        assertTrue(activity.dialog.isShowing());
        Phone.idle(3000);
        RecyclerView list = activity.dialog.findViewById(R.id.device_list);
        assertEquals(2, list.getChildCount());
        assertEquals(2, activity.devices.size());
        assertTrue(scanning());
        // Together with the earlier 3000 ms, this brings the time to ten seconds, when the scan
        // must have stopped.
        Phone.idle(7000);
        assertFalse(scanning());
    }

    @Test
    public void scanNeedsBleAnAdapterAndBluetoothOn() {
        activity = phone.start();
        // Each precondition is switched off in turn, in the order the app checks them: BLE
        // feature, then adapter, then adapter enabled.
        shadowOf(phone.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        Phone.tap(activity.btnBluetooth);
        assertTrue(toasted(R.string.ble_not_supported));
        shadowOf(phone.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        Phone.tap(activity.btnBluetooth);
        assertTrue(toasted(R.string.bluetooth_not_supported));
        ShadowBluetoothAdapter.setIsBluetoothSupported(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        Phone.tap(activity.btnBluetooth);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.getAction());
        // With Bluetooth off, no dialog appears. Instead the enable request goes out with request
        // code 1, and only an OK result with the adapter now on opens the dialog and starts the
        // scan.
        assertEquals(1, request.requestCode);
        assertNull(activity.dialog);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertTrue(activity.dialog.isShowing());
        assertTrue(scanning());
    }

    @Test
    public void tappingARowConnectsToThatSeat() {
        connect(Seat.NEW);
        assertTrue(toasted(R.string.connecting));
        assertFalse(scanning());
        assertEquals(ADDRESS, phone.service.deviceAddress);
        assertFalse(activity.dialog.isShowing());
        assertTrue(shadowOf(phone.service.bluetoothGatt).isConnected());
        assertTrue(toasted(R.string.connected));
        assertEquals(R.mipmap.bluetooth_open, image(activity.btnBluetooth));
    }

    @Test
    public void newSeatIsAuthenticatedAndEveryLocationIsRead() {
        seat = new Seat(Seat.NEW, "Smart Seat", ADDRESS);
        seat.values.put("0301", "01");
        seat.values.put("0001", "03");
        connect(Seat.NEW);
        // This is the handshake frame. Command 3E with data 00 gives length 3 and checksum
        // 3+0x3E+0x00 = 0x41.
        assertTrue(seat.received.contains("FF033E0041FE"));
        assertTrue(activity.isNewDevice);
        // Waits 13 s so that the delayed reads of every location have gone out.
        Phone.idle(13000);
        Set<String> read = new HashSet<>();
        for (String frame : seat.received) {
            // A read frame is FF, length 04, command 1F, so characters 6 to 10 hold its
            // four-hex-digit location. The set keeps each location once even if it is read more
            // than once.
            if (frame.startsWith("FF041F")) {
                read.add(frame.substring(6, 10));
            }
        }
        assertEquals(activity.topButtonMap.size() + activity.levelButtonMap.size(), read.size());
        assertEquals(R.mipmap.open_cover_open, image(activity.btnOpenCover));
        // The seat stored 03 for location 0001, so three level views must be lit.
        assertEquals(3, levelsOn(activity.levelButtonMap.get("0001").levelViews));
    }

    @Test
    public void wrongHandshakeIsRefused() {
        connect(Seat.WRONG);
        assertTrue(toasted(R.string.auth_failed));
        assertFalse(activity.isReady);
        assertNull(activity.bleService);
        // The last write is the goodbye frame. Command 7F alone gives length 2 and checksum 2+0x7F
        // = 0x81.
        assertEquals("FF027F81FE", lastWrite());
    }

    @Test
    public void seatReportsUpdateButtonsAndLevels() {
        connectNewSeat();
        seat.report("0303", "01");
        Phone.idle(100);
        assertEquals(R.mipmap.haunch_clean_open, image(activity.btnHaunchClean));
        // A female wash report must also close the haunch wash, because only one wash is shown
        // open at a time.
        seat.report("0304", "01");
        Phone.idle(100);
        assertEquals(R.mipmap.female_clean_open, image(activity.btnFemaleClean));
        assertEquals(R.mipmap.haunch_clean_close, image(activity.btnHaunchClean));
        // Massage runs, but is shown closed while no wash runs.
        seat.report("0304", "00");
        seat.report("0202", "01");
        Phone.idle(100);
        assertTrue(activity.topButtonMap.get("0202").open);
        assertEquals(R.mipmap.massage_close, image(activity.btnMassage));
        // For water pressure, the value 04 is expected to light three levels.
        seat.report("0100", "04");
        Phone.idle(100);
        assertEquals(3, levelsOn(activity.levelButtonMap.get("0100").levelViews));
    }

    @Test
    public void everyDisconnectReleasesTheSeatAndResetsThePanel() {
        // Three routes to disconnect: tapping Bluetooth while connected, the seat dropping the
        // link, and a connecting-fail broadcast. Each loop reconnects first.
        Runnable[] triggers = {
            () -> Phone.tap(activity.btnBluetooth),
            () -> seat.dropLink(),
            () -> activity.sendBroadcast(new Intent("com.city.maintenance.ACTION_CONNECTING_FAIL")),
        };
        for (Runnable trigger : triggers) {
            connectNewSeat();
            // Opens the cover so that the reset back to the closed image can be seen.
            Phone.tap(activity.btnOpenCover);
            trigger.run();
            Phone.idle(100);
            assertNull(activity.bleService);
            assertNull(activity.receiver);
            assertFalse(activity.isServiceBound);
            assertNull(phone.service.bluetoothGatt);
            assertFalse(scanning());
            assertEquals(R.mipmap.open_cover_close, image(activity.btnOpenCover));
            assertEquals(R.mipmap.bluetooth_close, image(activity.btnBluetooth));
        }
        assertTrue(toasted(R.string.connect_failed));
        // The seat got the goodbye frame from the button and the failure, not over the lost link.
        assertEquals(2, java.util.Collections.frequency(seat.received, "FF027F81FE"));

        // Cancelling the scan dialog must also stop the scan without any service being bound.
        Phone.tap(activity.btnBluetooth);
        activity.dialog.cancel();
        Phone.idle(100);
        assertNull(activity.bleService);
        assertFalse(scanning());
    }

    @Test
    public void destroyReleasesReceiverBindingAndMessages() {
        // Builds its own controller so that the test can destroy the activity. connect then reuses
        // this activity instead of starting a new one.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        connect(Seat.NEW);
        controller.destroy();
        assertFalse(shadowOf(phone.app).hasReceiverForIntent(DATA));
        assertEquals(1, shadowOf(phone.app).getUnboundServiceConnections().size());
        assertNull(activity.handler);
        // Records the frame count, then waits past every pending delayed read. No new frame may
        // arrive after destroy.
        int frames = seat.received.size();
        Phone.idle(13000);
        assertEquals(frames, seat.received.size());
    }
}
