/*
 * Carries the MainActivity from which DeviceListAdapter's row click reads its scan callback,
 * service, devices and dialog.
 */
package app.bluetooth.control;

import app.bluetooth.devices.DeviceListAdapter;

import com.dalbevex.bluetooth.MainActivity;

public class DeviceSelectHandler implements DeviceListAdapter.OnItemClickListener {

    public final MainActivity activity;
    public DeviceSelectHandler(MainActivity activity) {
        this.activity = activity;
    }
}
