/*
 * Holds a connection state, an enabled flag and an Android Bluetooth adapter, and resolves device
 * addresses through that adapter.
 */
package device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import lombok.Builder;
import lombok.Getter;

@Builder
public class NetworkAdapter {
    public BluetoothConnection.ConnectionState state;
    @Getter
    public boolean enabled;
    public BluetoothAdapter bluetoothAdapter;

    public NetworkAdapter(BluetoothConnection.ConnectionState state, boolean enabled, BluetoothAdapter adapter) {
        this.state = state;
        this.enabled = enabled;
        this.bluetoothAdapter = adapter;
    }


    /**
     * Returns null when no adapter was supplied instead of asking the platform.
     */
    public BluetoothDevice getRemoteDevice(String address) {
        if (bluetoothAdapter != null) {
            return bluetoothAdapter.getRemoteDevice(address);
        } else {
            return null;
        }
    }
}
