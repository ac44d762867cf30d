/*
 * Lets the user find BLE devices whose name starts with "smart", connect through BleService, and
 * drive a panel of on/off and level buttons by writing hex frames. Frames the service broadcasts
 * back are parsed by BleStatusReceiver, which runs a challenge on the device code and updates
 * button state. ControlButton objects built in initViews are keyed by a four-character location
 * and hold each button's view, images, fixed codes and open/level state. The click handlers, the
 * receiver and the delayed reads all share these objects. A MessageHandler queues delayed work
 * back into dispatchMessage: status reads (-1), scan stop (-2) and the old-device timeout (-3). A
 * device that passes the challenge is flagged new and gets frames from Frames.build; otherwise it
 * gets each button's fixed codes, and no command goes out until checkReady passes.
 */
package com.dalbevex.bluetooth;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.bluetooth.control.ControlButton;
import app.bluetooth.control.DeviceSelectHandler;
import app.bluetooth.devices.DeviceListAdapter;

import butterknife.BindView;
import butterknife.OnClick;

import com.dalbevex.bluetooth.bluetooth.BleService;
import com.dalbevex.bluetooth.bluetooth.Frames;

import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MainActivity extends BaseActivity {
    /**
     * Views injected by ButterKnife; initViews uses their tags as map keys. The click handlers
     * look up locations such as 0303, so those lookups only succeed when each tag equals its
     * location string.
     */
    @BindView(R.id.btn_flush_water) public ImageButton btnFlushWater;
    @BindView(R.id.btn_open_cover) public ImageButton btnOpenCover;
    @BindView(R.id.btn_open_loop) public ImageButton btnOpenLoop;
    @BindView(R.id.btn_night_light) public ImageButton btnNightLight;
    @BindView(R.id.btn_haunch_clean) public ImageButton btnHaunchClean;
    @BindView(R.id.btn_female_clean) public ImageButton btnFemaleClean;
    @BindView(R.id.btn_drying) public ImageButton btnDrying;
    @BindView(R.id.btn_massage) public ImageButton btnMassage;
    @BindView(R.id.btn_bluetooth) public ImageButton btnBluetooth;
    @BindView(R.id.btn_check) public ImageButton btnCheck;
    @BindView(R.id.btn_stop) public ImageButton btnStop;
    @BindView(R.id.btn_reduce) public ImageButton btnReduce;
    @BindView(R.id.btn_add) public ImageButton btnAdd;
    /**
     * Indicator lamps: after a level change, clickBtnAdd and clickBtnReduce light the first level
     * of these and switch off the rest.
     */
    @BindView(R.id.img_seat_temperature_level_1) public ImageView imgSeatTemperatureLevel1;
    @BindView(R.id.img_seat_temperature_level_2) public ImageView imgSeatTemperatureLevel2;
    @BindView(R.id.img_seat_temperature_level_3) public ImageView imgSeatTemperatureLevel3;
    @BindView(R.id.btn_seat_temperature) public ImageButton btnSeatTemperature;
    @BindView(R.id.img_water_temperature_level_1) public ImageView imgWaterTemperatureLevel1;
    @BindView(R.id.img_water_temperature_level_2) public ImageView imgWaterTemperatureLevel2;
    @BindView(R.id.img_water_temperature_level_3) public ImageView imgWaterTemperatureLevel3;
    @BindView(R.id.btn_water_temperature) public ImageButton btnWaterTemperature;
    @BindView(R.id.img_wind_temperature_level_1) public ImageView imgWindTemperatureLevel1;
    @BindView(R.id.img_wind_temperature_level_2) public ImageView imgWindTemperatureLevel2;
    @BindView(R.id.img_wind_temperature_level_3) public ImageView imgWindTemperatureLevel3;
    @BindView(R.id.btn_wind_temperature) public ImageButton btnWindTemperature;
    @BindView(R.id.img_water_pressure_level_1) public ImageView imgWaterPressureLevel1;
    @BindView(R.id.img_water_pressure_level_2) public ImageView imgWaterPressureLevel2;
    @BindView(R.id.img_water_pressure_level_3) public ImageView imgWaterPressureLevel3;
    @BindView(R.id.img_water_pressure_level_4) public ImageView imgWaterPressureLevel4;
    @BindView(R.id.img_water_pressure_level_5) public ImageView imgWaterPressureLevel5;
    @BindView(R.id.btn_water_pressure) public ImageButton btnWaterPressure;
    /**
     * Set only after the challenge passes and its reply frame is written. It decides whether
     * buttons use Frames.build frames or fixed codes. Cleared by disconnect.
     */
    public boolean isNewDevice = false;
    /**
     * Gate for every command through checkReady. Set either by a passed challenge or by the -3
     * timeout, and cleared by disconnect.
     */
    public boolean isReady = false;
    public BleService bleService;
    public BluetoothAdapter bluetoothAdapter;
    public Handler handler;
    public AlertDialog dialog = null;
    /**
     * Backing list of deviceAdapter. It is created once in scanBleDevice and cleared at the start
     * of each scan, so the adapter keeps observing the same list.
     */
    public List<BluetoothDevice> devices;
    public DeviceListAdapter deviceAdapter;
    /**
     * The level button last switched on through setLevel, or null. clickBtnAdd and clickBtnReduce
     * act on it before inferring a target.
     */
    public ControlButton currentLevelButton = null;
    /**
     * On/off buttons keyed by view tag, plus the viewless 0204 entry that has no tag.
     */
    public Map<String, ControlButton> topButtonMap = null;
    /**
     * Buttons the stop command closes after a successful write: haunch clean, female clean, drying
     * and massage.
     */
    public List<ControlButton> topButtonList = null;
    /**
     * Haunch clean, female clean and drying: opening one of them, locally or by a device report,
     * closes the other two.
     */
    public List<ControlButton> mutexButtonList = null;
    public Map<String, ControlButton> levelButtonMap = null;
    /**
     * Every key of both maps. After a passed challenge each key gets one status read.
     */
    public String[] locationKeys;
    /**
     * Registered by scanBleDevice. Stopped by the -2 message, by disconnect and by onDestroy.
     */
    public BluetoothAdapter.LeScanCallback scanCallback =
            new BluetoothAdapter.LeScanCallback() {
                @Override
                public void onLeScan(BluetoothDevice bluetoothDevice, int i, byte[] bytes) {
                    Log.d("kxbt", "onLeScan bluetoothDevice: " + bluetoothDevice.getAddress());
                    // A scan reports the same device many times; BluetoothDevice equality compares
                    // addresses, so each device is listed once.
                    if (devices.contains(bluetoothDevice)) {
                        return;
                    }
                    String name = bluetoothDevice.getName();
                    // A device with a null name is skipped; otherwise its name must begin with
                    // smart in any letter case.
                    if (name != null && name.toLowerCase().startsWith("smart")) {
                        devices.add(bluetoothDevice);
                        deviceAdapter.notifyDataSetChanged();
                    }
                }
            };
    /**
     * Characters 6 to 21 of the device-code frame, which are 16 characters. Input to the hash
     * check and cleared by disconnect.
     */
    public String deviceCode;
    /**
     * Characters 6 to 35 of the challenge reply, which are 30 characters. It is compared with the
     * truncated hash.
     */
    public String authResponse;
    /**
     * Turns each broadcast action from the service into a status number, then acts on that number.
     * It is registered in scanBleDevice and unregistered in disconnect or onDestroy. A
     * context-registered receiver runs on the main thread, so it may update views directly.
     */
    public class BleStatusReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }
            // An unknown action leaves status at -1, which no case below handles, so it is
            // ignored.
            int status = -1;
            switch(action) {
                case "com.city.maintenance.ACTION_GATT_CONNECTED":
                    status = 0;
                    break;
                case "com.city.maintenance.ACTION_GATT_DISCONNECTED":
                    status = 1;
                    break;
                case "com.city.maintenance.ACTION_DATA_AVAILABLE":
                    status = 3;
                    break;
                case "com.city.maintenance.ACTION_CONNECTING_FAIL":
                    status = 2;
                    break;
                case "com.city.maintenance.ACTION_START_TO_COUNT_DOWN":
                    status = 4;
                    break;
            }
            switch (status) {
                case 0:
                    // 已连接
                    Toast.makeText(MainActivity.this, R.string.connected, Toast.LENGTH_SHORT)
                            .show();
                    btnBluetooth.setImageResource(R.mipmap.bluetooth_open);
                    break;
                case 1:
                    // 已断开
                    Toast.makeText(MainActivity.this, R.string.disconnected, Toast.LENGTH_SHORT)
                            .show();
                    disconnect();
                    break;
                case 3:
                    // Data arrives as hex text; the branches dispatch on the first six characters.
                    String data = intent.getStringExtra("com.city.maintenance.EXTRA_DATA");
                    Log.d("kxbt", "收到蓝牙数据：" + data);
                    // This frame must arrive before the challenge frame, because the stored code
                    // is the hash input.
                    if (data.startsWith("FF0ABF")) {
                        deviceCode = data.substring(6, 22);
                    } else if (data.startsWith("FF11BE")) {
                        // 设备返回的认证码
                        authResponse = data.substring(6, 36);
                        // The hash input is the device code followed by a fixed salt, encoded as
                        // UTF-8.
                        String str = deviceCode + "YOUR_AUTH_SALT";
                        byte[] bytes = str.getBytes(StandardCharsets.UTF_8);
                        MessageDigest md5;
                        try {
                            // Every Java platform must provide MD5, so the catch only turns the
                            // checked exception into an unchecked one.
                            md5 = MessageDigest.getInstance("MD5");
                        } catch (NoSuchAlgorithmException e) {
                            throw new IllegalArgumentException(e);
                        }
                        byte[] digest = md5.digest(bytes);
                        // 转成十六进制字符串
                        char[] hexDigits = "0123456789abcdef".toCharArray();
                        // Two hex characters per byte, so the 16-byte digest gives 32 characters.
                        char[] hexChars = new char[digest.length << 1];
                        int pos = 0;
                        for (byte b : digest) {
                            // High nibble first, then low. Masking before the unsigned shift keeps
                            // negative bytes in range: byte -89 (0xA7) yields a then 7.
                            hexChars[pos++] = hexDigits[(b & 0xf0) >>> 4];
                            hexChars[pos++] = hexDigits[b & 0xf];
                        }
                        String encryptedStr = new String(hexChars);
                        // Dropping the last two characters leaves 30, the same length as
                        // authResponse.
                        String deviceCodeMD5 = encryptedStr.substring(0, encryptedStr.length() - 2);
                        // The comparison ignores case, so uppercase hex from the device still
                        // matches the lowercase digest.
                        if (authResponse.equalsIgnoreCase(deviceCodeMD5)) {
                            // The link is marked ready and new only if this acknowledgement write
                            // succeeds; if the write fails, nothing here changes.
                            if (bleService.write(Frames.hexToBytes("FF033E0041FE"))) {
                                isReady = true;
                                isNewDevice = true;
                                // 是否为新设备
                                for (ControlButton btn : topButtonMap.values()) {
                                    btn.newDevice = isNewDevice;
                                }
                                for (ControlButton btn : levelButtonMap.values()) {
                                    btn.newDevice = isNewDevice;
                                }
                                Log.d("kxbt", "App->BT: 连接的是新设备，认证成功！App主动读取蓝牙状态");
                                // 检查状态
                                if (isReady && isNewDevice) {
                                    // One status read per key, staggered so key i is sent i
                                    // seconds later. With 13 keys, the last read goes out after 12
                                    // seconds.
                                    for (int i = 0; i < locationKeys.length; i++) {
                                        Message msg = handler.obtainMessage(-1, locationKeys[i]);
                                        handler.sendMessageDelayed(msg, i * 1000);
                                    }
                                }
                            }
                        } else {
                            // A mismatch tears the whole connection down, so the next attempt
                            // starts with a new scan.
                            Toast.makeText(MainActivity.this, R.string.auth_failed, Toast.LENGTH_SHORT).show();
                            disconnect();
                        }
                    } else if (data.startsWith("FF059F") || data.startsWith("FF05AF")) {
                        // Both prefixes are handled the same way; isAppActiveRead only changes the
                        // log text.
                        boolean isAppActiveRead = data.startsWith("FF059F");
                        // Characters 6 to 9 give the location and 10 to 11 the value. For example,
                        // location 0303 with value 01 marks haunch clean open.
                        String location = data.substring(6, 10);
                        String value = data.substring(10, 12);
                        Log.d("kxbt", "BT->App: (" + (isAppActiveRead ? "App主动读取" : "BT主动上报")
                                + ")刷新状态(" + location + " : " + value + ")");

                        // Top buttons are tried first, then level buttons; a location in neither
                        // map is only logged.
                        ControlButton btn = topButtonMap.get(location);
                        if (btn != null) {
                            if (btn.levelButton) {
                                Log.d("kxbt", "setStatus wrong: it is a level btn, location: "
                                        + btn.location);
                            } else {
                                // Only 00 and 01 change state; any other value is logged and
                                // leaves the button as it was.
                                if (value.equals("00")) {
                                    btn.open = false;
                                    // The hidden 0204 button has no view, so for it only the open
                                    // flag changes.
                                    if (btn.button != null) {
                                        btn.button.setImageResource(btn.closeImage);
                                    }
                                } else if (value.equals("01")) {
                                    btn.open = true;
                                    if (btn.button != null) {
                                        // 按摩特殊判断
                                        boolean isIconOpen = btn.open;
                                        // The device may report massage as open while neither
                                        // cleaning child is open; the icon then stays closed.
                                        if (btn.location.equals("0202") &&
                                                !btn.anyChildOpen()) {
                                            isIconOpen = false;
                                        }
                                        btn.button.setImageResource(isIconOpen ? btn.openImage :
                                                btn.closeImage);
                                    }
                                } else {
                                    Log.d("kxbt", "错误的设置状态 value为：" + value);
                                }
                            }

                            // 互斥部分
                            if (mutexButtonList.contains(btn)) {
                                Log.d("kxbt", "(" + location + ") is in mMutexBtnList");
                                if (value.equals("01")) {
                                    Log.d("kxbt", "(" + location + ") is Open");
                                    for(ControlButton other : mutexButtonList) {
                                        if (btn != other) {
                                            other.setOpen(false);
                                        }
                                    }
                                }
                                topButtonMap.get("0202").updateImage();
                            }
                        } else {
                            ControlButton levelBtn = levelButtonMap.get(location);
                            if (levelBtn != null) {
                                // The value is two characters, so the whole of it is parsed: 03
                                // becomes level 3.
                                String levelStr = value.substring(value.length() - 2);
                                levelBtn.setLevel(Integer.parseInt(levelStr));
                            } else {
                                Log.d("kxbt", "找不到该按钮对应的配置，tag:" + location);
                            }
                        }
                    } else if (data.equalsIgnoreCase("FF039E00A1FE")) {
                        Log.d("kxbt", "App->BT: 写入成功");
                    } else if (data.equalsIgnoreCase("FF039E01A2FE")) {
                        Log.d("kxbt", "App->BT: 写入出错");
                    }
                    break;
                case 2:
                    // 连接失败
                    Toast.makeText(MainActivity.this, R.string.connect_failed, Toast.LENGTH_SHORT)
                            .show();
                    disconnect();
                    break;
                case 4:
                    // 如果初始化阶段过了还没收到状态更新的数据包，那么就是老设备
                    handler.sendMessageDelayed(handler.obtainMessage(-3), 2000L);
                    break;
            }

        }
    }
    public BroadcastReceiver receiver = null;

    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            Log.d("kxbt", "onServiceConnected");
            // The service runs in this process, so the binder casts to LocalBinder. bleService
            // stays null until this callback, which arrives after bindService has returned.
            BleService.LocalBinder localBinder = (BleService.LocalBinder) iBinder;
            bleService = localBinder.getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Called when the hosting process dies. Commands then stop at checkReady, while the
            // bluetooth button offers a new scan.
            bleService = null;
        }
    };
    /**
     * Result of bindService; it guards unbindService so that disconnect and onDestroy only unbind
     * a live binding.
     */
    public boolean isServiceBound = false;

    /**
     * Null until scanBleDevice has run.
     */
    public static BluetoothAdapter getBluetoothAdapter(MainActivity activity) {
        return activity.bluetoothAdapter;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void preInit() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK)
            return;
        switch (requestCode) {
            // 请求打开蓝牙
            case 1:
                scanBleDevice();
                break;
        }
    }

    @OnClick({R.id.btn_flush_water, R.id.btn_open_cover, R.id.btn_open_loop, R.id.btn_night_light,
            R.id.btn_haunch_clean, R.id.btn_female_clean, R.id.btn_drying, R.id.btn_massage,
            R.id.btn_bluetooth, R.id.btn_check, R.id.btn_stop, R.id.btn_reduce,
            R.id.btn_add, R.id.btn_seat_temperature,
            R.id.btn_water_temperature, R.id.btn_wind_temperature, R.id.btn_water_pressure})
    public void onClick(View view) {
        // Each button maps to a location string: on/off buttons go through clickTopButton and the
        // four level buttons through setLevel.
        switch(view.getId()) {
            case R.id.btn_add:
                clickBtnAdd();
                break;
            case R.id.btn_bluetooth:
                // The button toggles the connection: with no service it starts a scan, and with
                // one it tears everything down.
                if (bleService == null) {
                    Log.d("kxbt", "mBleService is not null");
                    scanBleDevice();
                } else {
                    Log.d("kxbt", "mBleService is null");
                    disconnect();
                }
                break;
            case R.id.btn_check:
                if (!checkReady()) {
                    return;
                }
                Toast.makeText(MainActivity.this, R.string.check_ok, Toast.LENGTH_SHORT).show();
                break;
            case R.id.btn_drying:
                // A status read 3 s later brings the icon in line with what the device reports; it
                // is dropped unless the link is ready and the device is new.
                clickTopButton("0305");
                // 延时读取该按钮状态
                handler.sendMessageDelayed(handler.obtainMessage(-1, "0305"), 3000L);
                break;
            case R.id.btn_female_clean:
                clickTopButton("0304");
                handler.sendMessageDelayed(handler.obtainMessage(-1, "0304"), 3000L);
                break;
            case R.id.btn_flush_water:
                clickTopButton("0300");
                break;
            case R.id.btn_haunch_clean:
                clickTopButton("0303");
                handler.sendMessageDelayed(handler.obtainMessage(-1, "0303"), 3000L);
                break;
            case R.id.btn_massage:
                // Massage can only change while haunch clean or female clean is open; otherwise
                // only a toast is shown.
                ControlButton massageBtn = topButtonMap.get("0202");
                if (massageBtn.anyChildOpen()) {
                    clickTopButton("0202");
                } else {
                    Toast.makeText(MainActivity.this, "需要在臀部清洗或者女性清洗开启的状态下才能改变按摩状态", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btn_night_light:
                clickTopButton("0203");
                break;
            case R.id.btn_open_cover:
                clickTopButton("0301");
                // Both cover locations are read back after either cover button, 6 and 7 seconds
                // later, so their reads do not go out together.
                handler.sendMessageDelayed(handler.obtainMessage(-1, "0301"), 6000L);
                handler.sendMessageDelayed(handler.obtainMessage(-1, "0302"), 7000);
                break;
            case R.id.btn_open_loop:
                clickTopButton("0302");
                handler.sendMessageDelayed(handler.obtainMessage(-1, "0301"), 6000L);
                handler.sendMessageDelayed(handler.obtainMessage(-1, "0302"), 7000);
                break;
            case R.id.btn_reduce:
                clickBtnReduce();
                break;
            case R.id.btn_stop:
                if (!checkReady()) {
                    return;
                }
                String result;
                boolean writeResult;
                // New devices get a built frame for location 0306; old ones get a fixed code.
                if (isNewDevice) {
                    result = Frames.build("1e", "0306", "01");
                    writeResult = bleService.write(Frames.hexToBytes(result));
                } else {
                    result = "88011709A8C8";
                    writeResult = bleService.write(Frames.hexToBytes(result));
                }
                // Only the stop list is closed locally; level buttons keep their state.
                if (writeResult) {
                    for(ControlButton btn : topButtonList) {
                        btn.setOpen(false);
                    }
                }
                break;
            case R.id.btn_seat_temperature:
                setLevel("0001");
                break;
            case R.id.btn_water_temperature:
                setLevel("0002");
                break;
            case R.id.btn_wind_temperature:
                setLevel("0000");
                break;
            case R.id.btn_water_pressure:
                setLevel("0100");
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        Log.d("kxbt", "MainActivity onDestroy");
        super.onDestroy();
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
        if (isServiceBound) {
            unbindService(serviceConnection);
        }
        this.bleService = null;
        // Removing the messages drops the pending stop-scan one, so the scan is stopped here.
        if (bluetoothAdapter != null) {
            bluetoothAdapter.stopLeScan(scanCallback);
        }
        handler.removeCallbacksAndMessages(null);
        this.handler = null;
    }

    @Override
    public void initData() {
        // 6.0权限判断
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions = new String[]{
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION,
            };

            // 请求权限
            ArrayList<String> reqPermissions = new ArrayList<>();
            for (String per : permissions) {
                if (checkSelfPermission(per) != PackageManager.PERMISSION_GRANTED) {
                    reqPermissions.add(per);
                }
            }
            if (!reqPermissions.isEmpty()) {
                requestPermissions(reqPermissions.toArray(new String[reqPermissions.size()]), 0);
            }
        }
    }

    @Override
    public void initViews() {
        handler = new MessageHandler(MainActivity.this);
        topButtonMap = new ArrayMap<>();
        topButtonList = new ArrayList<>();
        mutexButtonList = new ArrayList<>();
        levelButtonMap = new ArrayMap<>();

        String tag = (String) btnFlushWater.getTag();
        // Arguments as passed: view, open image, close image, fixed code, location, two flags, an
        // int, level codes and indicator views. The level buttons below pass true in the second
        // flag where these pass false.
        ControlButton btn = new ControlButton(btnFlushWater,
                R.mipmap.flush_water_open, R.mipmap.flush_water_close,
                "8801A709A858", "0300", false, false, 0, null, null);
        topButtonMap.put(tag, btn);

        tag = (String) btnOpenCover.getTag();
        btn = new ControlButton(btnOpenCover, R.mipmap.open_cover_open, R.mipmap.open_cover_close,
                "8801C709A878", "0301", false, false, 0, null, null);
        topButtonMap.put(tag, btn);

        tag = (String) btnOpenLoop.getTag();
        btn = new ControlButton(btnOpenLoop, R.mipmap.open_loop_open, R.mipmap.open_loop_close,
                "8801B709A868", "0302", false, false, 0, null, null);
        topButtonMap.put(tag, btn);

        tag = (String) btnNightLight.getTag();
        btn = new ControlButton(btnNightLight,
                R.mipmap.night_light_open, R.mipmap.night_light_close,
                "88019709A848", "0203", false, false, 0, null, null);
        topButtonMap.put(tag, btn);

        tag = (String) btnHaunchClean.getTag();
        ControlButton haunchCleanBtn = new ControlButton(btnHaunchClean,
                R.mipmap.haunch_clean_open, R.mipmap.haunch_clean_close,
                "88012709A8D8", "0303", false, false, 0, null, null);
        // Haunch clean is in all three collections: the map, the stop list and the mutex list.
        topButtonMap.put(tag, haunchCleanBtn);
        topButtonList.add(haunchCleanBtn);
        mutexButtonList.add(haunchCleanBtn);

        tag = (String) btnFemaleClean.getTag();
        ControlButton femaleCleanBtn = new ControlButton(btnFemaleClean,
                R.mipmap.female_clean_open, R.mipmap.female_clean_close,
                "88013709A8E8", "0304", false, false, 0, null, null);
        topButtonMap.put(tag, femaleCleanBtn);
        topButtonList.add(femaleCleanBtn);
        mutexButtonList.add(femaleCleanBtn);

        // It has no view, image or fixed code, so it is reached only through new-device frames.
        // clickTopButton redirects a press on an already open cleaning button here, and its status
        // is read like any other key.
        ControlButton hiddenBtn = new ControlButton(null, 0, 0, null, "0204", false, false, 0, null, null);
        topButtonMap.put("0204", hiddenBtn);

        tag = (String) btnDrying.getTag();
        btn = new ControlButton(btnDrying, R.mipmap.drying_open, R.mipmap.drying_close,
                "88014709A8F8", "0305", false, false, 0, null, null);
        topButtonMap.put(tag, btn);
        topButtonList.add(btn);
        mutexButtonList.add(btn);

        tag = (String) btnMassage.getTag();
        btn = new ControlButton(btnMassage, R.mipmap.massage_open, R.mipmap.massage_close,
                "88015709A808", "0202", false, false, 0, null, null);
        topButtonMap.put(tag, btn);
        // Both cleaning buttons are children of massage, which anyChildOpen and updateImage
        // consult.
        btn.addChild(haunchCleanBtn);
        btn.addChild(femaleCleanBtn);
        topButtonList.add(btn);

        tag = (String) btnSeatTemperature.getTag();
        // Five fixed codes per level button, indexed by level in clickBtnAdd and clickBtnReduce,
        // although this button has only three indicator views.
        String[] levelCodeList = new String[]{
                "8801874CC89B",
                "8801874CC99C",
                "8801874CCA9D",
                "8801874CCB9E",
                "8801874CCC9F"
        };
        ImageView[] views = new ImageView[]{imgSeatTemperatureLevel1, imgSeatTemperatureLevel2,
                imgSeatTemperatureLevel3};
        ControlButton levelBtn = new ControlButton(btnSeatTemperature,
                R.mipmap.seat_temperature_open, R.mipmap.seat_temperature_close,
                null, "0001", false, true, 0,
                        levelCodeList, views);
        levelButtonMap.put(tag, levelBtn);

        tag = (String) btnWaterTemperature.getTag();
        levelCodeList = new String[]{
                "88018748A877",
                "88018749A878",
                "8801874AA879",
                "8801874BA87A",
                "8801874CA87B"
        };
        views = new ImageView[]{ imgWaterTemperatureLevel1, imgWaterTemperatureLevel2,
                imgWaterTemperatureLevel3};
        levelBtn = new ControlButton(btnWaterTemperature,
                R.mipmap.water_open, R.mipmap.water_close,
                null, "0002", false, true, 0, levelCodeList, views);
        levelButtonMap.put(tag, levelBtn);

        tag = (String) btnWindTemperature.getTag();
        levelCodeList = new String[]{
                "8801874C885B",
                "8801874C986B",
                "8801874CA87B",
                "8801874CB88B",
                "8801874CC89B"
        };
        views = new ImageView[]{imgWindTemperatureLevel1, imgWindTemperatureLevel2,
                imgWindTemperatureLevel3};
        levelBtn = new ControlButton(btnWindTemperature,
                R.mipmap.wind_temperature_open, R.mipmap.wind_temperature_close,
                null, "0000", false, true, 0, levelCodeList, views);
        levelButtonMap.put(tag, levelBtn);

        tag = (String) btnWaterPressure.getTag();
        levelCodeList = new String[] {
                "88018709A838",
                "88018719A848",
                "88018729A858",
                "88018739A868",
                "88018749A878"
        };
        views = new ImageView[] {imgWaterPressureLevel1, imgWaterPressureLevel2,
                imgWaterPressureLevel3, imgWaterPressureLevel4, imgWaterPressureLevel5};
        levelBtn = new ControlButton(btnWaterPressure,
                R.mipmap.water_open, R.mipmap.water_close,
                null, "0100", false, true, 1, levelCodeList, views);
        levelButtonMap.put(tag, levelBtn);

        // Holds each key of both maps once, including 0204, for the startup status reads.
        locationKeys = new String[topButtonMap.size() + levelButtonMap.size()];
        int pos = 0;
        for(String key : topButtonMap.keySet()) {
            locationKeys[pos++] = key;
        }
        for(String key : levelButtonMap.keySet()) {
            locationKeys[pos++] = key;
        }

        ImageButton[] addReduceButtons = new ImageButton[]{ btnAdd, btnReduce };
        // Add and reduce are drawn mirrored: the negative X scale keeps the flip while shrinking
        // them to 90% on press.
        for (final ImageButton button : addReduceButtons) {
            button.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Stops a scrolling parent from taking the gesture. Returning false lets the
                    // normal click still reach onClick.
                    button.getParent().requestDisallowInterceptTouchEvent(true);
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        button.setScaleX(-0.9f);
                        button.setScaleY(0.9f);
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        button.setScaleX(-1.0f);
                        button.setScaleY(1.0f);
                    }

                    return false;
                }
            });
        }

        btnStop.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //告诉父View，我的单击事件我自行处理，不要阻碍我
                btnStop.getParent().requestDisallowInterceptTouchEvent(true);
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    btnStop.setScaleX(0.9f);
                    btnStop.setScaleY(0.9f);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    btnStop.setScaleX(1.0f);
                    btnStop.setScaleY(1.0f);
                }

                return false;
            }
        });

        btnCheck.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //告诉父View，我的单击事件我自行处理，不要阻碍我
                btnCheck.getParent().requestDisallowInterceptTouchEvent(true);
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    btnCheck.setScaleX(0.9f);
                    btnCheck.setScaleY(0.9f);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    btnCheck.setScaleX(1.0f);
                    btnCheck.setScaleY(1.0f);
                }

                return false;
            }
        });

        btnBluetooth.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //告诉父View，我的单击事件我自行处理，不要阻碍我
                btnBluetooth.getParent().requestDisallowInterceptTouchEvent(true);
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    btnBluetooth.setScaleX(0.9f);
                    btnBluetooth.setScaleY(0.9f);
                    // The icon shows open only while the button is held; the connected broadcast
                    // sets it open for good.
                    btnBluetooth.setImageResource(R.mipmap.bluetooth_open);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    btnBluetooth.setScaleX(1.0f);
                    btnBluetooth.setScaleY(1.0f);
                    btnBluetooth.setImageResource(R.mipmap.bluetooth_close);
                }

                return false;
            }
        });

        // Starts with everything closed and at level 0, before any device has reported.
        resetButtonStates();
    }

    /**
     * Full teardown, used by the bluetooth button, link loss, a failed connect, a failed challenge
     * and dialog cancel. Afterwards, a new scanBleDevice has to bind the service again.
     */
    public final void disconnect() {
        isReady = false;
        isNewDevice = false;
        // This frame is written first, while the service still holds the link; after closeGatt and
        // nulling the service, no write is possible.
        bleService.write(Frames.hexToBytes("FF027F81FE"));

        bluetoothAdapter.stopLeScan(scanCallback);
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
        bleService.disconnect();
        bleService.closeGatt();
        if (isServiceBound) {
            unbindService(serviceConnection);
            isServiceBound = false;
        }
        bleService = null;
        // Drops pending status reads, the stop-scan message and the -3 timeout, so none of them
        // acts on a later connection.
        handler.removeCallbacksAndMessages(null);
        Toast.makeText(MainActivity.this, R.string.disconnected, Toast.LENGTH_SHORT)
                .show();
        btnBluetooth.setImageResource(R.mipmap.bluetooth_close);
        // Clearing both values makes the next connection run the challenge again from scratch.
        deviceCode = null;
        authResponse = null;

        resetButtonStates();
    }

    /**
     * Gives two different toasts: no service, or connected but not ready. Returns true only when
     * the service exists and isReady is set.
     */
    public final boolean checkReady() {
        if (bleService == null) {
            Toast.makeText(MainActivity.this, R.string.not_connected, Toast.LENGTH_SHORT)
                    .show();
            return false;
        }
        if (!isReady) {
            Toast.makeText(MainActivity.this, R.string.not_ready, Toast.LENGTH_SHORT)
                    .show();
        }
        return isReady;
    }

    public final void resetButtonStates() {
        for (ControlButton btn : topButtonMap.values()) {
            btn.setOpen(false);
        }
        for (ControlButton btn : levelButtonMap.values()) {
            btn.setOpen(false);
            btn.setLevel(0);
        }
    }

    /**
     * Each prerequisite returns early: no BLE feature, no adapter, or adapter off. The last case
     * asks the user to enable Bluetooth and resumes from onActivityResult.
     */
    public final void scanBleDevice() {
        Log.d("kxbt", "scanBleDevice");
        //如果不支持蓝牙，就弹出提示
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
            return;
        }
        // 初始化蓝牙。
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // 检查设备上是否支持蓝牙。
        if (bluetoothAdapter == null) {
            Toast.makeText(this, R.string.bluetooth_not_supported, Toast.LENGTH_LONG)
                    .show();
            return;
        }
        //打开蓝牙功能
        if (!bluetoothAdapter.isEnabled()) {
            Log.d("kxbt", "mBtAdapter is disable");
            startActivityForResult(new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE"), 1);
            return;
        }
        Intent bindIntent = new Intent(this, BleService.class);
        // Binding delivers bleService later through serviceConnection, and startService also keeps
        // the service running apart from the binding.
        this.isServiceBound = this.bindService(bindIntent, serviceConnection, BIND_AUTO_CREATE);
        startService(bindIntent);
        // 注册事件
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.city.maintenance.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.city.maintenance.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.city.maintenance.ACTION_DATA_AVAILABLE");
        intentFilter.addAction("com.city.maintenance.ACTION_CONNECTING_FAIL");
        intentFilter.addAction("com.city.maintenance.ACTION_START_TO_COUNT_DOWN");
        receiver = new BleStatusReceiver();
        registerReceiver(receiver, intentFilter);

        // 初始化RecyclerView
        if (deviceAdapter == null) {
            Log.d("kxbt", "initData");
            devices = new ArrayList<>();
            deviceAdapter = new DeviceListAdapter(devices);
            deviceAdapter.setOnItemClickListener(new DeviceSelectHandler(this));
        }
        devices.clear();

        // 初始化AlertRialog
        if (dialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
            // 可取消，取消时断开连接
            builder.setCancelable(true);
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    disconnect();
                }
            });
            dialog = builder.create();
        }
        dialog.show();
        // A new content view is inflated every time the dialog is shown, and it is attached to the
        // shared adapter.
        View contentList = View.inflate(MainActivity.this, R.layout.dialog_device_list, null);
        RecyclerView recyclerView = contentList.findViewById(R.id.device_list);
        recyclerView.setAdapter(deviceAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(MainActivity.this, LinearLayoutManager.VERTICAL, false));
        dialog.setContentView(contentList);

        // Results flow through scanCallback into devices and then into the dialog list.
        bluetoothAdapter.startLeScan(scanCallback);
        // 10秒后停止扫描
        if (this.handler != null) {
            this.handler.sendMessageDelayed(this.handler.obtainMessage(-2),
                    10000L);
        }
    }

    /**
     * Keeps at most one level button open. Example: seat is open and water temperature is pressed,
     * so water opens, seat closes and water becomes current. Pressing the current button again
     * toggles it closed and clears currentLevelButton.
     */
    public final void setLevel(String location) {
        if (!checkReady()) {
            return;
        }

        ControlButton btn = levelButtonMap.get(location);
        if (btn == null) {
            Toast.makeText(MainActivity.this, "找不到该底部按钮对应的配置，tag:" + location,
                    Toast.LENGTH_SHORT).show();
            return;
        }
        btn.toggle();

        // 如果之前有其他位档按钮是开启状态，需要设置其关闭
        if (currentLevelButton != null) {
            currentLevelButton.setOpen(false);
            currentLevelButton = null;
        }
        // 如果这次点击是开启状态，那么将其保存
        if (btn.open) {
            this.currentLevelButton = btn;
        } else {
            this.currentLevelButton = null;
        }
    }

    /**
     * Picks a target when no level button is open: water temperature (0002) while a cleaning is
     * open, wind temperature (0000) while drying is open, else seat temperature (0001).
     */
    private void clickBtnReduce() {
        if (!checkReady()) {
            return;
        }
        ControlButton haunchCleanBtn = topButtonMap.get("0303");
        ControlButton femaleCleanBtn = topButtonMap.get("0304");
        ControlButton dryingBtn = topButtonMap.get("0305");
        ControlButton btn = this.currentLevelButton;
        if (btn == null) {
            if (haunchCleanBtn.open || femaleCleanBtn.open) {
                btn = levelButtonMap.get("0002");
            } else {
                if (dryingBtn.open) {
                    btn = levelButtonMap.get("0000");
                } else {
                    btn = levelButtonMap.get("0001");
                }
            }
        }
        int nextLevel = btn.level - 1;
        String code;
        // isFixedLocation decides how levels count. When it is true, the floor is 0 and codes are
        // indexed by level; otherwise the floor is 1 and codes are indexed by level minus 1.
        if (btn.isFixedLocation()) {
            if (nextLevel < 0) {
                code = null;
            } else {
                if (btn.newDevice) {
                    // For 0100, the frame value is (level − 1) × 2: going from 3 down to 2 sends
                    // 02, and from 5 down to 4 sends 06.
                    if (btn.location.equals("0100")) {
                        nextLevel--;
                        nextLevel *= 2;
                    }
                    code = Frames.build("1e", btn.location, "0" + nextLevel);
                } else {
                    code = btn.codes[nextLevel];
                }
            }
        } else {
            if (nextLevel < 1) {
                code = null;
            } else {
                if (btn.newDevice) {
                    if (btn.location.equals("0100")) {
                        nextLevel--;
                        nextLevel *= 2;
                    }
                    code = Frames.build("1e", btn.location, "0" + nextLevel);
                } else {
                    code = btn.codes[nextLevel - 1];
                }
            }
        }
        Log.d("kxbt", "clickBtnReduce tag: " + btn.button.getTag() + "; curLevel: "
                + btn.level);
        if (code == null) {
            Toast.makeText(MainActivity.this, "已经在最小的档位了", Toast.LENGTH_SHORT).show();
        } else {
            boolean result = bleService.write(Frames.hexToBytes(code));
            if (result) {
                if (!btn.levelButton) {
                    Log.d("kxbt", "this is not level button");
                    return;
                }
                // The local level moves only after the write succeeds, clamped to the same floor
                // that was checked above.
                btn.level--;
                if (btn.isFixedLocation()) {
                    if (btn.level < 0) {
                        btn.level = 0;
                    }
                } else {
                    if (btn.level < 1) {
                        btn.level = 1;
                    }
                }
                Log.d("kxbt", "reduceLevel curLevel: " + btn.level);
                // Redraws the indicators: with level 2 of three views, views 0 and 1 are lit and
                // view 2 is off.
                for (int i = 0; i < btn.level; ++i) {
                    btn.levelViews[i].setImageResource(R.mipmap.level_on);
                }
                for (int i = btn.level; i < btn.levelViews.length; ++i) {
                    btn.levelViews[i].setImageResource(R.mipmap.level_off);
                }
            } else {
                Toast.makeText(MainActivity.this, "操作失败, tag: " + btn.button.getTag(),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Mirror of clickBtnReduce. The ceiling is the number of indicator views: seat stops at 3 and
     * water pressure at 5.
     */
    private void clickBtnAdd() {
        if (!checkReady()) {
            return;
        }
        ControlButton haunchCleanBtn = topButtonMap.get("0303");
        ControlButton femaleCleanBtn = topButtonMap.get("0304");
        ControlButton dryingBtn = topButtonMap.get("0305");
        ControlButton btn = this.currentLevelButton;
        if (btn == null) {
            if (haunchCleanBtn.open || femaleCleanBtn.open) {
                btn = levelButtonMap.get("0002");
            } else {
                if (dryingBtn.open) {
                    btn = levelButtonMap.get("0000");
                } else {
                    btn = levelButtonMap.get("0001");
                }
            }
        }
        int nextLevel = btn.level + 1;
        String code = null;
        if (btn.isFixedLocation()) {
            if (nextLevel > btn.levelViews.length) {
                code = null;
            } else {
                if (btn.newDevice) {
                    // Going up from 2 to 3 sends (3 − 1) × 2, which is the value 04, for location
                    // 0100.
                    if (btn.location.equals("0100")) {
                        nextLevel--;
                        nextLevel *= 2;
                    }
                    code = Frames.build("1e", btn.location, "0" + nextLevel);
                } else {
                    code = btn.codes[nextLevel];
                }
            }
        } else {
            if (nextLevel > btn.levelViews.length) {
                code = null;
            } else {
                if (btn.newDevice) {
                    if (btn.location.equals("0100")) {
                        nextLevel--;
                        nextLevel *= 2;
                    }
                    code = Frames.build("1e", btn.location, "0" + nextLevel);
                } else {
                    code = btn.codes[nextLevel - 1];
                }
            }
        }
        Log.d("kxbt", "clickBtnAdd tag: " + btn.button.getTag() + "; curLevel: "
                + btn.level);
        if (code == null) {
            Toast.makeText(MainActivity.this, "已经在最大的档位了", Toast.LENGTH_SHORT).show();
        } else {
            boolean result = bleService.write(Frames.hexToBytes(code));
            if (result) {
                if (!btn.levelButton) {
                    Log.d("kxbt", "this is not level button");
                    return;
                }
                // Clamped to the view count so the redraw loops stay inside levelViews.
                btn.level++;
                if (btn.level > btn.levelViews.length) {
                    btn.level = btn.levelViews.length;
                }
                Log.d("kxbt", "addLevel curLevel: " + btn.level);
                for (int i = 0; i < btn.level; ++i) {
                    btn.levelViews[i].setImageResource(R.mipmap.level_on);
                }
                for (int i = btn.level; i < btn.levelViews.length; ++i) {
                    btn.levelViews[i].setImageResource(R.mipmap.level_off);
                }
            } else {
                Toast.makeText(MainActivity.this, "操作失败, tag: " + btn.button.getTag(),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Sends one on/off command and updates the local state to match.
     */
    public final void clickTopButton(String location) {
        if (!checkReady()) {
            return;
        }
        ControlButton btn = topButtonMap.get(location);
        if (btn == null) {
            Toast.makeText(MainActivity.this, "找不到该按钮对应的配置，tag:" + location,
                    Toast.LENGTH_SHORT).show();
            return;
        }
        // 新设备
        if (isNewDevice) {
            // Trace on a new device with haunch clean open: btn becomes 0204, whose open flag is
            // false, so 01 is sent to 0204. Massage is then closed and 0204 toggles open, while
            // haunch clean keeps its state until the delayed status read reports it.
            if ((location.equals("0303") || location.equals("0304")) && btn.open) {
                btn = topButtonMap.get("0204");
            }
        }

        // 互斥部分
        if (mutexButtonList.contains(btn)) {
            for(ControlButton other : mutexButtonList) {
                if (btn != other) {
                    other.setOpen(false);
                }
            }
            // 按摩特殊判断
            ControlButton massageBtn = topButtonMap.get("0202");
            massageBtn.updateImage();
        }

        String code;
        // Flush (0300) always sends 01; every other button sends the opposite of its state, so an
        // open drying button sends 00.
        if (btn.newDevice) {
            String value = "01";
            if (btn.location.equals("0300") || !btn.open) {
                value = "01";
            } else {
                value = "00";
            }
            code = Frames.build("1e", btn.location, value);
        } else {
            // On old devices, massage alternates between two fixed codes by state; every other
            // button always sends its single code.
            if (btn.location.equals("0202")) {
                if (btn.open) {
                    code = "88016709A818";
                } else {
                    code = "88015709A808";
                }
            } else {
                code = btn.code;
            }
        }
        Log.d("kxbt", "clickTopButton tag: " + btn.location);
        boolean result = bleService.write(Frames.hexToBytes(code));
        if (result) {
            // For cleaning buttons, massage closes if the cleaning was closed before the press.
            // The cleaning toggles on a new device or when it was closed; on an old device, an
            // open cleaning stays open locally.
            if (location.equals("0303") || location.equals("0304")) {
                ControlButton massageBtn = topButtonMap.get("0202");
                if (!btn.open) {
                    massageBtn.setOpen(false);
                }
                // 新设备，或者当前是关闭状态
                if (isNewDevice || !btn.open) {
                    btn.toggle();
                }
            } else if (!location.equals("0305") || !btn.open) {
                btn.toggle();
            }
            if (location.equals("0303") || location.equals("0304")) {
                ControlButton massageBtn = topButtonMap.get("0202");
                massageBtn.updateImage();
            }
        } else {
            Toast.makeText(MainActivity.this, "操作失败, tag: " + location, Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Receives the delayed messages from MessageHandler: -1 reads one location's status, -2 ends
     * the scan, and -3 ends the old-device window.
     */
    public void dispatchMessage(Message msg) {
        Log.d("kxbt", "handleMessage msg.what: " + msg.what);
        switch(msg.what) {
            // 发送查询按钮设备状态的指令
            case -1:
                // Reads are dropped until the link is ready and only go to new devices; msg.obj
                // carries the location key.
                if (!isReady) {
                    break;
                }
                if (isNewDevice) {
                    String location = (String) msg.obj;
                    Log.d("kxbt", "readStatus; location: " + location);
                    ControlButton btn = topButtonMap.get(location);
                    if (btn == null) {
                        btn = levelButtonMap.get(location);
                    }
                    if (btn != null) {
                        String code;
                        if (btn.newDevice) {
                            // Read frames use type 1f with an empty value.
                            code = Frames.build("1f", btn.location, "");
                        } else {
                            code = null;
                        }
                        bleService.write(Frames.hexToBytes(code));
                    }
                }
                break;
            case -2:
                Log.d("kxbt", "stopLeScan");
                bluetoothAdapter.stopLeScan(scanCallback);
                break;
            case -3:
                // 如果初始化阶段过了还没收到状态更新的数据包，那么就是老设备
                isReady = true;
                if (!isNewDevice) {
                    Toast.makeText(MainActivity.this, "初始化完毕", Toast.LENGTH_SHORT).show();

                    // Marks every button as old so they use their fixed codes from now on.
                    for (ControlButton btn : topButtonMap.values()) {
                        btn.newDevice = isNewDevice;
                    }
                    for (ControlButton btn : levelButtonMap.values()) {
                        btn.newDevice = isNewDevice;
                    }
                    Log.d("kxbt", "连接的是旧设备");
                }
                break;
        }
    }

    /**
     * Holds the activity weakly, so delayed messages of up to 10 s don't keep a destroyed activity
     * reachable. A message that arrives after the activity has been collected is dropped.
     */
    public static class MessageHandler extends Handler {
        public WeakReference<MainActivity> activityRef;

        public MessageHandler(MainActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MainActivity mainActivity = activityRef.get();
            if (mainActivity == null) {
                return;
            }
            mainActivity.dispatchMessage(msg);
        }
    }

}
