/*
 * Runs a calibration screen for a BriteVio Bluetooth device: it reads the axle layout and weights,
 * lets the user step per-axle and total weights up or down, and writes the result back to the
 * device's flash. Device traffic is a chain in which each reply callback sends the next command.
 * Reading goes axle count, user config, then suspension, which picks the truck image. Saving goes
 * from the full axle weight through ratio, load-cell calculation, date/time, location, calibration
 * state, two flash writes and the parameter set. Shared state is axleCount, axleWeights and the
 * Double tags on tvWeight1 to tvWeight7, which the save step adds to the device's values.
 */
package com.zalnozo.britevio.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupMenu;

import com.zalnozo.britevio.domain.AppConfig;
import com.zalnozo.britevio.domain.CarType;
import com.zalnozo.britevio.global.BaseMenuActivity;
import com.zalnozo.britevio.global.DebugManager;
import com.torvalor.util.AppUtil;

import de.greenrobot.event.EventBus;

import event.ChangeSavedEvent;
import event.ResendRequestEvent;

import device.BluetoothStateListener;
import device.FunctionCommand;
import device.Command;
import device.BriteVioDevice;

import repository.CarTypeRepository;

import app.britevio.listener.AxleSettingListener;
import app.britevio.listener.CommandResultListener;
import app.britevio.listener.ConnectionErrorListener;
import app.britevio.listener.DeviceInfoListener;
import app.britevio.listener.InvalidDataListener;
import app.britevio.listener.MeasurementListener;
import app.britevio.listener.UserConfigListener;
import app.britevio.listener.WeightListener;

import app.britevio.util.ChangesChecker;

import kr.co.judico.britevio.R;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Implements the device's listener interfaces itself, so bindViews registers this one instance for
 * every reply group; callbacks with empty bodies ignore replies this screen does not act on.
 */
public class CalibrationActivity extends BaseMenuActivity implements BluetoothStateListener
        , View.OnTouchListener, WeightListener, CommandResultListener
        , MeasurementListener, PopupMenu.OnMenuItemClickListener, AxleSettingListener
        , ConnectionErrorListener, DeviceInfoListener, UserConfigListener, InvalidDataListener {

    /**
     * Item ids for the context menu; as final fields with constant initializers they are constant
     * expressions, which lets onContextItemSelected use them as case labels.
     */
    public final int weightInputMenuId = 1;
    public final int settingsMenuId = 2;

    public final int statusIdle = 1;
    public final int statusBusy = 2;
    /**
     * Seconds handed to each ChangesChecker thread started when a save chain begins.
     */
    public final int saveDelaySeconds = 15;
    /**
     * Raised to 1 by onResume before its first connectNetworkModule call; once non-zero, later
     * resumes skip both connectNetworkModule branches.
     */
    public int connectAttempts = 0;
    /**
     * X position of the last ACTION_DOWN seen by onTouch.
     */
    public float touchStartX=0;
    public boolean bluetoothEnablePending;

    /**
     * Text sent, padded to 100 characters, in the calibration location step; each save sets it
     * before the chain starts.
     */
    public String location;
    public CarTypeRepository carTypeProvider;
    /**
     * Raw values from the total and payload weight replies; the display divides them by 1000, e.g.
     * 15400 shows as 15.4.
     */
    public int payloadWeight, totalWeight;
    /**
     * Per-axle values from the last axle-weight reply; onReceiveAxleError indexes it in step with
     * the error codes, and onReceiveAxleWeight stores it before requesting those codes.
     */
    public int[] axleWeights;
    /**
     * Axle count reported by the device; while it is 0 the plus and minus buttons do nothing, and
     * it limits how many entries the save step reads and writes.
     */
    public int axleCount;
    /**
     * -1 until the device config is read, -2 when the config value cannot be used, otherwise an
     * index into the car type list; only values from 0 upward change the truck image.
     */
    public int selectedCarIndex = -1;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.calibration_activity);
        // Registered before bindViews so ResendRequestEvent can reach onEventMainThread; onDestroy
        // undoes it.
        EventBus.getDefault().register(this);

        bindViews();
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate so the bus drops its reference to this activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Restores the last truck image, wires the buttons, clears the weight rows, then attaches this
     * activity to the shared device and either reports missing Bluetooth or pairs with an address
     * passed in the intent.
     */
    private void bindViews() {
        int resId = preferences.getInt("selectedCarRes", -1);
        // With no saved id, falls back to a drawable looked up by name; getIdentifier returns 0
        // when no such resource exists, which the check below filters out.
        if (resId == -1) {
            resId = getResources().getIdentifier("carx4xe05x111x311x121x122", "drawable", getPackageName());
        } else {
            resId = preferences.getInt("selectedCarRes", -1);
        }

        if (resId != 0) {
            dialogHelper.id(R.id.ivTruck).image(resId);
        }

        // Handlers are named by string, so each name must match one of the public methods below
        // with the same name.
        dialogHelper.id(R.id.btClose).clicked(this, "onClickClose");
        dialogHelper.id(R.id.btClear).clicked(this, "onClickClear");

        dialogHelper.id(R.id.btEmptyWeight).clicked(this, "onClickEmptyWeight");
        dialogHelper.id(R.id.btFullWeight).clicked(this, "onClickFullWeight");
        dialogHelper.id(R.id.btCalibration).clicked(this, "onClickCalibration");
        dialogHelper.id(R.id.btRecovery).clicked(this, "onClickRecovery");

        dialogHelper.id(R.id.btCancel).clicked(this, "onClickCancel");
        dialogHelper.id(R.id.btSave).clicked(this, "onClickSave");

        // Every axle row and the total row share the same four handlers; onAxleUp and onAxleDown
        // tell them apart by the view's tag.
        dialogHelper.id(R.id.ivPlus1).clicked(this, "onClickAxleUp").longClicked(this, "onLongClickAxleUp");
        dialogHelper.id(R.id.ivMinus1).clicked(this, "onClickAxleDown").longClicked(this, "onLongClickAxleDown");

        dialogHelper.id(R.id.ivPlus2).clicked(this, "onClickAxleUp").longClicked(this, "onLongClickAxleUp");
        dialogHelper.id(R.id.ivMinus2).clicked(this, "onClickAxleDown").longClicked(this, "onLongClickAxleDown");

        dialogHelper.id(R.id.ivPlus3).clicked(this, "onClickAxleUp").longClicked(this, "onLongClickAxleUp");
        dialogHelper.id(R.id.ivMinus3).clicked(this, "onClickAxleDown").longClicked(this, "onLongClickAxleDown");

        dialogHelper.id(R.id.ivPlus4).clicked(this, "onClickAxleUp").longClicked(this, "onLongClickAxleUp");
        dialogHelper.id(R.id.ivMinus4).clicked(this, "onClickAxleDown").longClicked(this, "onLongClickAxleDown");

        dialogHelper.id(R.id.ivPlus5).clicked(this, "onClickAxleUp").longClicked(this, "onLongClickAxleUp");
        dialogHelper.id(R.id.ivMinus5).clicked(this, "onClickAxleDown").longClicked(this, "onLongClickAxleDown");

        dialogHelper.id(R.id.ivPlus6).clicked(this, "onClickAxleUp").longClicked(this, "onLongClickAxleUp");
        dialogHelper.id(R.id.ivMinus6).clicked(this, "onClickAxleDown").longClicked(this, "onLongClickAxleDown");

        dialogHelper.id(R.id.ivPlus7).clicked(this, "onClickAxleUp").longClicked(this, "onLongClickAxleUp");
        dialogHelper.id(R.id.ivMinus7).clicked(this, "onClickAxleDown").longClicked(this, "onLongClickAxleDown");

        dialogHelper.id(R.id.ivPlusTotal).clicked(this, "onClickAxleUp").longClicked(this, "onLongClickAxleUp");
        dialogHelper.id(R.id.ivMinusTotal).clicked(this, "onClickAxleDown").longClicked(this, "onLongClickAxleDown");

        // Gives every tvWeight view a 0.0 tag, which onAxleUp, onAxleDown and
        // onReceiveFullAxleWeight parse later; a missing tag would make getTag().toString() throw.
        resetWeightDisplays();

        // The device object is kept in the application, so a new one is created only when none
        // exists, and otherwise its listener is pointed at this activity.
        if (device == null) {
            device = new BriteVioDevice(this, this);
            application.setBriteVio(device);
        } else {
            device.setBriteVioListener(this);
        }


        // Registers this activity for each further reply group besides the main listener set
        // above.
        device.setOnReceiveInvalidDataListener(this);
        device.setOnReceiveUserConfigListener(this);
        device.setOnReceiveErrorReportListener(this);
        device.setOnReceiveFlashEquipmentInfoListener(this);
        device.setOnReceiveFlashCarSelectListener(this);
        device.setOnReceiveFlashEmptyFullCalibrationListener(this);
        device.setOnReceiveNetworkModuleListener(this);

        carTypeProvider = new CarTypeRepository(context);

        // A null adapter means no Bluetooth hardware, so a blocking dialog is shown; an address in
        // the intent is paired right away, and onResume then skips its own connection logic.
        if(device.getAdapter() == null){
            showBluetoothUnavailableDialog();
        } else if(getIntent().getStringExtra("address") != null){
            String address = getIntent().getStringExtra("address");
            DebugManager.Companion.getInstance().i("pairingDevice(%s)", address);
            pairingDevice(address);
        }
    }

    /**
     * Starts the read chain. Without a connection it does nothing; when connected but not logged
     * in it logs in instead, and onReceiveLogin calls back here once the reply arrives.
     */
    private void requestAxleTotal(){
        if(device != null && device.isConnected()){
            if(device != null && device.isConnected() && !application.isLoggedIn()){
                login(false);
                return;
            }
            showLoading(true);
            DebugManager.Companion.getInstance().i("축 수 요청");
            device.sendCommand(Command.FlashCarSelectAxleTotalAmount);
        }
    }

    /**
     * Rows 1 to 7 stay hidden until onReceiveAxleTotalAmount shows the ones the device reports.
     */
    private void resetWeightDisplays() {
        for(int i = 0; i< 7; i++){
            int weightId =
                    getResources().getIdentifier(String.format(Locale.getDefault(), "tvWeight%d", i + 1), "id", getPackageName());
            dialogHelper.id(weightId)
                    .text("0.0").tag(0.0);
            int llAxleId =
                    getResources().getIdentifier(String.format(Locale.getDefault(), "llAxle%d", i + 1), "id", getPackageName());
            // A layout without an llAxle view for this index yields id 0, which is skipped.
            if(llAxleId != 0){
                dialogHelper.id(llAxleId).gone();
            }
        }
        dialogHelper.id(R.id.tvTotalWeight).text("0.0");
    }

    /**
     * Request code 1 returns a chosen device to connect to. An accepted code 2 ends the Bluetooth
     * enable request, and other codes are ignored here.
     */
    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch(requestCode){
            case 1:
                if (resultCode == Activity.RESULT_OK) connectDevice(data);
                break;
            case 2:
                if (resultCode == Activity.RESULT_OK) bluetoothEnablePending = false;
                break;
            default:
                break;
        }
    }

    /**
     * Stores the count before the UI runnable uses it; e.g. a value of 3 shows rows 1 to 3 and
     * hides rows 4 to 7.
     */
    @Override public void onReceiveAxleTotalAmount(int action, final int value) {
        DebugManager.Companion.getInstance().i("축 수 수신: %d축", value);
        axleCount = value;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                int llAxleId;
                for(int i = 1; i <= 7; i++){
                    llAxleId = getResources().getIdentifier(String.format(Locale.getDefault(), "llAxle%d", i), "id", getPackageName());
                    if(llAxleId != 0){
                        if (i <= axleCount) {
                            dialogHelper.id(llAxleId).visible();
                        } else {
                            dialogHelper.id(llAxleId).gone();
                        }
                    }
                }
                DebugManager.Companion.getInstance().i("차량 정보 요청");
                // Next link of the read chain; the reply arrives in onReceiveUserConfig01.
                device.sendCommand(Command.UserConfig01); // 차종 정보 요청
            }
        });
    }

    /**
     * Last reply of the save chain; its result is reported through onSaveResult on the UI thread.
     */
    @Override public void onReceiveSetParameter(final boolean result) {
        DebugManager.Companion.getInstance().i("오차보정 설정 결과 -> %s", Boolean.toString(result));

        runOnUiThread(() -> onSaveResult(result));
    }

    /**
     * Both branches start from -2, so a comma-separated value, a null AppConfig or an exception
     * all leave an index that fails the range check in onReceiveAxleSuspension, keeping the
     * current truck image.
     */
    @Override public void onReceiveUserConfig01(int action, String value) {
        DebugManager.Companion.getInstance().i("onReceiveUserConfig01(action=%d, value=%s)", action, value);
        if(value.contains(",")){
            selectedCarIndex = -2;
        } else {
            selectedCarIndex = -2;
            try {
                AppConfig appConfig = AppConfig.getInstance(value);
                if(appConfig != null){
                    selectedCarIndex = appConfig.getSelectedCar();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        DebugManager.Companion.getInstance().i("서스펜션 정보 요청");
        // Requested in every case, so the read chain continues even when the config could not be
        // used.
        device.sendCommand(Command.FlashCarSelectAxleSuspension);

    }

    /**
     * Save chain step: after the location reply, sets the calibration state to 3 and waits for
     * onReceiveCalState.
     */
    @Override public void onReceiveLocation(int action, String value) {
        DebugManager.Companion.getInstance().i("Calibration 종류 설정 요청");
        device.sendCommand(Command.FlashEmptyFullCalibrationCalState, 3);
    }

    /**
     * Save chain step: after the date/time reply, sends location left-justified and space-padded
     * to 100 characters, e.g. a 3-character location gets 97 trailing spaces.
     */
    @Override public void onReceiveDateTime(int action, String value) {
        DebugManager.Companion.getInstance().i("Calibration 위치 정보 설정 요청");
        device.sendCommand(Command.FlashEmptyFullCalibrationLocation, String.format("%1$-100s", location));
    }

    /**
     * Save chain step: asks the network module to write the calibration to flash;
     * onReceiveWriteCalibrationToFlash continues.
     */
    @Override public void onReceiveCalState(int action, int value) {
        DebugManager.Companion.getInstance().i("캘리브레이션 변경 사항 플래시에 저장 요청");
        device.sendFunction(FunctionCommand.NetworkModuleWriteCalibrationToFlash);
    }

    /**
     * Continues whatever the result, requesting the history write next.
     */
    @Override public void onReceiveWriteCalibrationToFlash(boolean result) {
        DebugManager.Companion.getInstance().i("현재 이력을 플래시에 저장 요청");
        device.sendFunction(FunctionCommand.NetworkModuleHistoryWriteToFlash);
    }

    /**
     * Continues to the final parameter set, whose reply comes to onReceiveSetParameter.
     */
    @Override public void onReceiveHistoryWriteToFlash(boolean result) {
        DebugManager.Companion.getInstance().i("변경된 사항으로 파라미터 설정 요청");
        device.sendFunction(FunctionCommand.NetworkModuleSetParameter);
    }


    /**
     * A true result starts the weight chain: axle weights, axle errors, total, total error,
     * payload, payload error. False only shows a hardware-check toast.
     */
    @Override public void onReceiveCalWeight(final boolean result) {
        if(result){
            sleep(0);
            DebugManager.Companion.getInstance().i("축 중량 요청");
            device.sendCommand(Command.WeightReportAxleWeight);
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    toast(R.string.check_hardware);
                }
            });
        }
    }

    /**
     * Save chain step after the ratio write; a false result ends the chain here and only hides the
     * loading indicator.
     */
    @Override
    public void onReceiveCalcLoadCellWeight(boolean result) {
        if(result == false){
            showLoading(false);
            return;
        }
        DebugManager.Companion.getInstance().i("Calibration 날짜/시간 설정 요청");
        // The pattern gives 19 characters, padded with 11 trailing spaces to the 30 that the
        // date/time field is sent with.
        String formattedDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
        device.sendCommand(Command.FlashEmptyFullCalibrationDateTime, String.format("%1$-30s", formattedDateTime));

    }

    @Override
    public void onReceiveAxleWeight(int[] values) {
        DebugManager.Companion.getInstance().i("축 중량 데이터 수신");
        axleWeights = values;
        sleep(0);
        DebugManager.Companion.getInstance().i("축 에러 정보 요청");
        device.sendCommand(Command.WeightReportAxleError);
    }

    /**
     * Shows one row per error code. Code 0 shows the stored weight divided by 1000 with one
     * decimal and a trailing space, e.g. 8200 gives "8.2 ", plus the unit label. Codes 1 and 2
     * show the string resources axle_error1 and axle_error2, any other non-zero code shows
     * axle_error2, and the unit label is hidden.
     */
    @Override
    public void onReceiveAxleError(final int[] values) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for(int i = 0, length = values.length; i < length; i++){
                    int res = getResources().getIdentifier(String.format(Locale.getDefault(), "tvWeight%d", i + 1), "id", getPackageName());
                    // Indexes with no tvWeight view are skipped without reading axleWeights.
                    if(res == 0){
                        continue;
                    }
                    DebugManager.Companion.getInstance().i("onReceiveAxleError():: values[%d]=%d", i, values[i]);
                    String msg;
                    if(values[i] == 0){
                        dialogHelper.id(res).textSize(30.0f);
                        msg = String.format(Locale.getDefault(), "%.1f ", axleWeights[i] / 1000.0);
                        int res2 = getResources().getIdentifier(String.format(Locale.getDefault(), "tvUnit%d", i+1), "id", getPackageName());
                        dialogHelper.id(res2).visible();
                    } else {
                        dialogHelper.id(res).textSize(30.0f);
                        int res2 = getResources().getIdentifier(String.format(Locale.getDefault(), "tvUnit%d", i+1), "id", getPackageName());
                        dialogHelper.id(res2).gone();
                        if(values[i] == 1 || values[i] == 2){
                            msg = getString(getResources().getIdentifier(String.format(Locale.getDefault(), "axle_error%d", values[i]), "string", getPackageName()));
                        } else {
                            msg = getString(R.string.axle_error2);
                        }
                    }
                    dialogHelper.id(res).text(msg);
                }
                // The total weight request is sent from inside the UI runnable, after every row is
                // updated.
                sleep(0);
                DebugManager.Companion.getInstance().i("총 중량 요청");
                device.sendCommand(Command.WeightReportCarTotalWeight);
            }
        });
    }

    /**
     * Stores the total for onReceiveCarTotalError, which formats it, then requests that error
     * code.
     */
    @Override
    public void onReceiveCarTotalWeight(int value) {
        DebugManager.Companion.getInstance().i("총 중량 데이터 수신");
        totalWeight = value;
        DebugManager.Companion.getInstance().i("총 중량 상태 요청");
        device.sendCommand(Command.WeightReportCarTotalError);
    }

    /**
     * Code 0 shows the total divided by 1000, e.g. 15400 as 15.4, with its unit. Code 1 shows
     * axle_error1 and any other code axle_error2, with the unit made invisible, which unlike gone
     * still reserves its space.
     */
    @Override
    public void onReceiveCarTotalError(final int value) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String msg;
                if(value == 0){
                    dialogHelper.id(R.id.tvTotalWeight).text(String.format(Locale.getDefault(), "%.1f", totalWeight / 1000.0));
                    dialogHelper.id(R.id.tvTotalWeightUnit).visible();
                } else {
                    if(value == 1){
                        msg = getString(R.string.axle_error1);
                    } else {
                        msg = getString(R.string.axle_error2);
                    }
                    dialogHelper.id(R.id.tvTotalWeight).text(msg);
                    dialogHelper.id(R.id.tvTotalWeightUnit).invisible();
                }
                sleep(0);
                DebugManager.Companion.getInstance().i("적재 중량 요청");
                device.sendCommand(Command.WeightReportCarPayloadWeight);
            }
        });
    }

    /**
     * Stores the payload value, then requests its error code; the reply goes to
     * onReceiveCarPayloadError.
     */
    @Override
    public void onReceiveCarPayloadWeight(int value) {
        DebugManager.Companion.getInstance().i("적재 중량 데이터 수신");
        payloadWeight = value;
        sleep(0);
        DebugManager.Companion.getInstance().i("적재 중량 상태 요청");
        device.sendCommand(Command.WeightReportCarPayloadError);
    }

    @Override
    public void onReceiveAutoSetSensorLink(boolean result) {

    }

    /**
     * Maps the payload error code to 0 for 0 or below, 1 for 1, and 2 for anything above, e.g. 5
     * maps to 2.
     */
    @Override
    public void onReceiveCarPayloadError(final int value) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DebugManager.Companion.getInstance().i("onReceiveAxleError():: value=%d", value);

                int res;
                if(value == 1){
                    res = 1;
                } else if(value > 1){
                    res = 2;
                } else {
                    res = 0;
                }

                if(res == 0){
                    String.format(Locale.getDefault(), "%.1f", payloadWeight / 1000.0);
                } else {
                    getString(getResources().getIdentifier(String.format(Locale.getDefault(), "axle_error%d", res), "string", getPackageName()));
                }
            }
        });
    }

    @Override
    public void onReceiveEmptySensorAdc(int action, int[] value) {

    }

    @Override
    public void onReceiveFullSensorAdc(int action, int[] value) {

    }

    @Override
    public void onReceiveLcgWeight(int[] value) {

    }

    @Override
    public void onReceiveFirmwareVersion(String value) {

    }

    @Override
    public void onReceiveSerialNumber(int action, String value) {

    }

    /**
     * Posts ChangeSavedEvent only when the device accepted the save; the loading indicator is
     * hidden and a toast shown either way.
     */
    public void onSaveResult(final boolean result) {
        if(result){
            EventBus.getDefault().post(new ChangeSavedEvent());
        }
        showLoading(false);
        toast(result ? R.string.calibration_save_ok : R.string.calibration_save_fail);
    }

    /**
     * Lets callers such as the login and checksum-error replies restart the read chain, since
     * requestAxleTotal shows the loading view.
     */
    private void requestAxleTotalOnUi(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                requestAxleTotal();
            }
        });
    }

    /**
     * A checksum error restarts the read chain from the axle count.
     */
    @Override
    public void onReceiveCheckSumError() {
        DebugManager.Companion.getInstance().i("onReceiveCheckSumError()");
        requestAxleTotalOnUi();
    }

    /**
     * Logs in again; the login reply then restarts the read chain.
     */
    @Override
    public void onReceiveClientConnectionError() {
        DebugManager.Companion.getInstance().i("onReceiveClientConnectionError()");
        login(false);
    }

    /**
     * Only hides the loading indicator; no request is resent.
     */
    @Override
    public void onReceivePacketVersionError() {
        DebugManager.Companion.getInstance().i("onReceivePacketVersionError()");

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showLoading(false);
            }
        });
    }

    /**
     * Uses the default-locale NumberFormat because the displays are written by String.format in
     * that locale, where the decimal separator may be a comma, e.g. "10,5" parses to 10.5.
     * Trimming drops the trailing space added in onReceiveAxleError. Text that does not start with
     * a number, e.g. one starting with a letter, makes NumberFormat throw ParseException, rethrown
     * as NumberFormatException.
     */
    private double parseDisplayedWeight(String text) {
        try {
            return NumberFormat.getInstance(Locale.getDefault()).parse(text.trim()).doubleValue();
        } catch (ParseException e) {
            throw new NumberFormatException(e.getMessage());
        }
    }

    /**
     * Adds to to a weight. Button tag 0 scales all seven axles so they follow the new total; any
     * other tag adds to to that axle and to the total. E.g. total 10.0 and to 0.1 give ratio 1.01,
     * so an axle tag of 4.0 becomes 4.04 and the total shows 10.1.
     */
    public void onAxleUp(View view, double to) {

        // View에 붙어 있는 태그를 얻는다.
        if(view.getTag() == null || axleCount == 0)
            return;
        // The button tag must be a String holding an integer; 0 selects the total, 1 to 7 an axle.
        int axle = Integer.parseInt((String)view.getTag());

        if(axle == 0){
            double max = parseDisplayedWeight(dialogHelper.id(R.id.tvTotalWeight).getText().toString());
            double ratio;
            // With a zero total there is nothing to scale, so each of the seven axles, hidden rows
            // included, is set to to / axleCount, e.g. 0.1 / 2 = 0.05.
            if(max == 0){
                ratio = to / axleCount;
            } else {
                ratio = (max + to) / max;
            }
            DebugManager.Companion.getInstance().i("ratio: %f", ratio);
            dialogHelper.id(R.id.tvTotalWeight).text(String.format(Locale.getDefault(), "%.1f", max + to));
            for(int i = 1; i <= 7; i++){
                int res = getResources().getIdentifier(String.format(Locale.getDefault(), "tvWeight%d", i), "id", getPackageName());
                // Reads the tag rather than the text, which keeps the precision the two-decimal
                // text rounds off; Double's toString always uses a dot, so parseDouble works in
                // any locale.
                double value = Double.parseDouble(dialogHelper.id(res).getTag().toString());
                DebugManager.Companion.getInstance().i("axle%d: weight: %f", i, value);
                if(max == 0){
                    value = ratio;
                } else {
                    value = value * ratio;
                }
                dialogHelper.id(res).tag(Double.valueOf(value))
                        .text(String.format(Locale.getDefault(), "%.2f", value));
            }
        } else {
            int res = getResources().getIdentifier(String.format(Locale.getDefault(), "tvWeight%d", axle), "id", getPackageName());
            // Reads the displayed text rather than the tag, so the step starts from what the row
            // shows, including device weights written by onReceiveAxleError.
            double weight = parseDisplayedWeight(dialogHelper.id(res).getText().toString()) + to;

            dialogHelper.id(res).tag(Double.valueOf(weight))
                    .text(String.format(Locale.getDefault(), "%.2f", weight));

            double value = parseDisplayedWeight(dialogHelper.id(R.id.tvTotalWeight).getText().toString());
            // The total moves by the same step, shown with one decimal while axles show two.
            dialogHelper.id(R.id.tvTotalWeight).text(String.format(Locale.getDefault(), "%.1f", value + to));
        }
    }

    /**
     * 축 다운 클릭
     * 총 중량
     * @param view
     */
    public void onAxleDown(View view, double to) {
        // Mirror of onAxleUp with to subtracted: for the total, ratio = (max - to) / max, e.g.
        // 10.0 and 0.1 give 0.99, so 4.0 becomes 3.96; with a zero total each axle becomes -(to /
        // axleCount), e.g. -0.05 for two axles and 0.1.
        if(view.getTag() == null || axleCount == 0)
            return;
        int axle = Integer.parseInt((String)view.getTag());

        if(axle == 0){
            double max = parseDisplayedWeight(dialogHelper.id(R.id.tvTotalWeight).getText().toString());
            double ratio;
            if(max == 0){
                ratio = to / axleCount;
            } else {
                ratio = (max - to) / max;
            }

            dialogHelper.id(R.id.tvTotalWeight).text(String.format(Locale.getDefault(), "%.1f", max - to));

            for(int i = 1; i <= 7; i++){
                int res = getResources().getIdentifier(String.format(Locale.getDefault(), "tvWeight%d", i), "id", getPackageName());
                double value = Double.parseDouble(dialogHelper.id(res).getTag().toString());
                DebugManager.Companion.getInstance().i("axle%d: weight: %f", i, value);
                if(max == 0){
                    value = -1 * ratio;
                } else {
                    value = value * ratio;
                }
                dialogHelper.id(res).tag(Double.valueOf(value))
                        .text(String.format(Locale.getDefault(), "%.2f", value));
            }
        } else {
            int res = getResources().getIdentifier(String.format(Locale.getDefault(), "tvWeight%d", axle), "id", getPackageName());
            double weight = parseDisplayedWeight(dialogHelper.id(res).getText().toString()) - to;
            dialogHelper.id(res).tag(Double.valueOf(weight))
                    .text(String.format(Locale.getDefault(), "%.2f", weight));

            double value = parseDisplayedWeight(dialogHelper.id(R.id.tvTotalWeight).getText().toString());
            dialogHelper.id(R.id.tvTotalWeight).text(String.format(Locale.getDefault(), "%.1f", value - to));
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Adds the two items whose ids onContextItemSelected switches on.
        menu.add(0, weightInputMenuId, 0, R.string.menu_weight_input);
        menu.add(0, settingsMenuId, 0, R.string.menu_settings);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case weightInputMenuId:
                openWeightInput();
                return true;
            case settingsMenuId:
                openSettings();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * This handler and those below are reached by name from bindViews.
     */
    public void onClickClose(View v) {
        startClickAnimation(v);
        finish();
    }

    /**
     * Zeroes the seven rows' text and tags and the total, but unlike onClickCancel keeps row
     * visibility and sends nothing to the device.
     */
    public void onClickClear(View v){
        startClickAnimation(v);
        for(int i = 0; i < 7; i++){
            int res = getResources().getIdentifier(String.format(Locale.getDefault(), "tvWeight%d", i + 1), "id", getPackageName());
            dialogHelper.id(res).text("0.0")
                    .tag(Double.valueOf(0));
        }
        dialogHelper.id(R.id.tvTotalWeight).text("0.0");
    }

    public void onClickEmptyWeight(View v) {
        startClickAnimation(v);
        startActivity(new Intent(this, EmptyWeightActivity.class));
        // Finishing after starting the next screen leaves this one off the back stack; the two
        // handlers below do the same.
        finish();
    }

    public void onClickFullWeight(View v) {
        startClickAnimation(v);
        startActivity(new Intent(this, FullWeightActivity.class));
        finish();
    }

    public void onClickRecovery(View v) {
        startClickAnimation(v);
        startActivity(new Intent(this, RecoveryWeightSettingsActivity.class));
        finish();
    }

    /**
     * A short press steps by 0.1, a long press by 0.9.
     */
    public void onClickAxleUp(View v) {
        startClickAnimation(v);
        onAxleUp(v, 0.1);
    }

    public void onLongClickAxleUp(View v) {
        startClickAnimation(v);
        onAxleUp(v, 0.9);
    }

    public void onClickAxleDown(View v) {
        startClickAnimation(v);
        onAxleDown(v, 0.1);
    }

    public void onLongClickAxleDown(View v) {
        startClickAnimation(v);
        onAxleDown(v, 0.9);
    }

    /**
     * Discards on-screen edits by clearing and hiding the rows, then rebuilds them from the device
     * through the read chain.
     */
    public void onClickCancel(View v) {
        startClickAnimation(v);
        resetWeightDisplays();
        requestAxleTotal();
    }

    public void onClickSave(View v) {
        startClickAnimation(v);
        // After confirmation, starts the save chain; its steps follow in the reply handlers from
        // onReceiveFullAxleWeight through onReceiveSetParameter.
        AppUtil.showAlertDialog(themedContext, R.string.calibration_title, R.string.calibration_confirm_process, (dialog, which) -> {

            // 현재 축 데이터를 플래시에 반영한다.
            // 명령들은 순차적으로 수행되어야 하므로 동시에 수행되는 명령이 없어야 함.
            // 한 번에 하나 씩 전송하고 응답을 받으면 다른 걸 전송하는 식
            location = "";

            showProgress(true, R.string.saving);
            showLoading(true);
            (new Thread(new ChangesChecker(saveDelaySeconds))).start();
            DebugManager.Companion.getInstance().i("만차 중량 요청");
            // Sent with no data first; the reply comes to onReceiveFullAxleWeight, whose action 1
            // branch adds the on-screen tags and writes the values back.
            device.sendCommand(Command.FlashEmptyFullCalibrationFullAxleWeight);
        }, AppUtil.onClickNothing, android.R.string.ok, android.R.string.cancel);
    }

    /**
     * EventBus calls this on the main thread for each ResendRequestEvent; after confirmation it
     * restarts the same save chain as onClickSave.
     */
    public void onEventMainThread(ResendRequestEvent event) {
        AppUtil.showAlertDialog(themedContext, R.string.calibration_title, R.string.calibration_save_fail_confirm_retry, (dialog, which) -> {
            location = "";

            showProgress(true, R.string.saving);
            showLoading(true);
            (new Thread(new ChangesChecker(saveDelaySeconds))).start();
            DebugManager.Companion.getInstance().i("만차 중량 요청");
            device.sendCommand(Command.FlashEmptyFullCalibrationFullAxleWeight);
        }, AppUtil.onClickNothing, android.R.string.yes, android.R.string.cancel);
    }

    public final void openSettings() {
    }

    public final void openWeightInput(){
    }

    @Override
    public void onGetConnectedDeviceName(String deviceName) {
        // Fills the {1} placeholder of the connected_with string with the device name.
        toast(getString(R.string.connected_with).replace("{1}", deviceName));
    }

    @Override
    public void onGetToastMessageKey(String message) {
        // The message is a string resource name; getIdentifier returns 0 if none matches.
        toast(getResources().getIdentifier(message, "string", getPackageName()));
    }

    @Override
    public void onReceiveWriteCarSelectToFlash(boolean result) {
        // unused
    }

    @Override
    public void onReceiveAxleLinkUnitWeight(int[] values) {
        // unused
    }

    @Override
    public void onReceiveAxleLinkAlgorithm(int[] values) {
        // unused
    }

    @Override
    public void onReceiveLcgTotalAmount(int value) {
        // unused
    }

    @Override
    public void onReceiveLcgError(int[] values) {
        // unused
    }

    @Override
    public void onReceiveLiftAxleStatus(int[] values) {
        // unused
    }

    @Override
    public void onReceiveCarZeroPayloadWeight(int value) {
        // unused
    }

    @Override
    public void onReceiveCarZeroPayloadError(int value) {
        // unused
    }

    @Override
    public void onReceiveAxleLinkAxle(int action, int[] values) {
        // unused
    }

    @Override
    public void onReceiveLcgLinkUnitWeight(int[] values) {
        // unused
    }

    @Override
    public void onReceiveLcgLinkAlgorithm(int[] values) {
        // unused
    }

    @Override
    public void onReceiveAxleLinkCorrectionFactor(double[] values) {
        // unused
    }

    @Override
    public void onReceiveSensorModulePositionSet(boolean result) {
        // unused
    }

    @Override
    public void onReceivePushAutoZero(int[] values) {
        // unused
    }

    /**
     * With action 1 it writes back seven values: for each of the first axleCount axles the device
     * value plus the row's tag times 1000, e.g. 5000 and a tag of 0.5 give 5500, and 0 for the
     * rest. Any other action turns the first axleCount values into shares of their sum, e.g. 6000
     * and 4000 give 0.6 and 0.4, and sends them as the ratio.
     */
    @Override
    public void onReceiveFullAxleWeight(int action, int[] value) {
        DebugManager.Companion.getInstance().i("onReceiveFullAxleWeight()");
        if(action == 1){
            DebugManager.Companion.getInstance().i("만차 중량 설정 요청");
            int[] weights = new int[7];
            for(int i = 0; i < 7; i++){
                int res = getResources().getIdentifier(String.format(Locale.getDefault(), "tvWeight%d", i + 1), "id", getPackageName());
                double weight = Double.parseDouble(dialogHelper.id(res).getTag().toString());
                // value needs at least axleCount entries; the int cast truncates toward zero, so a
                // tag of -0.1234 adds -123.
                weights[i] = i < axleCount ? value[i] + (int)(weight * 1000) : 0;
            }
            device.sendCommand(Command.FlashEmptyFullCalibrationFullAxleWeight, weights);
        } else {
            // 축 중량 비율 설정 명령을 날려야 함
            double[] weights = new double[7];
            int total = 0;
            for(int i = 0; i < 7; i++) {
                total += i < axleCount ? value[i] : 0;
            }
            DebugManager.Companion.getInstance().i("total = %d", total);
            for(int i = 0; i < 7; i++) {
                // The division is done in double, so a zero total yields NaN or infinity rather
                // than an exception.
                weights[i] = i < axleCount ? value[i] * 1.0 / total * 1.0: 0;
                DebugManager.Companion.getInstance().i("ratio[%d] = %d / %d = %f", i, value[i], total, weights[i]);
            }
            DebugManager.Companion.getInstance().i("만차 중량 비율 설정 요청");
            device.sendCommand(Command.FlashEmptyFullCalibrationFullAxleRatio, weights);
        }
    }

    /**
     * Save chain step: after the ratio write, asks the module to calculate the load-cell weight;
     * onReceiveCalcLoadCellWeight continues.
     */
    @Override
    public void onReceiveFullAxleRatio(int action, double[] value) {
        DebugManager.Companion.getInstance().i("로드셀 중량 계산 요청");
        device.sendFunction(FunctionCommand.NetworkModuleCalcLoadCellWeight);

    }

    @Override
    public void onReceiveMiddleAxleWeight(int[] value) {
        // unused
    }

    @Override
    public void onReceiveMiddleAxleRatio(double[] value) {
        // unused
    }

    @Override
    public void onReceiveFullLcgWeight(int[] value) {
        // unused
    }

    @Override
    public void onReceiveEmptyAxleWeight(int action, int[] value) {
        // unused

    }

    @Override
    public void onReceiveEmptyAxleRatio(int action, double[] value) {
        // unused
    }

    @Override
    public void onReceiveEmptyLcgWeight(int[] value) {
        // unused
    }

    @Override
    public void onReceiveMiddleLcgWeight(int[] value) {
        // unused
    }

    @Override
    public void onReceiveSensorLinkTotalAmount(int action) {
        // Unused
    }

    @Override
    public void onReceiveMiddleSensorAdc(int[] value) {
        // Unused
    }

    @Override
    public void onReceiveSensorLinkUnitWeight(int[] values) {
        // Unused
    }

    @Override
    public void onReceiveSensorLinkChannel(int[] values) {
        // Unused
    }

    @Override
    public void onReceiveHistoryRestoreFromFlash(boolean result) {
        // Unused
    }

    @Override
    public void onReceiveHistoryAmount(int[] values) {
        // Unused
    }

    @Override
    public void onReceiveSensorLinkSn(int[] values) {
        // Unused
    }

    @Override
    public void onReceiveNetworkModuleResetZeroPayload(boolean result) {
        // Unused
    }

    @Override
    public void onReceiveNetworkModuleWriteEquipmentInfoToFlash(boolean result) {
        // Unused
    }

    @Override
    public void onReceiveNetworkModuleClearFlashAll(boolean result) {
        // Unused
    }

    @Override
    public void onReceiveFlashEquipmentInfoClientConnected(int index, String value) {
        // unused
    }

    @Override
    public void onReceiveReadCarSelectFromFlash(boolean result) {
        // unused
    }

    /**
     * Stores the address under the key onResume reads to reconnect later, then logs in; the login
     * reply starts the read chain.
     */
    @Override
    public void onConnected(String deviceName, String address) {
        showNotice(R.string.calibration_notice);
        setBluetoothButton(true);

        // 마지막 접속한 주소를 기억한다.
        if(address != null){
            preferences.edit().putString("address", address).apply();
        }
        if(device != null) {
            login(false);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        bluetoothEnablePending = false;
    }

    @Override
    public void onConnecting(String deviceName, String address) {
        showNotice(R.string.title_connecting);
    }

    @Override
    public void onError(Exception e) {
        DebugManager.Companion.getInstance().e(e.toString());
    }

    @Override public void onInvalidPacket() {
        // Only shows a toast; unlike onInvalidData no request is resent.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                toast(R.string.invalid_packet);
            }
        });
    }

    @Override
    public void onStateNone(String deviceName, String address) {
        showNotice(R.string.title_not_connected);
    }

    /**
     * Reconnects to the same address at once, with no attempt limit here.
     */
    @Override
    public void onDisconnected(String deviceName,String address) {
        DebugManager.Companion.getInstance().i("onDisconnected(device=%s, address=%s)", deviceName, address);

        showNotice(R.string.not_connected);

        if(device != null){
            device.connect(address);
        }
    }

    /**
     * Builds a code from the suspension values: each non-negative value is rounded down to a
     * multiple of 1000 and followed by x, and then the xx ending is removed. E.g. {2105, 1003, -1}
     * gives "2000x1000x", then "2000x1000xx", then "2000x1000". If every value is negative the
     * code is "x". With no matching car type the lookup is repeated with null in place of the
     * code.
     */
    @Override
    public void onReceiveAxleSuspension(int action, final int[] value) {
        DebugManager.Companion.getInstance().i("onReceiveAxleSuspension()");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                StringBuilder builder = new StringBuilder();
                for(int code: value){
                    if(code >= 0){
                        builder.append(String.format(Locale.getDefault(), "%dx", code - Math.round(code % 1000)));
                    }
                }

                StringBuilder axleCode = new StringBuilder(builder.append("x").toString().replace("xx", ""));
                DebugManager.Companion.getInstance().i("axleCode: %s", axleCode.toString());

                List<CarType> carTypes = carTypeProvider.getCarTypes(axleCount, axleCode.toString());
                if(carTypes != null){
                    DebugManager.Companion.getInstance().i("검색된 차종 수: %d", carTypes.size());
                }
                if(carTypes == null || carTypes.isEmpty()){
                    carTypes = carTypeProvider.getCarTypes(axleCount, null);
                }
                // Only an index from onReceiveUserConfig01 within the list picks an image; the
                // drawable name is the file name without .png, and a found id is saved for
                // bindViews to restore.
                if(carTypes != null && (selectedCarIndex >= 0 && selectedCarIndex < carTypes.size()) ){
                    String imageName = carTypes.get(selectedCarIndex).getFileName().replace(".png", "");
                    DebugManager.Companion.getInstance().i("imageName: %s", imageName);
                    int res = getResources().getIdentifier(imageName, "drawable", getPackageName());
                    if(res != 0) {
                        dialogHelper.id(R.id.ivTruck).image(res);
                        preferences.edit().putInt("selectedCarRes", res).apply();
                    }
                }
                // Hides the loading view shown by requestAxleTotal, ending the read chain.
                showLoading(false);

            }
        });
    }

    /**
     * Clears the inherited login attempt counter, marks the application logged in so
     * requestAxleTotal proceeds, and restarts the read chain on the UI thread.
     */
    @Override
    public void onReceiveLogin(int action, String value) {
        DebugManager.Companion.getInstance().i("onReceiveLogin(action=%d, value=%s)", action, value);
        loginAttemptCount = 0;
        application.setLoggedIn(true);
        requestAxleTotalOnUi();
    }

    /**
     * Handled the same way as onReceiveLogin.
     */
    @Override public void onReceiveLoginAsAdmin(int action, String value) {
        DebugManager.Companion.getInstance().i("onReceiveLogin(action=%d, value=%s)", action, value);
        loginAttemptCount = 0;
        application.setLoggedIn(true);
        requestAxleTotalOnUi();
    }

    /**
     * Not cancelable, so the user must choose: OK finishes the activity, cancel leaves it open.
     */
    private void showBluetoothUnavailableDialog() {
        AlertDialog alertDialog = AppUtil.showAlertDialog(themedContext, R.string.alert_dialog_no_bt,
                (dialog, which) -> finish(),
                AppUtil.onClickNothing,
                android.R.string.ok,
                android.R.string.cancel
        );
        alertDialog.setCancelable(false);
    }



    /**
     * Shows the enable-Bluetooth prompt if the adapter is off. bluetoothEnablePending stops the
     * prompt from appearing again while the system request is open, and onStart or the request's
     * result clears it.
     */
    @Override
    public synchronized void onResume() {
        super.onResume();

        if(bluetoothEnablePending) return;
        if(device == null) return;

        if(device.getAdapter() != null && !device.getAdapter().isEnabled()){
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(themedContext);
            builder.setMessage(R.string.alert_dialog_turn_on_bt)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(R.string.enable_bluetooth_title)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            bluetoothEnablePending = true;
                            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                            startActivityForResult(enableBtIntent, 2);
                        }
                    });
            builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    showBluetoothUnavailableDialog();
                }
            });
            builder.create().show();

            return;
        }

        // An intent address was already paired in bindViews, so the saved-address logic is
        // skipped.
        if(getIntent().getStringExtra("address") != null){
            return;
        }

        String address = preferences.getString("address", null);
        DebugManager.Companion.getInstance().i("address: %s", address);
        // With no saved address, connectNetworkModule runs once per activity instance, guarded by
        // connectAttempts.
        if(device.getAdapter() != null && device.getAdapter().isEnabled()
                && address == null && connectAttempts == 0){
            connectAttempts += 1;
            connectNetworkModule();
        }

        // A saved address from onConnected is reconnected to directly.
        if(device != null && !device.isConnected() && address != null){
            device.startAndConnect(address);
        }
        if(device != null && !device.isConnected() && address == null && connectAttempts == 0){
            connectNetworkModule();
        }
        // Does nothing unless already connected, e.g. when resuming while the link is up.
        requestAxleTotal();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchStartX = event.getX();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            float touchDistanceX = Math.abs(touchStartX - event.getX());
        }

        // Returning true marks every touch on views using this listener as consumed.
        return true;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Matches popup items by resource id; any other item returns false so it is not treated as
        // handled.
        if(item.getItemId() == R.id.menu_weight_input){
            openWeightInput();
            return true;
        } else if(item.getItemId() == R.id.menu_settings){
            openSettings();
            return true;
        }
        return false;
    }

    @Override
    public void onBluetoothNotSupported() {
        alert(R.string.enable_bluetooth_title, R.string.bluetooth_not_supported, AppUtil.onClickNothing);
    }

    @Override
    public void onInvalidData(int cmd, int data) {
        // Both the toast and the restart of the read chain run on the UI thread, since
        // requestAxleTotal shows the loading view.
        runOnUiThread(new Runnable() {
            @Override public void run() {
                toast(R.string.invalid_packet);
                requestAxleTotal();
            }
        });
    }
}
