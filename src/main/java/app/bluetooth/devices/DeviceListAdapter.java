/*
 * Lists the scanned Bluetooth devices in a RecyclerView, one row per entry of devices, showing
 * name and address. Once an item-click listener is set, tapping a row stops the LE scan, stores
 * the address on the activity's BLE service, starts the connection and closes the device dialog.
 * The listener must be a DeviceSelectHandler, because the row handler casts it to reach the
 * activity. OnItemClickListener itself declares no methods.
 */
package app.bluetooth.devices;

import android.bluetooth.BluetoothDevice;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.bluetooth.control.DeviceSelectHandler;

import com.dalbevex.bluetooth.MainActivity;
import com.dalbevex.bluetooth.R;

import java.util.List;

public class DeviceListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public List<BluetoothDevice> devices;
    public DeviceListAdapter(List<BluetoothDevice> devices) {
        this.devices = devices;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // device list item layout
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.item_device, parent, false);

        // Each holder finds its three views once here, so binding only sets text.
        return new DeviceViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return this.devices.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final DeviceViewHolder viewHolder = (DeviceViewHolder) holder;
        BluetoothDevice device = this.devices.get(position);
        viewHolder.nameView.setText(device.getName());
        viewHolder.addressView.setText(device.getAddress());
        // Without a listener a row gets no click handler, so the list only displays devices.
        if(listener != null) {
            viewHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is the selection handler: stop scanning and connect to the chosen device
                    DeviceSelectHandler handler = (DeviceSelectHandler) DeviceListAdapter.this.listener;
                    Toast.makeText(handler.activity, R.string.connecting, Toast.LENGTH_SHORT).show();
                    // stopLeScan must receive the same callback object that started the scan, here
                    // the activity's scanCallback, for the scan to stop.
                    MainActivity.getBluetoothAdapter(handler.activity).stopLeScan(handler.activity.scanCallback);
                    // The address comes from the activity's devices list at this position, so that
                    // list must keep the same order as this adapter's list.
                    String address = handler.activity.devices.get(position).getAddress();
                    // The address is stored on the service before connectWithAdapter is called
                    // with it.
                    handler.activity.bleService.setAddress(address);
                    handler.activity.bleService.connectWithAdapter(
                            MainActivity.getBluetoothAdapter(handler.activity), address);
                    handler.activity.dialog.dismiss();
                }
            });
        }
    }

    /**
     * The row layout must contain container, tv_name and tv_address; otherwise findViewById
     * returns null and binding fails.
     */
    public class DeviceViewHolder extends RecyclerView.ViewHolder {
        public ConstraintLayout container;
        public TextView nameView;
        public TextView addressView;
        public DeviceViewHolder(View view) {
            super(view);
            container = view.findViewById(R.id.container);
            nameView = view.findViewById(R.id.tv_name);
            addressView = view.findViewById(R.id.tv_address);
        }
    }

    public OnItemClickListener listener;
    public interface OnItemClickListener {
    }

    /**
     * The listener is checked at bind time, so setting it affects only rows bound afterwards.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }
}
