/*
 * Immutable wrapper around one connection state value.
 */
package device;

public class StateHolder
{
    public final BluetoothConnection.ConnectionState state;

    public StateHolder(BluetoothConnection.ConnectionState state) {
        this.state = state;
    }
}
