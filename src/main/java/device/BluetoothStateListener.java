/*
 * Callbacks for Bluetooth link events: state changes with a message and a source, errors, invalid
 * packets, toast message keys and the connected device name.
 */
package device;

public interface BluetoothStateListener {
    default void onBluetoothBondKeyMissing(String message) {}
    default void onBluetoothEncryptionRestored(String message) {}
    void onBluetoothNotSupported();
    void onStateNone(String message, String source);
    void onConnecting(String message, String source);
    void onConnected(String message, String source);
    void onError(Exception e);
    void onInvalidPacket();
    void onGetToastMessageKey(String key);
    void onGetConnectedDeviceName(String connectedDeviceName);
    void onDisconnected(String message, String source);
}
