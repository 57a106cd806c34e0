package device;

import androidx.lifecycle.v_2;

import app.britevio.listener.DataReceiveListener;
import app.britevio.listener.ErrorListener;

/**
 * Transport contract. connect takes a plain Object, so each implementation must cast it to its own
 * device type.
 */
public abstract class BluetoothConnection {
    public abstract v_2 getReceivedData();

    public abstract v_2 getDeviceInfoData();

    public abstract v_2 getStateData();

    public abstract v_2 getBondKeyMissingData();

    public abstract v_2 getEncryptionChangeData();

    public abstract v_2 getConnectionLostData();

    public abstract v_2 getConnectionFailedData();

    public abstract void setOnReceiveDataListener(DataReceiveListener listener);

    public abstract void connect(Object device);

    public abstract void start();

    public abstract void stop();

    public abstract void write(byte[] data, ErrorListener listener);

    public abstract ConnectionState getState();

    /**
     * Declared order is NONE, CONNECTING, CONNECTED. listAll returns a fresh array in that same
     * order.
     */
    public enum ConnectionState{
        NONE,
        CONNECTING,
        CONNECTED;

        public static ConnectionState[] listAll() {
            return new ConnectionState[]{NONE, CONNECTING, CONNECTED};
        }

    }
}
