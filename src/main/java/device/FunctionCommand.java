package device;

import java.util.Locale;

/**
 * Device function codes sent as the four-digit command field of action-3 packets. The hundreds
 * digit groups the target module, and codes are not contiguous (119 and 121 to 126 are unused).
 */
public enum FunctionCommand {
    Unknown(0),
    // 1XX 네트워크모듈 명령어
    NetworkModuleReboot(101),        // 네트워크모듈 재시작
    NetworkModuleWriteCarSelectToFlash(102),  // 네트워크모듈 Flash 내 차량 정보 설정
    NetworkModuleReadCarSelectFromFlash(103),  // 네트워크모듈 Flash 내 차량 정보 읽기
    NetworkModuleWriteCalibrationToFlash(104),    // 네트워크모듈 Flash 내 보정값 설정
    NetworkModuleReadCalibrationFromFlash(105),    // 네트워크모듈 Flash 내 보정값 읽기
    NetworkModuleInitParameter(106),        // 네트워크모듈 보정값 초기화
    NetworkModuleSetParameter(107),        // 네트워크모듈 보정값 변경
    NetworkModuleCalWeight(108),        // 네트워크모듈 하중값 보정
    NetworkModuleCheckSumEnable(109),        // 네트워크모듈 CheckSum 사용
    NetworkModuleCheckSumDisable(110),        // 네트워크모듈 CheckSum 사용안함
    NetworkModuleSensorScanStart(111),        // 네트워크모듈 센서스캔시작
    NetworkModuleSensorScanStop(112),        // 네트워크모듈 센서스캔정지
    NetworkModuleCalcLoadCellWeight(113), // 네트워크모듈 센서값 무게로 환산
    NetworkModuleHistoryWriteToFlash(114),    // 네트워크모듈 하중이력 내부Flash에 저장
    NetworkModuleHistoryRestoreFromFlash(115),    // 네트워크모듈 내부 Flash하중이력 복구
    NetworkModuleHistoryClearFlash(116),    // 네트워크모듈 내부 Flash하중이력 초기화
    NetworkModuleAutoSetSensorLink(117),    // 네트워크모듈 센서모듈과 링크 자동 설정
    NetworkModuleWriteEquipmentInfoToFlash(118),    // 네트워크모듈 Flash 내 기기정보 설정
    NetworkModuleClearFlashAll(120),    // 네트워크모듈 Flash 내 정보 초기화
    NetworkModuleResetZeroPayload(127),

    // 2XX 센서모듈 명령어
    SensorModuleReboot(201),        // 센서모듈 재시작
    SensorModuleIdSet(202),        // 센서모듈 ID 설정
    SensorModuleChannelSet(203),    // 센서모듈 Channel 설정
    SensorModulePositionSet(204),    // 센서모듈 Hub축 설정
    SensorModuleYwSet(205),         // 센서모듈 마량 설정
    SensorModuleHwVerSet(206),    // 센서모듈 H/W ver 설정
    SensorModuleFwVerSet(207),    // 센서모듈 F/W ver 설정
    SensorModuleErrorClear(208),    // 센서모듈 Error clear
    SensorModuleEepromClear(209),    // 센서모듈 Eeprom clear
    SensorModuleZeroPoint(210),    // 센서모듈 zerpoint

    // 3XX 화면모듈　명령어
    IndicatorReboot(301),        // 인디게이터 재시작

    // 4XX Modem 명령어
    ModemReboot(401),        // 모뎀 재시작
    ModemTcpAddrSet(402),    // 모뎀 tcp서버 주소 변경
    ModemTcpPppop(403),        // 모뎀 tcp서버에 접속
    ModemTcpPppcl(404),        // 모뎀 tcp서버에서 접속해제
    ModemTcpScop(405),        // 모뎀 소켓서버 접속
    ModemTcpSccl(406),        // 모뎀 소켓서버 접속해제

    GpsReboot(501),         // GPS 모뎀 재시작

    BluetoothReboot(601),    // 블루투스 재시작

    WifiReboot(701),        // WIFI 재시작

    PrinterReboot(801),        // 프린터 재시작
    PrinterPrintOut(802);        // 프린터 인쇄

    /**
     * Must stay unique, because getFunction returns the first match. Must stay below 10000,
     * because getStringValue has to yield exactly four digits to fill bytes 12 to 15 of a packet.
     */
    public final int value;

    FunctionCommand(int value) {
        this.value = value;
    }

    /**
     * Builds a new array on each call, in declaration order. A new constant must be added here as
     * well as above.
     */
    public static FunctionCommand[] listAll() {
        return new FunctionCommand[]{Unknown, NetworkModuleReboot, NetworkModuleWriteCarSelectToFlash,
                NetworkModuleReadCarSelectFromFlash, NetworkModuleWriteCalibrationToFlash,
                NetworkModuleReadCalibrationFromFlash, NetworkModuleInitParameter, NetworkModuleSetParameter,
                NetworkModuleCalWeight, NetworkModuleCheckSumEnable, NetworkModuleCheckSumDisable,
                NetworkModuleSensorScanStart, NetworkModuleSensorScanStop, NetworkModuleCalcLoadCellWeight,
                NetworkModuleHistoryWriteToFlash, NetworkModuleHistoryRestoreFromFlash,
                NetworkModuleHistoryClearFlash, NetworkModuleAutoSetSensorLink,
                NetworkModuleWriteEquipmentInfoToFlash, NetworkModuleClearFlashAll,
                NetworkModuleResetZeroPayload, SensorModuleReboot, SensorModuleIdSet,
                SensorModuleChannelSet, SensorModulePositionSet, SensorModuleYwSet,
                SensorModuleHwVerSet, SensorModuleFwVerSet, SensorModuleErrorClear,
                SensorModuleEepromClear, SensorModuleZeroPoint, IndicatorReboot, ModemReboot,
                ModemTcpAddrSet, ModemTcpPppop, ModemTcpPppcl, ModemTcpScop, ModemTcpSccl,
                GpsReboot, BluetoothReboot, WifiReboot, PrinterReboot, PrinterPrintOut};
    }

    /**
     * Linear search over values(). Any unmatched code, including 0, maps to Unknown rather than
     * null or an exception.
     */
    public static FunctionCommand getFunction(int value) {
        for (FunctionCommand enumValue : values()) {
            if (enumValue.getValue() == value) {
                return enumValue;
            }
        }

        return Unknown;
    }

    /**
     * Zero-pads to four digits, e.g. NetworkModuleReboot 101 gives "0101".
     */
    public String getStringValue() {
        return String.format(Locale.US, "%04d", this.getValue());
    }

    public int getValue() {
        return value;
    }
}
