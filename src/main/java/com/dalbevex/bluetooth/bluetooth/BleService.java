/*
 * Holds one Bluetooth LE GATT client connection as a bound Android service and relays its events
 * to the rest of the app as broadcasts. A client binds, takes the service from LocalBinder and
 * calls connectWithAdapter, and from then on gattCallback drives the flow. On connect it
 * broadcasts and starts service discovery. On discovery it enables notifications and broadcasts
 * the count-down action. Each notification is turned into an uppercase hex string sent under
 * EXTRA_DATA. bluetoothGatt and deviceAddress are shared by every method and the callback, and
 * closeGatt nulls the client, so enableNotification and write return false until a new connect.
 */
package com.dalbevex.bluetooth.bluetooth;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import java.util.Locale;
import java.util.UUID;

public class BleService extends Service {
    private final static String TAG = "kxbt";
    /**
     * The action strings are private, so receivers must register for the same literal values. Only
     * data broadcasts carry EXTRA_DATA.
     */
    private final static String ACTION_GATT_CONNECTED = "com.city.maintenance.ACTION_GATT_CONNECTED";
    private final static String ACTION_GATT_DISCONNECTED = "com.city.maintenance.ACTION_GATT_DISCONNECTED";
    private final static String ACTION_DATA_AVAILABLE = "com.city.maintenance.ACTION_DATA_AVAILABLE";
    private final static String ACTION_START_TO_COUNT_DOWN = "com.city.maintenance.ACTION_START_TO_COUNT_DOWN";
    private final static String EXTRA_DATA = "com.city.maintenance.EXTRA_DATA";
    public static void broadcastAction(BleService context, String action){
        context.sendAction(action);
    }
    public final void sendAction(String action) {
        Intent intent = new Intent(action);
        sendBroadcast(intent);
    }
    /**
     * All four UUIDs use the Bluetooth base UUID suffix. 0x2902 is the standard Client
     * Characteristic Configuration descriptor that enableNotification writes.
     */
    public final UUID serviceUuid = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    public final UUID notifyCharUuid = UUID.fromString("0000ffe2-0000-1000-8000-00805f9b34fb");
    public final UUID writeCharUuid = UUID.fromString("0000ffe3-0000-1000-8000-00805f9b34fb");
    public final UUID descriptorUuid = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * Stays null until connectWithAdapter sets it, and connect returns false while it is null.
     */
    public BluetoothAdapter bluetoothAdapter;
    /**
     * The single live GATT client. It is null before connect and after closeGatt.
     */
    public BluetoothGatt bluetoothGatt;
    public String deviceAddress;
    public final IBinder binder = new LocalBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Android calls onUnbind once all clients have unbound, so the connection is released when
        // the last client leaves.
        closeGatt();
        return super.onUnbind(intent);
    }
    public class LocalBinder extends Binder {
        public BleService getService() {
            return BleService.this;
        }
    }
     public static void broadcastData(BleService context, final String action, final String data) {
        context.broadcastExtra(action, data);
    }

    public final void broadcastExtra(final String action, final String data) {
        Intent intent = new Intent(action);
        intent.putExtra(EXTRA_DATA, data);
        sendBroadcast(intent);
    }
    /**
     * A second call does nothing because the field is nulled. deviceAddress is kept, so a later
     * connect to the same address finds no client and builds a new one.
     */
    public void closeGatt() {
        if (bluetoothGatt == null) {
            return;
        }
        Log.d(TAG, "close run");
        bluetoothGatt.close();
        bluetoothGatt = null;
    }

    /**
     * A true result only means an attempt started or was resumed. The real outcome arrives later
     * in onConnectionStateChange.
     */
    public boolean connect(final String address) {
        if (bluetoothAdapter == null) {
            Log.d(TAG, "BluetoothAdapter not initialized.");
            return false;
        }
        if (TextUtils.isEmpty(address)) {
            Log.d(TAG, "Unspecified address");
            return false;
        }
        // The existing client is reused only when the address matches and the client has not yet
        // been closed, for example after disconnect() but before the disconnect callback runs.
        if (deviceAddress != null && address.equals(deviceAddress) && bluetoothGatt != null) {
            Log.d(TAG, "Trying to use an existing mBluetoothGatt for connection.");
            if (bluetoothGatt.connect()) {
                return true;
            }
            return false;
        }
        final BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
        if (device == null) {
            Log.d(TAG, "Device not found. Unable to connect.");
            return false;
        }
        // A client left open for another address is closed first, so it does not hold its system
        // GATT slot and connection.
        closeGatt();
        // From API 23 the LE transport is requested explicitly so dual-mode devices are reached
        // over LE. autoConnect false makes this a direct attempt.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            bluetoothGatt = device.connectGatt(this, false, gattCallback, BluetoothDevice.TRANSPORT_LE);
        } else {
            bluetoothGatt = device.connectGatt(this, false, gattCallback);
        }
        Log.d(TAG, "Trying to create a new connection.");
        deviceAddress = address;
        Log.d(TAG, "BluetoothDeviceAddress is :"+ deviceAddress);
        return true;
    }
     public boolean connectWithAdapter(BluetoothAdapter adapter, String address) {
        bluetoothAdapter = adapter;
        return connect(address);
    }
    /**
     * Keeps the client. Closing happens in the callback once the disconnected state is reported.
     */
    public void disconnect() {
        if (bluetoothGatt == null) {
            return;
        }
        Log.d(TAG, "disconnect run");
        bluetoothGatt.disconnect();
    }

    /**
     * Two steps are needed: setCharacteristicNotification routes notifications to gattCallback
     * locally, and the descriptor write tells the peripheral to send them. True means only that
     * the descriptor write was queued, and its result reaches onDescriptorWrite, which just calls
     * super.
     */
    public boolean enableNotification(boolean enable) {
        Log.d(TAG, "try to enableNotification");
        if (bluetoothGatt == null) {
            Log.d(TAG, "enableNotification mBluetoothGatt is null");
            return false;
        }
        BluetoothGattService gattService = bluetoothGatt.getService(serviceUuid);
        if (gattService == null) {
            Log.d(TAG, "enableNotification gattService is null");
            return false;
        }
        BluetoothGattCharacteristic gattCharacteristic = gattService
                .getCharacteristic(notifyCharUuid);
        if (gattCharacteristic == null) {
            Log.d(TAG, "enableNotification gattCharacteristic is null");
            return false;
        }
        int characteristicProperties = gattCharacteristic.getProperties();
        // Characteristics without the NOTIFY property bit are rejected before any local or remote
        // change is made.
        if ((characteristicProperties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) == 0) {
            Log.d(TAG, "enableNotification gattCharacteristic is not notify characteristic");
            return false;
        }
        boolean result = bluetoothGatt.setCharacteristicNotification(gattCharacteristic,
                enable);
        if (!result) {
            Log.d(TAG, "enableNotification setCharacteristicNotification return false");
            return false;
        }

        BluetoothGattDescriptor clientConfig = gattCharacteristic
                .getDescriptor(descriptorUuid);
        if (clientConfig == null) {
            Log.d(TAG, "enableNotification clientConfig is null");
            return false;
        }

        if (enable) {
            clientConfig
                    .setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        } else {
            clientConfig
                    .setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        }
        return bluetoothGatt.writeDescriptor(clientConfig);
    }

    public final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState) {
            Log.d(TAG, "onConnectionStateChange status: " + status);
            // A non-success status is treated as a lost connection whatever newState says, so
            // receivers see the same disconnected broadcast either way.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    BleService.broadcastAction(BleService.this, ACTION_GATT_CONNECTED);
                    Log.d(TAG, "Connected to GATT server.");
                    // Discovery is started once per connection, and its result arrives in
                    // onServicesDiscovered.
                    Log.d(TAG, "Attempting to start service discovery:" + gatt.discoverServices());
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    Log.d(TAG, "Disconnected from GATT server.");
                    disconnect();
                    // After this, bluetoothGatt is null, so write and enableNotification fail
                    // until connect is called again.
                    closeGatt();
                    sendAction(ACTION_GATT_DISCONNECTED);
                }
            } else {
                disconnect();
                closeGatt();
                sendAction(ACTION_GATT_DISCONNECTED);
            }
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
            Log.d(TAG, "onServicesDiscovered status: " + status + "; 发现GATT服务; "+(gatt!=null));
            // A failed discovery sends nothing, so receivers get no count-down action in that
            // case.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                BluetoothGattService gattService = gatt.getService(serviceUuid);
                if (gattService == null) {
                    Log.d(TAG, "gattService not found!");
                    return;
                }
                // The result is ignored, so the count-down action goes out even if enabling
                // notifications failed.
                enableNotification(true);
                sendAction(ACTION_START_TO_COUNT_DOWN);
            }
        }

        @Override
        public void onCharacteristicRead(final BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic, final int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
        }

        @Override
        public void onCharacteristicWrite(final BluetoothGatt gatt,
                                          BluetoothGattCharacteristic characteristic, final int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
        }

        @Override
        public void onCharacteristicChanged(final BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // The characteristic's current value holds the bytes of the notification that
            // triggered this callback.
            final byte[] data = characteristic.getValue();
            final String value = buffer2HexString(data);
            BleService.broadcastData(BleService.this, ACTION_DATA_AVAILABLE, value);
        }

        // Worked example: for bytes {0x0A, (byte) 0xF3}, 0x0A gives "a", which is padded to "0a"
        // and uppercased to "0A". 0xF3 is -13 as a byte, is masked to 243 and gives "F3", so the
        // result is "0AF3". A null or empty array gives "".
        public String buffer2HexString(byte[] buffer) {
            if (buffer == null) {
                return "";
            }
            StringBuffer res = new StringBuffer();
            String sTemp;
            for (int i = 0; i < buffer.length; i++) {
                // The mask stops sign extension, since without it the byte -13 would become
                // "fffffff3".
                sTemp = Integer.toHexString(0xFF & buffer[i]);
                if (sTemp.length() < 2) {
                    res.append(0);
                }
                res.append(sTemp.toUpperCase(Locale.getDefault()));
            }
            return res.toString();
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt,
                                      BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);
        }
    };
     /**
      * Needs discovery to have finished, because getService returns null before then. True means
      * the write was queued, and its outcome goes to onCharacteristicWrite, which only calls
      * super.
      */
     public boolean write(final byte[] data) {
        BluetoothGattService gattService = null;
        if (bluetoothGatt != null) {
            gattService = bluetoothGatt.getService(serviceUuid);
        }
        if (gattService == null) {
            Log.d(TAG, "sendData gattService is null");
            return false;
        }
        BluetoothGattCharacteristic gattCharacteristic = gattService
                .getCharacteristic(writeCharUuid);
        if (gattCharacteristic == null) {
            Log.d(TAG, "sendData gattCharacteristic write is null");
            return false;
        }
        gattCharacteristic.setValue(data);
        return bluetoothGatt.writeCharacteristic(gattCharacteristic);
    }
     /**
      * Changes only the stored address. With a live client, it changes which address connect
      * treats as the already-connected device.
      */
     public void setAddress(String address) {
        deviceAddress = address;
    }
}
