package device;
import com.torvalor.util.Logger;

import app.britevio.listener.DataReceiveListener;
import androidx.lifecycle.b0_2;
import event.KeepAliveAckEvent;
import x9.c_2;
import java.util.Arrays;

/**
 * Receives raw chunks through DataReceiveListener and reassembles them in recvData. Each complete
 * frame is routed to a handler chosen by its action and then by its function, history command or
 * command.
 */
public class BriteVioDevice implements DataReceiveListener {
    public final Logger logger;

    /**
     * May be null, and every use here checks it first. In this method it is told only about
     * invalid packets.
     */
    public BluetoothCallback bluetoothEventListener;

    /**
     * Reassembly buffer kept across calls. Only the first recvDataSize bytes are data, and
     * processData never leaves more than 300 of them.
     */
    public byte[] recvData;
    /**
     * Number of valid bytes at the front of recvData. It is reset to 0 whenever buffered data is
     * thrown away.
     */
    public int recvDataSize;

    public b0_2 receivedDataObserver;
    public b0_2 lifecycleOwner;

    /**
     * Appends one received chunk to recvData and, once the buffer ends in CR LF, cuts it into
     * frames and dispatches each one by action and code. size is the number of bytes of packet to
     * take, starting at index 0. The method is synchronized because recvData and recvDataSize
     * carry state from one call to the next. Handlers run on the calling thread with that lock
     * held. recvData must be assigned before the first call, since its length is read straight
     * away.
     */
    @Override
    synchronized public void processData(byte[] packet, int size) {
        // The event is posted for every chunk, before any size or framing check, so bytes that are
        // later discarded still produce one.
        c_2.getDefault().post(new KeepAliveAckEvent());

        logSeparator();
        // A chunk longer than 300 bytes, or one that would run past the end of recvData, is
        // dropped together with everything already buffered. A partial frame left from earlier
        // calls is lost as well. For example, with a 300-byte array holding 250 bytes, a 60-byte
        // chunk gives 310 and clears the buffer.
        if (size > 300 || (recvDataSize + size) > recvData.length) {
            logger.d("버퍼 부족하여 모두 버림, size: %d, recvDataSize: %d, recvData.length: %d", size, recvDataSize, recvData.length);
            recvDataSize = 0;
            return;
        } else {
            // 데이터 추가함
            System.arraycopy(packet, 0, recvData, recvDataSize, size);
            recvDataSize += size;
        }

        // This caps buffered data at 300 bytes even when recvData is larger. For example, 200
        // buffered bytes plus a 150-byte chunk fit a larger array but total 350, so all of it is
        // cleared.
        if (recvDataSize > 300) {
            logger.d("쓰레기 데이터 쌓여서 모두 버림");
            recvDataSize = 0;
            return;
        }

        // Frames are parsed only once the buffered bytes end in CR LF. A CR LF in the middle
        // followed by part of the next frame keeps everything waiting until a later chunk again
        // leaves CR LF at the end. Fewer than two bytes always wait.
        if (recvDataSize < 2) {
            return;
        } else if (recvData[recvDataSize-2] != '\r') {
            return;
        } else if (recvData[recvDataSize-1] != '\n') {
            return;
        }

        logSeparator();
        String recvDataStr = "";
        for (int i=0; i<recvDataSize; i++) {
            // Each byte is printed as two hex digits. Formatter treats a negative byte as
            // unsigned, so (byte) 0xFF prints as 0xff and CR LF prints as "0x0d 0x0a ".
            recvDataStr = recvDataStr + String.format("0x%02x ", recvData[i]);
        }
        logger.d("recvData: %s", recvDataStr);

        // A null here, on the first attempt, means a buffer ending in CR LF held no usable frame,
        // so the buffer is cleared and the listener is told. Inside the loop a null only ends the
        // loop and keeps the leftover bytes for later calls.
        byte[] data = extractFrame(recvData, recvDataSize);
        if (data == null) {
            logger.d("비정상 패킷 수신");
            recvDataSize = 0;
            if (bluetoothEventListener != null) {
                bluetoothEventListener.onInvalidPacket();
            }
            return;
        }

        // Counts the frames handled in this call; it is used only in the log line.
        int processingCount = 0;
        Frame frame;
        while (data != null) {
            processingCount += 1;

            logSeparator();
            {
                // new String decodes with the platform default charset, so binary bytes in a frame
                // can appear as replacement characters in the log.
                logger.d("-> Packet():: %s", new String(data));
            }
            logSeparator();
            logger.d("processingCount: %d, data.length: %d", processingCount, data.length);

            frame = new Frame(data, data.length);
            // The frame is checked before anything is removed from the buffer. One bad frame
            // throws away the entire buffer, including any frames after it that were not yet
            // dispatched, and ends processing for this call.
            if (!frame.isValid()) {
                {
                    logger.d("INVALID_PACKET::패킷: %s", new String(data));
                    logger.d("INVALID_PACKET::패킷이 손상됨, 명령: %s", frame.getCommand().getStringValue());
                    logger.d("INVALID_PACKET::if (packet.length(%d) < HEADER_LENGTH(4) + TAIL_LENGTH(4))", data.length);
                    logger.d("INVALID_PACKET::int len(%d) = HEADER_LENGTH(4) + packet[IDX_LEN](%d) + TAIL_LENGTH(4) ?", data.length, frame.getPacketLength());
                    logger.d("INVALID_PACKET::return (packet.length(%d) > 0 && len == packet.length(%d) && packet[len - 2] == '\\r' && packet[len - 1] == '\\n');", data.length, data.length);
                }
                recvDataSize = 0;
                if (bluetoothEventListener != null) {
                    bluetoothEventListener.onInvalidPacket();
                }
                return;
            }

            // The frame is removed from the front of the buffer by its own length. That only holds
            // if extractFrame returns the bytes starting at index 0. For example, with 30 bytes
            // buffered and a 12-byte frame, recvDataSize drops to 18 and bytes 12 to 29 move down
            // to 0 to 17. The buffer is trimmed before the switch below, so a handler never finds
            // its own frame still at the front.
            recvDataSize -= data.length;
            logger.d("resizing recvData: %d -> %d", recvDataSize + data.length, recvDataSize);
            if (recvDataSize <= 0) {
                // Nothing is left, so the whole array is zeroed, not only the part that was in
                // use.
                Arrays.fill(recvData, (byte) 0);
            } else {
                // System.arraycopy behaves as if it copies through a temporary array, so this
                // overlapping left shift keeps the byte order. Bytes past recvDataSize keep their
                // old values and are never read as data.
                System.arraycopy(recvData, data.length, recvData, 0, recvDataSize);
            }

            // Only action 3 logs a function code. Every other action, including 4, logs the
            // command value.
            if (frame.getAction() == 3) {
                logger.d("정상 패킷 수신: Action: %d, Function=%d", frame.getAction(), frame.getFunction().getValue());
            } else {
                logger.d("정상 패킷 수신: Action: %d, Command=%d", frame.getAction(), frame.getCommand().getValue());
            }

            // action 3 carries a function code, action 4 a history command, any other a command
            if (frame.getAction() == 3) {
                // An unknown function falls to default and is ignored. The frame is already gone
                // from the buffer, so it is never seen again. The history and command switches
                // below behave the same way.
                switch (frame.getFunction()) {
                    case NetworkModuleReadCarSelectFromFlash:
                        handleNetworkModuleReadCarSelectFromFlash(frame); break;
                    case NetworkModuleWriteCalibrationToFlash:
                        processNetworkModuleWriteCalibrationToFlash2(frame); break;
                    case NetworkModuleCalWeight:
                        processNetworkModuleCalWeight2(frame); break;
                    case NetworkModuleCalcLoadCellWeight:
                        processNetworkModuleCalcLoadCellWeight2(frame); break;
                    case NetworkModuleHistoryWriteToFlash:
                        handleNetworkModuleHistoryWriteToFlash(frame); break;
                    case NetworkModuleSetParameter:
                        handleNetworkModuleSetParameter(frame); break;
                    case NetworkModuleHistoryRestoreFromFlash:
                        handleNetworkModuleHistoryRestoreFromFlash(frame); break;
                    case NetworkModuleAutoSetSensorLink:
                        processNetworkModuleAutoSetSensorLink2(frame); break;
                    case NetworkModuleWriteEquipmentInfoToFlash:
                        processNetworkModuleWriteEquipmentInfoToFlash2(frame); break;
                    case NetworkModuleWriteCarSelectToFlash:
                        processNetworkModuleWriteCarSelectToFlash2(frame); break;
                    case SensorModulePositionSet:
                        processSensorModulePositionSet2(frame); break;
                    case PrinterPrintOut:
                        processPrinterPrintOut2(frame); break;
                    case NetworkModuleClearFlashAll:
                        handleNetworkModuleClearFlashAll(frame); break;
                    case NetworkModuleResetZeroPayload:
                        handleNetworkModuleResetZeroPayload(frame); break;
                    default:
                        break;
                }
            }
            else if (frame.getAction() == 4) {
                switch (frame.getHistoryCommand()) {
                    case EmptyAxleWeight:
                        handleHistoryEmptyAxleWeight(frame); break;
                    case MiddleAxleWeight:
                        handleHistoryMiddleAxleWeight(frame); break;
                    case FullAxleWeight:
                        handleHistoryFullAxleWeight(frame); break;
                    case DateTime:
                        handleHistoryDateTime(frame); break;
                    case Location:
                        handleHistoryLocation(frame); break;
                    case AxleCount:
                        handleHistoryAxleCount(frame); break;
                    default:
                        break;
                }
            }
            else {
                switch (frame.getCommand()) {
                    case SensorCanBufferCh:
                        handleSensorCanBufferCh(frame); break;
                    case SensorCanBufferType:
                        processSensorCanBufferType2(frame); break;
                    case SensorCanBufferPosition:
                        processSensorCanBufferPosition2(frame); break;
                    case SensorCanBufferLink:
                        processSensorCanBufferLink2(frame); break;
                    case SensorCanBufferSn:
                        processSensorCanBufferSn2(frame); break;
                    case SensorCanBufferYw:
                        processSensorCanBufferYw2(frame); break;
                    case SensorCanBufferAdc:
                        processSensorCanBufferAdc2(frame); break;
                    case SensorCanBufferBackAdc:
                        handleSensorCanBufferBackAdc(frame); break;
                    case SensorCanBufferValue:
                        processSensorCanBufferValue2(frame); break;
                    case SensorCanBufferCalSpan:
                        handleSensorCanBufferCalSpan(frame); break;
                    case SensorCanBufferCalZero:
                        handleSensorCanBufferCalZero(frame); break;
                    case SensorCanBufferTemp:
                        processSensorCanBufferTemp2(frame); break;
                    case SensorCanBufferCount:
                        handleSensorCanBufferCount(frame); break;
                    case SensorCanBufferBackCount:
                        handleSensorCanBufferBackCount(frame); break;
                    case SensorCanBufferSpiEf:
                        processSensorCanBufferSpiEf2(frame); break;
                    case SensorCanBufferCanEf:
                        handleSensorCanBufferCanEf(frame); break;
                    case SensorCanBufferHw:
                        processSensorCanBufferHw2(frame); break;
                    case SensorCanBufferFw:
                        processSensorCanBufferFw2(frame); break;
                    case SensorCanBufferZp:
                        processSensorCanBufferZp2(frame); break;

                    case UnitWeightSpringSingleAxleAxleIndex:
                        handleUnitWeightSpringSingleAxleAxleIndex(frame); break;
                    case UnitWeightSpringSingleAxleAlgorithm:
                        processUnitWeightSpringSingleAxleAlgorithm2(frame); break;
                    case UnitWeightSpringSingleAxleSensorTotalAmount:
                        handleUnitWeightSpringSingleAxleSensorTotalAmount(frame); break;
                    case UnitWeightSpringSingleAxleSensor1ChIndex:
                        processUnitWeightSpringSingleAxleSensor1ChIndex2(frame); break;
                    case UnitWeightSpringSingleAxleSensor2ChIndex:
                        processUnitWeightSpringSingleAxleSensor2ChIndex2(frame); break;
                    case UnitWeightSpringSingleAxleSensor3ChIndex:
                        handleUnitWeightSpringSingleAxleSensor3ChIndex(frame); break;
                    case UnitWeightSpringSingleAxleSensor4ChIndex:
                        handleUnitWeightSpringSingleAxleSensor4ChIndex(frame); break;
                    case UnitWeightSpringSingleAxleCorrectionFactor:
                        handleUnitWeightSpringSingleAxleCorrectionFactor(frame); break;
                    case UnitWeightSpringSingleAxleEmptyWeightAxle:
                        handleUnitWeightSpringSingleAxleEmptyWeightAxle(frame); break;
                    case UnitWeightSpringSingleAxleEmptyAdcSum:
                        handleUnitWeightSpringSingleAxleEmptyAdcSum(frame); break;
                    case UnitWeightSpringSingleAxleMiddleWeightAxle:
                        processUnitWeightSpringSingleAxleMiddleWeightAxle2(frame); break;
                    case UnitWeightSpringSingleAxleMiddleAdcSum:
                        processUnitWeightSpringSingleAxleMiddleAdcSum2(frame); break;
                    case UnitWeightSpringSingleAxleFullWeightAxle:
                        processUnitWeightSpringSingleAxleFullWeightAxle2(frame); break;
                    case UnitWeightSpringSingleAxleFullAdcSum:
                        handleUnitWeightSpringSingleAxleFullAdcSum(frame); break;
                    case UnitWeightSpringSingleAxleLinearFactor:
                        processUnitWeightSpringSingleAxleLinearFactor2(frame); break;
                    case UnitWeightSpringSingleAxleVa:
                        handleUnitWeightSpringSingleAxleVa(frame); break;
                    case UnitWeightSpringSingleAxleVb:
                        processUnitWeightSpringSingleAxleVb2(frame); break;
                    case UnitWeightSpringSingleAxleVc:
                        processUnitWeightSpringSingleAxleVc2(frame); break;
                    case UnitWeightSpringSingleAxleSumRealAdc:
                        handleUnitWeightSpringSingleAxleSumRealAdc(frame); break;
                    case UnitWeightSpringSingleAxleSensorCount:
                        handleUnitWeightSpringSingleAxleSensorCount(frame); break;
                    case UnitWeightSpringSingleAxleAxleWeight:
                        handleUnitWeightSpringSingleAxleAxleWeight(frame); break;
                    case UnitWeightSpringSingleAxleWeightError:
                        processUnitWeightSpringSingleAxlWeightError2(frame); break;

                    case UnitWeightSpringTandemAxleHeadAxleIndex:
                        processUnitWeightSpringTandemAxleHeadAxleIndex2(frame); break;
                    case UnitWeightSpringTandemAxleBackAxleIndex:
                        processUnitWeightSpringTandemAxleBackAxleIndex2(frame); break;
                    case UnitWeightSpringTandemAxleAlgorithm:
                        processUnitWeightSpringTandemAxleAlgorithm2(frame); break;
                    case UnitWeightSpringTandemAxleSensorTotalAmount:
                        handleSpringTandemAxleTotalAmount(frame); break;
                    case UnitWeightSpringTandemAxleSensor1ChIndex:
                        processUnitWeightSpringTandemAxleSensor1ChIndex2(frame); break;
                    case UnitWeightSpringTandemAxleSensor2ChIndex:
                        processUnitWeightSpringTandemAxleSensor2ChIndex2(frame); break;
                    case UnitWeightSpringTandemAxleSensor3ChIndex:
                        processUnitWeightSpringTandemAxleSensor3ChIndex2(frame); break;
                    case UnitWeightSpringTandemAxleSensor4ChIndex:
                        handleSpringTandemAxleSensor4ChIndex(frame); break;
                    case UnitWeightSpringTandemAxleCorrectionFactor:
                        processUnitWeightSpringTandemAxleCorrectionFactor2(frame); break;
                    case UnitWeightSpringTandemAxleEmptyWeight:
                        processUnitWeightSpringTandemAxleEmptyWeight2(frame); break;
                    case UnitWeightSpringTandemAxleEmptyAdcSum:
                        processUnitWeightSpringTandemAxleEmptyAdcSum2(frame); break;
                    case UnitWeightSpringTandemAxleMiddleWeight:
                        processUnitWeightSpringTandemAxleMiddleWeight2(frame); break;
                    case UnitWeightSpringTandemAxleMiddleAdcSum:
                        processUnitWeightSpringTandemAxleMiddleAdcSum2(frame); break;
                    case UnitWeightSpringTandemAxleFullWeight:
                        processUnitWeightSpringTandemAxleFullWeight2(frame); break;
                    case UnitWeightSpringTandemAxleFullAdcSum:
                        processUnitWeightSpringTandemAxleFullAdcSum2(frame); break;
                    case UnitWeightSpringTandemAxleLinearFactor:
                        processUnitWeightSpringTandemAxleLinearFactor2(frame); break;
                    case UnitWeightSpringTandemAxleVa:
                        handleSpringTandemAxleVa(frame); break;
                    case UnitWeightSpringTandemAxleVb:
                        processUnitWeightSpringTandemAxleVb2(frame); break;
                    case UnitWeightSpringTandemAxleVc:
                        processUnitWeightSpringTandemAxleVc2(frame); break;
                    case UnitWeightSpringTandemAxleRatioEmptyHead:
                        processUnitWeightSpringTandemAxleRatioEmptyHead2(frame); break;
                    case UnitWeightSpringTandemAxleRatioEmptyBack:
                        processUnitWeightSpringTandemAxleRatioEmptyBack2(frame); break;
                    case UnitWeightSpringTandemAxleRatioFullHead:
                        processUnitWeightSpringTandemAxleRatioFullHead2(frame); break;
                    case UnitWeightSpringTandemAxleRatioFullBack:
                        processUnitWeightSpringTandemAxleRatioFullBack2(frame); break;
                    case UnitWeightSpringTandemAxleSumRealAdc:
                        handleSpringTandemAxleSumRealAdc(frame); break;
                    case UnitWeightSpringTandemAxleSensorCount:
                        handleSpringTandemAxleSensorCount(frame); break;
                    case UnitWeightSpringTandemAxleTandemTotalWeight:
                        handleSpringTandemAxleTandemTotalWeight(frame); break;
                    case UnitWeightSpringTandemAxleHeadAxleWeight:
                        processUnitWeightSpringTandemAxleHeadAxleWeight2(frame); break;
                    case UnitWeightSpringTandemAxleBackAxleWeight:
                        processUnitWeightSpringTandemAxleBackAxleWeight2(frame); break;
                    case UnitWeightSpringTandemAxleWeightError:
                        processUnitWeightSpringTandemAxleWeightError2(frame); break;

                    case UnitWeightAirPushAxleAxleIndex:
                        handleUnitWeightAirPushAxleAxleIndex(frame); break;
                    case UnitWeightAirPushAxleAlgorithm:
                        processUnitWeightAirPushAxleAlgorithm2(frame); break;
                    case UnitWeightAirPushAxleSensorTotalAmount:
                        handleUnitWeightAirPushAxleSensorTotalAmount(frame); break;
                    case UnitWeightAirPushAxleSensor1Index:
                        handleUnitWeightAirPushAxleSensor1Index(frame); break;
                    case UnitWeightAirPushAxleSensor2Index:
                        handleUnitWeightAirPushAxleSensor2Index(frame); break;
                    case UnitWeightAirPushAxleEmptyWeight:
                        handleUnitWeightAirPushAxleEmptyWeight(frame); break;
                    case UnitWeightAirPushAxleEmptyAdcSum:
                        handleUnitWeightAirPushAxleEmptyAdcSum(frame); break;
                    case UnitWeightAirPushAxleMiddleWeight:
                        handleUnitWeightAirPushAxleMiddleWeight(frame); break;
                    case UnitWeightAirPushAxleMiddleAdcSum:
                        processUnitWeightAirPushAxleMiddleAdcSum2(frame); break;
                    case UnitWeightAirPushAxleFullWeight:
                        processUnitWeightAirPushAxleFullWeight2(frame); break;
                    case UnitWeightAirPushAxleFullAdcSum:
                        processUnitWeightAirPushAxleFullAdcSum2(frame); break;
                    case UnitWeightAirPushAxleX1:
                        processUnitWeightAirPushAxleX12(frame); break;
                    case UnitWeightAirPushAxleX2:
                        processUnitWeightAirPushAxleX22(frame); break;
                    case UnitWeightAirPushAxleX3:
                        processUnitWeightAirPushAxleX32(frame); break;
                    case UnitWeightAirPushAxleY1:
                        processUnitWeightAirPushAxleY12(frame); break;
                    case UnitWeightAirPushAxleY2:
                        processUnitWeightAirPushAxleY22(frame); break;
                    case UnitWeightAirPushAxleY3:
                        processUnitWeightAirPushAxleY32(frame); break;
                    case UnitWeightAirPushAxleZ1:
                        processUnitWeightAirPushAxleZ12(frame); break;
                    case UnitWeightAirPushAxleZ2:
                        processUnitWeightAirPushAxleZ22(frame); break;
                    case UnitWeightAirPushAxleZ3:
                        processUnitWeightAirPushAxleZ32(frame); break;
                    case UnitWeightAirPushAxleFa:
                        handleUnitWeightAirPushAxleFa(frame); break;
                    case UnitWeightAirPushAxleFb:
                        processUnitWeightAirPushAxleFb2(frame); break;
                    case UnitWeightAirPushAxleFc:
                        processUnitWeightAirPushAxleFc2(frame); break;
                    case UnitWeightAirPushAxleFd:
                        processUnitWeightAirPushAxleFd2(frame); break;
                    case UnitWeightAirPushAxleSumRealAdc:
                        handleUnitWeightAirPushAxleSumRealAdc(frame); break;
                    case UnitWeightAirPushAxleSensorCount:
                        handleUnitWeightAirPushAxleSensorCount(frame); break;
                    case UnitWeightAirPushAxleAxleWeight:
                        handleUnitWeightAirPushAxleAxleWeight(frame); break;
                    case UnitWeightAirPushAxleAutoZero:
                        handleUnitWeightAirPushAxleAutoZero(frame); break;
                    case UnitWeightAirPushAxleWeightError:
                        processUnitWeightAirPushAxleWeightError2(frame); break;

                    case UnitWeightLoadCellGroupLcgIndex:
                        processUnitWeightLoadCellGroupLcgIndex2(frame); break;
                    case UnitWeightLoadCellGroupAlgorithm:
                        processUnitWeightLoadCellGroupAlgorithm2(frame); break;
                    case UnitWeightLoadCellGroupSensorTotalAmount:
                        processUnitWeightLoadCellGroupSensorTotalAmount2(frame); break;
                    case UnitWeightLoadCellGroupSensor1Index:
                        processUnitWeightLoadCellGroupSensor1Index2(frame); break;
                    case UnitWeightLoadCellGroupSensor2Index:
                        processUnitWeightLoadCellGroupSensor2Index2(frame); break;
                    case UnitWeightLoadCellGroupSensor3Index:
                        handleLoadCellGroupSensor3Index(frame); break;
                    case UnitWeightLoadCellGroupSensor4Index:
                        handleLoadCellGroupSensor4Index(frame); break;
                    case UnitWeightLoadCellGroupSensor5Index:
                        handleLoadCellGroupSensor5Index(frame); break;
                    case UnitWeightLoadCellGroupSensor6Index:
                        handleLoadCellGroupSensor6Index(frame); break;
                    case UnitWeightLoadCellGroupSensor7Index:
                        handleLoadCellGroupSensor7Index(frame); break;
                    case UnitWeightLoadCellGroupSensor8Index:
                        handleLoadCellGroupSensor8Index(frame); break;
                    case UnitWeightLoadCellGroupEmptyWeight:
                        processUnitWeightLoadCellGroupEmptyWeight2(frame); break;
                    case UnitWeightLoadCellGroupEmptyAdc:
                        processUnitWeightLoadCellGroupEmptyAdc2(frame); break;
                    case UnitWeightLoadCellGroupMiddleWeight:
                        processUnitWeightLoadCellGroupMiddleWeight2(frame); break;
                    case UnitWeightLoadCellGroupMiddleAdc:
                        processUnitWeightLoadCellGroupMiddleAdc2(frame); break;
                    case UnitWeightLoadCellGroupFullWeight:
                        processUnitWeightLoadCellGroupFullWeight2(frame); break;
                    case UnitWeightLoadCellGroupFullAdc:
                        processUnitWeightLoadCellGroupFullAdc2(frame); break;
                    case UnitWeightLoadCellGroupLinearFactor:
                        processUnitWeightLoadCellGroupLinearFactor2(frame); break;
                    case UnitWeightLoadCellGroupSumRealAdc:
                        processUnitWeightLoadCellGroupSumRealAdc2(frame); break;
                    case UnitWeightLoadCellGroupSensorCount:
                        processUnitWeightLoadCellGroupSensorCount2(frame); break;
                    case UnitWeightLoadCellGroupGroupWeight:
                        processUnitWeightLoadCellGroupGroupWeight2(frame); break;
                    case UnitWeightLoadCellGroupWeightError:
                        processUnitWeightLoadCellGroupWeightError2(frame); break;

                    case FlashCarSelectAxleTotalAmount:
                        handleFlashCarSelectAxleTotalAmount(frame); break;
                    case FlashCarSelectAxleSuspension:
                        processFlashCarSelectAxleSuspension2(frame); break;
                    case FlashCarSelectAxleLinkAxle:
                        processFlashCarSelectAxleLinkAxle2(frame); break;
                    case FlashCarSelectAxleLinkUniteWeight:
                        processFlashCarSelectAxleLinkUnitWeight2(frame); break;
                    case FlashCarSelectAxleLinkAlgorithm:
                        processFlashCarSelectAxleLinkAlgorithm2(frame); break;
                    case FlashCarSelectAxleLinkCorrectionFactor:
                        processFlashCarSelectAxleLinkCorrectionFactor2(frame); break;

                    case FlashCarSelectLcgTotalAmount:
                        handleFlashCarSelectLcgTotalAmount(frame); break;
                    case FlashCarSelectLcgLinkUnitWeight:
                        handleFlashCarSelectLcgLinkUnitWeight(frame); break;
                    case FlashCarSelectLcgLinkAlgorithm:
                        handleFlashCarSelectLcgLinkAlgorithm(frame); break;

                    case FlashCarSelectSensorLinkTotalAmount:
                        processFlashCarSelectSensorLinkTotalAmount2(frame); break;
                    case FlashCarSelectSensorLinkChannel:
                        handleFlashCarSelectSensorLinkChannel(frame); break;
                    case FlashCarSelectSensorLinkSN:
                        handleFlashCarSelectSensorLinkSn(frame); break;
                    case FlashCarSelectSensorLinkUnitWeight:
                        processFlashCarSelectSensorLinkUnitWeight2(frame); break;

                    case FlashEmptyFullCalibrationEmptyAxleWeight:
                        processFlashEmptyFullCalibrationEmptyAxleWeight2(frame); break;
                    case FlashEmptyFullCalibrationEmptyAxleRatio:
                        processFlashEmptyFullCalibrationEmptyAxleRatio2(frame); break;
                    case FlashEmptyFullCalibrationEmptyLcgWeight:
                        processFlashEmptyFullCalibrationEmptyLcgWeight2(frame); break;
                    case FlashEmptyFullCalibrationEmptySensorAdc:
                        processFlashEmptyFullCalibrationEmptySensorAdc2(frame); break;
                    case FlashEmptyFullCalibrationMiddleAxleWeight:
                        processFlashEmptyFullCalibrationMiddleAxleWeight2(frame); break;
                    case FlashEmptyFullCalibrationMiddleAxleRatio:
                        processFlashEmptyFullCalibrationMiddleAxleRatio2(frame); break;
                    case FlashEmptyFullCalibrationMiddleLcgWeight:
                        processFlashEmptyFullCalibrationMiddleLcgWeight2(frame); break;
                    case FlashEmptyFullCalibrationMiddleSensorAdc:
                        processFlashEmptyFullCalibrationMiddleSensorAdc2(frame); break;
                    case FlashEmptyFullCalibrationFullAxleWeight:
                        processFlashEmptyFullCalibrationFullAxleWeight2(frame); break;
                    case FlashEmptyFullCalibrationFullAxleRatio:
                        processFlashEmptyFullCalibrationFullAxleRatio2(frame); break;
                    case FlashEmptyFullCalibrationFullLcgWeight:
                        processFlashEmptyFullCalibrationFullLcgWeight2(frame); break;
                    case FlashEmptyFullCalibrationFullSensorAdc:
                        processFlashEmptyFullCalibrationFullSensorAdc2(frame); break;
                    case FlashEmptyFullCalibrationDateTime:
                        processFlashEmptyFullCalibrationDateTime2(frame); break;
                    case FlashEmptyFullCalibrationLocation:
                        processFlashEmptyFullCalibrationLocation2(frame); break;
                    case FlashEmptyFullCalibrationCalState:
                        processFlashEmptyFullCalibrationCalState2(frame); break;
                    case FlashEmptyFullCalibrationPushAutoZero:
                        processFlashEmptyFullCalibrationPushAutoZero2(frame); break;
                    case FlashEmptyFullCalibrationHistoryAmount:
                        processFlashEmptyFullCalibrationHistoryAmount2(frame); break;

                    case WeightReportCarTotalWeight:
                        handleWeightReportCarTotalWeight(frame); break;
                    case WeightReportCarTotalError:
                        handleWeightReportCarTotalError(frame); break;
                    case WeightReportAxleWeight:
                        processWeightReportAxleWeight2(frame); break;
                    case WeightReportAxleError:
                        processWeightReportAxleError2(frame); break;
                    case WeightReportLcgWeight:
                        processWeightReportLcgWeight2(frame); break;
                    case WeightReportLcgError:
                        processWeightReportLcgError2(frame); break;
                    case WeightReportCarPayloadWeight:
                        handleWeightReportCarPayloadWeight(frame); break;
                    case WeightReportCarPayloadError:
                        handleWeightReportCarPayloadError(frame); break;
                    case WeightReportCarZeroPayloadWeight:
                        handleWeightReportCarZeroPayloadWeight(frame); break;
                    case WeightReportCarZeroPayloadError:
                        handleWeightReportCarZeroPayloadError(frame); break;
                    case WeightReportLiftAxleStatus:
                        processLiftAxleStatus2(frame); break;

                    case SensorSettingPageStringLoadCell4Tractor:
                        handleStringLoadCell4Tractor(frame); break;
                    case SensorSettingPageStringLoadCell6Tractor:
                        processSensorSettingPageStringLoadCell6Tractor2(frame); break;
                    case SensorSettingPageStringLoadCell4Trailer:
                        handleStringLoadCell4Trailer(frame); break;
                    case SensorSettingPageStringLoadCell6Trailer:
                        processSensorSettingPageStringLoadCell6Trailer2(frame); break;

                    // Axles 1 to 9 of each string and channel layout share one handler. That
                    // handler receives only the frame, so it must tell the axle apart from the
                    // frame's command.
                    case SensorSettingPageStringAxle1SpringSingle:
                    case SensorSettingPageStringAxle2SpringSingle:
                    case SensorSettingPageStringAxle3SpringSingle:
                    case SensorSettingPageStringAxle4SpringSingle:
                    case SensorSettingPageStringAxle5SpringSingle:
                    case SensorSettingPageStringAxle6SpringSingle:
                    case SensorSettingPageStringAxle7SpringSingle:
                    case SensorSettingPageStringAxle8SpringSingle:
                    case SensorSettingPageStringAxle9SpringSingle:
                        processSensorSettingPageStringSpringSingle2(frame); break;

                    case SensorSettingPageStringAxle1SpringSingle2Stage:
                    case SensorSettingPageStringAxle2SpringSingle2Stage:
                    case SensorSettingPageStringAxle3SpringSingle2Stage:
                    case SensorSettingPageStringAxle4SpringSingle2Stage:
                    case SensorSettingPageStringAxle5SpringSingle2Stage:
                    case SensorSettingPageStringAxle6SpringSingle2Stage:
                    case SensorSettingPageStringAxle7SpringSingle2Stage:
                    case SensorSettingPageStringAxle8SpringSingle2Stage:
                    case SensorSettingPageStringAxle9SpringSingle2Stage:
                        processSensorSettingPageStringSpringSingle2Stage2(frame); break;

                    case SensorSettingPageStringAxle1SpringTandem:
                    case SensorSettingPageStringAxle2SpringTandem:
                    case SensorSettingPageStringAxle3SpringTandem:
                    case SensorSettingPageStringAxle4SpringTandem:
                    case SensorSettingPageStringAxle5SpringTandem:
                    case SensorSettingPageStringAxle6SpringTandem:
                    case SensorSettingPageStringAxle7SpringTandem:
                    case SensorSettingPageStringAxle8SpringTandem:
                    case SensorSettingPageStringAxle9SpringTandem:
                        processSensorSettingPageStringSpringTandem2(frame); break;

                    case SensorSettingPageStringAxle1AirPushAxle:
                    case SensorSettingPageStringAxle2AirPushAxle:
                    case SensorSettingPageStringAxle3AirPushAxle:
                    case SensorSettingPageStringAxle4AirPushAxle:
                    case SensorSettingPageStringAxle5AirPushAxle:
                    case SensorSettingPageStringAxle6AirPushAxle:
                    case SensorSettingPageStringAxle7AirPushAxle:
                    case SensorSettingPageStringAxle8AirPushAxle:
                    case SensorSettingPageStringAxle9AirPushAxle:
                        handleStringAirPushAxle(frame); break;

                    case SensorSettingPageStringAxle1AirSpring:
                    case SensorSettingPageStringAxle2AirSpring:
                    case SensorSettingPageStringAxle3AirSpring:
                    case SensorSettingPageStringAxle4AirSpring:
                    case SensorSettingPageStringAxle5AirSpring:
                    case SensorSettingPageStringAxle6AirSpring:
                    case SensorSettingPageStringAxle7AirSpring:
                    case SensorSettingPageStringAxle8AirSpring:
                    case SensorSettingPageStringAxle9AirSpring:
                        handleStringAirSpring(frame); break;

                    case SensorSettingPageStringAxle1Air4Bags:
                    case SensorSettingPageStringAxle2Air4Bags:
                    case SensorSettingPageStringAxle3Air4Bags:
                    case SensorSettingPageStringAxle4Air4Bags:
                    case SensorSettingPageStringAxle5Air4Bags:
                    case SensorSettingPageStringAxle6Air4Bags:
                    case SensorSettingPageStringAxle7Air4Bags:
                    case SensorSettingPageStringAxle8Air4Bags:
                    case SensorSettingPageStringAxle9Air4Bags:
                        handleStringAir4Bags(frame); break;

                    case SensorSettingPageChannelLoadCell4Tractor:
                        processSensorSettingPageChannelLoadCell4Tractor2(frame); break;
                    case SensorSettingPageChannelLoadCell6Tractor:
                        processSensorSettingPageChannelLoadCell6Tractor2(frame); break;
                    case SensorSettingPageChannelLoadCell4Trailer:
                        processSensorSettingPageChannelLoadCell4Trailer2(frame); break;
                    case SensorSettingPageChannelLoadCell6Trailer:
                        processSensorSettingPageChannelLoadCell6Trailer2(frame); break;

                    case SensorSettingPageChannelAxle1SpringSingle:
                    case SensorSettingPageChannelAxle2SpringSingle:
                    case SensorSettingPageChannelAxle3SpringSingle:
                    case SensorSettingPageChannelAxle4SpringSingle:
                    case SensorSettingPageChannelAxle5SpringSingle:
                    case SensorSettingPageChannelAxle6SpringSingle:
                    case SensorSettingPageChannelAxle7SpringSingle:
                    case SensorSettingPageChannelAxle8SpringSingle:
                    case SensorSettingPageChannelAxle9SpringSingle:
                        processSensorSettingPageChannelSpringSingle2(frame); break;

                    case SensorSettingPageChannelAxle1SpringSingle2Stage:
                    case SensorSettingPageChannelAxle2SpringSingle2Stage:
                    case SensorSettingPageChannelAxle3SpringSingle2Stage:
                    case SensorSettingPageChannelAxle4SpringSingle2Stage:
                    case SensorSettingPageChannelAxle5SpringSingle2Stage:
                    case SensorSettingPageChannelAxle6SpringSingle2Stage:
                    case SensorSettingPageChannelAxle7SpringSingle2Stage:
                    case SensorSettingPageChannelAxle8SpringSingle2Stage:
                    case SensorSettingPageChannelAxle9SpringSingle2Stage:
                        processSensorSettingPageChannelSpringSingle2Stage2(frame); break;

                    case SensorSettingPageChannelAxle1SpringTandem:
                    case SensorSettingPageChannelAxle2SpringTandem:
                    case SensorSettingPageChannelAxle3SpringTandem:
                    case SensorSettingPageChannelAxle4SpringTandem:
                    case SensorSettingPageChannelAxle5SpringTandem:
                    case SensorSettingPageChannelAxle6SpringTandem:
                    case SensorSettingPageChannelAxle7SpringTandem:
                    case SensorSettingPageChannelAxle8SpringTandem:
                    case SensorSettingPageChannelAxle9SpringTandem:
                        handleChannelSpringTandem(frame); break;

                    case SensorSettingPageChannelAxle1AirPushAxle:
                    case SensorSettingPageChannelAxle2AirPushAxle:
                    case SensorSettingPageChannelAxle3AirPushAxle:
                    case SensorSettingPageChannelAxle4AirPushAxle:
                    case SensorSettingPageChannelAxle5AirPushAxle:
                    case SensorSettingPageChannelAxle6AirPushAxle:
                    case SensorSettingPageChannelAxle7AirPushAxle:
                    case SensorSettingPageChannelAxle8AirPushAxle:
                    case SensorSettingPageChannelAxle9AirPushAxle:
                        processSensorSettingPageChannelAirPushAxle2(frame); break;

                    case SensorSettingPageChannelAxle1AirSpring:
                    case SensorSettingPageChannelAxle2AirSpring:
                    case SensorSettingPageChannelAxle3AirSpring:
                    case SensorSettingPageChannelAxle4AirSpring:
                    case SensorSettingPageChannelAxle5AirSpring:
                    case SensorSettingPageChannelAxle6AirSpring:
                    case SensorSettingPageChannelAxle7AirSpring:
                    case SensorSettingPageChannelAxle8AirSpring:
                    case SensorSettingPageChannelAxle9AirSpring:
                        processSensorSettingPageChannelAirSpring2(frame); break;

                    case SensorSettingPageChannelAxle1Air4Bags:
                    case SensorSettingPageChannelAxle2Air4Bags:
                    case SensorSettingPageChannelAxle3Air4Bags:
                    case SensorSettingPageChannelAxle4Air4Bags:
                    case SensorSettingPageChannelAxle5Air4Bags:
                    case SensorSettingPageChannelAxle6Air4Bags:
                    case SensorSettingPageChannelAxle7Air4Bags:
                    case SensorSettingPageChannelAxle8Air4Bags:
                    case SensorSettingPageChannelAxle9Air4Bags:
                        processSensorSettingPageChannelAir4Bags2(frame); break;

                    case FlashEquipmentInfoLogin:
                        processFlashEquipmentInfoLogin2(frame); break;
                    case FlashEquipmentInfoLoginAsAdmin:
                        handleFlashLoginAsAdmin(frame); break;
                    case FlashEquipmentInfoSerialNumber:
                        handleSerialNumber(frame); break;
                    case FlashEquipmentInfoFwVersion:
                        processFlashEquipmentInfoFwVersion2(frame); break;

                    case ErrorReportClientConnectionError:
                        handleErrorReportClientConnectionError(frame); break;
                    case ErrorReportCheckSumError:
                        handleErrorReportCheckSumError(frame); break;
                    case ErrorReportPacketVersionError:
                        processErrorReportPacketVersionError2(frame); break;

                    case UserConfig01:
                        processUserConfig012(frame); break;

                    case ModemInfo:
                        processModemInfo2(frame); break;
                    case FlashEquipmentInfoClientConnected:
                        processFlashEquipmentInfoClientConnected2(frame); break;

                    default:
                        break;
                }
            }

            // Looks for the next frame in what is left. A null ends the loop and keeps any
            // incomplete tail buffered for the next call.
            data = extractFrame(recvData, recvDataSize);
        }
    }

}
