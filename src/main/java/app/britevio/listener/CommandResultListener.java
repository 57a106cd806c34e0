/*
 * Declares one void callback per device command, each reporting that command's outcome as a single
 * boolean, so implementers receive no detail beyond success or failure.
 */
package app.britevio.listener;

public interface CommandResultListener {
    void onReceiveSetParameter(boolean success);

    void onReceiveHistoryRestoreFromFlash(boolean success);

    void onReceiveCalcLoadCellWeight(boolean success);

    void onReceiveNetworkModuleResetZeroPayload(boolean success);

    void onReceiveSensorModulePositionSet(boolean success);

    void onReceiveNetworkModuleClearFlashAll(boolean writeFlashResult);

    /**
     * Takes a boolean like the others despite the parameter name b.
     */
    void onReceiveNetworkModuleWriteEquipmentInfoToFlash(boolean b);

    void onReceiveWriteCarSelectToFlash(boolean success);

    void onReceiveReadCarSelectFromFlash(boolean success);

    void onReceiveWriteCalibrationToFlash(boolean success);

    void onReceiveAutoSetSensorLink(boolean success);

    void onReceiveCalWeight(boolean success);

    void onReceiveHistoryWriteToFlash(boolean success);
}
