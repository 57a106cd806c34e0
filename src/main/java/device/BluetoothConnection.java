/*
 * Abstract Bluetooth link that exposes received data, device info, connection state and bond,
 * encryption, lost-connection and failed-connection events as LiveData. Subclasses take a device
 * in connect, run between start and stop, and send raw bytes with write, which reports errors to a
 * listener.
 */
package device;

import androidx.lifecycle.LiveData;

import app.britevio.listener.DataReceiveListener;
import app.britevio.listener.ErrorListener;

public abstract class BluetoothConnection {
    public abstract LiveData getReceivedData();

    public abstract LiveData getDeviceInfoData();

    public abstract LiveData getStateData();

    public abstract LiveData getBondKeyMissingData();

    public abstract LiveData getEncryptionChangeData();

    public abstract LiveData getConnectionLostData();

    public abstract LiveData getConnectionFailedData();

    public abstract void setOnReceiveDataListener(DataReceiveListener listener);

    public abstract void connect(Object device);

    public abstract void start();

    public abstract void stop();

    public abstract void write(byte[] data, ErrorListener listener);

    public abstract ConnectionState getState();

    public enum ConnectionState{
        NONE,
        CONNECTING,
        CONNECTED;

        /**
         * Builds a new array of all three states in declaration order on each call.
         */
        public static ConnectionState[] listAll() {
            return new ConnectionState[]{NONE, CONNECTING, CONNECTED};
        }

    }
}
