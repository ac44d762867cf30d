package com.dalbevex.bluetooth.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dalbevex.bluetooth.MainActivity;
import com.dalbevex.bluetooth.R;
import com.dalbevex.bluetooth.bluetooth.BleService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * Stand-in for the phone, the host's part that Robolectric leaves to its caller: Bluetooth LE
 * present, the adapter on, the real BleService created and handed to bindService, and a finger.
 */
public class Phone {
    public final Application app = RuntimeEnvironment.getApplication();
    public final BleService service = Robolectric.setupService(BleService.class);

    public Phone() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, BleService.class), service.onBind(null));
    }

    /** Starts MainActivity as the launcher does. */
    public MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Lets ms of app time pass on the main thread. */
    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** A finger's tap: down and up on the view's centre, then the main thread runs what is due. */
    public static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(100);
    }

    /** Taps a view of the panel by its id name, or row N of the device dialog as "row:N". */
    public void tap(MainActivity activity, String name) {
        if (name.startsWith("row:")) {
            RecyclerView list = activity.dialog.findViewById(R.id.device_list);
            tap(list.getChildAt(Integer.parseInt(name.substring(4))));
        } else {
            tap(activity.findViewById(app.getResources().getIdentifier(name, "id", app.getPackageName())));
        }
    }
}
