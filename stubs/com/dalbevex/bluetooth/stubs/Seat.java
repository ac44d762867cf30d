package com.dalbevex.bluetooth.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the smart toilet seat, a Bluetooth LE device that can't be had here. It works through
 * Robolectric's Bluetooth shadows and the app's real BleService: it advertises to the app's LE scan
 * once a second, accepts the GATT connection, offers service FFE1 (FFE2 notify, FFE3 write), runs
 * the handshake of a new seat, answers the frames the app writes and keeps every frame it received
 * and sent. Modes: NEW (handshake and frames), OLD (no handshake; records what it gets, answers
 * nothing), WRONG (a new seat whose handshake response is wrong).
 */
public class Seat implements ShadowBluetoothDevice.BluetoothGattConnectionInterceptor {
    public static final String NEW = "new", OLD = "old", WRONG = "wrong";
    public static final UUID SERVICE = uuid("ffe1"), NOTIFY = uuid("ffe2"), WRITE = uuid("ffe3"),
            CONFIG = uuid("2902");
    /** The same salt text the app holds. */
    public static final String SALT = "YOUR_AUTH_SALT";
    public static final String ACK = "FF039E00A1FE", NACK = "FF039E01A2FE";

    public final String mode;
    public final String code;
    private final BluetoothDevice device;
    public final List<String> received = new ArrayList<>();
    public final List<String> sent = new ArrayList<>();
    public final Map<String, String> values = new HashMap<>();
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic notify;
    private boolean linked;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public Seat(String mode, String name, String address) {
        this.mode = mode;
        byte[] bytes = new byte[8];
        new SecureRandom().nextBytes(bytes);
        code = hex(bytes);
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this);
        handler.post(new Runnable() {
            @Override
            public void run() {
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                for (BluetoothAdapter.LeScanCallback callback
                        : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
                    callback.onLeScan(device, -60, new byte[0]);
                }
                handler.postDelayed(this, 1000);
            }
        });
    }

    /** The app's connectGatt: offer the service and report the link once connectGatt has returned. */
    @Override
    public void onNewGattConnection(BluetoothGatt gatt) {
        this.gatt = gatt;
        final ShadowBluetoothGatt shadow = shadowOf(gatt);
        app = shadow.getGattCallback();
        shadow.setGattCallback(callback);
        BluetoothGattService service = new BluetoothGattService(SERVICE,
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        notify = new BluetoothGattCharacteristic(NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notify);
        service.addCharacteristic(new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(notify);
        handler.post(new Runnable() {
            @Override
            public void run() {
                shadow.notifyConnection(device.getAddress());
            }
        });
    }

    /** The seat drops the link (out of range, powered off). */
    public void dropLink() {
        shadowOf(gatt).notifyDisconnection(device.getAddress());
    }

    /** The seat's own report of a location's value, as when a wash ends by itself. */
    public void report(String location, String value) {
        values.put(location, value);
        send("AF", location + value);
    }

    private final BluetoothGattCallback callback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // A link is reported down once, as a real stack does, however often disconnect is called.
            boolean up = newState == BluetoothProfile.STATE_CONNECTED;
            if (!up && !linked) {
                return;
            }
            linked = up;
            app.onConnectionStateChange(gatt, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            app.onServicesDiscovered(gatt, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            app.onDescriptorWrite(gatt, descriptor, status);
            if (!mode.equals(OLD)) {
                send("BF", code);
                String key = mode.equals(NEW) ? code + SALT : code;
                send("BE", md5(key).substring(0, 30));
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic c, int status) {
            app.onCharacteristicWrite(gatt, c, status);
            String frame = hex(c.getValue());
            received.add(frame);
            if (!mode.equals(OLD) && frame.startsWith("FF")) {
                answer(c.getValue());
            }
        }
    };

    private void answer(byte[] b) {
        int length = b.length > 1 ? b[1] & 0xFF : -1;
        if (length < 2 || b.length != length + 3 || (b[b.length - 1] & 0xFF) != 0xFE
                || (b[length + 1] & 0xFF) != checksum(b, length)) {
            send(NACK);
            return;
        }
        String frame = hex(b);
        String command = frame.substring(4, 6);
        String data = frame.substring(6, 2 * length + 2);
        if (command.equals("1E") && data.length() == 6) {
            set(data.substring(0, 4), data.substring(4));
            send(ACK);
        } else if (command.equals("1F") && data.length() == 4) {
            String value = values.get(data);
            send("9F", data + (value == null ? "00" : value));
        } else if (command.equals("3E") || command.equals("7F")) {
            send(ACK);
        } else {
            send(NACK);
        }
    }

    /** Stores a value with the seat's own rules: one wash or drying at a time, 0204 ends a wash, 0306 stops. */
    private void set(String location, String value) {
        values.put(location, value);
        List<String> washes = Arrays.asList("0303", "0304", "0305");
        if (value.equals("01") && washes.contains(location)) {
            for (String other : washes) {
                if (!other.equals(location)) {
                    values.put(other, "00");
                }
            }
        }
        if (location.equals("0204")) {
            values.put("0303", "00");
            values.put("0304", "00");
        }
        if (location.equals("0306")) {
            for (String off : new String[]{"0303", "0304", "0305", "0202"}) {
                values.put(off, "00");
            }
        }
    }

    private void send(String command, String data) {
        byte[] body = bytes(command + data);
        int length = body.length + 1;
        byte[] frame = new byte[length + 3];
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) length;
        System.arraycopy(body, 0, frame, 2, body.length);
        frame[length + 1] = (byte) checksum(frame, length);
        frame[length + 2] = (byte) 0xFE;
        send(hex(frame));
    }

    /** Notifies a frame on FFE2 after the current work on the main thread, while the link is up. */
    private void send(final String frame) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (linked) {
                    sent.add(frame);
                    notify.setValue(bytes(frame));
                    app.onCharacteristicChanged(gatt, notify);
                }
            }
        });
    }

    private static int checksum(byte[] frame, int length) {
        int sum = 0;
        for (int i = 1; i <= length; i++) {
            sum += frame[i] & 0xFF;
        }
        return sum & 0xFF;
    }

    private static String md5(String text) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8")));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static UUID uuid(String short16) {
        return UUID.fromString("0000" + short16 + "-0000-1000-8000-00805f9b34fb");
    }

    public static String hex(byte[] bytes) {
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) {
            text.append(String.format(Locale.ROOT, "%02X", b & 0xFF));
        }
        return text.toString();
    }

    private static byte[] bytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
