/*
 * Defines a closed set of numeric command codes, pairing each constant with a fixed integer that
 * callers read through value or getValue, or as a four-digit zero-padded string through
 * getStringValue. getCommand turns an incoming integer back into its constant by scanning the
 * declared constants, and it falls back to cmUnKnown (code 0) for any integer that no constant
 * carries. getAll returns a separately maintained array of the constants, built anew on each call.
 * Codes fall into numbered blocks (101s, 301s, 501s and so on), and no two constants share a code,
 * so a lookup by code finds at most one match.
 */
package device;

import java.util.Locale;

/**
 * Each constant gets an explicit code rather than relying on ordinal(), so reordering or inserting
 * constants does not change the integer a constant stands for; only editing the number in
 * parentheses does.
 */
public enum  Command {
    //Sensor buffer
    cmUnKnown ( 0 ) ,
    /**
     * cmUnKnown holds code 0, which lies outside every block, so getting it back from getCommand
     * means the integer had no match. The sensor-buffer block then runs from 101 through 119 with
     * no gaps.
     */
    SensorCanBufferCh(101),
    SensorCanBufferType(102),
    SensorCanBufferPosition(103),
    SensorCanBufferLink(104),
    SensorCanBufferSn(105),
    SensorCanBufferYw(106),
    SensorCanBufferAdc(107),
    SensorCanBufferBackAdc(108),
    SensorCanBufferValue(109),
    SensorCanBufferCalSpan(110),
    SensorCanBufferCalZero(111),
    SensorCanBufferTemp(112),
    SensorCanBufferCount(113),
    SensorCanBufferBackCount(114),
    SensorCanBufferSpiEf(115),
    SensorCanBufferCanEf(116),
    SensorCanBufferHw(117),
    SensorCanBufferFw(118),
    SensorCanBufferZp(119),

    //single axle with spring suspension
    UnitWeightSpringSingleAxleAxleIndex(301),
    /**
     * The single-axle spring block spans 301 to 322. The sensor-buffer codes stop at 119, so any
     * integer from 120 to 300 has no constant and resolves to cmUnKnown.
     */
    UnitWeightSpringSingleAxleAlgorithm(302),//algorithm
    UnitWeightSpringSingleAxleSensorTotalAmount(303),
    /**
     * The four sensor channel-index codes sit at consecutive values 304 to 307, so 303 plus a
     * sensor number from 1 to 4 gives the matching code; for example 303 + 2 = 305 is
     * UnitWeightSpringSingleAxleSensor2ChIndex.
     */
    UnitWeightSpringSingleAxleSensor1ChIndex(304),
    UnitWeightSpringSingleAxleSensor2ChIndex(305),
    UnitWeightSpringSingleAxleSensor3ChIndex(306),
    UnitWeightSpringSingleAxleSensor4ChIndex(307),
    UnitWeightSpringSingleAxleCorrectionFactor(308),
    UnitWeightSpringSingleAxleEmptyWeightAxle(309),//cal data
    /**
     * Empty, middle and full each take a weight code followed by an ADC-sum code, so the weight
     * codes are 309, 311 and 313 and the sums are 310, 312 and 314.
     */
    UnitWeightSpringSingleAxleEmptyAdcSum(310),
    UnitWeightSpringSingleAxleMiddleWeightAxle(311),
    UnitWeightSpringSingleAxleMiddleAdcSum(312),
    UnitWeightSpringSingleAxleFullWeightAxle(313),
    UnitWeightSpringSingleAxleFullAdcSum(314),
    UnitWeightSpringSingleAxleLinearFactor(315),
    UnitWeightSpringSingleAxleVa(316),
    UnitWeightSpringSingleAxleVb(317),
    UnitWeightSpringSingleAxleVc(318),
    UnitWeightSpringSingleAxleSumRealAdc(319),
    UnitWeightSpringSingleAxleSensorCount(320),
    UnitWeightSpringSingleAxleAxleWeight(321),
    UnitWeightSpringSingleAxleWeightError(322),

    //tandem axle with spring suspension, head & back axle weight
    UnitWeightSpringTandemAxleHeadAxleIndex(501),
    /**
     * The tandem block spans 501 to 529 and starts with two axle-index codes, head at 501 and back
     * at 502. That shifts later fields one code past the single-axle value plus 200; for instance
     * CorrectionFactor is 308 in the single block but 509 here, not 508.
     */
    UnitWeightSpringTandemAxleBackAxleIndex(502),
    UnitWeightSpringTandemAxleAlgorithm(503),
    UnitWeightSpringTandemAxleSensorTotalAmount(504),
    UnitWeightSpringTandemAxleSensor1ChIndex(505),
    UnitWeightSpringTandemAxleSensor2ChIndex(506),
    UnitWeightSpringTandemAxleSensor3ChIndex(507),
    UnitWeightSpringTandemAxleSensor4ChIndex(508),
    UnitWeightSpringTandemAxleCorrectionFactor(509),
    UnitWeightSpringTandemAxleEmptyWeight(510),//cal data
    UnitWeightSpringTandemAxleEmptyAdcSum(511),//empty 4 channel ADC value sum.
    UnitWeightSpringTandemAxleMiddleWeight(512),
    UnitWeightSpringTandemAxleMiddleAdcSum(513),
    UnitWeightSpringTandemAxleFullWeight(514),
    UnitWeightSpringTandemAxleFullAdcSum(515),
    UnitWeightSpringTandemAxleLinearFactor(516),
    UnitWeightSpringTandemAxleVa(517),
    UnitWeightSpringTandemAxleVb(518),
    UnitWeightSpringTandemAxleVc(519),
    /**
     * The four ratio codes 520 to 523 have no counterpart in the single-axle block, which pushes
     * SumRealAdc to 524, compared with 319 there.
     */
    UnitWeightSpringTandemAxleRatioEmptyHead(520),
    UnitWeightSpringTandemAxleRatioEmptyBack(521),
    UnitWeightSpringTandemAxleRatioFullHead(522),
    UnitWeightSpringTandemAxleRatioFullBack(523),
    UnitWeightSpringTandemAxleSumRealAdc(524),
    UnitWeightSpringTandemAxleSensorCount(525),
    /**
     * TandemTotalWeight at 526 comes before the separate head and back axle weights at 527 and
     * 528, and WeightError closes the block at 529.
     */
    UnitWeightSpringTandemAxleTandemTotalWeight(526),
    UnitWeightSpringTandemAxleHeadAxleWeight(527),
    UnitWeightSpringTandemAxleBackAxleWeight(528),
    UnitWeightSpringTandemAxleWeightError(529),

    //air push axle with air suspension
    UnitWeightAirPushAxleAxleIndex(701),
    /**
     * The air push-axle block spans 701 to 729 and declares only two sensor indices, 704 and 705,
     * so its empty weight code is 706 instead of following the four-sensor layout of the spring
     * blocks.
     */
    UnitWeightAirPushAxleAlgorithm(702),
    UnitWeightAirPushAxleSensorTotalAmount(703),
    UnitWeightAirPushAxleSensor1Index(704),
    UnitWeightAirPushAxleSensor2Index(705),
    UnitWeightAirPushAxleEmptyWeight(706),//cal data
    UnitWeightAirPushAxleEmptyAdcSum(707),
    UnitWeightAirPushAxleMiddleWeight(708),
    UnitWeightAirPushAxleMiddleAdcSum(709),
    UnitWeightAirPushAxleFullWeight(710),
    UnitWeightAirPushAxleFullAdcSum(711),
    /**
     * These constants fill 712 through 724: X1 to X3, Y1 to Y3 and Z1 to Z3 in runs of three, then
     * Fa to Fd as a run of four.
     */
    UnitWeightAirPushAxleX1(712),
    UnitWeightAirPushAxleX2(713),
    UnitWeightAirPushAxleX3(714),
    UnitWeightAirPushAxleY1(715),
    UnitWeightAirPushAxleY2(716),
    UnitWeightAirPushAxleY3(717),
    UnitWeightAirPushAxleZ1(718),
    UnitWeightAirPushAxleZ2(719),
    UnitWeightAirPushAxleZ3(720),
    UnitWeightAirPushAxleFa(721),
    UnitWeightAirPushAxleFb(722),
    UnitWeightAirPushAxleFc(723),
    UnitWeightAirPushAxleFd(724),
    UnitWeightAirPushAxleSumRealAdc(725),
    UnitWeightAirPushAxleSensorCount(726),
    UnitWeightAirPushAxleAxleWeight(727),
    /**
     * AutoZero at 728 sits between AxleWeight and WeightError, so WeightError lands on 729 in this
     * block.
     */
    UnitWeightAirPushAxleAutoZero(728),
    UnitWeightAirPushAxleWeightError(729),

    //load cell group (8 load cell)
    UnitWeightLoadCellGroupLcgIndex(901),
    /**
     * The load-cell-group block spans 901 to 922 and declares eight sensor indices at 904 to 911,
     * so its calibration codes start at 912.
     */
    UnitWeightLoadCellGroupAlgorithm(902),
    UnitWeightLoadCellGroupSensorTotalAmount(903),
    UnitWeightLoadCellGroupSensor1Index(904),
    UnitWeightLoadCellGroupSensor2Index(905),
    UnitWeightLoadCellGroupSensor3Index(906),
    UnitWeightLoadCellGroupSensor4Index(907),
    UnitWeightLoadCellGroupSensor5Index(908),
    UnitWeightLoadCellGroupSensor6Index(909),
    UnitWeightLoadCellGroupSensor7Index(910),
    UnitWeightLoadCellGroupSensor8Index(911),
    UnitWeightLoadCellGroupEmptyWeight(912),//cal data
    /**
     * EmptyAdc, MiddleAdc and FullAdc at 913, 915 and 917 alternate with their weight codes at
     * 912, 914 and 916, the same weight-then-ADC pairing the axle blocks use.
     */
    UnitWeightLoadCellGroupEmptyAdc(913),
    UnitWeightLoadCellGroupMiddleWeight(914),
    UnitWeightLoadCellGroupMiddleAdc(915),
    UnitWeightLoadCellGroupFullWeight(916),
    UnitWeightLoadCellGroupFullAdc(917),
    UnitWeightLoadCellGroupLinearFactor(918),
    UnitWeightLoadCellGroupSumRealAdc(919),
    UnitWeightLoadCellGroupSensorCount(920),
    UnitWeightLoadCellGroupGroupWeight(921),
    UnitWeightLoadCellGroupWeightError(922),

    //Flash car select
    FlashCarSelectAxleTotalAmount(1101),
    /**
     * The car-select block spans 1101 to 1113. From here on every code already has four digits, so
     * getStringValue adds no leading zero; 1101 becomes "1101".
     */
    FlashCarSelectAxleSuspension(1102),
    FlashCarSelectAxleLinkAxle(1103),
    FlashCarSelectAxleLinkUniteWeight(1104),
    FlashCarSelectAxleLinkAlgorithm(1105),
    FlashCarSelectAxleLinkCorrectionFactor(1106),
    FlashCarSelectLcgTotalAmount(1107),
    FlashCarSelectLcgLinkUnitWeight(1108),
    FlashCarSelectLcgLinkAlgorithm(1109),
    FlashCarSelectSensorLinkTotalAmount(1110),
    FlashCarSelectSensorLinkChannel(1111),
    FlashCarSelectSensorLinkSN(1112),
    FlashCarSelectSensorLinkUnitWeight(1113),

    //Flashes empty and full calibration
    FlashEmptyFullCalibrationEmptyAxleWeight(1201),
    /**
     * The calibration block repeats a group of four codes (axle weight, axle ratio,
     * load-cell-group weight, sensor ADC) for the empty, middle and full stages, four apart, so
     * the axle weights are 1201, 1205 and 1209.
     */
    FlashEmptyFullCalibrationEmptyAxleRatio(1202),
    FlashEmptyFullCalibrationEmptyLcgWeight(1203),
    FlashEmptyFullCalibrationEmptySensorAdc(1204),
    FlashEmptyFullCalibrationMiddleAxleWeight(1205),
    FlashEmptyFullCalibrationMiddleAxleRatio(1206),
    FlashEmptyFullCalibrationMiddleLcgWeight(1207),
    FlashEmptyFullCalibrationMiddleSensorAdc(1208),
    FlashEmptyFullCalibrationFullAxleWeight(1209),
    FlashEmptyFullCalibrationFullAxleRatio(1210),
    FlashEmptyFullCalibrationFullLcgWeight(1211),
    FlashEmptyFullCalibrationFullSensorAdc(1212),
    /**
     * After the three stage groups end at 1212, codes 1213 to 1217 each hold a single entry rather
     * than a per-stage group.
     */
    FlashEmptyFullCalibrationDateTime(1213),
    FlashEmptyFullCalibrationLocation(1214),
    FlashEmptyFullCalibrationCalState(1215),
    FlashEmptyFullCalibrationPushAutoZero(1216),
    FlashEmptyFullCalibrationHistoryAmount(1217),

    //weight report
    WeightReportCarTotalWeight(1301),//car total weight.
    /**
     * The weight-report block declares no constant with code 1309, so getCommand(1309) returns
     * cmUnKnown, while LiftAxleStatus follows at 1310.
     */
    WeightReportCarTotalError(1302),//car total weight error.
    WeightReportAxleWeight(1303),//axle weight.
    WeightReportAxleError(1304),
    WeightReportLcgWeight(1305),//LCG weight.
    WeightReportLcgError(1306),//LCG weight error.
    WeightReportCarPayloadWeight(1307),//car payload weight.
    WeightReportCarPayloadError(1308),//car payload weight error.
    WeightReportLiftAxleStatus(1310), //lift axle up down status.
    WeightReportCarZeroPayloadWeight(1311),//car payload weight when car is in zero.
    WeightReportCarZeroPayloadError(1312),// car payload weight error when car is in zero.

    //Sensor setting page string
    SensorSettingPageStringLoadCell4Tractor(1401),
    /**
     * Sensor-setting string codes follow a pattern: 1401 to 1404 for the four load-cell layouts,
     * then 14, an axle digit from 1 to 9 and a suspension digit from 1 to 6, in the order
     * SpringSingle, SpringSingle2Stage, SpringTandem, AirPushAxle, AirSpring, Air4Bags. So axle 3
     * with AirPushAxle is 1434, and axle 9 with Air4Bags is 1496.
     */
    SensorSettingPageStringLoadCell6Tractor(1402),
    SensorSettingPageStringLoadCell4Trailer(1403),
    SensorSettingPageStringLoadCell6Trailer(1404),
    /**
     * Codes in the 1400s outside that pattern, such as 1405 to 1410 or 1417 to 1420, have no
     * constant and resolve to cmUnKnown.
     */
    SensorSettingPageStringAxle1SpringSingle(1411),
    SensorSettingPageStringAxle1SpringSingle2Stage(1412),
    SensorSettingPageStringAxle1SpringTandem(1413),
    SensorSettingPageStringAxle1AirPushAxle(1414),
    SensorSettingPageStringAxle1AirSpring(1415),
    SensorSettingPageStringAxle1Air4Bags(1416),
    SensorSettingPageStringAxle2SpringSingle(1421),
    SensorSettingPageStringAxle2SpringSingle2Stage(1422),
    SensorSettingPageStringAxle2SpringTandem(1423),
    SensorSettingPageStringAxle2AirPushAxle(1424),
    SensorSettingPageStringAxle2AirSpring(1425),
    SensorSettingPageStringAxle2Air4Bags(1426),
    SensorSettingPageStringAxle3SpringSingle(1431),
    SensorSettingPageStringAxle3SpringSingle2Stage(1432),
    SensorSettingPageStringAxle3SpringTandem(1433),
    SensorSettingPageStringAxle3AirPushAxle(1434),
    SensorSettingPageStringAxle3AirSpring(1435),
    SensorSettingPageStringAxle3Air4Bags(1436),
    SensorSettingPageStringAxle4SpringSingle(1441),
    SensorSettingPageStringAxle4SpringSingle2Stage(1442),
    SensorSettingPageStringAxle4SpringTandem(1443),
    SensorSettingPageStringAxle4AirPushAxle(1444),
    SensorSettingPageStringAxle4AirSpring(1445),
    SensorSettingPageStringAxle4Air4Bags(1446),
    SensorSettingPageStringAxle5SpringSingle(1451),
    SensorSettingPageStringAxle5SpringSingle2Stage(1452),
    SensorSettingPageStringAxle5SpringTandem(1453),
    SensorSettingPageStringAxle5AirPushAxle(1454),
    SensorSettingPageStringAxle5AirSpring(1455),
    SensorSettingPageStringAxle5Air4Bags(1456),
    SensorSettingPageStringAxle6SpringSingle(1461),
    SensorSettingPageStringAxle6SpringSingle2Stage(1462),
    SensorSettingPageStringAxle6SpringTandem(1463),
    SensorSettingPageStringAxle6AirPushAxle(1464),
    SensorSettingPageStringAxle6AirSpring(1465),
    SensorSettingPageStringAxle6Air4Bags(1466),
    SensorSettingPageStringAxle7SpringSingle(1471),
    SensorSettingPageStringAxle7SpringSingle2Stage(1472),
    SensorSettingPageStringAxle7SpringTandem(1473),
    SensorSettingPageStringAxle7AirPushAxle(1474),
    SensorSettingPageStringAxle7AirSpring(1475),
    SensorSettingPageStringAxle7Air4Bags(1476),
    SensorSettingPageStringAxle8SpringSingle(1481),
    SensorSettingPageStringAxle8SpringSingle2Stage(1482),
    SensorSettingPageStringAxle8SpringTandem(1483),
    SensorSettingPageStringAxle8AirPushAxle(1484),
    SensorSettingPageStringAxle8AirSpring(1485),
    SensorSettingPageStringAxle8Air4Bags(1486),
    SensorSettingPageStringAxle9SpringSingle(1491),
    SensorSettingPageStringAxle9SpringSingle2Stage(1492),
    SensorSettingPageStringAxle9SpringTandem(1493),
    SensorSettingPageStringAxle9AirPushAxle(1494),
    SensorSettingPageStringAxle9AirSpring(1495),
    SensorSettingPageStringAxle9Air4Bags(1496),
    //Sensor setting page channel
    SensorSettingPageChannelLoadCell4Tractor(1501),
    /**
     * The channel block mirrors the string block exactly, each code being the string code plus
     * 100; for example SensorSettingPageStringAxle2AirSpring is 1425 and
     * SensorSettingPageChannelAxle2AirSpring is 1525.
     */
    SensorSettingPageChannelLoadCell6Tractor(1502),
    SensorSettingPageChannelLoadCell4Trailer(1503),
    SensorSettingPageChannelLoadCell6Trailer(1504),
    SensorSettingPageChannelAxle1SpringSingle(1511),
    SensorSettingPageChannelAxle1SpringSingle2Stage(1512),
    SensorSettingPageChannelAxle1SpringTandem(1513),
    SensorSettingPageChannelAxle1AirPushAxle(1514),
    SensorSettingPageChannelAxle1AirSpring(1515),
    SensorSettingPageChannelAxle1Air4Bags(1516),
    SensorSettingPageChannelAxle2SpringSingle(1521),
    SensorSettingPageChannelAxle2SpringSingle2Stage(1522),
    SensorSettingPageChannelAxle2SpringTandem(1523),
    SensorSettingPageChannelAxle2AirPushAxle(1524),
    SensorSettingPageChannelAxle2AirSpring(1525),
    SensorSettingPageChannelAxle2Air4Bags(1526),
    SensorSettingPageChannelAxle3SpringSingle(1531),
    SensorSettingPageChannelAxle3SpringSingle2Stage(1532),
    SensorSettingPageChannelAxle3SpringTandem(1533),
    SensorSettingPageChannelAxle3AirPushAxle(1534),
    SensorSettingPageChannelAxle3AirSpring(1535),
    SensorSettingPageChannelAxle3Air4Bags(1536),
    SensorSettingPageChannelAxle4SpringSingle(1541),
    SensorSettingPageChannelAxle4SpringSingle2Stage(1542),
    SensorSettingPageChannelAxle4SpringTandem(1543),
    SensorSettingPageChannelAxle4AirPushAxle(1544),
    SensorSettingPageChannelAxle4AirSpring(1545),
    SensorSettingPageChannelAxle4Air4Bags(1546),
    SensorSettingPageChannelAxle5SpringSingle(1551),
    SensorSettingPageChannelAxle5SpringSingle2Stage(1552),
    SensorSettingPageChannelAxle5SpringTandem(1553),
    SensorSettingPageChannelAxle5AirPushAxle(1554),
    SensorSettingPageChannelAxle5AirSpring(1555),
    SensorSettingPageChannelAxle5Air4Bags(1556),
    SensorSettingPageChannelAxle6SpringSingle(1561),
    SensorSettingPageChannelAxle6SpringSingle2Stage(1562),
    SensorSettingPageChannelAxle6SpringTandem(1563),
    SensorSettingPageChannelAxle6AirPushAxle(1564),
    SensorSettingPageChannelAxle6AirSpring(1565),
    SensorSettingPageChannelAxle6Air4Bags(1566),
    SensorSettingPageChannelAxle7SpringSingle(1571),
    SensorSettingPageChannelAxle7SpringSingle2Stage(1572),
    SensorSettingPageChannelAxle7SpringTandem(1573),
    SensorSettingPageChannelAxle7AirPushAxle(1574),
    SensorSettingPageChannelAxle7AirSpring(1575),
    SensorSettingPageChannelAxle7Air4Bags(1576),
    SensorSettingPageChannelAxle8SpringSingle(1581),
    SensorSettingPageChannelAxle8SpringSingle2Stage(1582),
    SensorSettingPageChannelAxle8SpringTandem(1583),
    SensorSettingPageChannelAxle8AirPushAxle(1584),
    SensorSettingPageChannelAxle8AirSpring(1585),
    SensorSettingPageChannelAxle8Air4Bags(1586),
    SensorSettingPageChannelAxle9SpringSingle(1591),
    SensorSettingPageChannelAxle9SpringSingle2Stage(1592),
    SensorSettingPageChannelAxle9SpringTandem(1593),
    SensorSettingPageChannelAxle9AirPushAxle(1594),
    SensorSettingPageChannelAxle9AirSpring(1595),
    SensorSettingPageChannelAxle9Air4Bags(1596),

    //equip info
    FlashEquipmentInfoLogin(1601),//Flash login state.
    /**
     * The equipment-info block runs from 1601 to 1608 with no gaps.
     */
    FlashEquipmentInfoClientConnected(1602),//client connected state.
    FlashEquipmentInfoUnitSelect(1603),//client unit select.
    FlashEquipmentInfoUnitFactor(1604),//client unit factor.
    FlashEquipmentInfoFwVersion(1605),//Fw version.
    FlashEquipmentInfoHwVersion(1606),
    FlashEquipmentInfoLoginAsAdmin(1607),
    FlashEquipmentInfoSerialNumber(1608),//equip serial number.

    //error report
    ErrorReportClientConnectionError(1701),
    /**
     * The error-report block has only three codes, 1701 to 1703, so 1704 through 1800 resolve to
     * cmUnKnown.
     */
    ErrorReportCheckSumError(1702),
    ErrorReportPacketVersionError(1703),

    //user config data;
    UserConfig01(1801),
    /**
     * User config n has code 1800 + n, so UserConfig01 is 1801 and UserConfig10 is 1810; the
     * two-digit suffix keeps the names in order.
     */
    UserConfig02(1802),
    UserConfig03(1803),
    UserConfig04(1804),
    UserConfig05(1805),
    UserConfig06(1806),
    UserConfig07(1807),
    UserConfig08(1808),
    UserConfig09(1809),
    /**
     * UserConfig10 ends the user block at 1810. The next and last code, ModemInfo, jumps to 2201,
     * so every integer from 1811 through 2200 resolves to cmUnKnown.
     */
    UserConfig10(1810),

    //Modem information
    ModemInfo(2201)
    ;
    /**
     * The field is public and final: callers may read the code directly instead of through
     * getValue, and it cannot be reassigned after construction, so each constant's code is fixed
     * for the life of the program.
     */
    public final int value;
    /**
     * Runs once per constant when the enum class is initialized and stores the number written in
     * that constant's parentheses; Java does not allow an enum constructor to be called from
     * anywhere else.
     */
    private Command(int value) {
        this.value = value;
    }
    /**
     * Returns the same number as the value field, for callers that prefer a getter.
     */
    public int getValue() { return value; }
    /**
     * Formats with a minimum width of four and leading zeros, so 101 becomes "0101", cmUnKnown's 0
     * becomes "0000" and 2201 stays "2201". Locale.US keeps the digits ASCII whatever the default
     * locale is. Because the width is a minimum and not a cap, a code of five or more digits would
     * print in full.
     */
    public String getStringValue() { return String.format(Locale.US, "%04d", getValue()); }

    /**
     * Linear search: each call walks values(), which hands back a fresh copy of the constant
     * array, and compares codes until one matches, so the cost grows with the several hundred
     * constants declared here. Because codes are unique, the first match is the only one. Negative
     * numbers, gap values such as 120 or 1309, and 0 itself all yield cmUnKnown, and the method
     * never returns null.
     */
    public static Command getCommand(int iValue) {
        for (Command c : Command.values()) {
            if (c.getValue() == iValue) { return c; }
        }
        // Reached only when no constant matched. Returning cmUnKnown instead of null lets callers
        // compare or switch on the result without guarding against null.
        return cmUnKnown;
    }
    /**
     * Builds a new array on every call from the explicit list below, so one caller changing the
     * returned array cannot affect another. A constant added to the enum shows up here only if it
     * is also added to this list, whereas values() follows the declarations on its own.
     */
    public static Command[] getAll() {
        // The list keeps the declaration order block by block, starting with cmUnKnown and ending
        // with ModemInfo at 2201, so the codes rise along the array.
        return  new Command[]{cmUnKnown,
                SensorCanBufferCh, SensorCanBufferType, SensorCanBufferPosition, SensorCanBufferLink, SensorCanBufferSn,
                SensorCanBufferYw, SensorCanBufferAdc, SensorCanBufferBackAdc, SensorCanBufferValue, SensorCanBufferCalSpan,
                SensorCanBufferCalZero, SensorCanBufferTemp, SensorCanBufferCount, SensorCanBufferBackCount,
                SensorCanBufferSpiEf, SensorCanBufferCanEf, SensorCanBufferHw, SensorCanBufferFw, SensorCanBufferZp,
                UnitWeightSpringSingleAxleAxleIndex, UnitWeightSpringSingleAxleAlgorithm, UnitWeightSpringSingleAxleSensorTotalAmount,
                UnitWeightSpringSingleAxleSensor1ChIndex, UnitWeightSpringSingleAxleSensor2ChIndex, UnitWeightSpringSingleAxleSensor3ChIndex,
                UnitWeightSpringSingleAxleSensor4ChIndex, UnitWeightSpringSingleAxleCorrectionFactor,
                UnitWeightSpringSingleAxleEmptyWeightAxle, UnitWeightSpringSingleAxleEmptyAdcSum,
                UnitWeightSpringSingleAxleMiddleWeightAxle, UnitWeightSpringSingleAxleMiddleAdcSum,
                UnitWeightSpringSingleAxleFullWeightAxle, UnitWeightSpringSingleAxleFullAdcSum,
                UnitWeightSpringSingleAxleLinearFactor, UnitWeightSpringSingleAxleVa, UnitWeightSpringSingleAxleVb,
                UnitWeightSpringSingleAxleVc, UnitWeightSpringSingleAxleSumRealAdc, UnitWeightSpringSingleAxleSensorCount,
                UnitWeightSpringSingleAxleAxleWeight, UnitWeightSpringSingleAxleWeightError,
                UnitWeightSpringTandemAxleHeadAxleIndex, UnitWeightSpringTandemAxleBackAxleIndex,
                UnitWeightSpringTandemAxleAlgorithm, UnitWeightSpringTandemAxleSensorTotalAmount,
                UnitWeightSpringTandemAxleSensor1ChIndex, UnitWeightSpringTandemAxleSensor2ChIndex,
                UnitWeightSpringTandemAxleSensor3ChIndex, UnitWeightSpringTandemAxleSensor4ChIndex,
                UnitWeightSpringTandemAxleCorrectionFactor, UnitWeightSpringTandemAxleEmptyWeight,
                UnitWeightSpringTandemAxleEmptyAdcSum, UnitWeightSpringTandemAxleMiddleWeight,
                UnitWeightSpringTandemAxleMiddleAdcSum, UnitWeightSpringTandemAxleFullWeight,
                UnitWeightSpringTandemAxleFullAdcSum, UnitWeightSpringTandemAxleLinearFactor,
                UnitWeightSpringTandemAxleVa, UnitWeightSpringTandemAxleVb, UnitWeightSpringTandemAxleVc,
                UnitWeightSpringTandemAxleRatioEmptyHead, UnitWeightSpringTandemAxleRatioEmptyBack,
                UnitWeightSpringTandemAxleRatioFullHead, UnitWeightSpringTandemAxleRatioFullBack,
                UnitWeightSpringTandemAxleSumRealAdc, UnitWeightSpringTandemAxleSensorCount,
                UnitWeightSpringTandemAxleTandemTotalWeight, UnitWeightSpringTandemAxleHeadAxleWeight,
                UnitWeightSpringTandemAxleBackAxleWeight, UnitWeightSpringTandemAxleWeightError,
                UnitWeightAirPushAxleAxleIndex, UnitWeightAirPushAxleAlgorithm, UnitWeightAirPushAxleSensorTotalAmount,
                UnitWeightAirPushAxleSensor1Index, UnitWeightAirPushAxleSensor2Index, UnitWeightAirPushAxleEmptyWeight,
                UnitWeightAirPushAxleEmptyAdcSum, UnitWeightAirPushAxleMiddleWeight, UnitWeightAirPushAxleMiddleAdcSum,
                UnitWeightAirPushAxleFullWeight, UnitWeightAirPushAxleFullAdcSum, UnitWeightAirPushAxleX1,
                UnitWeightAirPushAxleX2, UnitWeightAirPushAxleX3,
                UnitWeightAirPushAxleY1, UnitWeightAirPushAxleY2, UnitWeightAirPushAxleY3,
                UnitWeightAirPushAxleZ1, UnitWeightAirPushAxleZ2, UnitWeightAirPushAxleZ3,
                UnitWeightAirPushAxleFa, UnitWeightAirPushAxleFb, UnitWeightAirPushAxleFc, UnitWeightAirPushAxleFd,
                UnitWeightAirPushAxleSumRealAdc, UnitWeightAirPushAxleSensorCount, UnitWeightAirPushAxleAxleWeight,
                UnitWeightAirPushAxleAutoZero, UnitWeightAirPushAxleWeightError,
                UnitWeightLoadCellGroupLcgIndex, UnitWeightLoadCellGroupAlgorithm, UnitWeightLoadCellGroupSensorTotalAmount,
                UnitWeightLoadCellGroupSensor1Index, UnitWeightLoadCellGroupSensor2Index,UnitWeightLoadCellGroupSensor3Index,
                UnitWeightLoadCellGroupSensor4Index, UnitWeightLoadCellGroupSensor5Index,
                UnitWeightLoadCellGroupSensor6Index, UnitWeightLoadCellGroupSensor7Index, UnitWeightLoadCellGroupSensor8Index,
                UnitWeightLoadCellGroupEmptyWeight, UnitWeightLoadCellGroupEmptyAdc, UnitWeightLoadCellGroupMiddleWeight,
                UnitWeightLoadCellGroupMiddleAdc, UnitWeightLoadCellGroupFullWeight, UnitWeightLoadCellGroupFullAdc,
                UnitWeightLoadCellGroupLinearFactor, UnitWeightLoadCellGroupSumRealAdc, UnitWeightLoadCellGroupSensorCount,
                UnitWeightLoadCellGroupGroupWeight, UnitWeightLoadCellGroupWeightError,
                FlashCarSelectAxleTotalAmount, FlashCarSelectAxleSuspension, FlashCarSelectAxleLinkAxle, FlashCarSelectAxleLinkUniteWeight,
                FlashCarSelectAxleLinkAlgorithm, FlashCarSelectAxleLinkCorrectionFactor, FlashCarSelectLcgTotalAmount,
                FlashCarSelectLcgLinkUnitWeight, FlashCarSelectLcgLinkAlgorithm, FlashCarSelectSensorLinkTotalAmount,
                FlashCarSelectSensorLinkChannel, FlashCarSelectSensorLinkSN, FlashCarSelectSensorLinkUnitWeight,
                FlashEmptyFullCalibrationEmptyAxleWeight, FlashEmptyFullCalibrationEmptyAxleRatio, FlashEmptyFullCalibrationEmptyLcgWeight,
                FlashEmptyFullCalibrationEmptySensorAdc, FlashEmptyFullCalibrationMiddleAxleWeight, FlashEmptyFullCalibrationMiddleAxleRatio,
                FlashEmptyFullCalibrationMiddleLcgWeight, FlashEmptyFullCalibrationMiddleSensorAdc, FlashEmptyFullCalibrationFullAxleWeight,
                FlashEmptyFullCalibrationFullAxleRatio, FlashEmptyFullCalibrationFullLcgWeight, FlashEmptyFullCalibrationFullSensorAdc,
                FlashEmptyFullCalibrationDateTime,
                FlashEmptyFullCalibrationLocation, FlashEmptyFullCalibrationCalState,
                FlashEmptyFullCalibrationPushAutoZero, FlashEmptyFullCalibrationHistoryAmount,
                WeightReportCarTotalWeight, WeightReportCarTotalError, WeightReportAxleWeight, WeightReportAxleError, WeightReportLcgWeight,
                WeightReportLcgError, WeightReportCarPayloadWeight, WeightReportCarPayloadError, WeightReportLiftAxleStatus,
                WeightReportCarZeroPayloadWeight, WeightReportCarZeroPayloadError,
                SensorSettingPageStringLoadCell4Tractor, SensorSettingPageStringLoadCell6Tractor, SensorSettingPageStringLoadCell4Trailer,
                SensorSettingPageStringLoadCell6Trailer, SensorSettingPageStringAxle1SpringSingle, SensorSettingPageStringAxle1SpringSingle2Stage,
                SensorSettingPageStringAxle1SpringTandem, SensorSettingPageStringAxle1AirPushAxle, SensorSettingPageStringAxle1AirSpring,
                SensorSettingPageStringAxle1Air4Bags,
                SensorSettingPageStringAxle2SpringSingle, SensorSettingPageStringAxle2SpringSingle2Stage, SensorSettingPageStringAxle2SpringTandem,
                SensorSettingPageStringAxle2AirPushAxle, SensorSettingPageStringAxle2AirSpring,
                SensorSettingPageStringAxle2Air4Bags, SensorSettingPageStringAxle3SpringSingle, SensorSettingPageStringAxle3SpringSingle2Stage,
                SensorSettingPageStringAxle3SpringTandem, SensorSettingPageStringAxle3AirPushAxle,
                SensorSettingPageStringAxle3AirSpring, SensorSettingPageStringAxle3Air4Bags,
                SensorSettingPageStringAxle4SpringSingle, SensorSettingPageStringAxle4SpringSingle2Stage,
                SensorSettingPageStringAxle4SpringTandem, SensorSettingPageStringAxle4AirPushAxle, SensorSettingPageStringAxle4AirSpring,
                SensorSettingPageStringAxle4Air4Bags, SensorSettingPageStringAxle5SpringSingle,
                SensorSettingPageStringAxle5SpringSingle2Stage, SensorSettingPageStringAxle5SpringTandem, SensorSettingPageStringAxle5AirPushAxle,
                SensorSettingPageStringAxle5AirSpring, SensorSettingPageStringAxle5Air4Bags,
                SensorSettingPageStringAxle6SpringSingle, SensorSettingPageStringAxle6SpringSingle2Stage,
                SensorSettingPageStringAxle6SpringTandem, SensorSettingPageStringAxle6AirPushAxle, SensorSettingPageStringAxle6AirSpring,
                SensorSettingPageStringAxle6Air4Bags, SensorSettingPageStringAxle7SpringSingle,
                SensorSettingPageStringAxle7SpringSingle2Stage, SensorSettingPageStringAxle7SpringTandem, SensorSettingPageStringAxle7AirPushAxle,
                SensorSettingPageStringAxle7AirSpring, SensorSettingPageStringAxle7Air4Bags,
                SensorSettingPageStringAxle8SpringSingle, SensorSettingPageStringAxle8SpringSingle2Stage,
                SensorSettingPageStringAxle8SpringTandem, SensorSettingPageStringAxle8AirPushAxle, SensorSettingPageStringAxle8AirSpring,
                SensorSettingPageStringAxle8Air4Bags, SensorSettingPageStringAxle9SpringSingle,
                SensorSettingPageStringAxle9SpringSingle2Stage, SensorSettingPageStringAxle9SpringTandem,
                SensorSettingPageStringAxle9AirPushAxle, SensorSettingPageStringAxle9AirSpring, SensorSettingPageStringAxle9Air4Bags,
                SensorSettingPageChannelLoadCell4Tractor, SensorSettingPageChannelLoadCell6Tractor,
                SensorSettingPageChannelLoadCell4Trailer, SensorSettingPageChannelLoadCell6Trailer,
                SensorSettingPageChannelAxle1SpringSingle, SensorSettingPageChannelAxle1SpringSingle2Stage,
                SensorSettingPageChannelAxle1SpringTandem,
                SensorSettingPageChannelAxle1AirPushAxle, SensorSettingPageChannelAxle1AirSpring,
                SensorSettingPageChannelAxle1Air4Bags, SensorSettingPageChannelAxle2SpringSingle,
                SensorSettingPageChannelAxle2SpringSingle2Stage, SensorSettingPageChannelAxle2SpringTandem,
                SensorSettingPageChannelAxle2AirPushAxle, SensorSettingPageChannelAxle2AirSpring,
                SensorSettingPageChannelAxle2Air4Bags, SensorSettingPageChannelAxle3SpringSingle,
                SensorSettingPageChannelAxle3SpringSingle2Stage, SensorSettingPageChannelAxle3SpringTandem,
                SensorSettingPageChannelAxle3AirPushAxle, SensorSettingPageChannelAxle3AirSpring,
                SensorSettingPageChannelAxle3Air4Bags, SensorSettingPageChannelAxle4SpringSingle,
                SensorSettingPageChannelAxle4SpringSingle2Stage, SensorSettingPageChannelAxle4SpringTandem,
                SensorSettingPageChannelAxle4AirPushAxle, SensorSettingPageChannelAxle4AirSpring,
                SensorSettingPageChannelAxle4Air4Bags,
                SensorSettingPageChannelAxle5SpringSingle, SensorSettingPageChannelAxle5SpringSingle2Stage,
                SensorSettingPageChannelAxle5SpringTandem, SensorSettingPageChannelAxle5AirPushAxle,
                SensorSettingPageChannelAxle5AirSpring, SensorSettingPageChannelAxle5Air4Bags,
                SensorSettingPageChannelAxle6SpringSingle, SensorSettingPageChannelAxle6SpringSingle2Stage,
                SensorSettingPageChannelAxle6SpringTandem, SensorSettingPageChannelAxle6AirPushAxle,
                SensorSettingPageChannelAxle6AirSpring, SensorSettingPageChannelAxle6Air4Bags,
                SensorSettingPageChannelAxle7SpringSingle, SensorSettingPageChannelAxle7SpringSingle2Stage,
                SensorSettingPageChannelAxle7SpringTandem, SensorSettingPageChannelAxle7AirPushAxle,
                SensorSettingPageChannelAxle7AirSpring, SensorSettingPageChannelAxle7Air4Bags,
                SensorSettingPageChannelAxle8SpringSingle, SensorSettingPageChannelAxle8SpringSingle2Stage,
                SensorSettingPageChannelAxle8SpringTandem, SensorSettingPageChannelAxle8AirPushAxle,
                SensorSettingPageChannelAxle8AirSpring, SensorSettingPageChannelAxle8Air4Bags,
                SensorSettingPageChannelAxle9SpringSingle, SensorSettingPageChannelAxle9SpringSingle2Stage,
                SensorSettingPageChannelAxle9SpringTandem, SensorSettingPageChannelAxle9AirPushAxle,
                SensorSettingPageChannelAxle9AirSpring, SensorSettingPageChannelAxle9Air4Bags,
                FlashEquipmentInfoLogin, FlashEquipmentInfoClientConnected, FlashEquipmentInfoUnitSelect, FlashEquipmentInfoUnitFactor,
                FlashEquipmentInfoFwVersion, FlashEquipmentInfoHwVersion, FlashEquipmentInfoLoginAsAdmin, FlashEquipmentInfoSerialNumber,
                ErrorReportClientConnectionError, ErrorReportCheckSumError, ErrorReportPacketVersionError,
                UserConfig01, UserConfig02, UserConfig03, UserConfig04, UserConfig05, UserConfig06, UserConfig07, UserConfig08, UserConfig09, UserConfig10,

                ModemInfo
        };
    }
}
