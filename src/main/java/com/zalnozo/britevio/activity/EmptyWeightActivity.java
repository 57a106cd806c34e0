/*
 * Runs the screen where the empty-vehicle axle weights are viewed, edited and written to the
 * weighing device over Bluetooth. Loading is a callback chain: requestAxleTotal asks for the axle
 * count, and each onReceive handler stores its reply and sends the next read (channels, unit
 * weights, empty axle weights, ratios, sensor ADC) until showSensorAdc fills the sensor lists.
 * Saving starts from onConfirmSaveEmptyWeight or onRetrySaveEmptyWeight and walks a longer chain
 * through the same handlers. In that chain, an errorCode of 1 takes the display path, and any
 * other value sends the next write. Edits made in the weight dialog change axleWeights and
 * axleRatios in place, and those same arrays are what a save sends. Work that touches views is
 * posted with runOnUiThread; handlers that only send the next command are not.
 */
package com.zalnozo.britevio.activity;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.method.DigitsKeyListener;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnozo.britevio.domain.UserType;
import com.zalnozo.britevio.global.BaseMenuActivity;
import com.zalnozo.britevio.global.DebugManager;
import com.torvalor.util.AppUtil;

import com.androidquery.AQuery;

import androidx.core.content.ContextCompat;

import device.BluetoothStateListener;
import device.FunctionCommand;
import device.Command;
import device.BriteVioDevice;

import event.ChangeSavedEvent;
import event.ResendRequestEvent;

import de.greenrobot.event.EventBus;

import kr.co.judico.britevio.R;

import app.britevio.listener.ConnectionErrorListener;
import app.britevio.listener.AxleSettingListener;
import app.britevio.listener.MeasurementListener;
import app.britevio.listener.DeviceInfoListener;
import app.britevio.listener.InvalidDataListener;
import app.britevio.listener.CommandResultListener;
import app.britevio.listener.RawDataListener;

import app.britevio.util.ChangesChecker;
import app.britevio.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 공차 화면
 *
 */
public class EmptyWeightActivity extends BaseMenuActivity implements BluetoothStateListener, View.OnTouchListener,
        AxleSettingListener, MeasurementListener, CommandResultListener,
        RawDataListener, PopupMenu.OnMenuItemClickListener,
        ConnectionErrorListener, DeviceInfoListener, InvalidDataListener {
    /**
     * Context menu item ids, starting at Menu.FIRST so they are distinct from each other.
     */
    public final int MENU_WEIGHT_INPUT = Menu.FIRST;
    public final int MENU_SETTINGS = Menu.FIRST + 1;
    /**
     * Passed to each ChangesChecker started when a save begins.
     */
    public final int SAVE_DELAY = 15;
    /**
     * Empty weight per axle; index 0 is axle 1. Replaced by every device read in showAxleWeights
     * and sent as-is when saving. A null value makes onClickAxleWeight return without opening the
     * editor.
     */
    public int[] axleWeights;
    /**
     * Sensor channel numbers. showSensorAdc reads this array together with sensorUnitWeights and
     * the ADC data.
     */
    public int[] sensorChannels;
    public int[] sensorUnitWeights;
    /**
     * Share of the total weight per axle, read from the device. A total-weight edit multiplies
     * these shares by the total, and an axle edit recomputes them from axleWeights.
     */
    public double[] axleRatios;
    /**
     * Number of axles reported by the device. Rows numbered above it show "-" and cannot be
     * edited.
     */
    public int axleCount;
    /**
     * X position of the last ACTION_DOWN seen by onTouch.
     */
    public float touchStartX;
    /**
     * Set when the system Bluetooth-enable screen is requested. While it is true, onResume skips
     * every connection and Bluetooth check.
     */
    public boolean enableRequested;
    /**
     * Counts the automatic connectNetworkModule attempts made from onResume, so that the first
     * branch there runs only once per activity.
     */
    public int connectAttempts = 0;
    /**
     * Sent to the device during a save, padded to 100 characters. Both save entry points set it to
     * "" first.
     */
    public String calibrationLocation;

    private void openWeightInput() {

    }

    private void openSettings() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout must be set before EventBus registration and bindButtons, because bindButtons
        // looks up views and may start pairing at once.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.empty_weight_activity);
        // Registration lets onEventMainThread receive ResendRequestEvent on the main thread.
        // onDestroy undoes it.
        EventBus.getDefault().register(this);
        
        bindButtons();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Remembers where the gesture started.
            touchStartX = event.getX();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            final float touchEndX = event.getX();

            Math.abs(touchStartX - touchEndX);
        }
        // Returning true consumes every touch event passed to this listener.
        return true;
    }

    @Override
    public void onDestroy() {
        // Unregistering first stops EventBus from holding this activity or delivering events to it
        // after it is destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    // 버튼 리스너 정의
    public void onClickAxleWeight(View v) {
        DebugManager.Companion.getInstance().i("onClickAxleWeight(v)");
        // The view's tag selects the target: 0 is the total, 1 to 7 are axles, and -1 marks a row
        // locked by an earlier edit in this dialog flow.
        startClickAnimation(v);

        final int id = Integer.parseInt((String) v.getTag());
        // Rows beyond the vehicle's axle count are ignored. For example, with axleCount 3, a tag
        // of "5" returns here without any dialog.
        if (id > axleCount) {
            DebugManager.Companion.getInstance().i("축 범위 밖이라서 벗어남 -> id: %d, axleCount: %d", id, axleCount);
            return;
        } else if (id == -1) {
            toast(v.getId() == R.id.llAxleSum ? R.string.empty_weight_notice_total_weight :
                    R.string.empty_weight_notice_axle_weight,
                    Toast.LENGTH_LONG);
            return;
        }

        if (axleWeights == null) {
            return;
        }

        int currentWeight = 0;

        // The total editor starts from the sum of every entry in axleWeights. An axle editor
        // starts from that axle's current value.
        if (id == 0) {
            for (int weight : axleWeights) {
                currentWeight += weight;
            }
        } else {
            currentWeight = axleWeights[id - 1];
        }

        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        final LinearLayout layout = (LinearLayout) inflater
                .inflate(R.layout.input_weight, null);

        final EditText input = (EditText) layout.findViewById(R.id.etValue);
        // Digits only and at most six characters, so parseInt below never sees a sign and never
        // overflows.
        input.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        // Pre-fills the editor with a plain number. %d adds no grouping separators, so the
        // digits-only key listener accepts the pre-filled text.
        final String weightText = String.format(Locale.getDefault(), "%d", currentWeight);
        input.setText(weightText);
        input.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(6) });
        input.requestFocus();
        // Puts the cursor after the pre-filled digits so typing continues the number.
        input.setSelection(input.length());

        final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Empty input is rejected with the alert in the else branch, so parseInt always
                // receives at least one digit.
                if (input.getText() != null && !StringUtil.isEmpty(input.getText().toString())) {
                    final int tvWeightId, value;
                    if (id == 0) {
                        tvWeightId = R.id.tvWeightSum;
                    } else {
                        // Resolves the view named tvWeight plus the axle number. For example, id 2
                        // gives tvWeight2.
                        tvWeightId = getResources()
                                .getIdentifier(String.format(Locale.getDefault(), "tvWeight%d", id),
                                        "id",
                                        getPackageName());
                    }
                    final String string = input.getText().toString();
                    // The comma removal leaves digit-only text unchanged.
                    value = Integer.parseInt(string.replace(",", ""));

                    // This branch runs only when the total row was edited.
                    if (tvWeightId == R.id.tvWeightSum) {
                        DebugManager.Companion.getInstance().i("총 중량 탭, value=%d", value);

                        // Totals above 159996 are rejected with a message that shows the limit,
                        // and nothing is changed.
                        if (value > 159996) {
                            final String message = getString(R.string.invalid_total_weight).replace(
                                    "{1}",
                                    StringUtil.getNumericFormat(159996));

                            AppUtil.showAlertDialog(themedContext,
                                    getString(R.string.invalid_value_title),
                                    message,
                                    AppUtil.onClickNothing, AppUtil.onClickNothing,
                                    android.R.string.ok, -1);

                            return;
                        }

                        // 축 중량 버튼 초기화
                        for (int i = 1; i <= 7; i++) {
                            AQuery txt;
                            txt = dialogHelper
                                    .id(getResources()
                                            .getIdentifier(String
                                                            .format(Locale.getDefault(), "llAxle%d", i),
                                                    "id",
                                                    getPackageName()));
                            txt.tag("-1");
                        }

                        // 동일 비율로 축 중량 계산
                        int i = 0;
                        // Splits the new total by the stored ratios, rounding each share. For
                        // example, a total of 10000 with ratios 0.25 and 0.75 gives 2500 and 7500.
                        // Both axleRatios and axleWeights must already hold device data here.
                        for (double r : axleRatios) {
                            axleWeights[i] = (int)Math.round(value * r);
                            DebugManager.Companion.getInstance()
                                    .i("axleWeight[%d]=%d=value(%d) * r(%f)",
                                            i, (int) Math.round(value * r), value, r);
                            ++i;
                        }
                    } else {
                        DebugManager.Companion.getInstance().i("축 중량 탭");

                        // Single-axle values above 39999 are rejected and nothing is changed.
                        if (value > 39999) {
                            final String message = getString(R.string.invalid_weight).replace("{1}",
                                    StringUtil.getNumericFormat(39999));
                            AppUtil.showAlertDialog(themedContext,
                                    getString(R.string.invalid_value_title),
                                    message,
                                    AppUtil.onClickNothing, AppUtil.onClickNothing,
                                    android.R.string.ok, -1);
                            return;
                        }

                        AQuery tv = dialogHelper
                                .id(R.id.llAxleSum);
                        // After an axle edit, the total row is locked the same way, so it cannot
                        // be edited afterwards.
                        tv.tag("-1");

                        // 축 중량 저장
                        axleWeights[id - 1] = value;

                        // 총 중량 계산
                        int sum = 0;
                        // This loop reads up to seven entries whatever axleCount is, stopping at
                        // the end of axleWeights.
                        for (int i = 1; i <= Math.min(7, axleWeights.length); i++) {
                            sum += axleWeights[i - 1];
                        }

                        // 축 중량 비율 계산
                        int i = 0;
                        if (axleRatios != null) {
                            for (double r : axleRatios) {
                                // Each ratio becomes its axle's share of the new sum. For example,
                                // weights 3000 and 5000 give a sum of 8000 and ratios 0.375 and
                                // 0.625. When every weight is 0, the double division 0/0 yields
                                // NaN.
                                axleRatios[i] = axleWeights[i] * 1.0 / sum * 1.0;
                                DebugManager.Companion.getInstance()
                                        .i("axleRatio[%d]=%.2f=%d/%d",
                                                i, axleRatios[i], axleWeights[i], sum);
                                ++i;
                            }
                        }
                    }

                    // Writes the entered value to the edited label. The loop below then redraws
                    // every axle label and the total.
                    AQuery tv = dialogHelper.id(tvWeightId);
                    tv.text(StringUtil.getNumericFormat(value));

                    // 축 중량 표시,  총 중량 합산표시
                    int sum = 0;
                    for (int i = 1; i <= 7; i++) {
                        final String name = String.format(Locale.getDefault(), "tvWeight%d", i);
                        final int tvId = getResources()
                                .getIdentifier(name, "id", getPackageName());
                        tv = dialogHelper.id(tvId);

                        // Shows "-" for axles past axleCount or past the end of the array.
                        tv.text(i > axleCount || i > axleWeights.length ?
                                "-"
                                : StringUtil.getNumericFormat(axleWeights[i - 1]));
                        if (i <= axleWeights.length) {
                            sum += axleWeights[i - 1];
                        }
                    }
                    tv = dialogHelper.id(R.id.tvWeightSum);
                    tv.text(StringUtil.getNumericFormat(sum));
                } else {
                    AppUtil.showAlertDialog(themedContext,
                            R.string.enter_weight_title, R.string.enter_weight,
                            AppUtil.onClickNothing, AppUtil.onClickNothing,
                            android.R.string.ok, -1);
                }
            }
        };

        // The axle title has {1} replaced with the axle number.
        final String title =
                id == 0 ? getString(R.string.enter_total_weight_title)
                        : getString(R.string.enter_weight_title).replace("{1}", Integer.toString(id));
        AppUtil.showCustomDialog(themedContext, title, null, layout, listener,
                AppUtil.onClickNothing,
                android.R.string.yes, android.R.string.cancel);
    }

    public void onClickEmptyWeight(View v) {
        startClickAnimation(v);
        // Starting this same activity again and finishing the current one drops all unsaved edits
        // and row locks, and the new instance reloads from the device.
        Intent intent = new Intent(this, EmptyWeightActivity.class);
        startActivity(intent);
        finish();
    }

    public void onClickFullWeight(View v) {
        startClickAnimation(v);
        Intent intent = new Intent(this, FullWeightActivity.class);
        startActivity(intent);
        finish();
    }

    public void onClickCalibration(View v) {
        startClickAnimation(v);
        Intent intent = new Intent(this, CalibrationActivity.class);
        startActivity(intent);
        finish();
    }

    public void onClickRecovery(View v) {
        startClickAnimation(v);
        Intent intent = new Intent(this, RecoveryWeightSettingsActivity.class);
        startActivity(intent);
        finish();
    }

    public void onClickCancel(View v) {
        startClickAnimation(v);
        // Discards local edits by reading everything from the device again. showAxleWeights
        // replaces axleWeights with the fresh data.
        requestAxleTotal();
    }

    public void onClickSave(View v) {
        startClickAnimation(v);

        // Confirming starts the save chain in onConfirmSaveEmptyWeight. Cancel does nothing.
        final DialogInterface.OnClickListener listener = (dialog, which) -> onConfirmSaveEmptyWeight(dialog, which);

        final AlertDialog dialog = AppUtil.showAlertDialog(themedContext, R.string.empty_weight_confirm_save_title,
                R.string.empty_weight_confirm_save_message,
                listener, AppUtil.onClickNothing,
                android.R.string.ok, android.R.string.cancel);
        final TextView txtMessage = (TextView) dialog.findViewById(android.R.id.message);
        // TextView.setTextSize(float) uses scaled pixels, so the confirmation message is shown at
        // 20sp.
        txtMessage.setTextSize(20);
    }

    /**
     * Clears only the screen and the local arrays, and sends nothing to the device. Zeroing is
     * done in place and bounded by each array's length, so arrays shorter than seven entries are
     * left with no writes out of range.
     */
    public void onClickClear(View v) {
        startClickAnimation(v);
        for (int i = 0; i < 7; ++i) {
            final String wStr = String.format(Locale.getDefault(), "tvWeight%d", (i + 1));
            final int tvWeightId = getResources().getIdentifier(wStr, "id",
                    getPackageName());

            AQuery tv = dialogHelper.id(tvWeightId);
            tv.text("0.0");

            if (axleWeights != null && i < axleWeights.length) {
                axleWeights[i] = 0;
            }
            if (axleRatios != null && i < axleRatios.length) {
                axleRatios[i] = 0;
            }
        }

        AQuery tv = dialogHelper.id(R.id.tvWeightSum);
        tv.text("0.0");
    }

    public void onClickClose(View v) {
        startClickAnimation(v);
        finish();
    }

    private void bindButtons() {
        // Calibration and recovery buttons are hidden for a non-admin user of type DRIVER_FOR_GS.
        if (!application.isAdmin() && currentUserType == UserType.DRIVER_FOR_GS) {
            dialogHelper.id(R.id.btCalibration).gone();
            dialogHelper.id(R.id.btRecovery).gone();
        }

        // AQuery calls the handler method whose name is given here on this object, so renaming any
        // of these public onClick methods breaks its button without a compile error.
        dialogHelper.id(R.id.btClose).clicked(this, "onClickClose");
        dialogHelper.id(R.id.btClear).clicked(this, "onClickClear");
        dialogHelper.id(R.id.btEmptyWeight).clicked(this, "onClickEmptyWeight");
        dialogHelper.id(R.id.btFullWeight).clicked(this, "onClickFullWeight");
        dialogHelper.id(R.id.btCalibration).clicked(this, "onClickCalibration");
        dialogHelper.id(R.id.btRecovery).clicked(this, "onClickRecovery");
        dialogHelper.id(R.id.btCancel).clicked(this, "onClickCancel");
        dialogHelper.id(R.id.btSave).clicked(this, "onClickSave");
        dialogHelper.id(R.id.llAxle1).clicked(this, "onClickAxleWeight");
        dialogHelper.id(R.id.llAxle2).clicked(this, "onClickAxleWeight");
        dialogHelper.id(R.id.llAxle3).clicked(this, "onClickAxleWeight");
        dialogHelper.id(R.id.llAxle4).clicked(this, "onClickAxleWeight");
        dialogHelper.id(R.id.llAxle5).clicked(this, "onClickAxleWeight");
        dialogHelper.id(R.id.llAxle6).clicked(this, "onClickAxleWeight");
        dialogHelper.id(R.id.llAxle7).clicked(this, "onClickAxleWeight");
        dialogHelper.id(R.id.llAxleSum).clicked(this, "onClickAxleWeight");

        // Labels are reset before any device data arrives, so stale text never shows while
        // loading.
        resetWeightLabels();

        // An existing device object is reused and pointed at this screen. Otherwise a new one is
        // created and stored on the application for other screens.
        if (device == null) {
            device = new BriteVioDevice(this, this);
            application.setBriteVio(device);
        } else {
            device.setBriteVioListener(this);
        }

        // Every listener is attached before pairing starts, so the first replies already reach
        // this activity.
        device.setOnReceiveInvalidDataListener(this);
        device.setOnReceiveErrorReportListener(this);
        device.setOnReceiveFlashEquipmentInfoListener(this);
        device.setOnReceiveFlashCarSelectListener(this);
        device.setOnReceiveFlashEmptyFullCalibrationListener(this);
        device.setOnReceiveSensorCanBufferListener(this);
        device.setOnReceiveNetworkModuleListener(this);

        // A device with no Bluetooth adapter gets an alert that closes the screen on OK. An
        // address passed in the intent is paired right away.
        if (device.getAdapter() == null) {
            showNoBluetoothAlert();
        } else if (getIntent().getStringExtra("address") != null) {
            final String address = getIntent().getStringExtra("address");
            DebugManager.Companion.getInstance().i("pairingDevice(%s)", address);
            pairingDevice(address);
        }
    }

    @Override
    public synchronized void onResume() {
        super.onResume();

        // Skipped while the enable request is pending. The inner work runs only when Bluetooth is
        // on (or no adapter exists) and no address came in the intent.
        if (!enableRequested && device != null) {
            if (device.getAdapter() == null || device.getAdapter().isEnabled()) {
                if (getIntent().getStringExtra("address") == null) {

                    // This is the address saved by onConnected on an earlier connection.
                    String address = preferences.getString("address", null);
                    DebugManager.Companion.getInstance().i("address: %s", address);

                    // The first resume with Bluetooth on and no saved address tries
                    // connectNetworkModule once. The counter prevents repeats on later resumes.
                    if (device.getAdapter() != null && device.getAdapter().isEnabled()
                            && address == null && connectAttempts == 0) {
                        ++connectAttempts;
                        connectNetworkModule();
                    }

                    // A saved address is used to reconnect whenever the device is not connected.
                    if (device != null && !device.isConnected() && address != null) {
                        device.startAndConnect(address);
                    }

                    // This branch runs only if the first branch did not, in practice when there is
                    // no adapter, because the first branch raises connectAttempts to 1. This
                    // branch leaves the counter at 0, so it repeats on each resume.
                    if (this.device != null && !this.device.isConnected() && address == null && connectAttempts == 0) {
                        connectNetworkModule();
                    }

                    // Starts the load chain. It does nothing unless a connection already exists.
                    requestAxleTotal();
                }
            } else {
                // If BT is not on, request that it be enabled.
                AlertDialog.Builder builder = new AlertDialog.Builder(themedContext);
                // The dialog cannot be dismissed by back or outside taps, so the user must choose
                // to enable Bluetooth or go to the no-Bluetooth alert.
                builder.setMessage(R.string.alert_dialog_turn_on_bt)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(R.string.enable_bluetooth_title)
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.yes, (dialog, id) -> requestBluetoothEnable(dialog, id))
                        .setNegativeButton(android.R.string.no, (dialog, id) -> onEnableBluetoothDeclined(dialog, id));
                AlertDialog alert = builder.create();
                alert.show();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Clears the flag each time the screen starts, so the next onResume runs its checks again.
        enableRequested = false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 carries a chosen device to connect to. Request 2 is the Bluetooth-enable
        // request from requestBluetoothEnable, and success clears the pending flag.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            connectDevice(data);
        } else if (requestCode == 2 && resultCode == RESULT_OK) {
            enableRequested = false;
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.add(0, MENU_WEIGHT_INPUT, 0, R.string.menu_weight_input);
        menu.add(0, MENU_SETTINGS, 0, R.string.menu_settings);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case MENU_WEIGHT_INPUT:
                openWeightInput();
                return true;

            case MENU_SETTINGS:
                openSettings();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBluetoothNotSupported() {
        alert(R.string.enable_bluetooth_title,
                R.string.bluetooth_not_supported,
                AppUtil.onClickNothing);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.menu_weight_input) {
            openWeightInput();
            return true;
        }

        if (item.getItemId() == R.id.menu_settings) {
            openSettings();
            return true;
        }

        return false;
    }

    @Override
    public void onConnected(String name, String address) {
        showNotice(R.string.empty_weight_notice);
        setBluetoothButton(true);

        if (address != null) {
            // Saving the address lets onResume reconnect to the same device later.
            preferences.edit().putString("address", address).apply();
        }

        if (device != null) {
            // The login reply handlers mark the session logged in and start the load chain.
            login(false);
        }
    }

    @Override
    public void onDisconnected(String name, String address) {
        DebugManager.Companion.getInstance().i("onDisconnected(device=%s, address=%s)", name,  address);
        showNotice(R.string.not_connected);

        if (device != null) {
            // A dropped link is followed at once by a reconnect to the same address.
            device.connect(address);
        }
    }

    @Override
    public void onGetConnectedDeviceName(String name) {
        toast(getString(R.string.connected_with).replace("{1}", name));
    }

    @Override
    public void onConnecting(String name, String address) {
        showNotice(R.string.title_connecting);
    }

    @Override
    public void onStateNone(String name, String address) {
        showNotice(R.string.title_not_connected);
    }

    @Override
    public void onError(Exception e) {
        showLoading(false);
        DebugManager.Companion.getInstance().e(e.toString());
    }

    @Override
    public void onGetToastMessageKey(String key) {
        // Looks up a string resource by the key name. getIdentifier returns 0 when no string of
        // that name exists.
        final int resId = getResources().getIdentifier(key, "string", getPackageName());
        toast(resId);
    }

   @Override
    public void onInvalidData(int errorType, int errorCode) {
        // The error type and code are not used. Any invalid data shows a toast and restarts the
        // load chain.
        runOnUiThread(this::onInvalidDataUi);
    }

    @Override
    public void onInvalidPacket() {
        // An invalid packet is reported as a failed save.
        runOnUiThread(this::showSaveFailure);
    }

    @Override
    public void onReceiveSetParameter(boolean result) {
        DebugManager.Companion.getInstance().i("공차 중량 설정 결과 -> %s", Boolean.toString(result));
        runOnUiThread(() -> onSetParameterResult(result));
    }

    @Override
    public void onReceiveWriteCalibrationToFlash(boolean result) {
        DebugManager.Companion.getInstance().i("현재 FlashEmptyFullCal 값을 History에 카피 요청");
        // The result flag is not checked, and the save chain moves on either way.
        device.sendFunction(FunctionCommand.NetworkModuleHistoryWriteToFlash);
    }

    @Override
    public void onReceiveHistoryWriteToFlash(boolean result) {
        DebugManager.Companion.getInstance().i("Flash에서 읽은 정보로 나머지 Parameter 값들 설정 요청");
        // Last write step. Its reply goes to onReceiveSetParameter.
        device.sendFunction(FunctionCommand.NetworkModuleSetParameter);
    }

    @Override
    public void onReceivePacketVersionError() {
        DebugManager.Companion.getInstance().i("onReceivePacketVersionError()");
        runOnUiThread(this::onPacketVersionErrorUi);
    }

    @Override
    public void onReceiveLogin(int errorCode, String cmd) {
        DebugManager.Companion.getInstance().i("onReceiveLogin(action=%d, value=%s)", errorCode, cmd);
        // A successful login clears the retry count, marks the session logged in and resumes the
        // load chain on the UI thread.
        loginAttemptCount = 0;
        application.setLoggedIn(true);
        requestAxleTotalOnUiThread();
    }

    private void requestAxleTotalOnUiThread() {
        runOnUiThread(this::requestAxleTotal);
    }

    public final void onPacketVersionErrorUi() {
        showLoading(false);
    }

    @Override
    public void onReceiveLoginAsAdmin(int errorCode, String cmd) {
        DebugManager.Companion.getInstance().i("onReceiveLogin(action=%d, value=%s)", errorCode, cmd);
        loginAttemptCount = 0;
        application.setLoggedIn(true);
        requestAxleTotalOnUiThread();
    }

    @Override
    public void onReceiveFlashEquipmentInfoClientConnected(int errorCode, String cmd) {
    }

    @Override
    public void onReceiveClientConnectionError() {
        DebugManager.Companion.getInstance().i("onReceiveClientConnectionError()");
        // Logs in again after a client connection error.
        login(false);
    }

    @Override
    public void onReceiveCheckSumError() {
        DebugManager.Companion.getInstance().i("onReceiveCheckSumError()");
        // A checksum error restarts the whole load chain from the axle count.
        requestAxleTotalOnUiThread();
    }

    @Override
    public void onReceiveAxleTotalAmount(int errorCode, int data) {
        DebugManager.Companion.getInstance().i("축 수 수신: %d축", data);
        // First step of the load chain. Stores the axle count and asks for sensor channels.
        axleCount = data;

        DebugManager.Companion.getInstance().i("센서 채널 정보 요청");
        device.sendCommand(Command.FlashCarSelectSensorLinkChannel);
    }

    @Override
    public void onReceiveSensorLinkChannel(int[] data) {
        // Stores the channel list, then asks for the unit weights that showSensorAdc reads with
        // it.
        sensorChannels = data;

        DebugManager.Companion.getInstance().i("센서 정보 요청");
        device.sendCommand(Command.FlashCarSelectSensorLinkUnitWeight);
    }

    @Override
    public void onReceiveSensorLinkUnitWeight(int[] data) {
        sensorUnitWeights = data;

        DebugManager.Companion.getInstance().i("공차 축 중량 정보 요청");
        device.sendCommand(Command.FlashEmptyFullCalibrationEmptyAxleWeight);
    }

    @Override
    public void onReceiveEmptyAxleWeight(int errorCode, int[] data) {
        // An errorCode of 1 shows the weights and continues loading. Any other value is treated as
        // the acknowledgement of the weight write in a save, and the next step writes the current
        // ratios.
        if (errorCode == 1) {
            runOnUiThread(() -> showAxleWeights(data));
        } else {
            DebugManager.Companion.getInstance().i("공차 중량 비율 저장 요청");
            device.sendCommand(Command.FlashEmptyFullCalibrationEmptyAxleRatio, axleRatios);
        }
    }

    @Override
    public void onReceiveEmptyAxleRatio(int errorCode, double[] data) {
        DebugManager.Companion.getInstance().i("onReceiveEmptyAxleRatio()");
        // The array from the device replaces the local ratios on both paths.
        axleRatios = data;

        int i = 0;

        for (double v : data) {
            DebugManager.Companion.getInstance().i("values[%d]=%.2f", i, v);
            ++i;
        }

        // An errorCode of 1 continues loading with the sensor ADC read. Any other value moves the
        // save to the load-cell calculation.
        if (errorCode == 1) {
            device.sendCommand(Command.FlashEmptyFullCalibrationEmptySensorAdc);
        } else {
            device.sendFunction(FunctionCommand.NetworkModuleCalcLoadCellWeight);
        }
    }

    @Override
    public void onReceiveEmptySensorAdc(int errorCode, int[] data) {
        // An errorCode of 1 ends the load chain on the UI thread. Any other value asks the device
        // to write the calibration to flash.
        if (errorCode == 1) {
            runOnUiThread(() -> showSensorAdc(data));
        } else {
            DebugManager.Companion.getInstance().i("캘리브레이션 변경 사항 저장 요청");
            device.sendFunction(FunctionCommand.NetworkModuleWriteCalibrationToFlash);
        }
    }

    @Override
    public void onReceiveLocation(int errorCode, String val) {
        DebugManager.Companion.getInstance().i("Calibration 종류 설정 요청");
        // Sends a calibration state of 1, whatever reply came back.
        device.sendCommand(Command.FlashEmptyFullCalibrationCalState, 1);
    }

    @Override
    public void onReceiveCalState(int errorCode, int val) {
        DebugManager.Companion.getInstance().i("센서 ADC값 요청");
        device.sendCommand(Command.SensorCanBufferAdc);
    }

    @Override
    public void onReceiveDateTime(int errorCode, String val) {
        DebugManager.Companion.getInstance().i("Calibration 위치 정보 설정 요청");
        // The location is left-justified and padded with spaces to exactly 100 characters. For the
        // "" set at save time, that is 100 spaces.
        device.sendCommand(Command.FlashEmptyFullCalibrationLocation,
                String.format("%1$-100s", calibrationLocation));
    }

    @Override
    public void onReceiveAdc(int[] data) {
        int weightSum = 0;

        // Adds the first axleCount stored weights. For example, with axleCount 2 and weights 0 and
        // 0, the sum is 0.
        for (int i = 0; i < axleCount; ++i) {
            weightSum += axleWeights[i];
        }

        // When the empty weights total 0, every ADC value is zeroed in place before it is written
        // as the empty sensor ADC.
        if (weightSum == 0) {
            int i = 0;
            for (int v : data) {
                data[i] = 0;
                ++i;
            }
        }

        DebugManager.Companion.getInstance().i("센서 ADC 값 초기화 요청");
        device.sendCommand(Command.FlashEmptyFullCalibrationEmptySensorAdc, data);
    }

    @Override
    public void onReceiveCalcLoadCellWeight(boolean result) {
        DebugManager.Companion.getInstance().i("Calibration 날짜/시간 설정 요청");
        final String format = "yyyy-MM-dd HH:mm:ss";
        final SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
        // The timestamp uses the default locale, so its digits can vary by device.
        final String text = sdf.format(new Date());
        // The 19-character yyyy-MM-dd HH:mm:ss text is padded with 11 spaces to 30 characters.
        device.sendCommand(Command.FlashEmptyFullCalibrationDateTime,
                String.format("%1$-30s", text));
    }

    private void showSaveFailure() {
        showLoading(false);

        toast(String.format("%s\n%s", getString(R.string.invalid_packet),
                getString(R.string.empty_weight_save_fail)), Toast.LENGTH_LONG);
    }

    public final void showAxleWeights(final int[] data) {
        // Keeps the device's array itself. Later edits change this same array, and a save sends
        // it.
        axleWeights = data;

        int n = 1;
        int sumWeight = 0;
        int tvWeightId, tvUnitId;
        if (data != null) {
            for (int weight : data) {
                tvWeightId = getResources().getIdentifier(
                        String.format(Locale.getDefault(), "tvWeight%d", n),
                        "id", getPackageName());
                AQuery tv;
                // getIdentifier returns 0 when no tvWeight view exists for this position, so
                // entries beyond the layout are skipped for display but still added to the total.
                if (tvWeightId > 0) {
                    tv = dialogHelper.id(tvWeightId);
                    tv.text(n > axleCount ? "-" : StringUtil.getNumericFormat(weight));
                }

                tvUnitId = getResources().getIdentifier(
                        String.format(Locale.getDefault(), "tvUnit%d", n),
                        "id", getPackageName());
                if (tvUnitId > 0) {
                    AQuery txtUnit = dialogHelper.id(tvUnitId);
                    if (n > axleCount) {
                        // Unit labels for axles past axleCount are made invisible rather than
                        // gone, so the layout keeps its spacing.
                        txtUnit.invisible();
                    } else {
                        txtUnit.visible();
                    }
                }

                ++n;
                sumWeight += weight;
            }
        }

        // With null data, the total shows 0 and the ratio request below is still sent.
        AQuery tv = dialogHelper.id(R.id.tvWeightSum);
        tv.text(StringUtil.getNumericFormat(sumWeight));

        DebugManager.Companion.getInstance().i("공차 축 비율 요청");
        // Continues loading. The reply reaches onReceiveEmptyAxleRatio.
        device.sendCommand(Command.FlashEmptyFullCalibrationEmptyAxleRatio);
    }

    public final void showSensorAdc(final int[] data) {
        int i = 0;
        for (int v : data) {
            DebugManager.Companion.getInstance().i("values[%d]=%d", i, v);
            ++i;
        }

        // All three sensor lists are emptied before new rows are added.
        LinearLayout layout1, layout2, layout3;
        layout1 = (LinearLayout) dialogHelper.id(R.id.llSensor1).getView();
        clearLayout(layout1);
        layout2 = (LinearLayout) dialogHelper.id(R.id.llSensor2).getView();
        clearLayout(layout2);
        layout3 = (LinearLayout) dialogHelper.id(R.id.llSensor3).getView();
        clearLayout(layout3);

        // Without unit weights, the load chain restarts. The loading indicator stays on until a
        // later pass finishes.
        if (sensorUnitWeights == null || sensorUnitWeights.length == 0) {
            requestAxleTotal();
            return;
        }

        i = 0;
        // Entries marked -1 are skipped, and i advances only for the others. Channels and ADC
        // values are therefore read by the count of used entries: unit weights {5, -1, 7} read
        // index 0 and then index 1.
        for (int w : sensorUnitWeights) {
            if (w != -1) {
                int ch = sensorChannels[i];
                LinearLayout layout = null;
                // Channels 1–20 go to the first list, 21–40 and 101–103 to the second, and 401–402
                // to the third. Any other channel is not shown.
                if (ch >= 1 && ch <= 20) {
                    layout = layout1;
                } else if ( (ch >= 21 && ch <= 40) || (ch >= 101 && ch <= 103)) {
                    layout = layout2;
                } else if (ch >= 401 && ch <= 402) {
                    layout = layout3;
                }

                if (layout != null && ch > 0) {
                    final String no = String.format(Locale.getDefault(),
                            "CH%d", sensorChannels[i]);
                    final String adc = String.format(Locale.getDefault(),
                            "%d", data[i]);
                    addSensorChannelRow(layout, no, adc);
                }
                ++i;
            }
        }

        // Each list that received no channel gets one blank row.
        if (layout1.getChildCount() == 0) {
            addSensorChannelRow(layout1, "", "");
        }
        if (layout2.getChildCount() == 0) {
            addSensorChannelRow(layout2, "", "");
        }
        if (layout3.getChildCount() == 0) {
            addSensorChannelRow(layout3, "", "");
        }

        // The load chain ends here, so the loading indicator is removed.
        showLoading(false);
    }

    public final void onInvalidDataUi() {
        toast(R.string.invalid_packet);
        requestAxleTotal();
    }
    
    private void requestAxleTotal() {
        // Without a connection, nothing is sent and no loading indicator appears.
        if (device != null && device.isConnected()) {
            showLoading(true);

            // If not logged in, this logs in instead, and the login reply calls requestAxleTotal
            // again.
            if (device != null && device.isConnected() && !application.isLoggedIn()) {
                login(false);
                return;
            }

            DebugManager.Companion.getInstance().i("축 수 요청");
            device.sendCommand(Command.FlashCarSelectAxleTotalAmount);
        }
    }

    public final void clearLayout(final LinearLayout layout) {
        layout.removeAllViews();
    }

    public final void addSensorChannelRow(final ViewGroup root, final String no, final String adc) {
        final Context ctx = context;
        LinearLayout ll = new LinearLayout(ctx);
        LayoutInflater inflater = (LayoutInflater) ctx
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The row layout is attached to a fresh LinearLayout wrapper, and that wrapper is what
        // gets added to the list.
        inflater.inflate(R.layout.axle_weight, ll, true);

        TextView tvChannelNo = (TextView) ll.findViewById(R.id.tvChannelNo);
        tvChannelNo.setText(no);

        TextView tvAdcValue = (TextView) ll.findViewById(R.id.tvChannelAdc);
        tvAdcValue.setText(adc);

        root.addView(ll);
    }

    private void resetWeightLabels() {
        for (int i = 0; i < 7; ++i) {
            final String wStr = String.format(Locale.getDefault(), "tvWeight%d", (i + 1));
            final int tvWeightId =
                    getResources().getIdentifier(wStr, "id", getPackageName());

            AQuery tv = dialogHelper.id(tvWeightId);
            tv.text("0.0");
        }

        AQuery tv = dialogHelper.id(R.id.tvWeightSum);
        tv.text("0.0");

        // Sensor lists are emptied, so only rows from the next device read appear.
        clearLayout((LinearLayout) dialogHelper.id(R.id.llSensor1).getView());
        clearLayout((LinearLayout) dialogHelper.id(R.id.llSensor2).getView());
        clearLayout((LinearLayout) dialogHelper.id(R.id.llSensor3).getView());
    }

    private void requestBluetoothEnable(DialogInterface dialog, int which) {
        // Set before the enable screen opens, so the onResume that follows does not ask again.
        enableRequested = true;
        final Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);

        // From Android 12, without BLUETOOTH_CONNECT, the permission screen opens with this class
        // name as caller, and this screen closes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                && ContextCompat.checkSelfPermission(this, android.Manifest.permission.BLUETOOTH_CONNECT)
                != PackageManager.PERMISSION_GRANTED) {
            final Intent intent = new Intent(this, PermissionActivity.class);
            // The caller's simple class name is passed to PermissionActivity, and this screen
            // finishes.
            intent.putExtra("caller", this.getClass().getSimpleName());
            startActivity(intent);
            finish();
        } else {
            // The result comes back to onActivityResult as request 2.
            startActivityForResult(enableIntent, 2);
        }
    }

    private void onEnableBluetoothDeclined(DialogInterface dialog, int id) {
        showNoBluetoothAlert();
    }

    private void showNoBluetoothAlert() {
        final DialogInterface.OnClickListener listener =
                (dialog, which) -> onNoBluetoothAcknowledged(dialog, which);

        // The alert cannot be cancelled. OK finishes the screen, and cancel leaves it open.
        AppUtil.showAlertDialog(themedContext, R.string.alert_dialog_no_bt, listener,
                AppUtil.onClickNothing, android.R.string.ok, android.R.string.cancel)
                .setCancelable(false);
    }

    private void onNoBluetoothAcknowledged(DialogInterface dialog, int which) {
        finish();
    }

    /**
     * By EventBus naming, this runs on the main thread for each posted ResendRequestEvent.
     * Confirming it repeats the whole save.
     */
    public void onEventMainThread(ResendRequestEvent event) {
        final DialogInterface.OnClickListener listener = (dialog, which) -> onRetrySaveEmptyWeight(dialog, which);

        AppUtil.showAlertDialog(themedContext, R.string.empty_weight_confirm_save_title,
                R.string.empty_weight_save_fail_confirm_retry,
                listener, AppUtil.onClickNothing,
                android.R.string.yes, android.R.string.cancel);
    }

    public final void onSetParameterResult(boolean result) {
        if (result) {
            // Only a successful save posts ChangeSavedEvent and reloads from the device. A failure
            // leaves the local edits in place.
            EventBus.getDefault().post(new ChangeSavedEvent());
        }

        showLoading(false);

        toast(result ? R.string.empty_weight_save_ok : R.string.empty_weight_save_fail);

        if (result) {
            requestAxleTotal();
        }
    }

    private void onRetrySaveEmptyWeight(DialogInterface dialog, int which) {
        // Same steps as onConfirmSaveEmptyWeight. The location is cleared, and the reply to the
        // weight write continues the save chain in onReceiveEmptyAxleWeight.
        calibrationLocation = "";
        showProgress(true, R.string.saving);
        showLoading(true);
        // The ChangesChecker runs on its own thread while the command is sent.
        new Thread(new ChangesChecker(SAVE_DELAY)).start();
        DebugManager.Companion.getInstance().i("공차 중량 저장 요청");
        device.sendCommand(Command.FlashEmptyFullCalibrationEmptyAxleWeight, axleWeights);
    }

    /**
     * Begins the save chain. The next steps write ratios, load-cell weights, date and time,
     * location, calibration state, ADC values, flash and history, and end in onSetParameterResult.
     */
    public final void onConfirmSaveEmptyWeight(DialogInterface dialog, int which) {
        calibrationLocation = "";
        showProgress(true, R.string.saving);
        showLoading(true);
        new Thread(new ChangesChecker(SAVE_DELAY)).start();
        DebugManager.Companion.getInstance().i("공차 중량 저장 요청");
        device.sendCommand(Command.FlashEmptyFullCalibrationEmptyAxleWeight, axleWeights);
    }

    /**
     * These overrides, down to the end of the class, have empty bodies, so those device replies
     * are ignored on this screen.
     */
    @Override
    public void onReceiveAutoSetSensorLink(boolean result) {}

    @Override
    public void onReceiveAxleLinkAlgorithm(int[] data) {}

    @Override
    public void onReceiveAxleLinkAxle(int errorCode, int[] data) {}

    @Override
    public void onReceiveAxleLinkCorrectionFactor(double[] data) {}

    @Override
    public void onReceiveAxleLinkUnitWeight(int[] data) {}

    @Override
    public void onReceiveAxleSuspension(int errorCode, int[] data) {}

    @Override
    public void onReceiveBackAdc(int[] data) {}

    @Override
    public void onReceiveBackCount(int[] data) {}

    @Override
    public void onReceiveCalSpan(double[] data) {}

    @Override
    public void onReceiveCalWeight(boolean result) {}

    @Override
    public void onReceiveCalZero(double[] data) {}

    @Override
    public void onReceiveCanEf(int[] data) {}

    @Override
    public void onReceiveCh(int[] data) {}

    @Override
    public void onReceiveCount(int[] data) {}

    @Override
    public void onReceiveEmptyLcgWeight(int[] data) {}

    @Override
    public void onReceiveFirmwareVersion(String version) {}

    @Override
    public void onReceiveFullAxleRatio(int errorCode, double[] data) {}

    @Override
    public void onReceiveFullAxleWeight(int errorCode, int[] data) {}

    @Override
    public void onReceiveFullLcgWeight(int[] data) {}

    @Override
    public void onReceiveFullSensorAdc(int errorCode, int[] data) {}

    @Override
    public void onReceiveFw(int[] data) {}

    @Override
    public void onReceiveHistoryAmount(int[] data) {}

    @Override
    public void onReceiveHistoryRestoreFromFlash(boolean result) {}

    @Override
    public void onReceiveHw(int[] data) {}

    @Override
    public void onReceiveLcgLinkAlgorithm(int[] data) {}

    @Override
    public void onReceiveLcgLinkUnitWeight(int[] data) {}

    @Override
    public void onReceiveLcgTotalAmount(int data) {}

    @Override
    public void onReceiveLink(int[] data) {}

    @Override
    public void onReceiveMiddleAxleRatio(double[] data) {}

    @Override
    public void onReceiveMiddleAxleWeight(int[] data) {}

    @Override
    public void onReceiveMiddleLcgWeight(int[] data) {}

    @Override
    public void onReceiveMiddleSensorAdc(int[] data) {}

    @Override
    public void onReceiveNetworkModuleClearFlashAll(boolean result) {}

    @Override
    public void onReceiveNetworkModuleResetZeroPayload(boolean result) {}

    @Override
    public void onReceiveNetworkModuleWriteEquipmentInfoToFlash(boolean result) {}

    @Override
    public void onReceivePosition(int[] data) {}

    @Override
    public void onReceivePushAutoZero(int[] data) {}

    @Override
    public void onReceiveReadCarSelectFromFlash(boolean result) {}

    @Override
    public void onReceiveSensorLinkSn(int[] data) {}

    @Override
    public void onReceiveSensorLinkTotalAmount(int data) {}

    @Override
    public void onReceiveSensorModulePositionSet(boolean result) {}

    @Override
    public void onReceiveSerialNumber(int errorCode, String serialNumber) {}

    @Override
    public void onReceiveSn(int[] data) {}

    @Override
    public void onReceiveSpiEf(int[] data) {}

    @Override
    public void onReceiveTemp(int[] data) {}

    @Override
    public void onReceiveType(int[] data) {}

    @Override
    public void onReceiveValue(double[] data) {}

    @Override
    public void onReceiveWriteCarSelectToFlash(boolean result) {}

    @Override
    public void onReceiveYw(int[] data) {}

    @Override
    public void onReceiveZp(int[] data) {}
}
