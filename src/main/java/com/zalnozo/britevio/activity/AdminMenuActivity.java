/*
 * Runs an admin screen that talks to one BriteVio device over Bluetooth: it connects or reconnects
 * on resume and on disconnect, logs in, and then polls sensor data on a timer. Device replies
 * arrive through the many listener callbacks, and each handled reply sends the next command, so
 * polling, weight reading, factory reset, channel change and serial or modem number updates all
 * run as request and reply chains. Callbacks hop to the UI thread with runOnUiThread before they
 * touch views, and results are appended to the etLog box or shown as toasts. State shared between
 * callbacks lives in public fields: requestTimer tells whether polling is on, sensorValues holds
 * the current channel list, and the flags awaitingFirmwareVersion and channelChanging route a
 * reply to the flow that asked for it.
 */
package com.zalnozo.britevio.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.zalnozo.britevio.domain.SensorValue;
import com.zalnozo.britevio.global.BaseMenuActivity;
import com.zalnozo.britevio.global.DebugManager;
import com.torvalor.util.AppUtil;

import kr.co.judico.britevio.R;

import app.britevio.listener.AxleSettingListener;
import app.britevio.listener.CommandResultListener;
import app.britevio.listener.ConnectionErrorListener;
import app.britevio.listener.DeviceInfoListener;
import app.britevio.listener.InvalidDataListener;
import app.britevio.listener.ModemInfoListener;
import app.britevio.listener.RawDataListener;
import app.britevio.listener.WeightListener;
import app.britevio.util.StringUtil;

import event.SensorEvent;

import device.BluetoothStateListener;
import device.FunctionCommand;
import device.Command;
import device.BriteVioDevice;

import com.androidquery.AQuery;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Admin screen for one BriteVio device over Bluetooth. Polling sends a channel request every 1500
 * ms, and each reply triggers the next request: channel, serial, ADC. The weight replies are
 * chained the same way: axle weight, axle error, total weight, total error, payload weight,
 * payload error. Factory reset first reads the firmware version, then clears the network module.
 */
public class AdminMenuActivity extends BaseMenuActivity implements BluetoothStateListener,
        View.OnTouchListener, WeightListener, CommandResultListener, AxleSettingListener,
        ViewPager.OnPageChangeListener, ConnectionErrorListener, DeviceInfoListener, RawDataListener,
        InvalidDataListener, ModemInfoListener {

    public final int statusNormal = 1;
    public final int statusPending = 1;
    public final int statusError = 2;
    /**
     * Counts automatic searches started by onResume when no address is stored; the search starts
     * only while this is 0, so a later resume does not search again.
     */
    public int connectAttempts = 0;
    /**
     * Axle count from the last onReceiveAxleTotalAmount; it is -1 until then, which makes
     * updateAxleViews hide all six axle rows.
     */
    public int axleCount = -1;
    /**
     * Latest weights from the device; the display divides them by 1000 and shows one decimal.
     */
    public int carPayloadWeight, totalWeight;
    /**
     * Replaced on each axle weight reply, before the axle error request goes out.
     */
    public int[] axleWeights;
    /**
     * Non-null exactly while polling is on; setDataRequesting creates it on start, cancels and
     * clears it on stop, and tests it for null to decide whether a start is needed.
     */
    public Timer requestTimer;
    /**
     * While ignoreSensorEvents is true, onEventMainThread drops sensor events. channelChanging is
     * set after a successful channel change so that the next ADC reply restarts polling instead of
     * updating sensor values.
     */
    public boolean ignoreSensorEvents = false, channelChanging = false;
    /**
     * X position of the last ACTION_DOWN seen by onTouch.
     */
    public float touchStartX;
    /**
     * SensorValue objects for the current polling cycle, one per channel; onReceiveCh replaces the
     * list and the serial and ADC replies fill it in. It is null before the first channel reply.
     */
    public List sensorValues;
    /**
     * Set when the user agrees to open the system enable-Bluetooth screen; while set, onResume
     * returns at once.
     */
    public boolean bluetoothPrompted;
    /**
     * Routes the next firmware version reply into the factory reset flow instead of the log;
     * onFactoryResetConfirmed sets it and that reply clears it.
     */
    public boolean awaitingFirmwareVersion = false;
    /**
     * Numeric firmware version read during factory reset; above 4100 the module is rebooted
     * automatically after initialization. It keeps its old value if the version text does not
     * parse.
     */
    public int firmwareVersionCode = 0;

    /**
     * Binds the buttons, prepares the log box, creates or reuses the device and registers this
     * activity as its listener; onCreate calls it after setContentView, since the lookups need the
     * inflated layout. Click handlers are bound by method name through AQuery, so renaming an
     * onClick method unbinds its button.
     */
    private void setupViews() {
        //view binding
        dialogHelper
                .id(R.id.btClose).clicked(this, "onClickClose")
                .id(R.id.btSerialNumber).clicked(this, "onClickSerialNumber")
                .id(R.id.btSetSerialNumber).clicked(this, "onClickSetSerialNumber")
                .id(R.id.btModemNumber).clicked(this, "onClickModemNumber")
                .id(R.id.btSetModemNumber).clicked(this, "onClickSetModemNumber")
                .id(R.id.btFirmwareVersion).clicked(this, "onClickFirmwareVersion")
                .id(R.id.btBackupRestore).clicked(this, "onClickBackupRestore")
                .id(R.id.btFactoryReset).clicked(this, "onClickFactoryReset");
        //setup EditText
        EditText etLog = (EditText) findViewById(R.id.etLog);
        // The log box is written only by code, so the soft keyboard is kept from opening when it
        // gains focus.
        etLog.setShowSoftInputOnFocus(false);
        //access to the BriteVio device
        if (device == null) {
            // A new device is made only when none exists yet, and it is stored on the application
            // object as well as in the inherited field.
            device = new BriteVioDevice(this, this);
            application.setBriteVio(device);
        }
        // Listeners are set before the adapter check, so even a device with no Bluetooth adapter
        // is wired to this activity.
        registerListeners();

        if (device.getAdapter() == null) {
            //if there is no Bluetooth adapter in this device, display an alert dialog and exit
            showNoBluetoothDialog();
        }
    }

    //show alert dialog for No Bluetooth installed
    public final void showNoBluetoothDialog() {
        // OK exits the screen through onExitConfirmed; cancel does nothing.
        DialogInterface.OnClickListener retry = (arg0, arg1) -> AdminMenuActivity.this.onExitConfirmed(arg0, arg1);
        AlertDialog alert = AppUtil.showAlertDialog(themedContext, R.string.alert_dialog_no_bt, retry, AppUtil.onClickNothing, android.R.string.ok, android.R.string.cancel);
        // Back presses and outside taps cannot dismiss the dialog, so the user must pick a button.
        alert.setCancelable(false);
    }

    /**
     * OK handler of the no-Bluetooth dialog; it finishes the activity whichever dialog or button
     * called it.
     */
    public final void onExitConfirmed(DialogInterface arg0, int arg1) {
        finish();
    }

    /**
     * Shows the progress dialog titled with the initialize menu text and appends that text to the
     * log; onFactoryResetConfirmed runs it on the UI thread while the firmware version request
     * goes out.
     */
    public final void startInitialize() {
        final String activityItemName = getString(R.string.menu_admin_menu_initialize);
        showProgress(true, activityItemName);
        //Log history of activities.
        DebugManager.Companion.getInstance().i("공장 초기화 요청");
        //display log message
        AQuery etLog = dialogHelper.id(R.id.etLog);
        EditText editText = etLog.getEditText();
        String current = editText.getText().toString();
        // Appends on a new line: with an empty log the result is just the new text, and a log
        // holding "A" becomes "A\r\nB". Every log method in this class uses the same pattern.
        String message = String.format("%s%s", StringUtil.isEmpty(current) ? "" : current + "\r\n", activityItemName);
        editText.setText(message);
        // Moves the cursor to the end so the newest line is the one in view.
        editText.setSelection(editText.getText().length());
    }

    /**
     * First step of factory reset: flag the reply, show progress, then ask for the firmware
     * version. The flag is set before the command is sent so the reply cannot arrive first and be
     * logged as a plain version query.
     */
    public final void onFactoryResetConfirmed(DialogInterface arg0, int arg1) {
        //fetch firmware version
        awaitingFirmwareVersion = true;
        runOnUiThread(this::startInitialize);
        DebugManager.Companion.getInstance().i("펌웨어 버전 요청");
        device.sendCommand(Command.FlashEquipmentInfoFwVersion);
    }

    /**
     * Logs the entered modem number and sends it with ModemInfo; the reply reaches
     * onReceiveModemInfo, which starts a flash write when its action is 2.
     */
    public final void onModemNumberConfirmed(EditText editText, DialogInterface arg0, int arg1) {
        final String phoneNumber = editText.getText().toString();
        //display log message
        AQuery etLog = dialogHelper.id(R.id.etLog);
        EditText editText1 = etLog.getEditText();
        String current = editText1.getText().toString();
        String message = String.format("%s%s", StringUtil.isEmpty(current) ? "" : current + "\r\n", getString(R.string.modem_number) + " → " + phoneNumber);
        editText1.setText(message);
        editText1.setSelection(editText1.getText().length());

        device.sendCommand(Command.ModemInfo, phoneNumber, 11);
    }

    /**
     * Logs the entered serial number and sends it as FlashEquipmentInfoSerialNumber; the reply
     * reaches onReceiveSerialNumber, which starts a flash write when its action is 2.
     */
    public final void onSerialNumberConfirmed(EditText editText, DialogInterface arg0, int arg1) {
        final String serialNumber = editText.getText().toString();
        //display log message
        AQuery etLog = dialogHelper.id(R.id.etLog);
        EditText editText1 = etLog.getEditText();
        String current = editText1.getText().toString();
        String message = String.format("%s%s", StringUtil.isEmpty(current) ? "" : current + "\r\n", getString(R.string.serial_number) + " → " + serialNumber);
        editText1.setText(message);
        editText1.setSelection(editText1.getText().length());

        device.sendCommand(Command.FlashEquipmentInfoSerialNumber, serialNumber, 20);
    }

    /**
     * Confirm handler of the channel dialog: it checks both fields, then sends the old and new
     * channel numbers as SensorModulePositionSet, so old 3 and new 5 give {3, 5}. A failed check
     * or parse shows a toast and restarts the polling that onEventMainThread stopped; after a
     * send, polling resumes only once the device confirms the change.
     */
    public final void onChannelChangeConfirmed(AQuery vw, DialogInterface dialog, int which) {
        //check if the first EditText is empty
        if (vw.id(R.id.etOldChannel).getText() == null || StringUtil.isEmpty(vw.id(R.id.etOldChannel).getText().toString())) {
            toast(R.string.enter_channel_no_old, Toast.LENGTH_LONG);
            setDataRequesting(true);
            return;
        }
        //check if the second EditText is empty
        if (vw.id(R.id.etNewChannel).getText() == null || StringUtil.isEmpty(vw.id(R.id.etNewChannel).toString())) {
            toast(R.string.enter_channel_no_to_be_changed, Toast.LENGTH_LONG);
            setDataRequesting(true);
            return;
        }
        // Text that is not a whole number makes parseInt throw NumberFormatException, which the
        // catch below handles like an empty field.
        try {
            // Prepare data parameter
            int[] data = new int[]{Integer.parseInt(vw.id(R.id.etOldChannel).getText().toString()), Integer.parseInt(vw.id(R.id.etNewChannel).getText().toString())};
            DebugManager.Companion.getInstance().i("채널 변경 요청");
            device.sendFunction(FunctionCommand.SensorModulePositionSet, data);
        } catch (Exception e) {
            toast(R.string.enter_channel_no_to_be_changed, Toast.LENGTH_LONG);
            setDataRequesting(true);
        }
    }

    /**
     * Cancel restarts the polling that was stopped when the dialog opened.
     */
    public final void onChannelChangeCancelled(DialogInterface dialog, int which) {
        setDataRequesting(true);
    }

    /**
     * UI-thread handler for onInvalidData; besides the toast it restarts polling, which
     * onInvalidPacket does not do.
     */
    public final void showInvalidPacket() {
        toast(R.string.invalid_packet);
        setDataRequesting(true);
    }

    /**
     * Looks up the rows rlAxle1 to rlAxle6 by resource name, shows those up to axleCount and hides
     * the rest with gone so they take no space; with axleCount 4, rows 1 to 4 show and rows 5 and
     * 6 are hidden. onReceiveAxleTotalAmount runs it on the UI thread.
     */
    public final void updateAxleViews() {
        int axleRid;
        for (int i = 1; i <= 6; i++) {
            axleRid = getResources().getIdentifier(String.format(Locale.getDefault(), "rlAxle%d", i), "id", getPackageName());
            if (i <= axleCount) {
                dialogHelper.id(axleRid).visible();
            } else {
                dialogHelper.id(axleRid).gone();
            }
        }
    }

    public final void showCheckHardware() {
        toast(R.string.check_hardware);
    }

    /**
     * Maps the payload error value to 0, 1 or 2: below 1 gives 0, exactly 1 gives 1 and above 1
     * gives 2. For 0 the text is the payload weight divided by 1000 with one decimal, so 12345
     * becomes 12.3 in a locale with a dot; otherwise the string resource axle_error1 or
     * axle_error2 is loaded by name.
     */
    public final void showAxleError(int value) {
        DebugManager.Companion.getInstance().i("onReceiveAxleError():: value=%d", value);
        //Map value to an error index
        int whichError = 0;
        if (value < 1) whichError = 0;
        else if (value == 1) whichError = 1;
        else whichError = 2;
        String errorMessage;
        //Axle error message (not displayed)
        if (whichError == 0) {
            errorMessage = String.format(Locale.getDefault(), "%.1f", (double) carPayloadWeight / 1000.0);
        } else {
            errorMessage = getString(getResources().getIdentifier(String.format(Locale.getDefault(), "axle_error%d", whichError), "string", getPackageName()));
        }
    }

    /**
     * Logs a version reply that is not part of factory reset and hides the loading indicator shown
     * by onClickFirmwareVersion.
     */
    public final void logFirmwareVersion(String fwVersion) {
        //display log message
        AQuery etLog = dialogHelper.id(R.id.etLog);
        EditText editText = etLog.getEditText();
        String current = editText.getText().toString();
        String message = String.format("%s%s", StringUtil.isEmpty(current) ? "" : current + "\r\n", getString(R.string.firmware_version) + ": " + fwVersion);
        editText.setText(message);
        editText.setSelection(editText.getText().length());

        showLoading(false);
    }

    /**
     * Logs a modem number reply on the UI thread, whether it came from a query or from setting a
     * number.
     */
    public final void logModemNumber(String modemNumber) {
        //display log message
        AQuery etLog = dialogHelper.id(R.id.etLog);
        EditText editText = etLog.getEditText();
        String current = editText.getText().toString();
        String message = String.format("%s%s", StringUtil.isEmpty(current) ? "" : current + "\r\n", getString(R.string.modem_number) + ": " + modemNumber);
        editText.setText(message);
        editText.setSelection(editText.getText().length());
    }

    /**
     * Ends factory reset on the UI thread: it logs success or failure, hides progress and shows a
     * toast. On success the log adds a reboot note chosen by firmwareVersionCode: above 4100, as
     * with 4200, it says the module reboots itself, while 4100 or below, including an unparsed 0,
     * asks for a manual reboot.
     */
    public final void handleInitializeResult(boolean success) {
        //display log message
        AQuery etLog = dialogHelper.id(R.id.etLog);
        EditText editText = etLog.getEditText();
        String current = editText.getText().toString();
        String action = getString(success ? R.string.initialize_ok : R.string.initialize_fail);
        String responseMessage = success ? action + "\n" +
                getString(firmwareVersionCode > 4100 ? R.string.initialize_ok_auto_reboot : R.string.initialize_ok_reboot)
                : action;
        String message = String.format("%s%s", StringUtil.isEmpty(current) ? "" : current + "\r\n", responseMessage);
        editText.setText(message);
        editText.setSelection(editText.getText().length());

        showProgress(false);
        //show toast
        toast(getString(success ? R.string.initialize_ok : R.string.initialize_fail), Toast.LENGTH_LONG);
        // This branch checks only the version and not the success flag: with a version above 4100
        // the progress dialog reappears and RebootTask is scheduled with a 5000 ms delay.
        if (firmwareVersionCode > 4100) {
            showProgress(true, getString(R.string.initialize_ok_auto_reboot));
            timerTask(new RebootTask(), 5000L);
        }
    }

    /**
     * Ends a save started by a serial or modem reply with action 2: hides loading and shows a
     * toast for the flash write result.
     */
    public final void handleSaveResult(boolean success) {
        showLoading(false);
        toast(success ? R.string.save_ok : R.string.save_fail);
    }

    public final void hideLoadingIndicator() {
        showLoading(false);
    }

    public final void showChangeChannelOk() {
        toast(R.string.change_channel_ok);
    }

    public final void showChangeChannelFail() {
        toast(R.string.change_channel_fail);
    }

    /**
     * Logs a serial number reply on the UI thread, whether it came from a query or from setting a
     * number.
     */
    public final void logSerialNumber(String serialNumber) {
        //display log message
        AQuery etLog = dialogHelper.id(R.id.etLog);
        EditText editText = etLog.getEditText();
        String current = editText.getText().toString();
        String message = String.format("%s%s", StringUtil.isEmpty(current) ? "" : current + "\r\n", getString(R.string.serial_number) + ": " + serialNumber);
        editText.setText(message);
        editText.setSelection(editText.getText().length());
    }

    /**
     * Negative button of the enable-Bluetooth dialog in onResume; it leads to the no-Bluetooth
     * dialog, whose OK closes the screen.
     */
    public final void retryNoBluetoothDialog(DialogInterface arg0, int arg1) {
        showNoBluetoothDialog();
    }

    public final void showLoadingIndicator() {
        showLoading(true);
    }

    /**
     * UI-thread target of postRequesting.
     */
    public final void applyRequesting(boolean isRequesting) {
        setDataRequesting(isRequesting);
    }

    //request data
    public final void setDataRequesting(boolean requesting) {
        // Stopping cancels the timer and clears the field, so a later start builds a new Timer; a
        // cancelled java.util.Timer cannot take new tasks.
        if (!requesting) {
            DebugManager.Companion.getInstance().i("데이터 요청 중지");
            if (requestTimer != null) {
                requestTimer.cancel();
                requestTimer = null;
            }
            return;
        }

        // Starting is idempotent: with a timer already running, repeated starts from replies such
        // as onReceiveCheckSumError do nothing.
        if (requestTimer != null)
            return;

        /**
         * if the device is connected, and the user hasn't logged in
         */
        if (device != null && device.isConnected() && !application.isLoggedIn()) {
            //Log in as a normal user
            login(false);
            // Polling waits for login: the login reply handlers call postRequesting(true), which
            // comes back here once the application is logged in and then creates the timer.
            return;
        }

        // Runs on the Timer's own background thread, not the UI thread. Each tick sends only the
        // channel request; the rest of the cycle is driven by the replies through onReceiveCh,
        // onReceiveSn and onReceiveAdc.
        final TimerTask requestTimerTask = new TimerTask() {
            @Override
            public void run() {
                if (device != null && device.isConnected()) {
                    try {
                        DebugManager.Companion.getInstance().i("채널 정보 요청");
                        device.sendCommand(Command.SensorCanBufferCh);
                    } catch (Exception e) {
                        // The exception is caught inside the task, so the timer keeps running and
                        // the next tick tries again after the device restarts.
                        DebugManager.Companion.getInstance().e("requestData() -> %s", e.getMessage());
                        device.restart();
                    }
                }
            }
        };

        // showLoading touches views, so when this method is called off the UI thread the call is
        // posted with runOnUiThread.
        if (isMainThread()) {
            //Show progress indicator.
            showLoading(true);
        } else {
            runOnUiThread(this::showLoadingIndicator);
        }

        requestTimer = new Timer();
        final long delay = 0;
        final long period = 1500;
        // schedule with a period runs at a fixed delay: the first request goes out at once and
        // each later one about 1500 ms after the previous run, with no catch-up after a slow run.
        requestTimer.schedule(requestTimerTask, delay, period);
        DebugManager.Companion.getInstance().i("데이터 요청");
    }

    /**
     * Device callbacks use this, so the start or stop and its loading indicator run on the UI
     * thread whatever thread the callback came from.
     */
    public final void postRequesting(final boolean isRequesting) {
        runOnUiThread(() -> applyRequesting(isRequesting));
    }

    /**
     * Registers this activity with each listener setter called below, since it implements all of
     * those listener interfaces; setupViews calls it after the device exists.
     */
    public final void registerListeners() {
        DebugManager.Companion.getInstance().d("setListener()");
        //Add listener for the BriteVio Device
        device.setBriteVioListener(this);
        device.setOnReceiveInvalidDataListener(this);
        device.setOnReceiveErrorReportListener(this);
        device.setOnReceiveSensorCanBufferListener(this);
        device.setOnReceiveFlashEquipmentInfoListener(this);
        device.setOnReceiveFlashCarSelectListener(this);
        device.setOnReceiveWeightReportListener(this);
        device.setOnReceiveNetworkModuleListener(this);
        device.setOnReceiveModemListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 with RESULT_OK hands the returned intent to connectDevice. An accepted
        // Bluetooth enable request (code 2) clears bluetoothPrompted, so onResume connects.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            connectDevice(data);
        } else if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            bluetoothPrompted = false;
        }
    }

    @Override
    public void onBluetoothNotSupported() {
        alert(R.string.enable_bluetooth_title, R.string.bluetooth_not_supported, AppUtil.onClickNothing);
    }

    /**
     * Opens backup and restore and finishes this screen, so onDestroy stops polling.
     */
    public void onClickBackupRestore(View v) {
        startClickAnimation(v);
        startActivity(new Intent(this, BackupRestoreActivity.class));
        finish();
    }

    public void onClickClose(View v) {
        startClickAnimation(v);
        finish();
    }

    /**
     * Only asks for confirmation; the reset begins in onFactoryResetConfirmed when the user taps
     * yes, and no does nothing.
     */
    public void onClickFactoryReset(View v) {
        startClickAnimation(v);
        DialogInterface.OnClickListener factoryResetConfirmListener = (arg0, arg1) -> AdminMenuActivity.this.onFactoryResetConfirmed(arg0, arg1);
        AppUtil.showAlertDialog(themedContext, R.string.menu_admin_menu_initialize, R.string.initialize_confirm, factoryResetConfirmListener, AppUtil.onClickNothing, android.R.string.yes, android.R.string.no);
    }

    /**
     * With awaitingFirmwareVersion false, the reply goes to logFirmwareVersion, which also hides
     * the loading indicator.
     */
    public void onClickFirmwareVersion(View v) {
        startClickAnimation(v);
        //display progress menu
        showLoading(true);
        //Log history of activities.
        DebugManager.Companion.getInstance().i("펌웨어 버전 요청");
        //Add command for execution.
        device.sendCommand(Command.FlashEquipmentInfoFwVersion);
    }

    /**
     * The reply arrives in onReceiveModemInfo and is written to the log.
     */
    public void onClickModemNumber(View v) {
        startClickAnimation(v);
        //display progress menu
        showLoading(true);
        //Log history of activities.
        DebugManager.Companion.getInstance().i("모뎀번호 요청");
        //Add command for execution.
        device.sendCommand(Command.ModemInfo);
    }

    /**
     * The reply arrives in onReceiveSerialNumber and is written to the log.
     */
    public void onClickSerialNumber(View v) {
        startClickAnimation(v);
        //display progress menu
        showLoading(true);
        //Log history of activities.
        DebugManager.Companion.getInstance().i("시리얼번호 요청");
        //Add command for execution.
        device.sendCommand(Command.FlashEquipmentInfoSerialNumber);
    }

    /**
     * Builds a one-line number field in code and shows it in a custom dialog; OK hands the field
     * to onModemNumberConfirmed and cancel does nothing.
     */
    public void onClickSetModemNumber(View v) {
        startClickAnimation(v);
        //display progress menu
        showLoading(true);
        //Log history of activities.
        DebugManager.Companion.getInstance().i("모뎀번호 설정");

        String activityItemName = getString(R.string.menu_admin_menu_modem_no_set);

        LinearLayout layout = new LinearLayout(context);
        final EditText etModemNumber = new EditText(context);
        etModemNumber.setHint(R.string.modem_number);
        etModemNumber.setMaxLines(1);

        ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(20, 40, 20, 0);

        etModemNumber.setLayoutParams(params);
        etModemNumber.setWidth(10);
        etModemNumber.setEms(10);
        etModemNumber.setSingleLine(true);

        etModemNumber.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        // The key listener allows only the characters 0 to 9, which also keeps out the decimal
        // point that the input type would permit.
        etModemNumber.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        layout.addView(etModemNumber);

        DialogInterface.OnClickListener confirmListener = (arg0, arg1) -> AdminMenuActivity.this.onModemNumberConfirmed(etModemNumber, arg0, arg1);
        AppUtil.showCustomDialog(themedContext, activityItemName, "", layout, confirmListener, AppUtil.onClickNothing, android.R.string.ok, android.R.string.cancel);
    }

    /**
     * Same dialog as the modem number, but the field takes free text; OK hands it to
     * onSerialNumberConfirmed.
     */
    public void onClickSetSerialNumber(View v) {
        startClickAnimation(v);
        //display progress menu
        showLoading(true);
        //Log history of activities.
        DebugManager.Companion.getInstance().i("시리얼번호 설정");

        final String activityItemName = getString(R.string.menu_admin_menu_serial_no_set);

        LinearLayout layout = new LinearLayout(context);
        final EditText etSerialNumber = new EditText(context);
        etSerialNumber.setHint(R.string.serial_number);
        etSerialNumber.setMaxLines(1);

        ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(20, 40, 20, 0);

        etSerialNumber.setLayoutParams(params);
        etSerialNumber.setWidth(10);
        etSerialNumber.setEms(10);
        etSerialNumber.setSingleLine(true);
        layout.addView(etSerialNumber);

        DialogInterface.OnClickListener confirmListener = (arg0, arg1) -> AdminMenuActivity.this.onSerialNumberConfirmed(etSerialNumber, arg0, arg1);
        AppUtil.showCustomDialog(themedContext, activityItemName, "", layout, confirmListener, AppUtil.onClickNothing, android.R.string.ok, android.R.string.cancel);
    }

    /**
     * Clears the status notice, saves the address under the "address" preference key that onResume
     * reads to reconnect later, and logs in; the login reply then starts polling.
     */
    @Override
    public void onConnected(String deviceName, String address) {
        DebugManager.Companion.getInstance().i("onConnected(device=%s, address=%s)", deviceName, address);
        showNotice(0);
        setBluetoothButton(true);
        if (address != null) {
            preferences.edit().putString("address", address).apply();
            DebugManager.Companion.getInstance().i("마지막 연결된 블루투스 장치 주소 저장: %s", address);
        }
        if (device != null) {
            //login with the default user
            login(false);
        }
    }

    @Override
    public void onConnecting(String deviceName, String address) {
        showNotice(R.string.title_connecting);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.admin_menu_activity);
        // setContentView must come first because setupViews looks up views in that layout; the
        // EventBus registration below lets onEventMainThread receive SensorEvent posts.
        setupViews();
        //Register this activity to receive an event through EventBus
        EventBus.getDefault().register(this);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Item ids 1 and 2 identify the weight input and settings entries.
        menu.add(0, 1, 0, R.string.menu_weight_input);
        menu.add(0, 2, 0, R.string.menu_settings);
    }

    @Override
    public void onDestroy() {
        // Polling stops first, since the Timer thread would otherwise keep sending commands after
        // the screen is gone.
        setDataRequesting(false);
        //Unregister this activity from receiving an event through EventBus
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onDisconnected(String deviceName, String address) {
        DebugManager.Companion.getInstance().i("onDisconnected(device=%s, address=%s)", deviceName, address);
        showNotice(R.string.not_connected);
        // A disconnect stops polling and then reconnects to the same address right away; polling
        // resumes after the next connect and login.
        setDataRequesting(false);
        if (device != null) {
            device.connect(address);
        }
    }

    @Override
    public void onError(Exception e) {
        DebugManager.Companion.getInstance().e(e.toString());
    }

    /**
     * Shows the channel change dialog for the received sensor value.
     *
     * @param sensorEvent data packet
     */
    public void onEventMainThread(SensorEvent sensorEvent) {
        // greenrobot EventBus delivers methods named onEventMainThread on the main thread, so the
        // dialog can be built here directly.
        if (ignoreSensorEvents) {
            return;
        }

        // Polling stops while the dialog is open; cancel, bad input and a successful change each
        // start it again, while a change the device rejects only shows a toast.
        setDataRequesting(false);
        SensorValue sensorValue = sensorEvent.getSensorValue();
        View layout = LayoutInflater.from(context).inflate(R.layout.dialog_channel, null);
        AQuery vw = new AQuery(layout);

        // Prefills the current channel and puts the cursor after it, so for channel 12 the cursor
        // sits at position 2.
        vw.id(R.id.etOldChannel).text(Integer.toString(sensorValue.getChannel())).getEditText().setSelection(Integer.toString(sensorValue.getChannel()).length());
        vw.id(R.id.etNewChannel).text("").getEditText();

        DialogInterface.OnClickListener confirmListener = (arg0, arg1) -> AdminMenuActivity.this.onChannelChangeConfirmed(vw, arg0, arg1);
        DialogInterface.OnClickListener cancelListener = (arg0, arg1) -> AdminMenuActivity.this.onChannelChangeCancelled(arg0, arg1);
        AppUtil.showCustomDialog(themedContext, getString(R.string.channel_settings_title), getString(R.string.change_channel_no), layout, confirmListener, cancelListener, android.R.string.ok, android.R.string.cancel);
    }

    @Override
    public void onGetConnectedDeviceName(String deviceName) {
        // Fills the {1} placeholder of the connected_with text with the device name.
        toast(getString(R.string.connected_with).replace("{1}", deviceName));
    }

    @Override
    public void onGetToastMessageKey(String keyString) {
        // Looks the key up as a string resource name in this package; getIdentifier returns 0 for
        // a name it does not know.
        toast(getResources().getIdentifier(keyString, "string", getPackageName()));
    }

    @Override
    public void onInvalidData(int tid, int reason) {
        runOnUiThread(this::showInvalidPacket);
    }

    @Override
    public void onInvalidPacket() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                toast(R.string.invalid_packet);
            }
        });
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageSelected(int arg0) {

    }

    @Override
    public void onPause() {
        super.onPause();
        // Polling stops whenever the screen is paused, so no commands are sent while it is in the
        // background.
        setDataRequesting(false);
    }

    @Override
    public void onReceiveAdc(int[] a) {
        DebugManager.Companion.getInstance().i("센서의 ADC값 수신");

        // After a successful channel change, the ADC request sent by
        // onReceiveSensorModulePositionSet replies here; that reply only clears the flag and
        // restarts polling, whose next cycle reloads the channels.
        if (channelChanging) {
            DebugManager.Companion.getInstance().i("채널 변경 완료 및 데이터 요청");
            channelChanging = false;
            postRequesting(true);
            return;
        }

        if (sensorValues != null) {
            int i = 0;
            // Values are stored by position while the index is below size minus one, so with three
            // sensors the first two values land in entries 0 and 1 and the rest are skipped.
            for (int value : a) {
                if (i < sensorValues.size() - 1) {
                    ((SensorValue) sensorValues.get(i)).setAdc(value);
                    ++i;
                }
            }

            // Walks backwards so removing an entry does not shift the indexes still to be visited;
            // entries whose channel is -1 are dropped.
            for (int index = sensorValues.size() - 1; index >= 0; --index) {
                if (((SensorValue) sensorValues.get(index)).getChannel() == -1) {
                    sensorValues.remove(index);
                }
            }
        }
    }

    @Override
    public void onReceiveAutoSetSensorLink(boolean arg0) {

    }

    @Override
    public void onReceiveAxleError(int[] arg0) {

    }

    @Override
    public void onReceiveAxleLinkAlgorithm(int[] arg0) {

    }

    @Override
    public void onReceiveAxleLinkAxle(int arg0, int[] arg1) {

    }

    @Override
    public void onReceiveAxleLinkCorrectionFactor(double[] arg0) {

    }

    @Override
    public void onReceiveAxleLinkUnitWeight(int[] arg0) {

    }

    @Override
    public void onReceiveAxleTotalAmount(int action, int count) {
        DebugManager.Companion.getInstance().i("축 수 수신: %d축", count);
        axleCount = count;
        //Show only as many axle views as received.
        runOnUiThread(this::updateAxleViews);
        //Request suspension information.
        DebugManager.Companion.getInstance().i("서스펜션 정보 요청");
        // With the axle rows updated, the axle suspension settings are requested next.
        device.sendCommand(Command.FlashCarSelectAxleSuspension);
    }

    @Override
    public void onReceiveAxleSuspension(int arg0, int[] arg1) {

    }

    @Override
    public void onReceiveAxleWeight(int[] axleWeights) {
        DebugManager.Companion.getInstance().i("축 중량 데이터 수신");
        // Keeps the axle weights, then asks for the axle error next.
        this.axleWeights = axleWeights;
        sleep(0);
        //Log the history of the activities.
        DebugManager.Companion.getInstance().i("축 에러 정보 요청");
        //Send command for execution.
        device.sendCommand(Command.WeightReportAxleError);
    }

    @Override
    public void onReceiveBackAdc(int[] arg0) {

    }

    @Override
    public void onReceiveBackCount(int[] arg0) {

    }

    @Override
    public void onReceiveCalSpan(double[] arg0) {

    }

    @Override
    public void onReceiveCalWeight(boolean success) {
        // A successful calibration weight reply starts the weight chain with the axle weight
        // request; a failure shows the check-hardware toast on the UI thread.
        if (success) {
            sleep(0);
            //Log the history of the activities.
            DebugManager.Companion.getInstance().i("축 중량 요청");
            //Send command for execution.
            device.sendCommand(Command.WeightReportAxleWeight);
            return;
        }
        runOnUiThread(this::showCheckHardware);
    }

    @Override
    public void onReceiveCalZero(double[] arg0) {

    }

    @Override
    public void onReceiveCalcLoadCellWeight(boolean arg0) {

    }

    @Override
    public void onReceiveCanEf(int[] arg0) {

    }

    @Override
    public void onReceiveCarPayloadError(int value) {
        // The payload error only feeds showAxleError on the UI thread; no further command follows
        // it.
        runOnUiThread(() -> showAxleError(value));
    }

    @Override
    public void onReceiveCarPayloadWeight(int carPayloadWeight) {
        DebugManager.Companion.getInstance().i("적재 중량 데이터 수신");
        // Stores the payload weight that showAxleError formats, then asks for its error status,
        // which returns in onReceiveCarPayloadError.
        this.carPayloadWeight = carPayloadWeight;
        sleep(0);
        //Log the history of the activities.
        DebugManager.Companion.getInstance().i("적재 중량 상태 요청");
        //Send command for execution.
        device.sendCommand(Command.WeightReportCarPayloadError);
    }

    @Override
    public void onReceiveCarTotalError(final int errorCode) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Code 0 shows the total, so 54321 appears as 54.3 with its unit; code 1 shows
                // axle_error1 and any other code axle_error2, and invisible hides the unit but
                // keeps its space.
                if (errorCode == 0) {
                    dialogHelper.id(R.id.tvTotalWeight).text(String.format(Locale.getDefault(), "%.1f", (double) totalWeight / 1000.0));
                    dialogHelper.id(R.id.tvTotalWeightUnit).visible();
                } else {
                    String axleError = errorCode == 1 ? getString(R.string.axle_error1) : getString(R.string.axle_error2);
                    dialogHelper.id(R.id.tvTotalWeight).text(axleError);
                    dialogHelper.id(R.id.tvTotalWeightUnit).invisible();
                }
                // The payload weight request is sent from the UI thread after the view update,
                // continuing the chain from total weight through total error to payload weight.
                sleep(0);
                //log command
                DebugManager.Companion.getInstance().i("적재 중량 요청");
                //Send command for execution.
                device.sendCommand(Command.WeightReportCarPayloadWeight);
            }
        });
    }

    @Override
    public void onReceiveCarTotalWeight(int totalWeight) {
        DebugManager.Companion.getInstance().i("총 중량 데이터 수신");
        // Stores the total that onReceiveCarTotalError displays, then asks for the total error
        // code.
        this.totalWeight = totalWeight;
        sleep(0);
        //Log the history of the activities.
        DebugManager.Companion.getInstance().i("총 중량 상태 요청");
        //Send command for execution.
        device.sendCommand(Command.WeightReportCarTotalError);
    }

    @Override
    public void onReceiveCarZeroPayloadError(int arg0) {

    }

    @Override
    public void onReceiveCarZeroPayloadWeight(int arg0) {

    }

    @Override
    public void onReceiveCh(int[] channels) {
        DebugManager.Companion.getInstance().i("채널 정보 수신");
        // Each channel reply replaces the whole list with one SensorValue per channel in reply
        // order, so the previous cycle's values are dropped.
        sensorValues = new ArrayList<>();
        for (int channel : channels) {
            SensorValue value = new SensorValue(channel);
            sensorValues.add(value);
        }

        //send command for execution
        DebugManager.Companion.getInstance().i("센서의 시리얼번호 요청");
        // Next step of the polling cycle: the serial numbers for the channels just stored.
        device.sendCommand(Command.SensorCanBufferSn);
    }

    @Override
    public void onReceiveCheckSumError() {
        DebugManager.Companion.getInstance().i("onReceiveCheckSumError()");
        // A checksum error only makes sure polling is on; with the timer already running this does
        // nothing and the next tick asks again.
        postRequesting(true);
    }

    @Override
    public void onReceiveClientConnectionError() {
        DebugManager.Companion.getInstance().i("onReceiveClientConnectionError()");
        // Stops polling and logs in again; the login reply starts polling once more.
        postRequesting(false);
        login(false);
    }

    @Override
    public void onReceiveCount(int[] arg0) {

    }

    @Override
    public void onReceiveFirmwareVersion(final String fwVersion) {
        // initialize command
        if (awaitingFirmwareVersion) {
            awaitingFirmwareVersion = false;
            // A version that is not a whole number leaves firmwareVersionCode unchanged, and the
            // reset still continues with the clear command.
            try {
                firmwareVersionCode = Integer.parseInt(fwVersion);
            } catch (Exception e) {
                DebugManager.Companion.getInstance().e("펌웨어 버전 취득 실패");
                e.printStackTrace();
            }

            // clear all data on the network module
            device.sendFunction(FunctionCommand.NetworkModuleClearFlashAll);
        } else {
            // Without the flag, the reply came from the firmware version button and is only
            // logged.
            runOnUiThread(() -> logFirmwareVersion(fwVersion));
        }
    }

    @Override
    public void onReceiveFlashEquipmentInfoClientConnected(int arg0, String arg1) {

    }

    @Override
    public void onReceiveFw(int[] arg0) {

    }

    @Override
    public void onReceiveHistoryRestoreFromFlash(boolean arg0) {

    }

    @Override
    public void onReceiveHistoryWriteToFlash(boolean arg0) {

    }

    @Override
    public void onReceiveHw(int[] arg0) {

    }

    @Override
    public void onReceiveLcgError(int[] arg0) {

    }

    @Override
    public void onReceiveLcgLinkAlgorithm(int[] arg0) {

    }

    @Override
    public void onReceiveLcgLinkUnitWeight(int[] arg0) {

    }

    @Override
    public void onReceiveLcgTotalAmount(int arg0) {

    }

    @Override
    public void onReceiveLcgWeight(int[] arg0) {

    }

    @Override
    public void onReceiveLiftAxleStatus(int[] arg0) {

    }

    @Override
    public void onReceiveLogin(int action, String carSerialNumber) {
        DebugManager.Companion.getInstance().i("일반 사용자 로그인 완료(action=%d, value=%s)", action, carSerialNumber);
        // Resets the inherited login attempt counter and marks the application as logged in, which
        // lets setDataRequesting create the timer instead of logging in again.
        loginAttemptCount = 0;
        application.setLoggedIn(true);
        postRequesting(true);
    }

    @Override
    public void onReceiveLoginAsAdmin(int action, String data) {
        DebugManager.Companion.getInstance().i("관리자 로그인 완료");
        loginAttemptCount = 0;
        application.setLoggedIn(true);
        // Admin login ends the same way as a normal login and restarts polling.
        postRequesting(true);
    }

    @Override
    public void onReceiveLink(int[] arg0) {

    }

    @Override
    public void onReceiveModemInfo(int action, final String modemInfo) {
        DebugManager.Companion.getInstance().i("모뎀번호 수신(action=%d, value=%s", action, modemInfo);
        //Log the modem number
        runOnUiThread(() -> logModemNumber(modemInfo));
        // Action 2 triggers a flash write of the equipment info, whose result comes back in
        // onReceiveNetworkModuleWriteEquipmentInfoToFlash.
        if (action == 2) {
            device.sendFunction(FunctionCommand.NetworkModuleWriteEquipmentInfoToFlash);
        }
    }

    @Override
    public void onReceiveNetworkModuleClearFlashAll(boolean success) {
        DebugManager.Companion.getInstance().i("공장 초기화 완료: %s", Boolean.toString(success));
        // The clear-all result ends factory reset through handleInitializeResult on the UI thread.
        runOnUiThread(() -> handleInitializeResult(success));
    }

    @Override
    public void onReceiveNetworkModuleResetZeroPayload(boolean arg0) {

    }

    @Override
    public void onReceiveNetworkModuleWriteEquipmentInfoToFlash(boolean success) {
        DebugManager.Companion.getInstance().i("플레시 메모리에 기록 완료: %s", Boolean.toString(success));
        runOnUiThread(() -> handleSaveResult(success));
    }

    @Override
    public void onReceivePacketVersionError() {
        DebugManager.Companion.getInstance().i("onReceivePacketVersionError()");
        // A packet version error stops polling and hides loading, and this handler starts nothing
        // again.
        postRequesting(false);
        runOnUiThread(this::hideLoadingIndicator);
    }

    @Override
    public void onReceivePosition(int[] arg0) {

    }

    @Override
    public void onReceiveReadCarSelectFromFlash(boolean arg0) {

    }

    @Override
    public void onReceiveSensorLinkChannel(int[] arg0) {

    }

    @Override
    public void onReceiveSensorLinkSn(int[] arg0) {

    }

    @Override
    public void onReceiveSensorLinkTotalAmount(int arg0) {

    }

    @Override
    public void onReceiveSensorLinkUnitWeight(int[] arg0) {

    }

    @Override
    public void onReceiveSensorModulePositionSet(boolean success) {
        if (success) {
            runOnUiThread(this::showChangeChannelOk);
            //update sensor information
            channelChanging = true;
            // Sends an ADC request with one zero per sensor entry, such as {0, 0, 0} for three
            // sensors; channelChanging makes onReceiveAdc treat its reply as the end of the
            // change. New int arrays already hold zeros, so the loop only restates that.
            int[] a = new int[sensorValues.size()];
            int length = sensorValues.size();
            for (int i = 0; i < length; ++i) {
                a[i] = 0;
            }

            device.sendCommand(Command.SensorCanBufferAdc, a);
        } else {
            // On failure only a toast shows, and the polling stopped by the dialog stays off.
            runOnUiThread(this::showChangeChannelFail);
        }
    }

    @Override
    public void onReceiveSerialNumber(int action, final String serialNumber) {
        DebugManager.Companion.getInstance().i("시리얼번호 수신(action=%d, value=%s)", action, serialNumber);
        // The serial number is logged; with action 2 a flash write follows, answered in
        // onReceiveNetworkModuleWriteEquipmentInfoToFlash.
        runOnUiThread(() -> logSerialNumber(serialNumber));
        if (action == 2) {
            device.sendFunction(FunctionCommand.NetworkModuleWriteEquipmentInfoToFlash);
        }
    }

    @Override
    public void onReceiveSetParameter(boolean arg0) {

    }

    @Override
    public void onReceiveSn(int[] serials) {
        //Log command history.
        DebugManager.Companion.getInstance().i("센서의 시리얼번호 수신");
        // Without a channel list there is nothing to fill, and the ADC request is not sent either,
        // so that polling cycle ends here.
        if (sensorValues == null) return;
        int i = 0;
        // Serials go to entries in order; serials beyond the list size are ignored.
        for (int serial : serials) {
            if (i < sensorValues.size()) {
                ((SensorValue) sensorValues.get(i)).setSerial(serial);
                ++i;
            }
        }

        DebugManager.Companion.getInstance().i("센서의 ADC값 요청");
        // Last request of the polling cycle; its reply is handled by onReceiveAdc.
        device.sendCommand(Command.SensorCanBufferAdc);
    }

    @Override
    public void onReceiveSpiEf(int[] arg0) {

    }

    @Override
    public void onReceiveTemp(int[] arg0) {

    }

    @Override
    public void onReceiveType(int[] arg0) {

    }

    @Override
    public void onReceiveValue(double[] arg0) {

    }

    @Override
    public void onReceiveWriteCalibrationToFlash(boolean arg0) {

    }

    @Override
    public void onReceiveWriteCarSelectToFlash(boolean arg0) {

    }

    @Override
    public void onReceiveYw(int[] arg0) {

    }

    @Override
    public void onReceiveZp(int[] arg0) {

    }

    @Override
    public synchronized void onResume() {
        super.onResume();

        // Once the system enable-Bluetooth screen has been opened, the resume that follows it
        // skips all checks. onStart or an accepted enable request clears the flag.
        if (bluetoothPrompted) {
            return;
        } else {
            if (device != null) {
                // A disabled adapter asks the user to turn Bluetooth on and ends this resume; yes
                // opens the system screen with request code 2, and no leads to the no-Bluetooth
                // exit dialog.
                if (device.getAdapter() != null && !device.getAdapter().isEnabled()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(themedContext);
                    builder.setMessage(R.string.alert_dialog_turn_on_bt)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setTitle(R.string.enable_bluetooth_title)
                            .setCancelable(false)
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    bluetoothPrompted = true;
                                    Intent enableBluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                                    startActivityForResult(enableBluetooth, 2);
                                }
                            })
                            .setNegativeButton(android.R.string.no, (arg0, arg1) -> retryNoBluetoothDialog(arg0, arg1));
                    AlertDialog alert = builder.create();
                    alert.show();
                    return;
                }
                // An address passed in the starting intent makes this resume skip every connection
                // step.
                if (getIntent().getStringExtra("address") == null) {
                    //get last connected device address
                    final String storedAddress = preferences.getString("address", null);
                    DebugManager.Companion.getInstance().i("onResume():: address: %s", storedAddress);
                    //no stored address: search for a device
                    if (device.getAdapter() != null
                            && device.getAdapter().isEnabled()
                            && storedAddress == null) {
                        //connect only on the first attempt
                        if (connectAttempts == 0) {
                            connectAttempts++;
                            showNotice(R.string.connecting_device);
                            connectNetworkModule();
                        }
                    }
                    //connect to the stored device address
                    if (device != null && !device.isConnected() && storedAddress != null) {
                        showNotice(R.string.connecting_device);
                        device.startAndConnect(storedAddress);
                    }
                    //not connected and no stored address
                    if (device != null && !device.isConnected() && storedAddress == null && connectAttempts == 0) {
                        // Reached with connectAttempts still 0 only when the adapter is missing,
                        // since with an enabled adapter the block above has already raised the
                        // count to 1.
                        connectNetworkModule();
                    }
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        bluetoothPrompted = false;
    }

    @Override
    public void onStateNone(String deviceName, String address) {
        showNotice(R.string.title_not_connected);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        // Action 0 is MotionEvent.ACTION_DOWN and 1 is ACTION_UP; the down position is kept so the
        // up event can measure horizontal travel, so down at 300 and up at 120 give 180.
        if (action == 0) {
            touchStartX = event.getX();
        } else if (action == 1) {
            float gap = touchStartX - event.getX();
            if (gap < 0.0F) {
                gap = -gap;
            }
        }

        // Returning true consumes every touch event passed to this listener.
        return true;
    }

    // Reboots the network module and hides the progress dialog.
    public class RebootTask extends TimerTask {

        @Override
        public void run() {
            // Runs once the 5000 ms delay set in handleInitializeResult has passed, sending the
            // reboot command and closing the auto-reboot progress dialog.
            device.sendFunction(FunctionCommand.NetworkModuleReboot);
            showProgress(false);
        }

    }
}
