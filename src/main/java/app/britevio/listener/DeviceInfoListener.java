/*
 * Declares five void callbacks that each deliver a String; all but onReceiveFirmwareVersion also
 * carry a leading int.
 */
package app.britevio.listener;

public interface DeviceInfoListener {
    void onReceiveFirmwareVersion(String data);

    void onReceiveLoginAsAdmin(int modifyType, String etPassword);

    void onReceiveLogin(int accountId, String modifyType);

    void onReceiveSerialNumber(int payloadId, String searchText);

    void onReceiveFlashEquipmentInfoClientConnected(int connected, String type);
}
