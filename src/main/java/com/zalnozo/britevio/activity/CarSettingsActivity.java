/*
 * Runs the car-type selection screen for a Bluetooth weighing device. It connects, logs in, reads
 * the stored user config and polls for the axle count, then uses the reported suspension values to
 * find matching car types and shows their images in a pager. requestData is the central gate: it
 * logs in first, then asks for the user config once, and only then starts a 1.5 s timer. Each
 * device reply handler sends the next command, so the reads form a chain. Saving writes the chosen
 * index to the device as padded JSON and to preferences, and closing is blocked until the device
 * confirms the save.
 */
package com.zalnozo.britevio.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.britevio.listener.AxleSettingListener;
import app.britevio.listener.CommandResultListener;
import app.britevio.listener.ConnectionErrorListener;
import app.britevio.listener.DeviceInfoListener;
import app.britevio.listener.InvalidDataListener;
import app.britevio.listener.UserConfigListener;
import app.britevio.listener.WeightListener;
import app.britevio.util.ChangesChecker;

import com.zalnozo.britevio.domain.AppConfig;
import com.zalnozo.britevio.domain.CarType;
import com.zalnozo.britevio.global.BaseMenuActivity;
import com.zalnozo.britevio.global.DebugManager;
import com.torvalor.util.AppUtil;

import event.CarSelectedEvent;
import event.ChangeSavedEvent;
import event.ResendRequestEvent;

import device.BluetoothStateListener;
import device.Command;
import device.BriteVioDevice;

import repository.CarTypeRepository;

import britevio.ui.adapter.ImagePagerAdapter;

import de.greenrobot.event.EventBus;

import kr.co.judico.britevio.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeSet;

public class CarSettingsActivity extends BaseMenuActivity implements BluetoothStateListener, View.OnTouchListener, WeightListener,
        CommandResultListener, AxleSettingListener, ViewPager.OnPageChangeListener, UserConfigListener,
        ConnectionErrorListener, DeviceInfoListener, InvalidDataListener {

    /**
     * Same value as the first item id added in onCreateContextMenu.
     */
    public final int MENU_WEIGHT_INPUT = 1;
    /**
     * Written on ACTION_DOWN in onTouch and read again on ACTION_UP.
     */
    public float touchStartX;

    public ViewPager viewPager;
    public ImagePagerAdapter pagerAdapter;
    /**
     * Distinct image resource ids, one per pager page, in first-seen order. filterCarTypes clears
     * and refills this same list object, which was handed to the adapter in initViews.
     */
    public List<Integer> axleImageIds;
    public CarTypeRepository carTypeRepository;
    public List<CarType> carTypes;
    /**
     * Every car type that passes the axle filter, including types that share an image. For that
     * reason a pager index and an index in this list can differ.
     */
    public List<CarType> filteredCarTypes;

    public final int defaultAxleFilter = 1;
    public LinearLayout axleFilterLayout;
    /**
     * Same value as the second item id added in onCreateContextMenu.
     */
    public final int MENU_SETTINGS = 2;
    public final int defaultWaitSeconds = 5;

    /**
     * True while the system enable-Bluetooth request is open, so onResume skips its connect logic.
     * Cleared in onStart or by an accepted result for request code 2.
     */
    public boolean btEnablePending;
    /**
     * Bumped by onResume before its first connectNetworkModule call. That call is made only while
     * this is 0.
     */
    public int connectAttempts = 0;

    /**
     * Non-null while a poll is scheduled. requestData(true) returns early on a non-null timer, so
     * a second timer is never stacked.
     */
    public Timer pollTimer;
    /**
     * -1 means the axle count has not arrived yet, and the poll task keeps asking for it while
     * this holds. Axle views with a number above this value are hidden or blanked.
     */
    public int axleTotalAmount = -1;
    /**
     * Raw per-axle weights from the device. updateAxleErrors divides them by 1000 for display and
     * expects this array to be at least as long as the error array.
     */
    public int[] axleWeights;

    public int payloadWeight;

    public int totalWeight;

    public final List<TextView> filterButtons = new ArrayList<>();
    /**
     * 0 means "all"; any other value keeps only car types with that axle count. The filter buttons
     * use the same numbers as their tags.
     */
    public int selectedAxleFilter = 0;
    /**
     * Set once the user taps a different filter. After that, a reported axle count no longer
     * overrides the user's choice.
     */
    public boolean axleFilterChanged = false;

    /**
     * Suspension code built in updateAxleSuspension, for example "2000x1000". findCarTypeIndex
     * passes it back to the repository.
     */
    public String axleCode = "";
    /**
     * Index into filteredCarTypes. -1 means nothing is chosen yet, and -2 comes from a config
     * reply that had no usable value. Any negative value makes selectCarPage fall back to the
     * preferred image.
     */
    public int selectedCarIndex = -1;
    /**
     * Ensures the UserConfig01 query is sent only once per screen instance. The reply handler also
     * sets it.
     */
    public boolean userConfigRequested = false;

    /**
     * Set to false when a save starts and back to true only in onSettingsSaved. While it is false,
     * onClickClose refuses to finish.
     */
    public boolean settingsSaved = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_settings_activity);

        // Registered here and unregistered in onDestroy, so event handlers such as
        // onEventMainThread(ResendRequestEvent) only fire while the activity exists.
        EventBus.getDefault().register(this);

        initViews();
    }

    private void initViews() {
        // Handlers are bound by their method name as a string, so renaming any of these public
        // onClick methods means changing the string here too.
        dialogHelper.id(R.id.btClose).clicked(this, "onClickClose");
        dialogHelper.id(R.id.btAxleSettings).clicked(this, "onClickAxleSettings");
        dialogHelper.id(R.id.btSensorSettings).clicked(this, "onClickSensorSettings");
        dialogHelper.id(R.id.btEtcSettings).clicked(this, "onClickEtcSettings");
        dialogHelper.id(R.id.btSave).clicked(this, "onClickSave");
        dialogHelper.id(R.id.btLeft).clicked(this, "onClickLeft");
        dialogHelper.id(R.id.btRight).clicked(this, "onClickRight");

        carTypeRepository = new CarTypeRepository(context);
        axleImageIds = new ArrayList<>();
        // The adapter is built on the empty list first. resetCarSearch below fills that list in
        // place, and refreshCarPager then notifies the adapter.
        pagerAdapter = new ImagePagerAdapter(getApplicationContext(), axleImageIds, R.layout.car);
        viewPager = (ViewPager) dialogHelper.id(R.id.viewPager).getView();
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(this);

        axleFilterLayout = (LinearLayout) dialogHelper.id(R.id.llAxleFilter).getView();
        // Must run after axleFilterLayout is assigned, because it clears that layout and adds a
        // button to it.
        buildAxleFilters();

        resetCarSearch();

        resetWeightViews();

        // Reuses the device held by the application when one exists. Otherwise it creates one and
        // stores it there, so other screens share the same connection.
        if (device == null) {
            device = new BriteVioDevice(this, this);
            application.setBriteVio(device);
        }

        // Listeners are set before the adapter check, so callbacks are wired even when the
        // no-Bluetooth alert is shown and the rest of setup is skipped.
        setListeners();
        if (device.getAdapter() == null) {
            showNoBluetoothAlert();
            return;
        }

        setMenu(MenuScreen.mmData);

        // An address passed in the launching intent triggers pairing here. onResume then skips its
        // own connect logic for that intent.
        if (getIntent().getStringExtra("address") != null) {
            String address = getIntent().getStringExtra("address");
            DebugManager.Companion.getInstance().i("pairingDevice(%s)", address);
            pairingDevice(address);
        }
    }

    /**
     * Retry path from the save-failure dialog. It follows the same steps as onClickSave except
     * that it leaves polling as it is.
     */
    private void saveCarSettings(DialogInterface dialog, int id) {
        showProgress(true, R.string.saving);
        showLoading(true);
        settingsSaved = false;
        new Thread(new ChangesChecker(5)).start();

        saveUserConfig();
    }

    /**
     * Passing false cancels and clears the poll timer. Passing true moves one step through connect
     * → login → user config → poll, and each reply handler calls back in here to take the next
     * step. Example: the first call after connecting triggers login; onReceiveLogin calls back and
     * the user config is requested; onReceiveUserConfig01 calls back and the timer finally starts.
     */
    private void requestData(boolean request) {
        if (!request) {
            DebugManager.Companion.getInstance().i("데이터 요청 중지");
            if (pollTimer != null) {
                pollTimer.cancel();
                pollTimer = null;
            }
            return;
        }

        // A poll is already running, so there is nothing to start.
        if (pollTimer != null) {
            return;
        }

        // No command is sent before login. onReceiveLogin re-enters through
        // postConnectionResult(true).
        if (this.device != null && this.device.isConnected() && !application.isLoggedIn()) {
            login(false);
            return;
        }

        if (this.device != null && this.device.isConnected() && !userConfigRequested) {
            DebugManager.Companion.getInstance().i("차종 정보 요청");
            userConfigRequested = true;
            this.device.sendCommand(Command.UserConfig01);
            return;
        }

        // Every 1500 ms it asks for the axle count until axleTotalAmount is no longer -1, then
        // cancels the timer it reads from pollTimer. The field itself is cleared only by
        // requestData(false).
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                if (device != null && device.isConnected()) {
                    try {
                        if (axleTotalAmount == -1) {
                            DebugManager.Companion.getInstance().i("축 수 요청");
                            device.sendCommand(Command.FlashCarSelectAxleTotalAmount);
                        } else {
                            Timer timer = pollTimer;
                            if (timer != null) {
                                timer.cancel();
                            }
                        }
                    } catch (Exception e) {
                        DebugManager.Companion.getInstance().e("requestData() -> %s", e.getMessage());
                        // 예외 발생 시 블루투스 연결 초기화
                        device.restart();
                    }
                }
            }
        };

        // Shows the loading indicator on the UI thread. The poll task runs on the Timer's thread.
        runOnUiThread(this::showLoadingOn);
        pollTimer = new Timer();
        pollTimer.schedule(task, 0, 1500);
        DebugManager.Companion.getInstance().i("데이터 요청");
    }

    /**
     * Device callbacks can arrive off the UI thread, so requestData is always run through
     * runOnUiThread.
     */
    private void postConnectionResult(final boolean requestData) {
        runOnUiThread(() -> requestDataFromUi(requestData));
    }

    @Override
    public void onBluetoothNotSupported() {
        alert(R.string.enable_bluetooth_title, R.string.bluetooth_not_supported, AppUtil.onClickNothing);
    }

    @Override
    public void onStateNone(String deviceName, String deviceAddress) {
        showNotice(R.string.title_not_connected);
    }

    @Override
    public void onConnecting(String deviceName, String deviceAddress) {
        showNotice(R.string.title_connecting);
    }

    @Override
    public void onConnected(String deviceName, String deviceAddress) {
        DebugManager.Companion.getInstance().i("onConnected(device=%s, address=%s)", deviceName, deviceAddress);
        showNotice(0);
        setBluetoothButton(true);

        // Storing the address lets onResume reconnect to the same device through startAndConnect
        // on a later visit.
        if (deviceAddress != null) {
            preferences.edit().putString("address", deviceAddress).apply();
            DebugManager.Companion.getInstance().i(
                    "마지막 연결된 블루투스 장치 주소 저장: %s", deviceAddress);
        }

        if (device != null) {
            login(false);
        }
    }

    @Override
    public void onDisconnected(String deviceName, String deviceAddress) {
        DebugManager.Companion.getInstance().i("onDisconnected(device=%s, address=%s)", deviceName, deviceAddress);
        showNotice(R.string.not_connected);
        requestData(false);
        if (device != null) {
            device.connect(deviceAddress);
        }
    }

    @Override
    public void onGetConnectedDeviceName(String deviceName) {
        toast(getString(R.string.connected_with).replace("{1}", deviceName));
    }

    @Override
    public void onGetToastMessageKey(String messageKey) {
        // Resolves a string resource by name. An unknown key gives id 0.
        int stringId = getResources().getIdentifier(messageKey, "string", getPackageName());
        toast(stringId);
    }

    @Override
    public void onInvalidPacket() {
        runOnUiThread(this::showInvalidPacket);
    }

    @Override
    public void onInvalidData(int type, int value) {
        runOnUiThread(this::showInvalidDataAndRequest);
    }

    /**
     * Registers this activity for every device callback group it implements. Most weight and
     * config replies arrive through these listeners.
     */
    private void setListeners() {
        DebugManager.Companion.getInstance().i("setListener()");
        device.setBriteVioListener(this);
        device.setOnReceiveInvalidDataListener(this);
        device.setOnReceiveErrorReportListener(this);
        device.setOnReceiveFlashEquipmentInfoListener(this);
        device.setOnReceiveUserConfigListener(this);
        device.setOnReceiveFlashCarSelectListener(this);
        device.setOnReceiveWeightReportListener(this);
        device.setOnReceiveNetworkModuleListener(this);
    }

    /**
     * Re-enters requestData(true) to continue after a checksum error.
     */
    @Override
    public void onReceiveCheckSumError() {
        DebugManager.Companion.getInstance().i("onReceiveCheckSumError()");
        postConnectionResult(true);
    }

    /**
     * Stops polling and logs in again. A successful login restarts the request chain.
     */
    @Override
    public void onReceiveClientConnectionError() {
        DebugManager.Companion.getInstance().i("onReceiveClientConnectionError()");
        postConnectionResult(false);
        login(false);
    }

    @Override
    public void onReceivePacketVersionError() {
        DebugManager.Companion.getInstance().i("onReceivePacketVersionError()");
        postConnectionResult(false);
        runOnUiThread(this::hideLoading);
    }

    /**
     * 작업: 일반 로그인
     */
    @Override
    public void onReceiveLogin(int action, String value) {
        DebugManager.Companion.getInstance().i(
                "onReceiveLogin(action=%d, value=%s)", action, value);
        loginAttemptCount = 0;
        application.setLoggedIn(true);
        postConnectionResult(true);
    }

    /**
     * 작업: 관리자 로그인
     */
    @Override
    public void onReceiveLoginAsAdmin(int action, String value) {
        DebugManager.Companion.getInstance().i(
                "onReceiveLogin(action=%d, value=%s)", action, value);
        loginAttemptCount = 0;
        application.setLoggedIn(true);
        postConnectionResult(true);
    }

    public final void requestDataFromUi(boolean request) {
        requestData(request);
    }

    public final void showLoadingOn() {
        showLoading(true);
    }

    public final void hideLoading() {
        showLoading(false);
    }

    /**
     * Reply to the poll. The count adopts the axle filter only when the user has not chosen one,
     * then suspension data is requested. The suspension reply ends the poll.
     */
    @Override
    public void onReceiveAxleTotalAmount(int action, int amount) {
        DebugManager.Companion.getInstance().i("축 수 수신: %d축", amount);

        this.axleTotalAmount = amount;
        if (!axleFilterChanged && amount > 0) {
            selectedAxleFilter = amount;
        }
        runOnUiThread(this::updateAxleVisibility);
        DebugManager.Companion.getInstance().i("서스펜션 정보 요청");
        device.sendCommand(Command.FlashCarSelectAxleSuspension);
    }

    /**
     * Step of the weight chain: it keeps the raw axle weights, then asks for per-axle error codes.
     * updateAxleErrors uses both together.
     */
    @Override
    public void onReceiveAxleWeight(int[] values) {
        DebugManager.Companion.getInstance().i("축 중량 데이터 수신");
        this.axleWeights = values;
        sleep(0);
        DebugManager.Companion.getInstance().i("축 에러 정보 요청");
        device.sendCommand(Command.WeightReportAxleError);
    }

    /**
     * Rebuilds the car list from the suspension values, then stops polling. Polling is needed only
     * until the axle data is in.
     */
    @Override
    public void onReceiveAxleSuspension(int group, int[] values) {
        DebugManager.Companion.getInstance().i("onReceiveAxleSuspension()");
        runOnUiThread(() -> updateAxleSuspension(values));
        requestData(false);
    }

    /**
     * Keeps the payload weight and asks for its error status. That status reply ends the weight
     * chain.
     */
    @Override
    public void onReceiveCarPayloadWeight(int value) {
        DebugManager.Companion.getInstance().i("적재 중량 데이터 수신");
        this.payloadWeight = value;
        sleep(0);
        DebugManager.Companion.getInstance().i("적재 중량 상태 요청");
        device.sendCommand(Command.WeightReportCarPayloadError);
    }

    @Override
    public void onReceiveCarZeroPayloadWeight(int value) {
    }

    /**
     * Keeps the total weight and asks for its error status. updateTotalError shows both together.
     */
    @Override
    public void onReceiveCarTotalWeight(int value) {
        DebugManager.Companion.getInstance().i("총 중량 데이터 수신");
        this.totalWeight = value;
        sleep(0);
        DebugManager.Companion.getInstance().i("총 중량 상태 요청");
        device.sendCommand(Command.WeightReportCarTotalError);
    }

    /**
     * Starts the weight chain when the result is true. Order: axle weight → axle error → total
     * weight → total error → payload weight → payload error. On false a hardware-check toast is
     * shown.
     */
    @Override
    public void onReceiveCalWeight(boolean result) {
        if (result) {
            sleep(0);
            DebugManager.Companion.getInstance().i("축 중량 요청");
            device.sendCommand(Command.WeightReportAxleWeight);
        } else {
            runOnUiThread(this::showCheckHardware);
        }
    }

    @Override
    public void onReceiveCarPayloadError(int value) {
        runOnUiThread(() -> updateAxlePayloadError(value));
    }

    @Override
    public void onReceiveCarZeroPayloadError(int value) {
    }

    @Override
    public void onReceiveCarTotalError(int value) {
        runOnUiThread(() -> updateTotalError(value));
    }

    @Override
    public void onReceiveAxleError(int[] values) {
        runOnUiThread(() -> updateAxleErrors(values));
    }

    @Override
    public void onError(Exception e) {
        DebugManager.Companion.getInstance().e(e.toString());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops polling whenever the screen leaves the foreground. onResume starts it again.
        requestData(false);
    }

    /**
     * Skipped while the enable-Bluetooth prompt is open; onStart or its accepted result clears the
     * flag. If Bluetooth is
     * off, the user is asked to turn it on and nothing connects on this pass.
     */
    @Override
    public synchronized void onResume() {
        super.onResume();

        if (btEnablePending) {
            return;
        }

        if (device == null) {
            return;
        }

        // Bluetooth is present but switched off. The dialog either starts the system enable
        // request with request code 2 or shows the no-Bluetooth alert.
        if (device.getAdapter() != null && !device.getAdapter().isEnabled()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(themedContext);
            builder.setMessage(R.string.alert_dialog_turn_on_bt)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(R.string.enable_bluetooth_title)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.yes,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    btEnablePending = true;
                                    Intent enableBtIntent = new Intent(
                                            BluetoothAdapter.ACTION_REQUEST_ENABLE);
                                    startActivityForResult(enableBtIntent, 2);
                                }
                            })
                    .setNegativeButton(android.R.string.no,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    showNoBluetoothAlert();
                                }
                            });
            AlertDialog alert = builder.create();
            alert.show();
            return;
        }

        // Connection for an address passed in the intent is handled by pairingDevice in initViews.
        if (getIntent().getStringExtra("address") != null) {
            return;
        }

        final String address = preferences.getString("address", null);
        DebugManager.Companion.getInstance().i("onResume():: address: %s", address);
        // With no saved address, the network-module connection is tried once per activity
        // instance, and connectAttempts records that try.
        if (device.getAdapter() != null && device.getAdapter().isEnabled() && address == null && connectAttempts == 0) {
            connectAttempts++;
            showNotice(R.string.connecting_device);
            connectNetworkModule();
        }

        if (device != null && !device.isConnected() && address != null) {
            showNotice(R.string.connecting_device);
            device.startAndConnect(address);
        }

        // Can fire only when the first block did not, because that block bumps connectAttempts.
        if (device != null && !device.isConnected() && address == null && connectAttempts == 0) {
            connectNetworkModule();
        }

        // Moves the connect/login/config/poll sequence forward. It is reached on every pass
        // through onResume that gets past the early returns.
        requestData(true);
    }

    @Override
    public void onDestroy() {
        requestData(false);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        btEnablePending = false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 returns a chosen device for connectDevice. Code 2 is the enable-Bluetooth
        // request started in onResume.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            connectDevice(data);
        } else if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            btEnablePending = false;
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        menu.add(0, 1, 0, R.string.menu_weight_input);
        menu.add(0, 2, 0, R.string.menu_settings);
    }

    /**
     * Shown when a save needs retrying. Yes repeats the save through saveCarSettings.
     */
    public void onEventMainThread(ResendRequestEvent event) {
        DialogInterface.OnClickListener retryClick = this::saveCarSettings;
        AppUtil.showAlertDialog(themedContext, R.string.car_settings_title,
                R.string.car_settings_save_fail_confirm_retry, retryClick, AppUtil.onClickNothing,
                android.R.string.yes, android.R.string.cancel);
    }

    /**
     * When connected, asks for confirmation before disconnecting and shows the saved address in
     * the message. Otherwise it connects through the network module.
     */
    public void onClickConnect(View view) {
        startClickAnimation(view);

        if (device != null && device.isConnected()) {
            DialogInterface.OnClickListener yesClick = this::disconnectDevice;
            String message = getString(R.string.alert_dialog_turn_off_bt)
                    .replace("{1}", preferences.getString("address", ""));
            AppUtil.showAlertDialog(themedContext,
                    getString(R.string.disconnect_device),
                    message,
                    yesClick, AppUtil.onClickNothing,
                    android.R.string.yes, android.R.string.no);
        } else if (device == null || !device.isConnected()) {
            connectNetworkModule();
        }
    }

    public final void disconnectDevice(DialogInterface d, int which) {
        device.disconnect();
    }

    public void onClickAxleSettings(View view) {
        startClickAnimation(view);
        startActivity(new Intent(this, AxleSettingsActivity.class));
        // Each settings screen replaces this one rather than stacking on top of it.
        finish();
    }

    public void onClickSensorSettings(View view) {
        startActivity(new Intent(this, SensorSettingsActivity.class));
        finish();
    }

    public void onClickEtcSettings(View view) {
        startClickAnimation(view);
        startActivity(new Intent(this, SensorValueActivity.class));
        finish();
    }

    @Override
    public void onPageSelected(int position) {
        selectedCarIndex = toCarIndex(position);
    }

    public void onClickSave(View view) {
        startClickAnimation(view);
        showProgress(true, R.string.saving);
        showLoading(true);
        // Polling is stopped before the save, so the config write is not interleaved with
        // axle-count requests.
        requestData(false);
        settingsSaved = false;
        new Thread(new ChangesChecker(5)).start();

        saveUserConfig();
    }

    /**
     * Converts the shown image to an index from a repository search, not from filteredCarTypes,
     * and then stores it. The JSON is padded to at least 100 characters.
     */
    public final void saveUserConfig() {
        int carImageResId = getSelectedCarResId();
        int carIndex = findCarTypeIndex(carImageResId);
        selectedCarIndex = carIndex;
        AppConfig cfg = new AppConfig();
        cfg.setSelectedCar(carIndex);
        preferences.edit()
                .putInt("selectedCar", carIndex)
                .putInt("selectedCarRes", carImageResId)
                .apply();
        DebugManager.Companion.getInstance().i("설정 내용 플래시에 저장 요청 -> %s (resId=%d)", cfg.toJsonString(), carImageResId);
        // "%1$-100s" left-justifies and pads with spaces to 100 characters. For example, a
        // 30-character JSON gets 70 trailing spaces. Longer text is not truncated.
        device.sendCommand(Command.UserConfig01, String.format("%1$-100s", cfg.toJsonString()));
    }

    /**
     * Action 2 stores the selected car and completes a pending save. Any other action loads the
     * selected index from the reply. Either way the request chain continues through
     * requestData(true).
     */
    @Override
    public void onReceiveUserConfig01(int action, String value) {
        DebugManager.Companion.getInstance().i("onReceiveUserConfig01(action=%d, value=%s)", action, value);
        userConfigRequested = true;

        if (action == 2) {
            try {
                AppConfig cfg = AppConfig.getInstance(value);
                if (cfg != null) {
                    int carImageResId = getSelectedCarResId();
                    // When no page is shown, the image is taken from filteredCarTypes at the
                    // reported index. An out-of-range index gives 0.
                    if (carImageResId == 0) {
                        carImageResId = getCarImageResIdAt(cfg.getSelectedCar());
                    }
                    preferences.edit()
                            .putInt("selectedCar", cfg.getSelectedCar())
                            .putInt("selectedCarRes", carImageResId)
                            .apply();
                    EventBus.getDefault().post(new CarSelectedEvent(cfg.getSelectedCar(), carImageResId));
                }
                // Runs even when the parsed config is null. A thrown exception skips it, and
                // settingsSaved then stays false.
                runOnUiThread(this::onSettingsSaved);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // A reply containing a comma is not parsed and leaves the index at -2. The same -2
            // remains when parsing fails or returns null.
            if (value.contains(",")) {
                selectedCarIndex = -2;
            } else {
                selectedCarIndex = -2;
                try {
                    AppConfig cfg = AppConfig.getInstance(value);
                    if (cfg != null) {
                        selectedCarIndex = cfg.getSelectedCar();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        DebugManager.Companion.getInstance().i("onReceiveUserConfig01::selectedCar=%d", selectedCarIndex);
        requestData(true);
    }

    /**
     * The only place settingsSaved becomes true again, which is what unblocks onClickClose.
     */
    public final void onSettingsSaved() {
        settingsSaved = true;
        EventBus.getDefault().post(new ChangeSavedEvent());
        showLoading(false);
        toast(R.string.car_settings_ok);
    }

    public void onClickClose(View view) {
        startClickAnimation(view);
        if (!settingsSaved) {
            alert(R.string.car_settings_title, R.string.car_settings_not_finished, AppUtil.onClickNothing);
            return;
        }
        finish();
    }

    /**
     * Positions outside the page range fall back to page 0. The page is set without animation, and
     * selectedCarIndex is recomputed from the page.
     */
    public final void setCarPage(int position) {
        if (axleImageIds == null || axleImageIds.isEmpty() || viewPager == null) {
            return;
        }
        if (position < 0 || position >= axleImageIds.size()) {
            position = 0;
        }
        viewPager.setCurrentItem(position, false);
        selectedCarIndex = toCarIndex(position);
    }

    /**
     * Keeps the chosen car when asked to and one exists. Otherwise it jumps to the preferred
     * image, or to page 0 when that image is 0 or not listed.
     */
    public final void selectCarPage(boolean keepSelectedCar, int preferredImageResId) {
        int targetIndex;
        if (keepSelectedCar && selectedCarIndex >= 0) {
            targetIndex = toPagerIndex(selectedCarIndex);
        } else {
            targetIndex = (preferredImageResId == 0) ? 0 : indexOfAxleImage(preferredImageResId);
        }
        setCarPage(targetIndex);
    }

    public void onClickLeft(View view) {
        startClickAnimation(view);
        // A position outside the page range is left to ViewPager to limit.
        viewPager.setCurrentItem(viewPager.getCurrentItem() - 1, true);
    }

    public void onClickRight(View view) {
        startClickAnimation(view);
        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
    }

    @Override
    public boolean onTouch(View view, MotionEvent e) {
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            touchStartX = e.getX();
        } else if (e.getAction() == MotionEvent.ACTION_UP) {
            float distance = Math.abs(touchStartX - e.getX());
        }
        // Returning true consumes every touch on the view this listener is attached to.
        return true;
    }

    private void resetWeightViews() {
        int i;
        for (i = 0; i < 6; i++) {
            int id = getResources().getIdentifier(String.format("tvWeight%d", i + 1), "id", getPackageName());
            dialogHelper.id(id).text("0.0");
            dialogHelper.id(R.id.tvTotalWeight).text("0.0");
        }
        for (i = 1; i <= 6; i++) {
            // Names are built from i + 1, so this hides rlAxle2 through rlAxle7.
            int id = getResources().getIdentifier(String.format("rlAxle%d", i + 1), "id", getPackageName());
            dialogHelper.id(id).gone();
        }
        dialogHelper.id(R.id.tvTotalWeight).text("0.0");
    }

    /**
     * Adds "All" (tag 0) first, then one button per distinct axle count found in the car_type
     * names. TreeSet keeps those counts in ascending order, for example tags 0, 2, 3, 4.
     */
    public final void buildAxleFilters() {
        filterButtons.clear();
        axleFilterLayout.removeAllViews();

        addFilterButton(0, getString(R.string.car_settings_filter_all));

        Set<Integer> axleCounts = new TreeSet<>();
        String[] types = getResources().getStringArray(R.array.car_type);
        for (String type : types) {
            int axle = parseAxleCountFromName(type);
            if (axle > 0) {
                axleCounts.add(axle);
            }
        }
        for (int axle : axleCounts) {
            addFilterButton(axle, getString(R.string.car_settings_filter_axle, axle));
        }
        updateFilterButtons();
    }

    /**
     * Takes the number after the first 'x'. For example, "t2x3.png" becomes "t2x3", splits into
     * ["t2", "3"] and returns 3. A name without 'x' or with a non-numeric part returns 0, so it
     * adds no filter button.
     */
    public final int parseAxleCountFromName(String fileName) {
        if (fileName == null) {
            return 0;
        }
        String[] parts = fileName.replace(".png", "").split("x");
        if (parts.length < 2) {
            return 0;
        }
        try {
            return Integer.parseInt(parts[1]);
        } catch (NumberFormatException ignored) {
            return 0;
        }
    }

    public final void addFilterButton(int axleCount, String label) {
        TextView button = new TextView(this);
        button.setTag(axleCount);
        button.setText(label);
        button.setTextSize(14);
        button.setGravity(Gravity.CENTER);
        button.setPadding(dpToPx(12), dpToPx(8), dpToPx(12), dpToPx(8));
        button.setClickable(true);
        button.setFocusable(true);
        button.setOnClickListener(this::onClickAxleFilter);
        // On press, asks the ancestors not to intercept, so a scrolling parent or the pager does
        // not steal the tap. On release or cancel it lets them intercept again. Returning false
        // keeps the click listener working.
        button.setOnTouchListener((view, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    view.getParent().requestDisallowInterceptTouchEvent(true);
                    return false;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    view.getParent().requestDisallowInterceptTouchEvent(false);
                    return false;
            }
            return false;
        });

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(dpToPx(4), 0, dpToPx(4), 0);
        button.setLayoutParams(params);

        axleFilterLayout.addView(button);
        filterButtons.add(button);
    }

    /**
     * Highlights only the button whose tag equals selectedAxleFilter. Every other button gets a
     * transparent background and white text.
     */
    public final void updateFilterButtons() {
        for (TextView button : filterButtons) {
            int axleCount = (Integer) button.getTag();
            boolean selected = axleCount == selectedAxleFilter;
            button.setBackgroundResource(selected ? R.drawable.bg_button_white : android.R.color.transparent);
            button.setTextColor(selected ? 0xFF060809 : 0xFFFFFFFF);
        }
    }

    public void onClickAxleFilter(View view) {
        if (!(view.getTag() instanceof Integer)) {
            return;
        }
        int selected = (Integer) view.getTag();
        // Tapping the current filter only repaints the buttons and does not rebuild the list.
        if (selectedAxleFilter == selected) {
            updateFilterButtons();
            return;
        }
        axleFilterChanged = true;
        selectedAxleFilter = selected;
        refreshAfterFilterChange();
    }

    /**
     * Rounds dp × density, for example 12 dp at density 2.0 is 24 px and at 1.5 is 18 px.
     */
    public final int dpToPx(int dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    /**
     * Loads every car type (axle count 0, no suspension code) and shows the page for the current
     * image.
     */
    public final void resetCarSearch() {
        searchCarTypes(0, null);
        refreshCarList(false);
    }

    public final void refreshCarList(boolean matchByCarIndex) {
        refreshCarPager(matchByCarIndex, getSelectedCarResId());
    }

    /**
     * Adapter changes are applied at once, but the page choice is posted to the pager's queue, so
     * it runs after the current UI work instead of inside it.
     */
    public final void refreshCarPager(boolean matchByCarIndex, int preferredImageResId) {
        updateFilterButtons();
        pagerAdapter.notifyDataSetChanged();
        if (viewPager == null) {
            return;
        }
        viewPager.post(() -> selectCarPage(matchByCarIndex, preferredImageResId));
    }

    /**
     * Reads the current image before filtering rebuilds axleImageIds, so the same car stays shown
     * when the new filter still includes it.
     */
    public final void refreshAfterFilterChange() {
        int currentImageResId = getSelectedCarResId();
        filterCarTypes();
        refreshCarPager(false, currentImageResId);
    }

    /**
     * Keeps each matching type in filteredCarTypes but adds its image to axleImageIds only once,
     * and never adds image id 0. For example, A(img1), B(img1), C(img2) give two pages, [img1,
     * img2]. Types without an image stay in filteredCarTypes but get no page.
     */
    public final void filterCarTypes() {
        filteredCarTypes = new ArrayList<>();
        axleImageIds.clear();
        if (carTypes == null || carTypes.isEmpty()) {
            return;
        }
        Set<Integer> seen = new HashSet<>();
        for (CarType carType : carTypes) {
            if (selectedAxleFilter != 0 && carType.getAxleCount() != selectedAxleFilter) {
                continue;
            }
            filteredCarTypes.add(carType);
            int resId = getCarImageResId(carType);
            if (resId != 0 && seen.add(resId)) {
                axleImageIds.add(resId);
            }
        }
        DebugManager.Companion.getInstance().i(
                "표시할 차량 이미지 수: %d (filterAxleCount=%d)",
                axleImageIds.size(), selectedAxleFilter);
    }

    /**
     * A null repository result becomes an empty list, so later code never sees null carTypes. The
     * axle filter is then reapplied.
     */
    public final void searchCarTypes(int axleTotalAmount, String axleSuspensionCode) {
        carTypes = carTypeRepository.getCarTypes(axleTotalAmount, axleSuspensionCode);
        if (carTypes == null) {
            carTypes = new ArrayList<>();
        }
        DebugManager.Companion.getInstance().i("검색된 차종 수: %d", carTypes.size());
        filterCarTypes();
    }

    /**
     * Looks up the car's image and returns the page showing it. For example, with A(img1),
     * B(img1), C(img2), car 2 maps to page 1 and car 1 to page 0. Negative indexes and cars
     * without an image come back unchanged, and an image with no page gives 0.
     */
    public final int toPagerIndex(int carIndex) {
        if (carIndex < 0) {
            return carIndex;
        }
        int targetResId = getCarImageResIdAt(carIndex);
        if (targetResId == 0) {
            return carIndex;
        }
        for (int i = 0; i < axleImageIds.size(); i++) {
            // Integer == int unboxes the list element, so image ids are compared by value.
            if (axleImageIds.get(i) == targetResId) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Inverse of toPagerIndex: returns the first filtered car that uses the page's image. For
     * example, page 0 above gives car 0, not B. Out-of-range pages and images without a match come
     * back unchanged.
     */
    public final int toCarIndex(int pagerIndex) {
        if (axleImageIds == null || pagerIndex < 0 || pagerIndex >= axleImageIds.size()) {
            return pagerIndex;
        }
        int imageResId = axleImageIds.get(pagerIndex);
        if (filteredCarTypes == null) {
            return pagerIndex;
        }
        for (int i = 0; i < filteredCarTypes.size(); i++) {
            if (getCarImageResId(filteredCarTypes.get(i)) == imageResId) {
                return i;
            }
        }
        return pagerIndex;
    }

    /**
     * Searches with the known axle count and suspension code, then with the axle count alone, then
     * with all types. The result is the image's index in the first non-empty result, or 0 when not
     * found. An image of 0 keeps a non-negative selectedCarIndex, otherwise 0.
     */
    public final int findCarTypeIndex(int carImageResId) {
        if (carImageResId == 0) {
            return selectedCarIndex >= 0 ? selectedCarIndex : 0;
        }
        List<CarType> searchResult = null;
        if (axleTotalAmount > 0) {
            searchResult = carTypeRepository.getCarTypes(axleTotalAmount, axleCode);
            if (searchResult == null || searchResult.isEmpty()) {
                searchResult = carTypeRepository.getCarTypes(axleTotalAmount, null);
            }
        }
        if (searchResult == null || searchResult.isEmpty()) {
            searchResult = carTypeRepository.getCarTypes(0, null);
        }
        int index = indexOfCarType(searchResult, carImageResId);
        return index >= 0 ? index : 0;
    }

    public final int indexOfCarType(List<CarType> carTypes, int carImageResId) {
        if (carTypes == null || carImageResId == 0) {
            return -1;
        }
        for (int i = 0; i < carTypes.size(); i++) {
            if (getCarImageResId(carTypes.get(i)) == carImageResId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns 0 both for page 0 and for "not found", so a missing image falls back to the first
     * page.
     */
    public final int indexOfAxleImage(int carImageResId) {
        if (carImageResId == 0 || axleImageIds == null) {
            return 0;
        }
        for (int i = 0; i < axleImageIds.size(); i++) {
            if (axleImageIds.get(i) == carImageResId) {
                return i;
            }
        }
        return 0;
    }

    /**
     * The image on the current page, or 0 when there are no pages or no pager.
     */
    public final int getSelectedCarResId() {
        if (axleImageIds == null || axleImageIds.isEmpty() || viewPager == null) {
            return 0;
        }
        int pagerIndex = viewPager.getCurrentItem();
        if (pagerIndex >= 0 && pagerIndex < axleImageIds.size()) {
            return axleImageIds.get(pagerIndex);
        }
        return 0;
    }

    /**
     * Strips ".png" and looks up a drawable by that name. A missing drawable or a null file name
     * gives 0, which the pager code treats as "no image".
     */
    public final int getCarImageResId(CarType carType) {
        if (carType == null || carType.getFileName() == null) {
            return 0;
        }
        String imageName = carType.getFileName().replace(".png", "");
        return getResources().getIdentifier(imageName, "drawable", getPackageName());
    }

    /**
     * Returns 0 for an index outside filteredCarTypes, including the -1 and -2 markers.
     */
    public final int getCarImageResIdAt(int carIndex) {
        if (filteredCarTypes == null || carIndex < 0 || carIndex >= filteredCarTypes.size()) {
            return 0;
        }
        return getCarImageResId(filteredCarTypes.get(carIndex));
    }

    /**
     * Not cancelable. OK finishes the activity, and cancel only closes the dialog.
     */
    private void showNoBluetoothAlert() {
        DialogInterface.OnClickListener yes = this::closeOnDismiss;
        AppUtil.showAlertDialog(themedContext, R.string.alert_dialog_no_bt, yes,
                AppUtil.onClickNothing, android.R.string.ok, android.R.string.cancel)
                .setCancelable(false);
    }

    public final void closeOnDismiss(DialogInterface dialog, int id) {
        finish();
    }

    /**
     * After an invalid-data report, moves the request chain forward again as well as warning the
     * user.
     */
    public final void showInvalidDataAndRequest() {
        toast(R.string.invalid_packet);
        requestData(true);
    }

    public final void showInvalidPacket() {
        toast(R.string.invalid_packet);
    }

    /**
     * Error code 0 shows weight ÷ 1000 with one decimal, for example 12345 becomes "12.3 ". Codes
     * 1–3 show the matching axle_error string, and any other code shows axle_error2. Slots above
     * axleTotalAmount are blanked. The total-weight request follows.
     */
    public final void updateAxleErrors(int[] values) {
        for (int i = 0; i < values.length; i++) {
            String label;
            int id = getResources().getIdentifier(String.format(Locale.getDefault(), "tvWeight%d", i + 1), "id", getPackageName());
            // Skips a slot when no tvWeight view exists for that number.
            if (id == 0) {
                continue;
            }

            DebugManager.Companion.getInstance().i("onReceiveAxleError():: values[%d]=%d", i, values[i]);
            if (values[i] == 0) {
                dialogHelper.id(id).textSize(30);
                label = String.format(Locale.getDefault(), "%.1f ", axleWeights[i] / 1000d);
                dialogHelper.id(getResources().getIdentifier(String.format(Locale.getDefault(), "tvUnit%d", i + 1), "id", getPackageName())).visible();

            } else {
                dialogHelper.id(id).textSize(30);
                dialogHelper.id(getResources().getIdentifier(String.format(Locale.getDefault(), "tvUnit%d", i + 1), "id", getPackageName())).gone();
                if (values[i] >= 1 && values[i] <= 3) {
                    label = getString(getResources().getIdentifier(String.format(Locale.getDefault(), "axle_error%d", values[i]), "string", getPackageName()));
                } else {
                    label = getString(R.string.axle_error2);
                }
            }

            dialogHelper.id(id).text(i + 1 > axleTotalAmount ? "" : label);
            int tvUnit = getResources().getIdentifier(String.format(Locale.getDefault(), "tvUnit%d", i + 1), "id", getPackageName());
            // The unit label is visible only for a valid weight on an axle within the reported
            // count. The visibility set earlier in this loop is overridden here.
            if (values[i] == 0 && i + 1 <= axleTotalAmount) {
                dialogHelper.id(tvUnit).visible();
            } else {
                dialogHelper.id(tvUnit).invisible();
            }
        }
        sleep(0);
        DebugManager.Companion.getInstance().i("총 중량 요청");
        device.sendCommand(Command.WeightReportCarTotalWeight);
    }

    public final void showCheckHardware() {
        toast(R.string.check_hardware);
    }

    /**
     * Shows rlAxle1 up to rlAxle(axleTotalAmount) and hides the rest. While the count is -1, all
     * six are hidden.
     */
    public final void updateAxleVisibility() {
        for (int i = 1; i <= 6; i++) {
            int id = getResources().getIdentifier(String.format(Locale.getDefault(), "rlAxle%d", i), "id", getPackageName());
            if (i <= axleTotalAmount) {
                dialogHelper.id(id).visible();
            } else {
                dialogHelper.id(id).gone();
            }
        }
    }

    /**
     * Rounds each non-negative value down to a multiple of 1000 and joins them with 'x', for
     * example {2350, 1000} gives "2000x1000". That code drives the car search, which falls back to
     * all types when nothing matches. Empty input leaves the code as "x".
     */
    public final void updateAxleSuspension(int[] values) {
        if (values == null || values.length == 0) {
            DebugManager.Companion.getInstance().e("서스펜션 정보가 비어있어 전체 차종으로 대체합니다.");
        }
        StringBuilder sb = new StringBuilder();
        if (values != null) {
            for (int value : values) {
                if (value >= 0) {
                    int scaled = value;
                    scaled -= Math.round(scaled % 1000);
                    sb.append(String.format(Locale.getDefault(), "%dx", scaled));
                }
            }
        }
        // The extra 'x' makes the trailing separator "xx", and the next line removes it. For
        // example, "2000x1000x" + "x" becomes "2000x1000".
        sb.append("x");
        StringBuilder code = new StringBuilder(sb.toString().replace("xx", ""));
        axleCode = code.toString();
        DebugManager.Companion.getInstance().i("axleCode: %s", axleCode);
        // 축별 서스펜션 정보를 기반으로 차종 DB에서 차종 리스트 조회
        searchCarTypes(0, code.toString());

        if (filteredCarTypes == null || filteredCarTypes.isEmpty()) {
            // result 기준으로 검색된 차종이 없을 경우 전체 차종 리스트 조회로 대체
            DebugManager.Companion.getInstance().i("축 기준 차종 없음 -> 전체 차종 조회로 대체");
            searchCarTypes(0, null);
        }
        // Passing true keeps the chosen car index when the new list still has it.
        refreshCarList(true);
    }

    /**
     * Maps error code 1 to index 1, any code above 1 to index 2, and 0 or negative codes to index
     * 0.
     */
    public final void updateAxlePayloadError(int errorType) {
        DebugManager.Companion.getInstance().i("onReceiveAxleError():: value=%d", errorType);
        int errorIndex = 0;
        if (errorType == 1) {
            errorIndex = 1;
        } else if (errorType > 1) {
            errorIndex = 2;
        } else {
            errorIndex = 0;
        }
        if (errorIndex == 0) {
            String.format(Locale.getDefault(), "%.1f", payloadWeight / 1000d);
        } else {
            getString(getResources().getIdentifier(String.format(Locale.getDefault(), "axle_error%d", errorIndex), "string", getPackageName()));
        }
    }

    /**
     * Code 0 shows totalWeight ÷ 1000 with one decimal and the unit, for example 25400 becomes
     * "25.4". Code 1 shows axle_error1 and any other code shows axle_error2. The payload-weight
     * request always follows.
     */
    public final void updateTotalError(int errorType) {
        String text;
        if (errorType == 0) {
            dialogHelper.id(R.id.tvTotalWeight).text(String.format(Locale.getDefault(), "%.1f", totalWeight / 1000d));
            dialogHelper.id(R.id.tvTotalWeightUnit).visible();
        } else {
            if (errorType == 1) {
                text = getString(R.string.axle_error1);
            } else {
                text = getString(R.string.axle_error2);
            }
            dialogHelper.id(R.id.tvTotalWeight).text(text);
            dialogHelper.id(R.id.tvTotalWeightUnit).invisible();
        }

        sleep(0);
        DebugManager.Companion.getInstance().i("적재 중량 요청");
        device.sendCommand(Command.WeightReportCarPayloadWeight);
    }

    @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
    @Override public void onPageScrollStateChanged(int state) {}
    @Override public void onReceiveAxleLinkAxle(int index, int[] table) {}
    @Override public void onReceiveAxleLinkUnitWeight(int[] weights) {}
    @Override public void onReceiveAxleLinkCorrectionFactor(double[] factors) {}
    @Override public void onReceiveAxleLinkAlgorithm(int[] algorithm) {}
    @Override public void onReceiveLcgWeight(int[] values) {}
    @Override public void onReceiveLcgTotalAmount(int lcgTotalAmount) {}
    @Override public void onReceiveSensorLinkSn(int[] data) {}
    @Override public void onReceiveSensorLinkTotalAmount(int channel) {}
    @Override public void onReceiveSensorLinkChannel(int[] values) {}
    @Override public void onReceiveSensorLinkUnitWeight(int[] value) {}
    @Override public void onReceiveLcgLinkUnitWeight(int[] value) {}
    @Override public void onReceiveLcgLinkAlgorithm(int[] table) {}
    @Override public void onReceiveAutoSetSensorLink(boolean result) {}
    @Override public void onReceiveWriteCarSelectToFlash(boolean result) {}
    @Override public void onReceiveLiftAxleStatus(int[] status) {}
    @Override public void onReceiveReadCarSelectFromFlash(boolean result) {}
    @Override public void onReceiveHistoryWriteToFlash(boolean result) {}
    @Override public void onReceiveHistoryRestoreFromFlash(boolean result) {}
    @Override public void onReceiveSensorModulePositionSet(boolean result) {}
    @Override public void onReceiveFlashEquipmentInfoClientConnected(int key, String value) {}
    @Override public void onReceiveFirmwareVersion(String version) {}
    @Override public void onReceiveLcgError(int[] errors) {}
    @Override public void onReceiveSerialNumber(int key, String value) {}
    @Override public void onReceiveWriteCalibrationToFlash(boolean result) {}
    @Override public void onReceiveCalcLoadCellWeight(boolean result) {}
    @Override public void onReceiveSetParameter(boolean result) {}
    @Override public void onReceiveNetworkModuleResetZeroPayload(boolean result) {}
    @Override public void onReceiveNetworkModuleClearFlashAll(boolean result) {}
    @Override public void onReceiveNetworkModuleWriteEquipmentInfoToFlash(boolean result) {}

}
