/*
 * Runs the main weighing screen. It gets runtime permissions, connects to the device over
 * Bluetooth or a fixed serial port, logs in, and then polls the device. Each poll is a chain of
 * callbacks that shows per-axle, total, payload and zero-payload weights. A 1500 ms timer starts
 * each chain with a car-type or axle-count request, and each received report sends the next
 * command. Two inner runnables run on their own threads: one watches keep-alive acknowledgements
 * and drops a silent link after 10 s, the other retries the saved address up to 30 times. The
 * forceStopped and printLaunched flags, together with the address saved in preferences, decide
 * whether a disconnect leads to a retry or to forgetting the device, and whether pausing tears the
 * loops down.
 */
package com.zalnozo.britevio.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.core.content.ContextCompat;

import com.zalnozo.britevio.domain.AppConfig;
import com.zalnozo.britevio.domain.CarType;
import com.zalnozo.britevio.domain.NetworkType;
import com.zalnozo.britevio.domain.UserType;
import com.zalnozo.britevio.domain.Weight;
import com.zalnozo.britevio.domain.remote.ApiRequest;
import com.zalnozo.britevio.domain.remote.ApiResponse;
import com.zalnozo.britevio.global.Application;
import com.zalnozo.britevio.global.BaseMenuActivity;
import com.zalnozo.britevio.global.DebugManager;
import com.torvalor.util.AppUtil;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import de.greenrobot.event.EventBus;

import device.BluetoothStateListener;
import device.BluetoothConnection;
import device.FunctionCommand;
import device.Command;
import device.BriteVioDevice;

import event.CarSelectedEvent;
import event.KeepAliveAckEvent;
import event.ScreenReadyEvent;

import kr.co.judico.britevio.R;

import app.britevio.listener.AxleSettingListener;
import app.britevio.listener.CommandResultListener;
import app.britevio.listener.ConnectionErrorListener;
import app.britevio.listener.DeviceInfoListener;
import app.britevio.listener.InvalidDataListener;
import app.britevio.listener.MeasurementListener;
import app.britevio.listener.PrintOutListener;
import app.britevio.listener.UserConfigListener;
import app.britevio.listener.WeightListener;

import repository.CarTypeRepository;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import config.AppState;

import app.britevio.util.KeepAliveSender;
import app.britevio.util.StringUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.stream.Collectors;

/**
 * 차량의 정보를 보여준다.
 */
public class DataActivity extends BaseMenuActivity implements BluetoothStateListener, View.OnTouchListener, WeightListener, CommandResultListener, AxleSettingListener, ConnectionErrorListener, DeviceInfoListener, UserConfigListener, InvalidDataListener, PrintOutListener, MeasurementListener {
    /**
     * Request codes for startActivityForResult. Both device-list codes are 1, and onActivityResult
     * matches the device-list result through REQUEST_CONNECT_DEVICE_INSECURE.
     */
    final int REQUEST_CONNECT_DEVICE = 1;
    final int REQUEST_CONNECT_DEVICE_INSECURE = 1;
    final int REQUEST_ENABLE_BT = 2;

    /**
     * X position of the last ACTION_DOWN seen by onTouch.
     */
    float touchDownX;

    /**
     * Raw per-axle values from the latest axle weight report. showAxleErrors divides each by 1000
     * and shows it with a t suffix. While this is still null, an axle that reports no error is
     * shown as axle_error1 instead of a weight.
     */
    int[] axleWeights;

    /**
     * Raw total from onReceiveCarTotalWeight. It is only shown once the matching status report
     * arrives in showTotalWeight; for example 30000 displays as 30.0t.
     */
    int totalWeight;

    /**
     * Raw payload from onReceiveCarPayloadWeight, shown by showLoadPayloadStatus when the payload
     * status is 0 or lower.
     */
    int payloadWeight;

    /**
     * Raw zero-applied payload, requested only when firmwareVersion is 4427 or more and shown by
     * showZeroPayloadStatus.
     */
    int zeroPayloadWeight;

    /**
     * Set when the system enable-Bluetooth screen is launched. While it is true, onResume skips
     * both the adapter check and the connection attempt. onStart clears it again.
     */
    boolean bluetoothEnableRequested;
    /**
     * Keep-alive watchdog thread, or null when none runs. Each start site checks for null first,
     * and each stop site calls terminate() and then clears the field.
     */
    KeepAliveRunnable keepAliveRunnable;
    KeepAliveSender keepAliveSender;
    /**
     * Retry thread for a device address. Stop sites call terminate() and then null the field; a
     * non-null value is nudged with connect() rather than replaced by a second thread.
     */
    ReconnectionRunnable reconnectionRunnable;
    /**
     * Guards the check-then-create of reconnectionRunnable in onDisconnected and in the keep-alive
     * timer task, which run on different threads.
     */
    final Object reconnectionLock = new Object();
    /**
     * Repeating poll timer. Null means polling is stopped, and setDataRequestActive(true) returns
     * early while one already exists.
     */
    Timer dataRequestTimer;
    /**
     * One-minute cycle timer, created in onResume for DRIVER_FOR_RWANDA users and cancelled in
     * onPause and onDestroy.
     */
    Timer rwandaTimer;
    /**
     * Looks up car types by axle count and axle code. It is created in initialize, or lazily in
     * showAxleCode if a suspension report arrives first.
     */
    CarTypeRepository carTypeRepository;
    /**
     * Axle count from the last axle-count report, clamped at zero. It bounds the visible axle
     * rows, the weight arrays and how many empty/full values are read.
     */
    int axleCount;
    /**
     * Connection attempt counter shown in the connecting notice. ReconnectionRunnable resets it to
     * 0 when created and adds one per attempt, and onResume sets it to 1 before connecting.
     */
    int connectAttempts = 0;
    /**
     * Time of the last back press that showed the exit toast. Starting at 0 makes the first press
     * always show the toast.
     */
    long lastBackPressMillis = 0;
    /**
     * Car type index. -1 means unknown and makes polling ask for UserConfig01 instead of the axle
     * count. -2 is set while handling a UserConfig01 value that gives no index. Values from 0
     * index the car type list.
     */
    int selectedCar = -1;
    /**
     * Touch-event counters for the hidden gestures on the truck image, the first axle row and the
     * version area.
     */
    int truckClickCount = 0;
    int axleClickCount = 0;
    int versionClickCount = 0;
    /**
     * Set once the empty and full per-axle weights have been read. onPause clears both, so after
     * returning the next chain reads them again.
     */
    boolean emptyWeightDone = false;
    boolean fullWeightDone = false;
    /**
     * Set just before the print app is launched, so the onPause and onResume that follow leave
     * polling and connections alone. onResume clears it.
     */
    boolean printLaunched = false;
    /**
     * Set by the first total-weight status report, for any user type, so the immediate cycle fetch
     * happens once.
     */
    boolean rwandaCycleStarted = false;
    /**
     * Set when the user or the activity stops the link on purpose. onDisconnected then forgets the
     * saved device instead of retrying. onConnected and onResume clear it.
     */
    boolean forceStopped = false;
    /**
     * Keeps onReceiveUserConfig01 from showing the car settings dialog again while it is already
     * pending; confirming that dialog clears it.
     */
    boolean noCarPrompted = false;
    /**
     * Firmware version as the digits of the reported string, or 0 while unknown or unparsable.
     * Features gated on 4427 or more stay off until the report arrives: the zero-payload weight,
     * its row and the lift-axle status.
     */
    int firmwareVersion = 0x00;

    /**
     * Positive button of the turn-on-Bluetooth dialog in onResume. It opens the system enable
     * screen, whose result returns as REQUEST_ENABLE_BT in onActivityResult, which connects on
     * RESULT_OK.
     */
    private void requestBluetoothEnable(DialogInterface dialog, int whichButton) {
        bluetoothEnableRequested = true;
        Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
    }

    /**
     * Negative button of the same dialog. It falls back to the no-Bluetooth dialog, whose OK
     * button finishes the activity.
     */
    private void onBluetoothEnableDeclined(DialogInterface dialog, int whichButton) {
        showNoBluetoothDialog();
    }

    /**
     * Starts or stops the device poll. Starting first launches the keep-alive watchdog if none
     * runs, then either logs in, asks once for the car type, or schedules the 1500 ms timer. Only
     * the last path sets dataRequestTimer, so the login and car-type paths rely on their reply
     * handlers calling this again with true.
     */
    private void setDataRequestActive(boolean active) {
        if (!active) {
            DebugManager.Companion.getInstance().i("데이터 요청 중지");
            if (dataRequestTimer != null) {
                // Cancelling and nulling the timer lets a later start pass the early return below.
                dataRequestTimer.cancel();
                dataRequestTimer = null;
            }
            // hideLoading touches views and callers may be on device or timer threads, so it is
            // posted to the UI thread.
            runOnUiThread(this::hideLoading);
            return;
        } else {
            // A timer that is already running keeps polling; returning here keeps it the only one.
            if (dataRequestTimer != null) {
                DebugManager.Companion.getInstance().i("dataRequestTimer IS NOT null. exit");
                return;
            }

            if (keepAliveRunnable == null) {
                keepAliveRunnable = new KeepAliveRunnable(System.currentTimeMillis());
                new Thread(keepAliveRunnable).start();
            }
        }

        // Polling needs a login first. onReceiveLogin, or the admin handshake ending in
        // onReceiveSerialNumber, calls setDataRequestActiveAsync(true), which comes back here with
        // the flag set.
        if (device != null && device.isConnected() && !application.isLoggedIn()) {
            login(false);
            return;
        }

        DebugManager.Companion.getInstance().i("requestData().selectedCar: %d", selectedCar);
        // Without a car type the axle request is skipped. One UserConfig01 is sent, and
        // onReceiveUserConfig01 restarts polling once selectedCar is no longer -1.
        if (device != null && device.isConnected() && selectedCar == -1) {
            DebugManager.Companion.getInstance().i("차량 종류 요청: %d", Command.UserConfig01.getValue());
            device.sendCommand(Command.UserConfig01);
            return;
        }

        // Each tick starts a new report chain and does not wait for the previous one to finish. If
        // the link is down the tick does nothing, so a timer scheduled before connecting idles
        // until the device connects.
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                if (device == null || !device.isConnected()) {
                    return;
                }
                if (selectedCar == -1) {
                    DebugManager.Companion.getInstance().i("차량 종류 요청: %d", Command.UserConfig01.getValue());
                    device.sendCommand(Command.UserConfig01);
                    return;
                }

                // The axle-count reply starts the chain: suspension, optional empty/full weights,
                // weight calculation, axle weights, axle errors, total, payload, zero payload and
                // lift-axle status.
                DebugManager.Companion.getInstance().i("축 수 요청: %d", Command.FlashCarSelectAxleTotalAmount.getValue());
                try {
                    device.sendCommand(Command.FlashCarSelectAxleTotalAmount);
                } catch (Exception e) {
                    DebugManager.Companion.getInstance().e("requestData() -> %s", e.getMessage());
                }
            }
        };
        // The first run is immediate (delay 0), and later runs follow every 1500 ms.
        dataRequestTimer = new Timer();
        dataRequestTimer.schedule(timerTask, 0, 1500);

        DebugManager.Companion.getInstance().i("데이터 요청");
    }

    /**
     * Device callbacks use this wrapper so the timer field and the views are changed on the UI
     * thread.
     */
    private void setDataRequestActiveAsync(boolean active) {
        runOnUiThread(() -> setDataRequestActiveOnUi(active));
    }

    private void setDataRequestActiveOnUi(boolean active) {
        setDataRequestActive(active);
    }

    /**
     * Points every report group of the device at this activity. initialize and
     * connectDeviceAndRequestData call it before polling, so replies to the first commands reach
     * this screen; device must already be non-null.
     */
    private void setListeners() {
        DebugManager.Companion.getInstance().d("setListener()");

        device.setBriteVioListener(this);
        device.setOnReceiveInvalidDataListener(this);
        device.setOnReceiveUserConfigListener(this);
        device.setOnReceiveErrorReportListener(this);
        device.setOnReceiveFlashEquipmentInfoListener(this);
        device.setOnReceiveFlashCarSelectListener(this);
        device.setOnReceiveWeightReportListener(this);
        device.setOnReceiveNetworkModuleListener(this);
        device.setOnReceivePrintListener(this);
        device.setOnReceiveFlashEmptyFullCalibrationListener(this);
    }

    /**
     * Opens the axle settings screen and stops polling, so no poll commands are sent while that
     * screen is in front.
     */
    private void openAxleSettings() {
        Intent i = new Intent(context, AxleSettingsActivity.class);
        startActivity(i);
        setDataRequestActive(false);
    }

    /**
     * Serial mode needs no runtime permissions and initializes at once. Otherwise Dexter asks for
     * location and, on Android 12 (API S) and later, Bluetooth scan and connect. If all are
     * granted it calls initialize. Any denial leaves the screen uninitialized and sends the user
     * to a system settings page.
     */
    private void requestPermissions() {
        if (AppState.networkType.equals(NetworkType.SERIAL)) {
            initialize();
            return;
        }

        MultiplePermissionsListener multiplePermissionsListener = new MultiplePermissionsListener() {
            @Override
            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> pr, PermissionToken token) {
                // Continuing here shows the system prompt again without a custom rationale screen.
                token.continuePermissionRequest();
            }

            @Override
            public void onPermissionsChecked(MultiplePermissionsReport report) {
                if (report.areAllPermissionsGranted()) {
                    initialize();
                } else {
                    List<PermissionDeniedResponse> denied = report.getDeniedPermissionResponses();
                    // Counts how many of the two location permissions were denied. The count picks
                    // which settings page to open.
                    int permissionsRequestingLocation = 0;
                    if (denied != null) {
                        for (PermissionDeniedResponse dr : denied) {
                            logger.d("dr.getRequestedPermission().getName(): %s", dr.getRequestedPermission().getName());

                            if ("android.permission.ACCESS_COARSE_LOCATION".equals(dr.getRequestedPermission().getName()) ||
                                    "android.permission.ACCESS_FINE_LOCATION".equals(dr.getRequestedPermission().getName())) {
                                permissionsRequestingLocation++;
                            }
                        }
                    }

                    showNotice(R.string.permission_denied_restart);
                    toast(R.string.permission_location);

                    logger.d("denied.count: %d", permissionsRequestingLocation);

                    // With both location permissions denied the count is 2 and the location
                    // settings open. Any other mix, for example only BLUETOOTH_SCAN denied (count
                    // 0), opens the app's settings page.
                    if (permissionsRequestingLocation < 2) {
                        showAndroidSettings();
                    } else {
                        showAndroidLocationSettings();
                    }
                }
            }
        };

        String[] requiredPermissions;

        // API S and later also need the Bluetooth scan and connect permissions; older versions
        // only ask for location.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            requiredPermissions = new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.BLUETOOTH_SCAN,
                    Manifest.permission.BLUETOOTH_CONNECT
            };
        } else {
            requiredPermissions = new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
            };
        }

        Dexter.withContext(this)
                .withPermissions(requiredPermissions)
                .withListener(multiplePermissionsListener)
                .check();
    }

    private void openEmptyWeight() {
        Intent i = new Intent(context, EmptyWeightActivity.class);
        startActivity(i);
        setDataRequestActive(false);
    }

    /**
     * Resets the seven axle labels and the total and load labels to 0.0t. The zero-payload row is
     * only made visible when firmwareVersion is 4427 or more and the user type is not
     * ADMIN_WITH_AUTOSTART_WITHOUT_PAYLOAD, so from onCreate (version 0) it stays as laid out.
     */
    private void resetWeightDisplay() {
        for (int i = 1; i <= 7; i++) {
            // Labels are looked up by the names tvWeight1 to tvWeight7, which caps the display at
            // seven axles.
            int TextViewResourceId = getResources().getIdentifier(String.format(Locale.getDefault(), "tvWeight%d", i), "id", getPackageName());
            dialogHelper.id(TextViewResourceId).text("0.0t");
        }
        dialogHelper.id(R.id.tvTotalWeight).text("0.0t");
        dialogHelper.id(R.id.tvLoadWeight).text("0.0t");
        if (firmwareVersion >= 4427 && currentUserType != UserType.ADMIN_WITH_AUTOSTART_WITHOUT_PAYLOAD) {
            dialogHelper.id(R.id.rlPayloadZero).visible();
            dialogHelper.id(R.id.tvPayloadZero).text("0.0t");
        }
    }

    /**
     * Finds the list index whose file name, minus .png, resolves to the given drawable id. It
     * returns -1 for a null list, a zero id or no match. For example, a type with file name
     * truck_a.png matches when res_id is the id of drawable truck_a.
     */
    private int indexOfCarType(List<CarType> car_types, int res_id) {
        if (car_types != null && res_id != 0) {
            for (int i = 0; i < car_types.size(); i++) {
                CarType carType = car_types.get(i);
                if (carType != null && carType.getFileName() != null) {
                    String res_name = carType.getFileName().replace(".png", "");
                    int resourceid = getResources().getIdentifier(res_name, "drawable", getPackageName());
                    if (resourceid == res_id) {
                        return i;
                    }
                }
            }
        }

        return -1;
    }

    /**
     * OK finishes the activity, and Cancel only closes the dialog. setCancelable(false) means the
     * dialog cannot be dismissed by back or an outside touch.
     */
    private void showNoBluetoothDialog() {
        DialogInterface.OnClickListener onClickListener = (dialog, whichButton) -> DataActivity.this.finishOnNoBluetooth(dialog, whichButton);

        AppUtil.showAlertDialog(themedContext, R.string.alert_dialog_no_bt,
                onClickListener,
                AppUtil.onClickNothing,
                android.R.string.ok, android.R.string.cancel).setCancelable(false);

    }

    /**
     * Runs setup once permissions are settled. It resets the login state, decides admin mode,
     * prepares the views and hidden gestures, restores the saved car, creates the device if the
     * application has none, then starts polling and the keep-alive sender. Setting listeners
     * before polling makes sure replies to the first commands reach this screen.
     */
    private void initialize() {
        DebugManager.Companion.getInstance().i("initialize");
        dialogHelper.id(R.id.tvVersionSW).text("SW v2.2.122" + (AppState.networkType.equals(NetworkType.SERIAL) ? "s" : ""));
        dialogHelper.id(R.id.tvVersionHW).text("FW unknown");

        // The login must be redone for this screen; setDataRequestActive checks this flag and logs
        // in first.
        application.setLoggedIn(false);

        // An admin flag already set on the application is kept. Otherwise the user extra decides,
        // and only the exact value admin turns it on.
        if (!application.isAdmin()) {
            String user = getIntent().getStringExtra("user");
            application.setAdmin("admin".equals(user));
        }

        // The payload, load weight and cycle views are only kept for DRIVER_FOR_RWANDA users.
        if (AppState.userType != UserType.DRIVER_FOR_RWANDA) {
            dialogHelper.id(R.id.tvPayload).gone();
            dialogHelper.id(R.id.tvLoadWeight).gone();
            dialogHelper.id(R.id.tvCycle).gone();
        }

        updateMenuVisibility();

        showNotice(0);

        dialogHelper.id(R.id.llVersion).getView().setOnTouchListener((v, event) -> onVersionTouch(v, event));
        dialogHelper.id(R.id.ivTruck).getView().setOnTouchListener((v, event) -> onTruckTouch(v, event));
        dialogHelper.id(R.id.rlAxle1).getView().setOnTouchListener((v, event) -> onAxleTouch(v, event));

        // A saved index of 0 or more replaces the default -1, so polling can go straight to the
        // axle count. A saved drawable id redraws the truck image at once.
        int carType = preferences.getInt("selectedCar", -1);
        if (carType >= 0) {
            selectedCar = carType;
        }
        int carTypeResId = preferences.getInt("selectedCarRes", 0);
        if (carTypeResId != 0) {
            dialogHelper.id(R.id.ivTruck).image(carTypeResId).getView().invalidate();
        }

        // All seven axle rows stay hidden until showAxleLayouts knows the axle count.
        for (int i = 1; i <= 7; i++) {
            int rl_resource_id = getResources().getIdentifier(String.format(Locale.getDefault(), "llAxle%d", i), "id", getPackageName());
            dialogHelper.id(rl_resource_id).gone();
        }

        // Handlers are passed by method name, so these strings must match the public onClick
        // methods of this class.
        dialogHelper.id(R.id.btMenu).clicked(this, "onClickMenu");
        dialogHelper.id(R.id.btConnect).clicked(this, "onClickConnect");
        dialogHelper.id(R.id.ivPrint).image(getFontIcon(R.raw.ic_print));
        dialogHelper.id(R.id.btPrint).clicked(this, "onClickPrint");
        dialogHelper.id(R.id.rlPayloadZero).clicked(this, "onClickPayloadZero");

        carTypeRepository = new CarTypeRepository(context);

        resetWeightDisplay();

        // The device object is kept on the application and reused. A new one is created and
        // registered there only when none exists yet.
        if (device == null) {
            device = new BriteVioDevice(this, this);
            application.setBriteVio(device);
        }

        this.setListeners();
        this.setMenu(MenuScreen.mmData);
        this.showLoading(true);
        this.setDataRequestActive(true);

        // 블루투스 연결 옵션이 있으면 블루투스 페어링모드로 진입합니다.
        String address = getIntent().getStringExtra("address");
        // An address extra means a device was already chosen. connectDeviceAndRequestData skips
        // all its work when this extra is present.
        if (address != null) {
            DebugManager.Companion.getInstance().i("pairingDevice(%s)", address);
            pairingDevice(address);
        }

        String packageName = getPackageName();
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        // Only admins are sent to the system screen that asks to ignore battery optimizations;
        // other users are not prompted here.
        if (!powerManager.isIgnoringBatteryOptimizations(packageName)) {
            Intent intent = new Intent();
            if (application.isAdmin()) {
                intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                intent.setData(Uri.parse("package:" + packageName));
                startActivity(intent);
            }
        }

        // The keep-alive sender thread is started once per activity on the current device and
        // stopped in onDestroy.
        if (keepAliveSender == null) {
            keepAliveSender = new KeepAliveSender(device);
            new Thread(keepAliveSender).start();
        }
    }

    /**
     * Stops polling before asking, because while any empty axle weight is 0 each chain would hit
     * this check again. Confirming opens EmptyWeightActivity.
     */
    private void showEmptyWeightDialog() {
        DialogInterface.OnClickListener listener = (dialog, whichButton) -> DataActivity.this.onEmptyWeightConfirmed(dialog, whichButton);
        setDataRequestActive(false);
        alert(R.string.set_empty_weight_title, R.string.set_empty_weight, listener);
    }

    /**
     * Shows the raw reported string, for example 1.2.3 as FW v1.2.3, while firmwareVersion keeps
     * only its digits.
     */
    private void showFirmwareVersion(String fw) {
        dialogHelper.id(R.id.tvVersionHW).text("FW v" + fw);
    }

    private void onFullWeightConfirmed(DialogInterface dialog, int whichButton) {
        Intent i = new Intent(context, FullWeightActivity.class);
        startActivity(i);
    }

    /**
     * Works like showEmptyWeightDialog: it stops polling first, and confirming opens
     * FullWeightActivity.
     */
    private void showFullWeightDialog() {
        DialogInterface.OnClickListener listener = (dialog, whichButton) -> DataActivity.this.onFullWeightConfirmed(dialog, whichButton);
        setDataRequestActive(false);
        alert(R.string.set_full_weight_title, R.string.set_full_weight, listener);
    }

    /**
     * Walks the status per axle, starting at 1. Status 2 shows that axle's up label, status 3 its
     * down label, and any other value hides both; missing label ids are skipped. Example: {1, 2,
     * 3} hides both labels of axle 1, shows up on axle 2 and down on axle 3.
     */
    private void showLiftAxleStatus(int[] values) {
        int tvResourceId;
        int k = 1;
        for (int i : values) {
            int upTvResourceId = getResources().getIdentifier(String.format(Locale.getDefault(), "tvAxleUp%d", k), "id", getPackageName());
            int downTvResourceId = getResources().getIdentifier(String.format(Locale.getDefault(), "tvAxleDown%d", k), "id", getPackageName());

            if (upTvResourceId != 0) {
                if (i == 2) {
                    tvResourceId = upTvResourceId;
                    dialogHelper.id(tvResourceId).visible();
                } else {
                    dialogHelper.id(upTvResourceId).invisible();
                }
            }
            if (downTvResourceId != 0) {
                if (i == 3) {
                    tvResourceId = downTvResourceId;
                    dialogHelper.id(tvResourceId).visible();
                } else {
                    dialogHelper.id(downTvResourceId).invisible();
                }
            }
            k++;
        }
        // The lift-axle report is the last step of a chain when firmware is 4427 or more, so the
        // debug log is cleared once per cycle here.
        DebugManager.Companion.getInstance().clearDebugLog();
    }

    /**
     * Ends the loading shown by onResetZeroPayloadConfirmed and reports the device's result of the
     * zero-payload reset.
     */
    private void showPayloadZeroResult(boolean action) {
        this.showLoading(false);
        toast(action ? R.string.setup_successful : R.string.setup_failed);
    }

    private void hideLoadingIndicator() {
        this.showLoading(false);
    }

    /**
     * Clears noCarPrompted so that, after returning from car settings, a still-missing car type
     * can prompt again.
     */
    private void onCarSettingsConfirmed(DialogInterface dialog, int whichButton) {
        noCarPrompted = false;
        Intent i = new Intent(context, CarSettingsActivity.class);
        startActivity(i);
    }

    private void showCarSettingsDialog() {
        DialogInterface.OnClickListener carSettingsListener = (dialog, whichButton) -> onCarSettingsConfirmed(dialog, whichButton);
        alert(R.string.car_settings_title, R.string.car_settings_notice, carSettingsListener);
    }

    /**
     * Positive button of the dialog in reconnectBluetooth; it asks the connected device to
     * restart.
     */
    private void onRestartConfirmed(DialogInterface dialog, int whichButton) {
        device.restart();
    }

    private void hideLoading() {
        showLoading(false);
    }

    /**
     * Refreshes the connecting notice. When the link is already CONNECTED, it offers to restart
     * the device. It does nothing while the device reports a missing bond key.
     */
    private void reconnectBluetooth() {
        DebugManager.Companion.getInstance().i("reconnectBluetooth()");

        if (device != null && device.isBondKeyMissing()) {
            DebugManager.Companion.getInstance().i("본딩 키 손실 상태라 reconnectBluetooth 생략");
            return;
        }

        String address = preferences.getString("address", "");
        String deviceName = preferences.getString("deviceName", "");
        // The notice shows the saved device name if there is one, otherwise the saved address,
        // plus connectAttempts.
        showNotice(R.string.title_connecting_multiple, StringUtil.isEmpty(deviceName) ? address : deviceName, connectAttempts);

        if (this.device.getConnectionState() == BluetoothConnection.ConnectionState.CONNECTED) {
            // 블루투스 연결 상태
            DialogInterface.OnClickListener onClickEventListener = (dialog, whichButton) -> onRestartConfirmed(dialog, whichButton);

            String alertMessage = this.getString(R.string.alert_dialog_turn_off_bt);
            alertMessage = alertMessage.replace("{1}", address);
            AppUtil.showAlertDialog(themedContext, this.getString(R.string.disconnect_device),
                    alertMessage,
                    onClickEventListener,
                    AppUtil.onClickNothing,
                    android.R.string.yes, android.R.string.no);
        }
    }

    /**
     * Runs only while connected. Driver types whose saved or current serial starts with RL, TC or
     * R4 (ignoring case; the saved one is trimmed) are promoted to DRIVER_WITH_EMPTYFULL on the
     * application. The menu button is then shown for admins and the listed admin and empty/full
     * driver types, and hidden otherwise. Its visibility also decides whether
     * onReceiveAxleSuspension fetches empty/full weights.
     */
    private void updateMenuVisibility() {
        if (device != null && device.isConnected()) {
            // 네트워크모듈에 연결되었으며, 네트워크 모듈 정보 받은 정보 있으면 설정, 없으면 설정 비활성화
            boolean isAdmin = application.isAdmin();
            String currentSerialNumber = preferences.getString("serial", "");

            // Example: a saved serial of rl0001 becomes RL0001, starts with RL, and turns a DRIVER
            // into DRIVER_WITH_EMPTYFULL.
            if ((currentUserType == UserType.DRIVER || currentUserType == UserType.DRIVER_OLD_SDK)
                    && ((currentSerialNumber.trim().toUpperCase().startsWith("RL") || serial.toUpperCase().startsWith("RL"))
                    || currentSerialNumber.trim().toUpperCase().startsWith("TC") || serial.toUpperCase().startsWith("TC")
                    || currentSerialNumber.trim().toUpperCase().startsWith("R4") || serial.toUpperCase().startsWith("R4"))
            ) {
                currentUserType = UserType.DRIVER_WITH_EMPTYFULL;
                Application.getInstance().setUserType(currentUserType);
            }

            DebugManager.Companion.getInstance().i("setMenuVisible()::isAdmin: %s, userType: %s, serial: %s, currentSerialNumber: %s",
                    Boolean.toString(isAdmin),
                    this.currentUserType.name(),
                    currentSerialNumber,
                    serial);
            if (isAdmin
                    || currentUserType == UserType.ADMIN
                    || currentUserType == UserType.ADMIN_WITH_AUTOSTART
                    || currentUserType == UserType.ADMIN_WITH_AUTOSTART_OLD_SDK
                    || currentUserType == UserType.ADMIN_WITH_AUTOSTART_WITHOUT_PAYLOAD
                    || currentUserType == UserType.DRIVER_FOR_GS
                    || currentUserType == UserType.DRIVER_WITH_EMPTYFULL
                    || currentUserType == UserType.DRIVER_WITH_EMPTYFULL_AUTOSTART
                    || currentUserType == UserType.DRIVER_WITH_EMPTYFULL_AUTOSTART_OLD_SDK) {
                dialogHelper.id(R.id.btMenu).visible();
                DebugManager.Companion.getInstance().i("setMenuVisible()::메뉴 활성화");
            } else {
                dialogHelper.id(R.id.btMenu).gone();
                DebugManager.Companion.getInstance().i("setMenuVisible()::메뉴 비활성화");
            }

        } else {
            DebugManager.Companion.getInstance().i("setMenuVisible():: NM에 연결되지 않아서 메뉴 활성화하지 않음");
        }
    }

    /**
     * Shows the selected car's image and saves it. The drawable id comes from preferences or, if
     * none is saved, from the file name of carTypes[selectedCar]; with neither, nothing changes.
     * The list index is then derived again from the drawable, so selectedCar follows the image
     * across different lists.
     */
    private void showCarList(List<CarType> carTypes) {
        int selectedCarRes = preferences.getInt("selectedCarRes", 0);

        if (selectedCarRes == 0 && carTypes != null && (selectedCar >= 0 && selectedCar < carTypes.size())) {
            final CarType selectedCarType = carTypes.get(selectedCar);
            final String res_name = selectedCarType.getFileName().replace(".png", "");
            selectedCarRes = getResources().getIdentifier(res_name, "drawable", getPackageName());
        }

        // Without a drawable, the image and the preferences are left as they were.
        if (selectedCarRes == 0) {
            return;
        }
        DebugManager.Companion.getInstance().i("selectedCarRes: %d", selectedCarRes);

        try {
            if (dialogHelper.id(R.id.ivTruck).getView() instanceof ImageView) {
                dialogHelper.id(R.id.ivTruck).image(selectedCarRes).getView().invalidate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // If the drawable is not in this list, selectedCar keeps its old value but is still saved
        // together with the drawable.
        int possibleSelectedCar = indexOfCarType(carTypes, selectedCarRes);
        if (possibleSelectedCar >= 0) {
            selectedCar = possibleSelectedCar;
        }
        preferences.edit()
                .putInt("selectedCar", selectedCar)
                .putInt("selectedCarRes", selectedCarRes)
                .apply();
    }

    /**
     * Asks the server for this device's cycle value and shows it in tvCycle. A missing weight
     * object or an empty serial sends nothing. The serial is the one set by onReceiveSerialNumber.
     */
    private void requestCycle() {
        if (application.getWeight() == null) {
            return;
        }

        String serial = application.getWeight().getSerial();
        if (!StringUtil.isEmpty(serial)) {

            // GMT1 => 3600000
            long offset = TimeZone.getDefault().getOffset(new Date().getTime());
            // Example: a zone at UTC+9 gives 32400000 ms, sent as 9.0; a zone at UTC-3:30 gives
            // -12600000 ms, sent as -3.5.
            double time_diff_hour = offset / 3600000.0;

            ApiRequest request = ApiRequest.builder()
                    .header("BRITEVIO_API")
                    .protocol("J1")
                    .serial(serial)
                    .command("cycle")
                    .data(Double.toString(time_diff_hour))
                    .build();

            // The call runs asynchronously; the callbacks below only touch views inside
            // runOnUiThread.
            truckcaliberService.cycle(request).enqueue(new Callback<ApiResponse>() {
                @Override
                public void onFailure(Call<ApiResponse> call, Throwable t) {
                    t.printStackTrace();
                }

                @Override
                public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                    DebugManager.Companion.getInstance().i("cycle(): " + (response.body() == null ? "" : response.body().toString()));

                    // A missing body, or one whose validation is false, hides the cycle row
                    // instead of showing a stale value.
                    if (response.body() == null || !response.body().validation) {
                        runOnUiThread(() -> hideCycle());
                        return;
                    }

                    runOnUiThread(() -> showCycle(response));
                }

                private void showCycle(Response<ApiResponse> response) {
                    dialogHelper.id(R.id.tvCycleValue).text(Integer.toString(response.body().getExtra()));
                    dialogHelper.id(R.id.tvCycle).visible();
                }

                private void hideCycle() {
                    dialogHelper.id(R.id.tvCycle).gone();
                }
            });
        }
    }

    /**
     * Connects to the saved device when the screen resumes or Bluetooth was just enabled, then
     * binds listeners and starts polling, which idles until the link is up. Nothing happens when
     * the intent carries an address extra.
     */
    private void connectDeviceAndRequestData() {
        DebugManager.Companion.getInstance().i("connectDeviceAndRequestData()");

        // 연결할 장치의 MAC 주소
        final String address_intent = getIntent().getStringExtra("address");

        if (address_intent == null) {
            final String address_pref = preferences.getString("address", null);
            final String deviceName_pref = preferences.getString("deviceName", null);
            DebugManager.Companion.getInstance().i("connectDeviceAndRequestData():: address: %s", address_pref);

            // Handles a disabled adapter, or an enabled one with no saved address on attempt 0, by
            // showing the notice and calling reconnectBluetooth. onResume sets connectAttempts to
            // 1 first, so from there only the disabled-adapter case takes this branch.
            if (device.getAdapter() != null && ((device.getAdapter().isEnabled() && address_pref == null && connectAttempts == 0) ||
                    !device.getAdapter().isEnabled())) {
                showNotice(R.string.title_connecting_multiple,
                        StringUtil.isEmpty(deviceName_pref) ? address_pref : deviceName_pref,
                        connectAttempts);

                reconnectBluetooth();
                return;
            } else if (device != null && !device.isConnected() && address_pref != null) {
                // 이전에 연결된 장치가 있다면 그 장치로 연결
                DebugManager.Companion.getInstance().i("블루투스 연결 시도 -> address: %s, tryCount: %d", address_pref, connectAttempts);
                showNotice(R.string.title_connecting_multiple,
                        StringUtil.isEmpty(deviceName_pref) ? address_pref : deviceName_pref,
                        connectAttempts);

                // Starts the 30-attempt retry thread for the saved address, or adds an attempt to
                // the one already running.
                if (reconnectionRunnable == null) {
                    reconnectionRunnable = new ReconnectionRunnable(address_pref, 30);
                    new Thread(reconnectionRunnable).start();
                } else {
                    reconnectionRunnable.connect();
                }
            }

            // With no saved device, reconnectBluetooth is called unless the current notice text
            // already appears inside the connecting text built with the attempt count and 30. An
            // empty notice is contained in any string, so it also skips the call.
            if (device != null && !device.isConnected() && address_pref == null) {
                String title_connecting_multiple = this.getString(R.string.title_connecting_multiple)
                        .replace("{2}", Integer.toString(connectAttempts))
                        .replace("{3}", Integer.toString(30));
                String prev_notice = dialogHelper.id(R.id.tvNotice).getText().toString();

                if (!title_connecting_multiple.contains(prev_notice)) {
                    reconnectBluetooth();
                }
            }

            // Listeners are bound again and polling is started even when no connection was
            // attempted above.
            this.setListeners();
            this.showLoading(true);
            this.setDataRequestActive(true);
        }
    }

    /**
     * An open debug view takes the back press first. Otherwise the first press shows a toast, and
     * a second press within 5000 ms stops the device and closes the app.
     */
    private void handleBackPressed(OnBackPressedCallback onBackPressedCallback) {
        if (DebugManager.Companion.getInstance().hideDebugView()) {
            return;
        }

        // Example: a press at 0 ms shows the toast, a press at 3000 ms exits, but a press at 6000
        // ms would only show the toast again. Because lastBackPressMillis starts at 0, the first
        // press always shows it.
        if (System.currentTimeMillis() - lastBackPressMillis > 5000) {
            toast = AppUtil.showToast(Application.getInstance().getApplicationContext(), R.string.press_once_more_to_fihish, Toast.LENGTH_SHORT);
            lastBackPressMillis = System.currentTimeMillis();
        } else {
            this.showNotice(0);

            if (toast != null) {
                toast.cancel();
            }

            if (device != null && device.isConnected()) {
                device.stop();
            }

            // device.stop() is called now and again after 2000 ms. finishAffinity then closes this
            // activity and the ones below it with the same affinity, on the UI thread.
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(this::stopAndFinish);
                }

                private void stopAndFinish() {
                    if (device != null) {
                        device.stop();
                    }
                    finishAffinity();
                }
            };

            Timer timer = new Timer();
            timer.schedule(timerTask, 2000);
        }
    }

    private void finishOnNoBluetooth(DialogInterface dialog, int whichButton) {
        finish();
    }

    /**
     * Counts every touch event on the version area rather than taps, so one tap adds at least two
     * (down and up). At 10 the debug view opens, and the count stays at 10 so each further event
     * opens it again. Returning false lets the view handle the event too.
     */
    private boolean onVersionTouch(View v, MotionEvent event) {
        versionClickCount++;
        if (versionClickCount >= 10) {
            versionClickCount = 10;

            DebugManager.Companion.getInstance().showDebugView();
            dialogHelper.id(R.id.llDebug).visible();
        }

        v.performClick();
        return false;
    }

    /**
     * Counts touch events only while connected. The sixth event resets the count, stops polling
     * and opens SensorValueActivity.
     */
    private boolean onTruckTouch(View v, MotionEvent event) {
        if (device == null || !device.isConnected()) {
            v.performClick();
            return false;
        }

        truckClickCount++;
        if (truckClickCount > 5) {
            truckClickCount = 0;

            setDataRequestActive(false);
            Intent i = new Intent(context, SensorValueActivity.class);
            // Non-admin driver-type and guest users get the as extra on that screen.
            if (!application.isAdmin() && (
                    AppState.userType == UserType.DRIVER
                            || AppState.userType == UserType.DRIVER_OLD_SDK
                            || AppState.userType == UserType.DRIVER_FOR_GS
                            || AppState.userType == UserType.DRIVER_FOR_RWANDA
                            || AppState.userType == UserType.GUEST
            )) {
                i.putExtra("as", true);
            }
            startActivity(i);
        }
        v.performClick();
        return false;
    }

    /**
     * The eleventh touch event on the first axle row resets the count and shows the current user
     * type name as a toast.
     */
    private boolean onAxleTouch(View v, MotionEvent event) {
        axleClickCount++;
        if (axleClickCount > 10) {
            axleClickCount = 0;
            toast(currentUserType.name());
        }
        v.performClick();
        return false;
    }

    /**
     * Clears the device's bond-key-missing flag before pairing again. While it is set,
     * reconnectBluetooth, onDisconnected and ReconnectionRunnable.connect all refuse to reconnect.
     */
    private void onBondKeyRepairConfirmed(String address, DialogInterface dialog, int whichButton) {
        if (device != null) {
            device.clearBondKeyMissing();
        }
        pairingDevice(address);
    }

    /**
     * Shows the bond-key state as disconnected and asks the user to repair the pairing with the
     * reported address.
     */
    private void onBluetoothBondKeyMissingUi(String address) {
        setBluetoothButton(false);
        showNotice(R.string.bluetooth_bond_key_missing);
        alert(R.string.bluetooth_bond_key_missing_title,
                R.string.bluetooth_bond_key_missing,
                (dialog, whichButton) -> DataActivity.this.onBondKeyRepairConfirmed(address, dialog, whichButton));
    }

    private void onBluetoothEncryptionRestoredUi() {
        toast(R.string.bluetooth_encryption_restored);
    }

    /**
     * Sets forceStopped before disconnecting, so onDisconnected forgets the device instead of
     * retrying. The watchdog and the retry thread are stopped first so neither starts the link
     * again. The saved address and name are removed here as well.
     */
    private void onDisconnectConfirmed(DialogInterface dialog, int whichButton) {
        connectAttempts = 0;
        forceStopped = true;

        if (keepAliveRunnable != null) {
            keepAliveRunnable.terminate();
            keepAliveRunnable = null;
        }

        if (reconnectionRunnable != null) {
            reconnectionRunnable.terminate();
            reconnectionRunnable = null;
        }

        // 장치 연결 정보 삭제
        preferences.edit()
                .remove("address")
                .remove("deviceName")
                .apply();
        DebugManager.Companion.getInstance().i("이전 접속 장치 정보 삭제");

        resetWeightDisplay();
        showLoading(false);

        toast(R.string.not_connected);
        showNotice(R.string.select_device_to_connect);
        setBluetoothButton(false);

        setDataRequestActive(false);
        device.disconnect();
    }

    /**
     * Connects to the fixed serial port path through the same connectDevice used for a device-list
     * result. The dialog arguments are not read, so onClickConnect passes null and 0.
     */
    private void connectSerialDevice(DialogInterface dialog, int whichButton) {
        Intent data = new Intent();
        data.putExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS, "/dev/ttyHSL3");
        data.putExtra(DeviceListActivity.EXTRA_DEVICE_NAME, "COM3");
        connectDevice(data);
    }

    /**
     * The chosen device comes back in onActivityResult under REQUEST_CONNECT_DEVICE_INSECURE.
     */
    private void openDeviceList(DialogInterface dialog, int whichButton) {
        Intent intent = new Intent(this, DeviceListActivity.class);
        startActivityForResult(intent, REQUEST_CONNECT_DEVICE_INSECURE);
    }

    /**
     * The loading indicator stays until onReceiveNetworkModuleResetZeroPayload reports the result.
     */
    private void onResetZeroPayloadConfirmed(DialogInterface dialog, int whichButton) {
        this.showLoading(true);
        device.sendFunction(FunctionCommand.NetworkModuleResetZeroPayload);
    }

    /**
     * Marks the link as connected and shows the device's name, then starts bonding for an unbonded
     * Bluetooth device.
     */
    private void onNetworkModuleConnected(final String deviceName, String address) {
        setBluetoothButton(true);
        String connectedDeviceName = (StringUtil.isEmpty(deviceName) ? address : deviceName);
        // Example: the name NM and the address AA:BB:CC:DD:EE:FF show as NM(AA:BB:CC:DD:EE:FF). A
        // name equal to the address, or one already holding a parenthesis, is shown as is.
        if (!connectedDeviceName.equals(address) && !connectedDeviceName.contains("(")) {
            connectedDeviceName += "(" + address + ")";
        }

        showNotice(connectedDeviceName);

        // 강제 페어링 요청
        // 시리얼 모드일 경우 스킵
        if (!address.contains("/dev/")) {
            // Bonding is requested only when the connect permission is granted and the device
            // reports BOND_NONE.
            BluetoothDevice bluetoothDevice = device.getAdapter().getRemoteDevice(address);
            if (ContextCompat.checkSelfPermission(Application.getInstance().getApplicationContext(), Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED
                    && bluetoothDevice.getBondState() == BluetoothDevice.BOND_NONE) {
                DebugManager.Companion.getInstance().i("강제 페어링 요청(device=%s, address=%s)", deviceName, address);
                bluetoothDevice.createBond();
            }
        }
    }

    /**
     * Clears the weights shown so values from the lost link do not stay on screen.
     */
    private void onNetworkModuleDisconnected() {
        this.resetWeightDisplay();
        toast(R.string.not_connected);
        setBluetoothButton(false);
    }

    /**
     * An invalid reply is reported and polling is restarted; the timer keeps running if it already
     * exists.
     */
    private void onInvalidDataUi(int action, int command) {
        DebugManager.Companion.getInstance().i("onInvalidData(action=%d, command=%d)", action, command);
        toast(R.string.invalid_packet);
        this.setDataRequestActive(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CONNECT_DEVICE_INSECURE:
                // When DeviceListActivity returns with a device to connect
                if (resultCode == Activity.RESULT_OK) {
                    connectDevice(data);
                } else {
                    showNotice(R.string.not_connected);
                    showLoading(false);
                }
                break;

            // Only a successful enable connects. A refusal leaves the screen as it is until the
            // next onResume asks again.
            case REQUEST_ENABLE_BT:
                // When the request to enable Bluetooth returns
                if (resultCode == Activity.RESULT_OK) {
                    connectDeviceAndRequestData();
                }
                break;

        }
    }

    /**
     * Stops the retry thread from the device's callback thread before the UI asks for a repair, so
     * no further connect attempts run.
     */
    @Override
    public void onBluetoothBondKeyMissing(String address) {
        DebugManager.Companion.getInstance().e("onBluetoothBondKeyMissing(address=%s)", address);

        if (reconnectionRunnable != null) {
            reconnectionRunnable.terminate();
            reconnectionRunnable = null;
        }

        runOnUiThread(() -> onBluetoothBondKeyMissingUi(address));
    }

    @Override
    public void onBluetoothEncryptionRestored(String address) {
        DebugManager.Companion.getInstance().i("onBluetoothEncryptionRestored(address=%s)", address);
        runOnUiThread(this::onBluetoothEncryptionRestoredUi);
    }

    /**
     * Only shows an alert; no connection is attempted afterwards.
     */
    @Override
    public void onBluetoothNotSupported() {
        alert(R.string.enable_bluetooth_title, R.string.bluetooth_not_supported, AppUtil.onClickNothing);
    }

    /**
     * When connected, asks before disconnecting. When not connected and the state is NONE or
     * CONNECTING, stops any retries and lets the user pick a serial port or a Bluetooth device.
     */
    public void onClickConnect(View view) {
        logger.d("onClickConnect()-----------------------------------------------------");
        this.startClickAnimation(view);

        // 블루투스 접속 끊기
        if (device != null && device.isConnected()) {
            DialogInterface.OnClickListener onClickEventListener = (dialog, whichButton) -> onDisconnectConfirmed(dialog, whichButton);

            String connectedDeviceName = preferences.getString("deviceName", "");
            if (StringUtil.isEmpty(connectedDeviceName)) {
                connectedDeviceName = preferences.getString("address", "");
            }

            // Same naming rule as onNetworkModuleConnected, but built from the saved name and
            // address.
            if (!connectedDeviceName.equals(preferences.getString("address", "")) && !connectedDeviceName.contains("(")) {
                connectedDeviceName += "(" + preferences.getString("address", "") + ")";
            }

            String alertMessage = this.getString(R.string.alert_dialog_turn_off_bt);
            alertMessage = alertMessage.replace("{1}", connectedDeviceName);
            AppUtil.showAlertDialog(themedContext, this.getString(R.string.disconnect_device),
                    alertMessage,
                    onClickEventListener,
                    AppUtil.onClickNothing,
                    android.R.string.yes, android.R.string.no);
        } else if (device != null && !device.isConnected()) {
            logger.d("onClickConnect():: Not Connected: ConnectionState=%d", device.getConnectionStateValue());

            // 장치가 연결되지 않은 상태만 새롭게 접속 시도
            if (device.getConnectionState() == BluetoothConnection.ConnectionState.NONE ||
                    device.getConnectionState() == BluetoothConnection.ConnectionState.CONNECTING) {
                logger.d("장치 연결 안된 상태");
                // 연결할 장치 선택
                if (reconnectionRunnable != null) {
                    reconnectionRunnable.terminate();
                    reconnectionRunnable = null;
                }

                if (AppState.networkType.equals(NetworkType.SERIAL)) {
                    // Serial mode needs the port file to exist; otherwise an alert with a single
                    // button is shown.
                    if ((new File("/dev/ttyHSL3")).exists()) {
                        connectSerialDevice(null, 0);
                    } else {
                        AppUtil.showAlertDialog(themedContext, R.string.network_type_serial_not_supported_title, R.string.network_type_serial_not_supported_message,
                                AppUtil.onClickNothing, AppUtil.onClickNothing, android.R.string.yes, -1);
                    }
                } else {
                    // In Bluetooth mode an existing serial port offers a choice: the positive
                    // button connects serial, the negative one opens the device list.
                    if ((new File("/dev/ttyHSL3")).exists()) {
                        DialogInterface.OnClickListener serialListener = (dialog, whichButton) -> DataActivity.this.connectSerialDevice(dialog, whichButton);
                        DialogInterface.OnClickListener bluetoothListener = (dialog, whichButton) -> DataActivity.this.openDeviceList(dialog, whichButton);

                        AppUtil.showAlertDialog(themedContext, R.string.select_network_type_title, R.string.select_network_type_message,
                                serialListener, bluetoothListener, R.string.network_type_serial, R.string.network_type_bluetooth);
                    } else {
                        Intent serverIntent = new Intent(this, DeviceListActivity.class);
                        startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE_INSECURE);
                    }
                }
            }

            // Runs after any selection path and refreshes the connecting notice. Its restart
            // dialog only appears when the state is CONNECTED.
            this.reconnectBluetooth();
        }
    }

    /**
     * Guests who are not admins get nothing. Everyone else stops polling and is routed by user
     * type: admin types to MenuActivity, empty/full driver types to EmptyWeightActivity, and the
     * rest to MenuActivity.
     */
    public void onClickMenu(View view) {
        this.startClickAnimation(view);

        if (application.isAdmin() || AppState.userType != UserType.GUEST) {
            setDataRequestActive(false);
            Intent i;

            if (application.isAdmin()
                    || currentUserType == UserType.ADMIN
                    || currentUserType == UserType.ADMIN_WITH_AUTOSTART
                    || currentUserType == UserType.ADMIN_WITH_AUTOSTART_OLD_SDK
                    || currentUserType == UserType.ADMIN_WITH_AUTOSTART_WITHOUT_PAYLOAD) {
                i = new Intent(context, MenuActivity.class);
            } else if (currentUserType == UserType.DRIVER_WITH_EMPTYFULL
                    || currentUserType == UserType.DRIVER_WITH_EMPTYFULL_AUTOSTART
                    || currentUserType == UserType.DRIVER_WITH_EMPTYFULL_AUTOSTART_OLD_SDK) {
                i = new Intent(context, EmptyWeightActivity.class);
            } else {
                i = new Intent(context, MenuActivity.class);
            }

            // The admin mode is passed on as the user extra, the same extra initialize reads.
            if (application.isAdmin()) {
                i.putExtra("user", "admin");
            }
            startActivity(i);
        }

    }

    /**
     * Confirming sends the zero-payload reset function; onReceiveNetworkModuleResetZeroPayload
     * reports the result.
     */
    public void onClickPayloadZero(View view) {
        DialogInterface.OnClickListener positiveListener = (dialog, whichButton) -> DataActivity.this.onResetZeroPayloadConfirmed(dialog, whichButton);

        AppUtil.showAlertDialog(themedContext, getString(R.string.set_zero_payload),
                positiveListener, AppUtil.onClickNothing,
                android.R.string.yes, android.R.string.no);
    }

    /**
     * Hands the current weights to the separate print app as extras. If the app is not installed,
     * only an alert is shown. application.getWeight() must already exist, and its serial comes
     * from onReceiveSerialNumber.
     */
    public void onClickPrint(View view) {
        Intent mIntent = getPackageManager().getLaunchIntentForPackage("com.udnsk.britevio.print");
        if (mIntent == null) {
            // 인쇄 App 설치 안되어 있음.
            AppUtil.showAlertDialog(themedContext, R.string.print_app_title, R.string.print_app_not_installed,
                    AppUtil.onClickNothing, AppUtil.onClickNothing, android.R.string.yes, -1);
            return;
        }

        mIntent.putExtra("serial", application.getWeight().getSerial());

        Weight weight = application.getWeight();

        DebugManager.Companion.getInstance().i("총 중량: %.2f", weight.getTotalWeight());
        mIntent.putExtra("totalWeight", weight.getTotalWeight());
        // ensureArrays is called with the current axle count before the per-axle reads below.
        weight.ensureArrays(weight.getAxle());

        // The values are joined with commas at two decimals in the default locale, for example 2
        // axles of 5.5 and 7.25 give 5.50,7.25.
        StringBuilder weights = new StringBuilder();
        int axle = weight.getAxle();
        for (int j = 0; j < axle; j++) {
            DebugManager.Companion.getInstance().i("%d축 중량: %.2f", j + 1, weight.getWeightAt(j));
            weights.append(weights.toString().isEmpty() ? "" : ",").append(String.format(Locale.getDefault(), "%.2f", weight.getWeightAt(j)));
        }

        mIntent.putExtra("weights", weights.toString());

        StringBuilder emptyWeights = new StringBuilder();
        int emptyAxle = weight.getAxle();
        for (int j = 0; j < emptyAxle; j++) {
            DebugManager.Companion.getInstance().i("%d축 공차중량: %.2f", j + 1, weight.getEmptyWeightAt(j));
            emptyWeights.append(emptyWeights.toString().isEmpty() ? "" : ",").append(String.format(Locale.getDefault(), "%.2f", weight.getEmptyWeightAt(j)));
        }
        mIntent.putExtra("emptyWeights", emptyWeights.toString());

        // Set before launching, so the onPause and onResume around the print app skip their
        // teardown and reconnection.
        printLaunched = true;
        this.startActivity(mIntent);
    }

    /**
     * Runs on the device's callback thread when the link comes up. It clears forceStopped, saves
     * the address for later retries, ends the retry thread, makes sure a watchdog runs and starts
     * the login.
     */
    @Override
    public void onConnected(String deviceName, String address) {
        DebugManager.Companion.getInstance().i("네트워크모듈 연결됨(device=%s, address=%s)", deviceName, address);
        forceStopped = false;

        runOnUiThread(() -> onNetworkModuleConnected(deviceName, address));

        // The saved address is what onResume and the watchdog use to reconnect later.
        if (address != null) {
            preferences.edit()
                    .putString("address", address)
                    .putString("deviceName", deviceName)
                    .apply();
            DebugManager.Companion.getInstance().i("마지막 연결된 네트워크모듈 장치 주소 저장: %s", address);
        }

        if (reconnectionRunnable != null) {
            reconnectionRunnable.terminate();
            reconnectionRunnable = null;
        }

        if (device != null) {
            if (keepAliveRunnable == null) {
                keepAliveRunnable = new KeepAliveRunnable(System.currentTimeMillis());
                new Thread(keepAliveRunnable).start();
            }

            // The watchdog is started before logging in, so a handshake that gets no keep-alive
            // ack is dropped 10 s after the watchdog was created.
            this.login(false);
        }
    }

    @Override
    public void onConnecting(String deviceName, String address) {
        showNotice(R.string.title_connecting_multiple, deviceName == null ? address : deviceName, connectAttempts);
    }

    /**
     * Handles the two context menu items added in onCreateContextMenu: 1 opens the empty weight
     * screen and 2 the axle settings. Any other id goes to super.onOptionsItemSelected.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case (1):
                this.openEmptyWeight();
                return true;
            case (2):
                this.openAxleSettings();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Sets up the layout and the back handling, then starts the permission path, which leads to
     * initialize.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.data_activity);

        // The menu button stays hidden until updateMenuVisibility runs while connected.
        dialogHelper.id(R.id.btMenu).gone();

        // Registration is needed for the onEventMainThread handlers for car selection and
        // keep-alive acks; onDestroy unregisters.
        EventBus.getDefault().register(this);
        EventBus.getDefault().post(new ScreenReadyEvent());
        resetWeightDisplay();
        requestPermissions();

        OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                handleBackPressed(this);
            }
        };

        getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        menu.add(0, 1, 0, R.string.menu_weight_input);
        menu.add(0, 2, 0, R.string.menu_settings);
    }

    /**
     * Stops every background loop this screen started and then ends the process.
     */
    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);


        if (keepAliveSender != null) {
            keepAliveSender.terminate();
            keepAliveSender = null;
        }
        // forceStopped is set before polling stops, so a disconnect reported afterwards clears the
        // saved device instead of retrying.
        forceStopped = true;
        this.setDataRequestActive(false);

        if (rwandaTimer != null) {
            rwandaTimer.cancel();
        }

        if (keepAliveRunnable != null) {
            keepAliveRunnable.terminate();
            keepAliveRunnable = null;
        }

        if (reconnectionRunnable != null) {
            reconnectionRunnable.terminate();
            reconnectionRunnable = null;
        }

        super.onDestroy();
        // System.exit(0) ends the whole process after the normal destroy, so no thread or timer of
        // this screen keeps running.
        System.exit(0);
    }

    /**
     * Runs on the device's callback thread. It stops the watchdog and polling, clears the display,
     * and then either forgets the device (when forceStopped is set) or retries it.
     */
    @Override
    public void onDisconnected(String deviceName, String address) {
        DebugManager.Companion.getInstance().i("onDisconnected(device=%s, address=%s)", deviceName, address);

        if (keepAliveRunnable != null) {
            keepAliveRunnable.terminate();
            keepAliveRunnable = null;
        }

        runOnUiThread(this::onNetworkModuleDisconnected);
        this.setDataRequestActive(false);

        DebugManager.Companion.getInstance().i("stoppedForce=%s", Boolean.toString(forceStopped));

        if (forceStopped) {
            // 장치 연결 정보 삭제
            preferences.edit()
                    .remove("address")
                    .remove("deviceName")
                    .apply();
            DebugManager.Companion.getInstance().i("이전 접속 장치 정보 삭제");
        } else {
            // With a missing bond key the retries are stopped and nothing is restarted;
            // onBondKeyRepairConfirmed pairs again.
            if (device != null && device.isBondKeyMissing()) {
                DebugManager.Companion.getInstance().i("본딩 키 손실 상태라 자동 재접속하지 않음");
                if (reconnectionRunnable != null) {
                    reconnectionRunnable.terminate();
                    reconnectionRunnable = null;
                }
                return;
            }

            DebugManager.Companion.getInstance().i("재접속 시도");

            synchronized (reconnectionLock) {
                if (reconnectionRunnable == null) {
                    // The retry uses the address passed to this callback rather than the saved
                    // one.
                    reconnectionRunnable = new ReconnectionRunnable(address, 30);
                    new Thread(reconnectionRunnable).start();
                } else {
                    reconnectionRunnable.connect();
                }
            }
        }
    }

    /**
     * Device errors are only logged; they do not change the connection or the polling.
     */
    @Override
    public void onError(Exception e) {
        DebugManager.Companion.getInstance().e(e.toString());
    }

    /**
     * Runs on the main thread when another screen picks a car type.
     */
    public void onEventMainThread(CarSelectedEvent event) {
        DebugManager.Companion.getInstance().i("차량 종류 변경: %d", event.getSelectedCar());

        selectedCar = event.getSelectedCar();
        // A zero drawable id changes selectedCar but leaves the image and the saved preferences as
        // they were.
        if (event.getSelectedCarResId() != 0) {
            dialogHelper.id(R.id.ivTruck).image(event.getSelectedCarResId()).getView().invalidate();
            preferences.edit()
                    .putInt("selectedCar", event.getSelectedCar())
                    .putInt("selectedCarRes", event.getSelectedCarResId())
                    .apply();
        }
    }

    @Override
    public void onGetConnectedDeviceName(String deviceName) {
        toast(this.getString(R.string.connected_with).replace("{1}", deviceName));

        // The notice is replaced by the name only while it still shows connecting text, matched in
        // English or Korean.
        if (dialogHelper.id(R.id.tvNotice).getText().toString().contains("connecting") || dialogHelper.id(R.id.tvNotice).getText().toString().contains("연결 중")) {
            // 블루투스 연결 상태
            showNotice(deviceName);
        }

        DebugManager.Companion.getInstance().i("네트워크모듈 %s와 연결됨", deviceName);
    }

    /**
     * The key is looked up as a string resource name of this package.
     */
    @Override
    public void onGetToastMessageKey(String key) {
        toast(getResources().getIdentifier(key, "string", getPackageName()));
    }

    @Override
    public void onInvalidData(final int action, final int command) {
        runOnUiThread(() -> onInvalidDataUi(action, command));
    }

    @Override
    public void onInvalidPacket() {
        runOnUiThread(this::showInvalidPacket);
    }

    /**
     * Unless the print app was just launched, stops polling, the cycle timer and both background
     * threads. forceStopped is set, so a disconnect while paused forgets the device.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (!printLaunched) {
            DebugManager.Companion.getInstance().i("onPause()");

            // Clearing these makes the next chain after resuming read the empty and full weights
            // again.
            emptyWeightDone = false;
            fullWeightDone = false;
            forceStopped = true;
            this.setDataRequestActive(false);

            if (rwandaTimer != null) {
                rwandaTimer.cancel();
            }

            if (keepAliveRunnable != null) {
                keepAliveRunnable.terminate();
                keepAliveRunnable = null;
            }

            if (reconnectionRunnable != null) {
                reconnectionRunnable.terminate();
                reconnectionRunnable = null;
            }
        }
    }

    /**
     * The UI step shows each axle's value or error and then sends the total weight request.
     */
    @Override
    public void onReceiveAxleError(final int[] values) {
        runOnUiThread(() -> showAxleErrors(values));
    }

    /**
     * Car type matching runs on the UI thread while the chain continues here on the callback
     * thread.
     */
    @Override
    public void onReceiveAxleSuspension(final int axle, final int[] values) {
        DebugManager.Companion.getInstance().i("서스펜션 정보 수신");

        runOnUiThread(() -> showAxleCode(values));

        // Guards against a layout without the menu button, which would leave the chain stopped
        // here.
        if (dialogHelper.id(R.id.btMenu).getView() == null) {
            return;
        }

        // Empty and full axle weights are only fetched for users who see the menu button, once
        // each until onPause. Until both are done, the chain goes through onReceiveEmptyAxleWeight
        // and onReceiveFullAxleWeight, and the latter sends the weight calculation itself.
        if (dialogHelper.id(R.id.btMenu).getView().getVisibility() == View.VISIBLE) {

            ///// 공차 만차 정보 확보 Start /////
            if (!emptyWeightDone) {
                DebugManager.Companion.getInstance().i("공차 중량 요청: %d", Command.FlashEmptyFullCalibrationEmptyAxleWeight.getValue());
                device.sendCommand(Command.FlashEmptyFullCalibrationEmptyAxleWeight);
                return;
            }

            if (!fullWeightDone) {
                DebugManager.Companion.getInstance().i("만차 중량 요청: %d", Command.FlashEmptyFullCalibrationFullAxleWeight.getValue());
                device.sendCommand(Command.FlashEmptyFullCalibrationFullAxleWeight);
                return;
            }
            ///// 공차 만차 정보 확보 End /////
        }

        // Users without the menu, or with both weights known, go straight to the weight
        // calculation.
        DebugManager.Companion.getInstance().i("중량 계산 요청: %d", FunctionCommand.NetworkModuleCalWeight.getValue());
        device.sendFunction(FunctionCommand.NetworkModuleCalWeight);
    }

    /**
     * Starts each chain's weight part. Zero axles stop polling and ask for axle settings;
     * otherwise the weight object is sized and the suspension is requested.
     */
    @Override
    public void onReceiveAxleTotalAmount(int action, int axle) {
        DebugManager.Companion.getInstance().i("축 수 수신: %d축", axle);

        // A negative count is treated as 0.
        axleCount = Math.max(axle, 0);
        this.runOnUiThread(this::showAxleLayouts);

        if (axleCount == 0) {
            this.setDataRequestActive(false);
            runOnUiThread(this::showAxleSettingsDialog);
            return;
        }

        application.getWeight().setAxle(axleCount);

        // Each axle starts at -1 until its value arrives; for example 3 axles give {-1, -1, -1}.
        double[] axleWeights = new double[axleCount];
        for (int i = 0; i < axleWeights.length; i++) {
            axleWeights[i] = -1;
        }
        application.getWeight().setWeights(axleWeights);

        DebugManager.Companion.getInstance().i("서스펜션 정보 요청: %d", Command.FlashCarSelectAxleSuspension.getValue());
        device.sendCommand(Command.FlashCarSelectAxleSuspension);
    }

    /**
     * Stores the raw values for showAxleErrors, which runs after the next reply.
     */
    @Override
    public void onReceiveAxleWeight(final int[] values) {
        DebugManager.Companion.getInstance().i("축 중량 데이터 수신");

        axleWeights = values;

        sleep(0);
        DebugManager.Companion.getInstance().i("축 에러 정보 요청: %d", Command.WeightReportAxleError.getValue());
        device.sendCommand(Command.WeightReportAxleError);
    }

    /**
     * A false result ends this chain with a hardware-check toast; the next timer tick starts over.
     */
    @Override
    public void onReceiveCalWeight(boolean result) {
        if (result) {
            sleep(0);
            DebugManager.Companion.getInstance().i("축 중량 요청: %d", Command.WeightReportAxleWeight.getValue());
            device.sendCommand(Command.WeightReportAxleWeight);
        } else {
            runOnUiThread(this::showCheckHardware);
        }
    }

    @Override
    public void onReceiveCarPayloadError(int statusCode) {
        runOnUiThread(() -> showLoadPayloadStatus(statusCode));

        // Below version 4427 the chain ends here.
        if (firmwareVersion >= 4427) {
            DebugManager.Companion.getInstance().i("영점 적용 적재 중량 요청: %d", Command.WeightReportCarZeroPayloadWeight.getValue());
            device.sendCommand(Command.WeightReportCarZeroPayloadWeight);
        }
    }

    /**
     * Keeps the raw payload for showLoadPayloadStatus and asks for its status.
     */
    @Override
    public void onReceiveCarPayloadWeight(final int status) {
        DebugManager.Companion.getInstance().i("적재 중량 데이터 수신");
        payloadWeight = status;

        sleep(0);
        DebugManager.Companion.getInstance().i("적재 중량 상태 요청: %d", Command.WeightReportCarPayloadError.getValue());
        device.sendCommand(Command.WeightReportCarPayloadError);
    }

    @Override
    public void onReceiveCarTotalError(final int statusCode) {
        // rwandaCycleStarted is set on the first report for any user type, so only that first
        // report can trigger this immediate fetch. The one-minute timer from onResume repeats it.
        if (!rwandaCycleStarted) {
            if (currentUserType == UserType.DRIVER_FOR_RWANDA) {
                new Thread(this::requestCycle).start();
            }

            rwandaCycleStarted = true;
        }

        runOnUiThread(() -> showTotalWeight(statusCode));
    }

    /**
     * Keeps the raw total for showTotalWeight and asks for its status.
     */
    @Override
    public void onReceiveCarTotalWeight(final int status) {
        DebugManager.Companion.getInstance().i("총 중량 데이터 수신");
        totalWeight = status;

        sleep(0);
        DebugManager.Companion.getInstance().i("총 중량 상태 요청: %d", Command.WeightReportCarTotalError.getValue());
        device.sendCommand(Command.WeightReportCarTotalError);
    }

    /**
     * The zero-payload status is shown and, on firmware 4427 or more, the lift-axle status is
     * requested as the last step.
     */
    @Override
    public void onReceiveCarZeroPayloadError(int statusCode) {
        runOnUiThread(() -> showZeroPayloadStatus(statusCode));

        if (firmwareVersion >= 4427) {
            DebugManager.Companion.getInstance().i("가변축 상태 요청: %d", Command.WeightReportLiftAxleStatus.getValue());
            device.sendCommand(Command.WeightReportLiftAxleStatus);
        }
    }

    /**
     * The parameter shadows the field, so the field is set through this.
     */
    @Override
    public void onReceiveCarZeroPayloadWeight(int zeroPayloadWeight) {
        DebugManager.Companion.getInstance().i("영점 적용 적재 중량 데이터 수신");
        this.zeroPayloadWeight = zeroPayloadWeight;

        sleep(0);
        DebugManager.Companion.getInstance().i("영점 적용 적재 중량 상태 요청: %d", Command.WeightReportCarZeroPayloadError.getValue());
        device.sendCommand(Command.WeightReportCarZeroPayloadError);
    }

    /**
     * A checksum error restarts polling; an already running timer keeps its schedule.
     */
    @Override
    public void onReceiveCheckSumError() {
        DebugManager.Companion.getInstance().i("onReceiveCheckSumError()");
        this.setDataRequestActiveAsync(true);
    }

    /**
     * A rejected client connection stops polling, makes sure a watchdog runs and logs in again.
     * Polling resumes from the login replies.
     */
    @Override
    public void onReceiveClientConnectionError() {
        DebugManager.Companion.getInstance().i("onReceiveClientConnectionError(): 로그인부터 다시 시작");

        this.setDataRequestActiveAsync(false);
        if (keepAliveRunnable == null) {
            keepAliveRunnable = new KeepAliveRunnable(System.currentTimeMillis());
            new Thread(keepAliveRunnable).start();
        }
        this.login(false);
    }

    /**
     * Converts the raw empty weights by dividing each by 1000. A single 0 among the first
     * axleCount values aborts, asks the user to set empty weights and leaves emptyWeightDone
     * false. Extra values beyond axleCount are ignored, and a shorter array is used as far as it
     * goes. Example: axleCount 2 and {5200, 6100} give {5.2, 6.1}.
     */
    @Override
    public void onReceiveEmptyAxleWeight(int action, final int[] values) {
        DebugManager.Companion.getInstance().i("공차 중량 수신");
        if (values == null) {
            DebugManager.Companion.getInstance().e("공차 중량 데이터가 null입니다.");
            return;
        }

        int safeCount = Math.min(this.axleCount, values.length);
        if (safeCount != this.axleCount) {
            DebugManager.Companion.getInstance().e("공차 중량 길이 불일치: axleCount=%d, values=%d", this.axleCount, values.length);
        }

        double[] empty_weights = new double[Math.max(safeCount, 0)];

        for (int k = 0; k < safeCount; k++) {
            DebugManager.Companion.getInstance().i("%d 축 공차 중량: %d", k + 1, values[k]);
            if (values[k] == 0) {
                runOnUiThread(this::showEmptyWeightDialog); // 공차 중량이 들어오지 않으면 중량 설정 요청
                return;
            }

            empty_weights[k] = values[k] / 1000.0;
        }

        // With nothing to store, the chain stops here until the next timer tick.
        if (safeCount == 0) {
            return;
        }

        application.getWeight().setEmptyWeights(empty_weights);
        emptyWeightDone = true;

        DebugManager.Companion.getInstance().i("만차 중량 요청: %d", Command.FlashEmptyFullCalibrationFullAxleWeight.getValue());
        device.sendCommand(Command.FlashEmptyFullCalibrationFullAxleWeight);
    }

    /**
     * Shows the raw version, keeps its digits as firmwareVersion, then asks for the serial number.
     */
    @Override
    public void onReceiveFirmwareVersion(String fw) {
        DebugManager.Companion.getInstance().i("펌웨어 버전 수신: v%s", fw);

        // FW 버전 업데이트
        runOnUiThread(() -> showFirmwareVersion(fw));
        try {
            // Only the digits are kept: 1.2.3 becomes 123 and v10b becomes 10. A null or
            // digit-free string fails to parse, as does one too long for an int, and gives 0.
            this.firmwareVersion = Integer.parseInt(fw != null ? fw.replaceAll("[^0-9]", "") : "");
        } catch (Exception e) {
            DebugManager.Companion.getInstance().e("펌웨어 버전 파싱 실패: %s", fw);
            this.firmwareVersion = 0;
        }
        DebugManager.Companion.getInstance().i("시리얼번호 요청: %d", Command.FlashEquipmentInfoSerialNumber.getValue());
        device.sendCommand(Command.FlashEquipmentInfoSerialNumber);
    }

    /**
     * Part of the admin handshake: after the client is accepted, the firmware version is
     * requested, then the serial number.
     */
    @Override
    public void onReceiveFlashEquipmentInfoClientConnected(int mode, String netIp) {
        DebugManager.Companion.getInstance().i("클라이언트 접속 승인 완료");
        DebugManager.Companion.getInstance().i("펌웨어 버전 요청: %d", Command.FlashEquipmentInfoFwVersion.getValue());
        device.sendCommand(Command.FlashEquipmentInfoFwVersion);
    }

    /**
     * Only checks the full weights; they are not stored here. A 0 among the first axleCount values
     * asks the user to set full weights, leaves fullWeightDone false and ends the chain.
     */
    @Override
    public void onReceiveFullAxleWeight(int action, final int[] values) {
        DebugManager.Companion.getInstance().i("만차 중량 수신");
        if (values == null) {
            DebugManager.Companion.getInstance().e("만차 중량 데이터가 null입니다.");
            return;
        }

        int safeCount = Math.min(this.axleCount, values.length);
        if (safeCount != this.axleCount) {
            DebugManager.Companion.getInstance().e("만차 중량 길이 불일치: axleCount=%d, values=%d", this.axleCount, values.length);
        }

        for (int k = 0; k < safeCount; k++) {
            DebugManager.Companion.getInstance().i("%d 축 만차 중량: %d", k + 1, values[k]);
            if (values[k] == 0) {
                runOnUiThread(this::showFullWeightDialog); // 만차 중량이 들어오지 않으면 중량 설정 요청
                return;
            }
        }

        if (safeCount == 0) {
            return;
        }

        fullWeightDone = true;

        DebugManager.Companion.getInstance().i("중량 계산 요청");
        device.sendFunction(FunctionCommand.NetworkModuleCalWeight);
    }

    /**
     * The load-cell status is only logged; no further request follows.
     */
    @Override
    public void onReceiveLcgError(int[] values) {
        DebugManager.Companion.getInstance().i("로드셀 중량 상태 수신");
    }

    /**
     * The load-cell values are not kept; only their status is requested.
     */
    @Override
    public void onReceiveLcgWeight(int[] status) {
        DebugManager.Companion.getInstance().i("로드셀 중량 데이터 수신");

        sleep(0);
        DebugManager.Companion.getInstance().i("로드셀 중량 상태 요청: %d", Command.WeightReportLcgError.getValue());
        device.sendCommand(Command.WeightReportLcgError);
    }

    @Override
    public void onReceiveLiftAxleStatus(int[] status) {
        DebugManager.Companion.getInstance().i("가변축 상태 수신: %s", Arrays.stream(status).mapToObj(String::valueOf).collect(Collectors.joining(",")));

        runOnUiThread(() -> showLiftAxleStatus(status));
    }

    /**
     * A normal login resets the attempt counter and restarts polling, which now passes the login
     * check.
     */
    @Override
    public void onReceiveLogin(int action, String message) {
        DebugManager.Companion.getInstance().i("일반 사용자 로그인 완료(action=%d, value=%s)", action, message);
        loginAttemptCount = 0;

        application.setLoggedIn(true);
        this.setDataRequestActiveAsync(true);
    }

    /**
     * Admin login continues with the client-connected handshake (firmware version, then serial
     * number) before onReceiveSerialNumber restarts polling.
     */
    @Override
    public void onReceiveLoginAsAdmin(int action, String message) {
        DebugManager.Companion.getInstance().i("관리자 로그인 완료");
        loginAttemptCount = 0;

        application.setLoggedIn(true);
        if (device != null && device.isConnected()) {
            DebugManager.Companion.getInstance().i("클라이언트 접속 승인 요청: %d", Command.FlashEquipmentInfoClientConnected.getValue());
            device.sendCommand(Command.FlashEquipmentInfoClientConnected, 1);
        }
    }

    /**
     * Reports the reset result on the UI thread, which also ends the loading indicator.
     */
    @Override
    public void onReceiveNetworkModuleResetZeroPayload(boolean isSuccessful) {
        DebugManager.Companion.getInstance().i("적재 중량 영점 설정 결과 -> %s", Boolean.toString(isSuccessful));

        runOnUiThread(() -> showPayloadZeroResult(isSuccessful));
    }

    /**
     * A packet version error stops polling, and this handler does not restart it.
     */
    @Override
    public void onReceivePacketVersionError() {
        DebugManager.Companion.getInstance().i("onReceivePacketVersionError()");
        this.setDataRequestActiveAsync(false);
    }

    /**
     * Each print report restarts polling, whether or not it succeeded.
     */
    @Override
    public void onReceivePrintOut(boolean isSuccessful) {
        DebugManager.Companion.getInstance().i("onReceivePrintOut(%s)", Boolean.toString(isSuccessful));

        setDataRequestActiveAsync(true);
    }

    /**
     * The serial is stored on the weight object for the cycle request and the print extras, then
     * polling restarts.
     */
    @Override
    public void onReceiveSerialNumber(int action, String sn) {
        DebugManager.Companion.getInstance().i("시리얼번호 수신: %s", sn);

        application.getWeight().setSerial(sn);

        this.setDataRequestActiveAsync(true);
    }

    /**
     * Handles the car type setting. Action 2 is a report that a setting was saved and only hides
     * loading. Other actions set selectedCar from the value: a value with a comma gives -2, and
     * otherwise AppConfig may give an index, with -2 if it fails.
     */
    @Override
    public void onReceiveUserConfig01(int action, String values) {
        DebugManager.Companion.getInstance().i("차량 종류 수신(action=%d, value=%s)", action, values);

        if (action == 2) { // 설정 성공 리포트
            runOnUiThread(this::hideLoadingIndicator);
        } else {
            // 설정값 처리
            if (values.contains(",")) {
                selectedCar = -2;
            } else {
                selectedCar = -2;

                try {
                    AppConfig config = AppConfig.getInstance(values);
                    if (config != null) {
                        selectedCar = config.getSelectedCar();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Only -1 left after this handling asks for car settings, once, and stops polling until
        // the user returns; any other value restarts polling.
        if (selectedCar == -1) {
            if (noCarPrompted) {
                return;
            }
            noCarPrompted = true;
            this.setDataRequestActiveAsync(false);
            runOnUiThread(this::showCarSettingsDialog);
        } else {
            noCarPrompted = false;

            this.setDataRequestActiveAsync(true);
        }
    }

    /**
     * Reconnects and restarts polling unless returning from the print app. A disabled adapter gets
     * a non-cancellable dialog first. DRIVER_FOR_RWANDA users also get the cycle timer.
     */
    @SuppressLint("MissingPermission")
    @Override
    public synchronized void onResume() {
        super.onResume();
        DebugManager.Companion.getInstance().i("------------------------------------------------");
        DebugManager.Companion.getInstance().i(this.getClass().getSimpleName() + "::onResume()");

        // Returning from the print app keeps the existing connection and polling untouched.
        if (printLaunched) {
            printLaunched = false;
            DebugManager.Companion.getInstance().i("set isKeepRunning = false");
            return;
        }
        printLaunched = false;
        forceStopped = false;

        if (!bluetoothEnableRequested && device != null) {
            // 블루투스가 켜져 있는지 확인
            if (device.getAdapter() != null && !device.getAdapter().isEnabled()) {
                AlertDialog.Builder ad_bluetooth = new AlertDialog.Builder(themedContext)
                        .setMessage(R.string.alert_dialog_turn_on_bt)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(R.string.enable_bluetooth_title)
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.yes, (dialog, whichButton) -> DataActivity.this.requestBluetoothEnable(dialog, whichButton))
                        .setNegativeButton(android.R.string.no, (dialog, which) -> DataActivity.this.onBluetoothEnableDeclined(dialog, which));

                ad_bluetooth.create().show();
                return;
            }

            // 블루투스가 켜져 있다면 장치 연결
            connectAttempts = 1;
            connectDeviceAndRequestData();
        }

        if (currentUserType == UserType.DRIVER_FOR_RWANDA) {
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    requestCycle();
                }
            };

            rwandaTimer = new Timer();
            // The first fetch is immediate, then every 60000 ms.
            rwandaTimer.schedule(timerTask, 0, 1000 * 60);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        bluetoothEnableRequested = false;
        DebugManager.Companion.getInstance().i("onStart()");
    }

    @Override
    public void onStateNone(String deviceName, String address) {
        DebugManager.Companion.getInstance().i("onStateNone(address=%s, tryCount=%d)", address, connectAttempts);
    }

    /**
     * Records the X position on ACTION_DOWN and returns true, which consumes every event it
     * receives.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchDownX = event.getX();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            float touchUpX = event.getX();
            float delX = Math.abs(touchDownX - touchUpX);
        }
        return true;
    }

    private void showInvalidPacket() {
        toast(R.string.invalid_packet);
    }

    /**
     * For each axle label, a status of 0 shows the stored raw weight divided by 1000, for example
     * 12345 as 12.3t. Statuses 1 to 3 show axle_error1 to axle_error3 and any other status
     * axle_error2, storing the negated status as the weight, so status 2 is stored as -2.
     */
    private void showAxleErrors(final int[] values) {
        for (int i = 0; i < values.length; i++) {
            int resourceId = getResources().getIdentifier(String.format(Locale.getDefault(), "tvWeight%d", i + 1), "id", getPackageName());
            if (resourceId == 0) {
                continue;
            }

            DebugManager.Companion.getInstance().d("onReceiveAxleError():: values[%d]=%d", i, values[i]);
            String weightStr;
            if (values[i] == 0) {
                if (axleWeights == null) {
                    application.getWeight().ensureArrays(application.getWeight().getAxle());
                    if (application.getWeight().getWeights() != null) {
                        application.getWeight().getWeights()[i] = -1;
                    }
                    weightStr = getString(R.string.axle_error1);
                } else {
                    if (i < application.getWeight().getAxle()) {
                        application.getWeight().ensureArrays(application.getWeight().getAxle());
                        final double[] weights = application.getWeight().getWeights();
                        weights[i] = (axleWeights[i] / 1000.0);
                        application.getWeight().setWeights(weights);
                    }

                    weightStr = String.format(Locale.getDefault(), "%.1ft", axleWeights[i] / 1000.0);
                }
            } else {
                if (values[i] >= 1 && values[i] <= 3) {
                    weightStr = getString(getResources().getIdentifier(String.format(Locale.getDefault(), "axle_error%d", values[i]), "string", getPackageName()));
                } else {
                    weightStr = getString(R.string.axle_error2);
                }

                if (i < application.getWeight().getAxle()) {
                    application.getWeight().ensureArrays(application.getWeight().getAxle());
                    final double[] weights = application.getWeight().getWeights();
                    weights[i] = (values[i] * -1);
                    application.getWeight().setWeights(weights);
                }
            }

            // Labels beyond axleCount are blanked, so for example a 2-axle car shows nothing in
            // tvWeight3.
            dialogHelper.id(resourceId).text(i + 1 <= axleCount ? weightStr : "");
            // The loading indicator ends with the first axle shown.
            this.showLoading(false);
        }

        this.sleep(0);

        DebugManager.Companion.getInstance().i("총 중량 요청: %d", Command.WeightReportCarTotalWeight.getValue());
        // The next request is sent from the UI thread this method runs on.
        device.sendCommand(Command.WeightReportCarTotalWeight);
    }

    /**
     * Builds an axle code from the suspension values by rounding each down to thousands and
     * joining them with x; negative values are skipped. Example: {1002, 2005} gives 1000x2000x,
     * then x is appended and xx removed, leaving 1000x2000. An empty or all-negative array leaves
     * just x.
     */
    private void showAxleCode(final int[] values) {
        StringBuilder axleCode = new StringBuilder();

        for (int axle : values) {
            if (axle >= 0) {
                axleCode.append(String.format(Locale.getDefault(), "%dx", axle - Math.round(axle % 1000)));
            }
        }

        axleCode.append("x");
        axleCode = new StringBuilder(axleCode.toString().replace("xx", ""));
        DebugManager.Companion.getInstance().i("axleCode: %s", axleCode.toString());
        if (carTypeRepository == null) {
            carTypeRepository = new CarTypeRepository(context);
        }

        List<CarType> carTypes = carTypeRepository.getCarTypes(axleCount, axleCode.toString());
        if (carTypes != null) {
            DebugManager.Companion.getInstance().i("검색된 차종 수: %d", carTypes.size());
        }

        // If no type matches the code, every type with this axle count is offered instead.
        if (carTypes == null || carTypes.isEmpty()) {
            carTypes = carTypeRepository.getCarTypes(axleCount, null);
        }

        DebugManager.Companion.getInstance().i("selectedCar: %d", selectedCar);

        this.showCarList(carTypes);
    }

    /**
     * Shows rows 1 to axleCount and hides the rest of the seven; for example a count of 3 shows
     * rows 1 to 3 and hides 4 to 7.
     */
    private void showAxleLayouts() {
        this.updateMenuVisibility();

        for (int i = 1; i <= 7; i++) {
            int linearLayoutResourceId = getResources().getIdentifier(String.format(Locale.getDefault(), "llAxle%d", i), "id", getPackageName());

            if (i <= axleCount) {
                dialogHelper.id(linearLayoutResourceId).visible();
            } else {
                dialogHelper.id(linearLayoutResourceId).gone();
            }
        }
    }

    private void onAxleSettingsConfirmed(DialogInterface dialog, int whichButton) {
        Intent i = new Intent(context, AxleSettingsActivity.class);
        startActivity(i);
    }

    /**
     * Confirming opens AxleSettingsActivity; polling was already stopped by
     * onReceiveAxleTotalAmount.
     */
    private void showAxleSettingsDialog() {
        DialogInterface.OnClickListener axleListener = (dialog, whichButton) -> DataActivity.this.onAxleSettingsConfirmed(dialog, whichButton);
        alert(R.string.set_axle_title, R.string.set_axle, axleListener);
    }

    private void showCheckHardware() {
        toast(R.string.check_hardware);
    }

    /**
     * Maps the status to 0 for values of 0 or below, 1 for 1 and 2 for anything above 1. Index 0
     * shows the payload weight; 1 or 2 show the axle_error string with that number.
     */
    private void showLoadPayloadStatus(int statusCode) {
        DebugManager.Companion.getInstance().i("적재 중량 상태 상태 수신: %d", statusCode);

        int statusIndex = 0;
        switch (statusCode) {
            case 1:
                statusIndex = 1;
                break;
            default:
                if (statusCode > 1) {
                    statusIndex = 2;
                } else {
                    statusIndex = 0;
                }
                break;
        }

        if (statusIndex == 0) {
            String weightStr = String.format(Locale.getDefault(), "%.1ft", payloadWeight / 1000.0);
            dialogHelper.id(R.id.tvLoadWeight).text(weightStr);
        } else {
            String weightStr = getString(getResources().getIdentifier(String.format(Locale.getDefault(), "axle_error%d", statusIndex), "string", getPackageName()));
            dialogHelper.id(R.id.tvLoadWeight).text(weightStr);
        }

        // Below version 4427 this is the last step of a chain, so the debug log is cleared here
        // instead of after the lift-axle status.
        if (firmwareVersion < 4427) {
            DebugManager.Companion.getInstance().clearDebugLog();
        }
    }

    /**
     * Stamps the time, then shows the total weight and its progress image or an error, and stores
     * the total on the weight object. It sends the payload request from the UI thread.
     */
    private void showTotalWeight(int statusCode) {
        long currentMillis = System.currentTimeMillis();
        Date currentTime = new Date(currentMillis);
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        String timeString = formatter.format(currentTime);
        dialogHelper.id(R.id.tvTime).text(timeString);

        if (statusCode == 0) {
            application.getWeight().setTotalWeight(totalWeight / 1000.0);
            dialogHelper.id(R.id.tvTotalWeight).text(String.format(Locale.getDefault(), "%.1ft", totalWeight / 1000.0));

            // The total in t is divided by 4.1666… and clamped to 1–12 to pick the image. Example:
            // 30000 gives 30.0 / 4.1666665 ≈ 7.2, so 7 and ic_progress_07h; 0 is clamped to 1.
            int progressHour = (int) (totalWeight / 1000.0 / 4.166666666666667f);
            if (progressHour < 1) {
                progressHour = 1;
            } else if (progressHour > 12) {
                progressHour = 0x0c;
            }
            String resourceName = String.format(Locale.getDefault(), "ic_progress_%02dh", progressHour);
            int tvProgressId = getResources().getIdentifier(resourceName, "drawable", getPackageName());
            dialogHelper.id(R.id.tvTotalWeightProgress).image(tvProgressId);
        } else {
            String errorStr;
            // Status 1 is left blank for the autostart user types and shown as axle_error1 for the
            // others.
            if (statusCode == 1) {
                // 총 중량오류 1
                if (AppState.userType == UserType.ADMIN_WITH_AUTOSTART
                        || AppState.userType == UserType.ADMIN_WITH_AUTOSTART_OLD_SDK
                        || AppState.userType == UserType.ADMIN_WITH_AUTOSTART_WITHOUT_PAYLOAD
                        || AppState.userType == UserType.DRIVER_WITH_AUTOSTART
                        || AppState.userType == UserType.DRIVER_WITH_EMPTYFULL_AUTOSTART
                        || AppState.userType == UserType.DRIVER_WITH_EMPTYFULL_AUTOSTART_OLD_SDK) {
                    errorStr = "";
                } else {
                    errorStr = getString(R.string.axle_error1);
                }
            } else {
                // 총 중량오류 1 이외
                errorStr = getString(R.string.axle_error2);
            }

            dialogHelper.id(R.id.tvTotalWeight).text(errorStr);

            // The negated status is stored in place of the total, for example status 2 as -2.
            application.getWeight().setTotalWeight(statusCode * -1);
        }

        this.sleep(0);
        DebugManager.Companion.getInstance().i("적재 중량 요청: %d", Command.WeightReportCarPayloadWeight.getValue());
        device.sendCommand(Command.WeightReportCarPayloadWeight);
    }

    /**
     * Shows the zero-applied payload and its progress image, or an error string. Status mapping
     * and the image choice work as in showLoadPayloadStatus and showTotalWeight.
     */
    private void showZeroPayloadStatus(int statusCode) {
        // The row is shown again on each report for eligible firmware and user types, and reset to
        // 0.0t before the value below overwrites it.
        if (firmwareVersion >= 4427 && currentUserType != UserType.ADMIN_WITH_AUTOSTART_WITHOUT_PAYLOAD) {
            dialogHelper.id(R.id.rlPayloadZero).visible();
            dialogHelper.id(R.id.tvPayloadZero).text("0.0t");
        }

        DebugManager.Companion.getInstance().i("영점 적용 적재 중량 상태 상태 수신: %d", statusCode);

        int statusIndex = 0;
        switch (statusCode) {
            case 1:
                statusIndex = 1;
                break;
            default:
                if (statusCode > 1) {
                    statusIndex = 2;
                } else {
                    statusIndex = 0;
                }
                break;
        }

        if (statusIndex == 0) {
            String weightStr = String.format(Locale.getDefault(), "%.1ft", zeroPayloadWeight / 1000.0);
            dialogHelper.id(R.id.tvPayloadZero).text(weightStr);

            int progressHour = (int) (zeroPayloadWeight / 1000.0 / 4.166666666666667f);
            if (progressHour < 1) {
                progressHour = 1;
            } else if (progressHour > 12) {
                progressHour = 0x0c;
            }

            String resourceName = String.format(Locale.getDefault(), "ic_progress_%02dh", progressHour);
            int tvProgressId = getResources().getIdentifier(resourceName, "drawable", getPackageName());
            dialogHelper.id(R.id.tvPayloadZeroProgress).image(tvProgressId);
        } else {
            String weightStr = getString(getResources().getIdentifier(String.format(Locale.getDefault(), "axle_error%d", statusIndex), "string", getPackageName()));
            dialogHelper.id(R.id.tvPayloadZero).text(weightStr);
        }

        if (firmwareVersion < 4427) {
            DebugManager.Companion.getInstance().clearDebugLog();
        }
    }

    private void onEmptyWeightConfirmed(DialogInterface dialog, int whichButton) {
        Intent i = new Intent(context, EmptyWeightActivity.class);
        startActivity(i);
    }

    /**
     * Each keep-alive ack arrives on the main thread and pushes back the watchdog's 10 s deadline.
     */
    public void onEventMainThread(KeepAliveAckEvent event) {
        if (keepAliveRunnable != null) {
            keepAliveRunnable.setDataReceived();
        }
    }

    /**
     * The listener interfaces require these callbacks; this screen leaves them empty.
     */
    @Override
    public void onReceiveAutoSetSensorLink(boolean isSuccessful) {}

    @Override
    public void onReceiveAxleLinkAlgorithm(int[] values) {}

    @Override
    public void onReceiveAxleLinkAxle(int action, int[] values) {}

    @Override
    public void onReceiveAxleLinkCorrectionFactor(double[] values) {}

    @Override
    public void onReceiveAxleLinkUnitWeight(int[] values) {}

    @Override
    public void onReceiveCalState(int action, int state) {}

    @Override
    public void onReceiveCalcLoadCellWeight(boolean isSuccessful) {}

    @Override
    public void onReceiveDateTime(int action, String dateTime) {}

    @Override
    public void onReceiveEmptyAxleRatio(int action, double[] values) {}

    @Override
    public void onReceiveEmptyLcgWeight(int[] values) {}

    @Override
    public void onReceiveEmptySensorAdc(int action, int[] values) {}

    @Override
    public void onReceiveFullAxleRatio(int action, double[] values) {}

    @Override
    public void onReceiveFullLcgWeight(int[] values) {}

    @Override
    public void onReceiveFullSensorAdc(int action, int[] values) {}

    @Override
    public void onReceiveHistoryAmount(int[] values) {}

    @Override
    public void onReceiveHistoryRestoreFromFlash(boolean isSuccessful) {}

    @Override
    public void onReceiveHistoryWriteToFlash(boolean isSuccessful) {}

    @Override
    public void onReceiveLcgLinkAlgorithm(int[] values) {}

    @Override
    public void onReceiveLcgLinkUnitWeight(int[] values) {}

    @Override
    public void onReceiveLcgTotalAmount(int amount) {}

    @Override
    public void onReceiveLocation(int action, String location) {}

    @Override
    public void onReceiveMiddleAxleRatio(double[] values) {}

    @Override
    public void onReceiveMiddleAxleWeight(int[] values) {}

    @Override
    public void onReceiveMiddleLcgWeight(int[] values) {}

    @Override
    public void onReceiveMiddleSensorAdc(int[] values) {}

    @Override
    public void onReceiveNetworkModuleClearFlashAll(boolean isSuccessful) {}

    @Override
    public void onReceiveNetworkModuleWriteEquipmentInfoToFlash(boolean isSuccessful) {}

    @Override
    public void onReceivePushAutoZero(int[] values) {}

    @Override
    public void onReceiveReadCarSelectFromFlash(boolean isSuccessful) {}

    @Override
    public void onReceiveSensorLinkChannel(int[] values) {}

    @Override
    public void onReceiveSensorLinkSn(int[] values) {}

    @Override
    public void onReceiveSensorLinkTotalAmount(int amount) {}

    @Override
    public void onReceiveSensorLinkUnitWeight(int[] values) {}

    @Override
    public void onReceiveSensorModulePositionSet(boolean isSuccessful) {}

    @Override
    public void onReceiveSetParameter(boolean isSuccessful) {}

    @Override
    public void onReceiveWriteCalibrationToFlash(boolean isSuccessful) {}

    @Override
    public void onReceiveWriteCarSelectToFlash(boolean isSuccessful) {}

    /**
     * KeepAlive을 요청해서 수신을 했는지에 대해 주기적으로 확인해서
     * 10초 이상 수신이 되지 않으면 재접속 처리
     */
    class KeepAliveRunnable implements Runnable {
        /**
         * terminate() clears running and wakes the wait, so the loop ends after its current pass.
         */
        private boolean running = true;

        /**
         * Time of the last keep-alive ack. It starts at the creation time, so a new watchdog
         * allows 10 s before it can act.
         */
        private long lastReceivedMillis = 0;
        /**
         * Checks run every 4000 ms. With the last ack at 0 s, checks at 4, 8 and 12 s drop the
         * link at 12 s, so silence is noticed 10 to about 14 s after the last ack.
         */
        private final long intervalMillis = 4000;

        private final Object lock = new Object();

        public KeepAliveRunnable(long lastReceivedTime) {
            lastReceivedMillis = lastReceivedTime;
        }

        /**
         * Called from the KeepAliveAckEvent handler on the main thread.
         */
        public void setDataReceived() {
            lastReceivedMillis = System.currentTimeMillis();
        }

        private void showKeepAliveAnimation() {
            Animation blinking = AnimationUtils.loadAnimation(DataActivity.this, R.anim.blink);
            dialogHelper.id(R.id.tvKeepAliveManager).getView().startAnimation(blinking);
            dialogHelper.id(R.id.tvKeepAliveManager).visible();
        }

        private void showTryToReconnect() {
            showNotice(R.string.try_to_reconnect);
        }

        private void hideKeepAliveAnimation() {
            dialogHelper.id(R.id.tvKeepAliveManager).getView().clearAnimation();
            dialogHelper.id(R.id.tvKeepAliveManager).gone();
        }

        /**
         * Loops until terminate(). A connected but silent link is dropped, and a dropped link gets
         * a delayed retry. The blinking indicator shows while the loop runs.
         */
        @Override
        public void run() {
            DebugManager.Companion.getInstance().i("KeepAliveManagerRunnable::시작");

            runOnUiThread(this::showKeepAliveAnimation);

            while (running) {
                try {
                    if (device != null) {
                        if (device.isConnected() && System.currentTimeMillis() - lastReceivedMillis > 10000) {
                            DebugManager.Companion.getInstance().i("KeepAliveManagerRunnable::BT 연결은 되어 있으나 응답이 없어 BT 재접속 처리");
                            runOnUiThread(this::showTryToReconnect);

                            // Dropping the link resets the login attempt counter, so the login
                            // after reconnecting starts fresh.
                            loginAttemptCount = 0;
                            device.disconnect();
                        } else if (!device.isConnected()) {
                            final Timer timer = new Timer();
                            TimerTask timerTask = new TimerTask() {
                                @Override
                                public void run() {
                                    // The timer cancels itself at once because it is only needed
                                    // for this single run.
                                    timer.cancel();
                                    if (device != null && device.isConnected()) {
                                        return;
                                    }

                                    DebugManager.Companion.getInstance().i("재접속 시도");

                                    synchronized (reconnectionLock) {
                                        if (reconnectionRunnable == null) {
                                            String address = preferences.getString("address", null);

                                            // The saved address is preferred, and the device's
                                            // current address is the fallback.
                                            if (StringUtil.isEmpty(address)) {
                                                address = device.getAddress();
                                            }

                                            // Without any address there is nothing to retry. The
                                            // watchdog marks the stop as forced, asks the user to
                                            // pick a device and ends itself.
                                            if (StringUtil.isEmpty(address)) {
                                                DebugManager.Companion.getInstance().i("address가 NULL이라서 ReconnectionManagerRunnable 생성 벗어남");

                                                forceStopped = true;
                                                runOnUiThread(this::showSelectDevice);
                                                cancel();
                                                KeepAliveRunnable.this.terminate();
                                                return;
                                            }

                                            reconnectionRunnable = new DataActivity.ReconnectionRunnable(address, 30);
                                            new Thread(reconnectionRunnable).start();
                                        } else {
                                            reconnectionRunnable.connect();
                                        }
                                    }
                                }

                                private void showSelectDevice() {
                                    showNotice(R.string.select_device_to_connect);
                                    showLoading(false);
                                }
                            };

                            timer.schedule(timerTask, 2000);
                        }
                    }

                    // The wait ends after the interval or when terminate() notifies the lock.
                    synchronized (lock) {
                        lock.wait(intervalMillis);
                    }
                } catch (Exception e) {
                    DebugManager.Companion.getInstance().e("KeepAliveManagerRunnable 에러 -> %s", e.getMessage());
                    e.printStackTrace();
                }
            }

            runOnUiThread(this::hideKeepAliveAnimation);

            DebugManager.Companion.getInstance().i("KeepAliveManagerRunnable::종료");
        }

        public void terminate() {
            running = false;

            synchronized (lock) {
                lock.notify();
            }
        }
    }

    /**
     * Retries device.connect(address) on its own thread, one attempt about every 5 s, up to
     * maxTryCount. Other threads can add attempts through connect(). onConnected, or any stop site
     * calling terminate(), ends it early.
     */
    class ReconnectionRunnable implements Runnable {
        private boolean running = true;
        private String address;
        private int maxTryCount;

        private final long waitMillis = 4000;
        private final Object lock = new Object();

        /**
         * Creating a retry thread resets the activity's attempt and login counters, so each retry
         * run counts from 0.
         */
        public ReconnectionRunnable(String address, int maxTryCount) {
            this.address = address;
            this.maxTryCount = maxTryCount;
            connectAttempts = 0;
            loginAttemptCount = 0;
        }

        /**
         * Refreshes the notice with the current attempt, and starts the blinking indicator only if
         * it is not already animating.
         */
        private void showConnectingNotice() {
            String deviceName = preferences.getString("deviceName", null);
            showNotice(R.string.title_connecting_multiple, StringUtil.isEmpty(deviceName) ? address : deviceName, connectAttempts);

            if (dialogHelper.id(R.id.tvReconnectionManager).getView().getAnimation() == null) {
                Animation blinking = AnimationUtils.loadAnimation(DataActivity.this, R.anim.blink);
                dialogHelper.id(R.id.tvReconnectionManager).getView().startAnimation(blinking);
                dialogHelper.id(R.id.tvReconnectionManager).visible();
            }
        }

        private void showTryToReconnect() {
            showNotice(R.string.try_to_reconnect);
        }

        private void showReconnectAnimation() {
            Animation blinking = AnimationUtils.loadAnimation(DataActivity.this, R.anim.blink);
            dialogHelper.id(R.id.tvReconnectionManager).getView().startAnimation(blinking);
            dialogHelper.id(R.id.tvReconnectionManager).visible();
        }

        private void showConnectFailed(String deviceName) {
            showNotice(R.string.title_connecting_multiple_failed, StringUtil.isEmpty(deviceName) ? address : deviceName, connectAttempts);
        }

        private void hideReconnectAnimation() {
            dialogHelper.id(R.id.tvReconnectionManager).getView().clearAnimation();
            dialogHelper.id(R.id.tvReconnectionManager).gone();
        }

        /**
         * Drops any current link, then loops connect() and a 4000 ms wait until terminate(). If
         * the limit is reached while still disconnected, a failure notice is shown.
         */
        @Override
        public void run() {
            DebugManager.Companion.getInstance().i("ReconnectionManagerRunnable(address=%s, maxTryCount=%d)::시작", address, maxTryCount);

            // An empty address ends the thread at once. The user is only asked to reconnect, and
            // the stop marked as forced, when this activity is the one in front.
            if (StringUtil.isEmpty(address)) {
                Activity topActivity = Application.getInstance().getCurrentActivity();
                String topActivityName = topActivity == null ? "" : topActivity.getClass().getSimpleName();
                DebugManager.Companion.getInstance().i("topActivity: %s, currentActivity: %s", topActivityName, DataActivity.class.getName());
                if (!StringUtil.isEmpty(topActivityName) && topActivityName.equals(DataActivity.class.getSimpleName())) {
                    DebugManager.Companion.getInstance().i("address가 NULL이라서 BT 장치 선택 요청");
                    forceStopped = true;
                    runOnUiThread(this::showTryToReconnect);
                }

                return;
            }

            runOnUiThread(this::showReconnectAnimation);

            // The link is dropped first. If it still reports connected afterwards, the loop is
            // skipped and no attempt is made.
            if (device != null) {
                DebugManager.Companion.getInstance().i("BT 연결 강제 종료 처리");
                device.disconnect();

                if (device.isConnected()) {
                    DebugManager.Companion.getInstance().i("BT 장치와 연결되어 있어 접속 시도하지 않고 벗어남");
                    running = false;
                }
            }

            // Each pass adds the 1000 ms sleep in connect() to the 4000 ms wait, so 30 attempts
            // take about 150 s.
            while (running) {
                try {
                    connect();

                    synchronized (lock) {
                        lock.wait(waitMillis);
                    }
                } catch (Exception e) {
                    DebugManager.Companion.getInstance().e("ReconnectionManagerRunnable 에러 -> %s", e.getMessage());
                    e.printStackTrace();
                }
            }

            // The failure notice needs the counter at exactly 30 and the link still down; a
            // terminate() from outside before then shows nothing.
            if (connectAttempts == 30) {
                if (device != null && !device.isConnected()) {
                    String deviceName = preferences.getString("deviceName", null);
                    runOnUiThread(() -> showConnectFailed(deviceName));
                }
            }

            runOnUiThread(this::hideReconnectAnimation);

            DebugManager.Companion.getInstance().i("ReconnectionManagerRunnable::종료");
        }

        /**
         * Makes one connect attempt. It is also called from the activity and the watchdog timer,
         * so attempts from those threads count toward the same limit.
         */
        public void connect() {
            // At the limit the thread ends itself; for example, the call after the 30th attempt
            // terminates instead of connecting.
            if (connectAttempts >= maxTryCount) {
                this.terminate();
                return;
            }

            // 본딩 키 손실 시 자동 재접속 중단
            if (device != null && device.isBondKeyMissing()) {
                DebugManager.Companion.getInstance().i("본딩 키 손실 상태라 ReconnectionManager 재접속 중단");
                this.terminate();
                return;
            }

            if (device != null) {
                try {
                    // If terminate() runs during this 1000 ms sleep, the check below returns
                    // without making an attempt.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }

                if (!running) {
                    DebugManager.Companion.getInstance().i("ReconnectionManagerRunnable::종료 진행 중으로 재접속 요청 무시함 -> %d", connectAttempts);
                    return;
                }

                // The watchdog is stopped before each attempt, and onConnected starts a fresh one
                // once the link is up.
                if (keepAliveRunnable != null) {
                    keepAliveRunnable.terminate();
                    keepAliveRunnable = null;
                }

                connectAttempts++;
                loginAttemptCount = 0;
                DebugManager.Companion.getInstance().i("ReconnectionManagerRunnable::재접속 요청 -> %d", connectAttempts);
                runOnUiThread(this::showConnectingNotice);

                if (!StringUtil.isEmpty(address)) {
                    device.connect(address);
                }
            }
        }

        /**
         * Clears running and wakes the wait, so the loop in run() ends promptly.
         */
        public void terminate() {
            DebugManager.Companion.getInstance().i("ReconnectionManagerRunnable::terminate()");
            running = false;

            synchronized (lock) {
                lock.notify();
            }
        }
    }

}
