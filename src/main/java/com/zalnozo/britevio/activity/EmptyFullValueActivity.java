/*
 * Runs the empty/full-load ADC calibration screen for a BriteVio device reached over Bluetooth. It
 * lists each sensor channel with its empty and full ADC values and lets the user rewrite one of
 * them. Reading is a callback chain: requestCalibrationData asks for the channel buffer,
 * onReceiveCh builds the rows and asks for empty ADCs, onReceiveEmptySensorAdc fills them and asks
 * for full ADCs, and onReceiveFullSensorAdc fills those and shows the result. Writing starts from
 * an EmptyFullEvent dialog and keeps the edit in pendingValue. It then steps through date/time,
 * location, calibration state, the ADC array, flash write, history copy and parameter set, and
 * reloads at the end. Device callbacks post list and view changes through runOnUiThread and send
 * the next command directly.
 */
package com.zalnozo.britevio.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.zalnozo.britevio.domain.EmptyFullValue;
import com.zalnozo.britevio.domain.UserType;
import com.zalnozo.britevio.global.BaseMenuActivity;
import com.zalnozo.britevio.global.DebugManager;
import com.torvalor.util.AppUtil;

import device.FunctionCommand;
import device.Command;
import device.BriteVioDevice;
import device.BluetoothStateListener;

import app.britevio.listener.AxleSettingListener;
import app.britevio.listener.CommandResultListener;
import app.britevio.listener.ConnectionErrorListener;
import app.britevio.listener.DeviceInfoListener;
import app.britevio.listener.InvalidDataListener;
import app.britevio.listener.MeasurementListener;
import app.britevio.listener.RawDataListener;
import app.britevio.listener.WeightListener;

import app.britevio.util.StringUtil;

import britevio.ui.adapter.EmptyFullAdapter;

import event.EmptyFullEvent;

import com.androidquery.AQuery;

import de.greenrobot.event.EventBus;

import kr.co.judico.britevio.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/*
 * 공차/만차 조정 액티비티
 */
public class EmptyFullValueActivity extends BaseMenuActivity implements
        BluetoothStateListener, View.OnTouchListener, WeightListener, CommandResultListener, AxleSettingListener,
        ViewPager.OnPageChangeListener, ConnectionErrorListener, DeviceInfoListener, RawDataListener, MeasurementListener,
        InvalidDataListener {

    public final int weightAction = 2;
    /**
     * Rows shown by the list, one EmptyFullValue per channel. populateChannels rebuilds the list,
     * and the ADC handlers overwrite fields by position, so a row's index must match the device's
     * channel order.
     */
    public List valueList;
    public EmptyFullAdapter adapter;

    /**
     * X position saved on ACTION_DOWN in onTouch.
     */
    public float touchStartX;

    /**
     * Counts automatic connect attempts made by onResume when no address is saved. Once it reaches
     * 1, that branch is not entered again for this activity instance.
     */
    public int connectAttempts               = 0; // 장치와 연결 시도 횟수

    /**
     * Set when the user accepts the turn-on-Bluetooth dialog in onResume. While it is true,
     * onResume returns early, so the dialog is not shown again on top of the system enable
     * request. onStart clears it, and so does an accepted enable result.
     */
    public boolean enableRequested;

    public final int emptyAction      = 1;
    public final int fullAction       = 1;

    // 변경 요청 중인 ADC 값
    public       EmptyFullValue    pendingValue;


    // 차량 데이터
    public int axleCount                  = -1;

    /**
     * Together with fullWeightSet, picks which notice showCalibrationResult raises after a load;
     * with both false, no alert is shown.
     */
    public boolean emptyWeightSet = false;
    public boolean fullWeightSet = false;
    /**
     * Copied from the "as" intent extra in initViews. When true, the settings buttons are hidden,
     * ADC edit events are ignored, and the flag is forwarded to the sensor-value and
     * empty/full-weight screens.
     */
    public boolean autoStarted = false;


    /**
     * Entry point of the read chain. A connected device that is not logged in is sent to login
     * first. The login reply handlers call back here through requestDataOnUiThread, so the data
     * request is retried after login succeeds. With no device or no connection it returns without
     * feedback.
     */
    private void requestCalibrationData() {

        if ((device != null) && device.isConnected()
                && !application.isLoggedIn()) {
            login(false);
            return;
        }

        if ((device == null) || !device.isConnected()) {
            return;
        }

        // The loading indicator stays on until showCalibrationResult, hideLoading or
        // handleAdcChangeResult turns it off.
        showLoading(true);
        try {
            DebugManager.Companion.getInstance().i("채널 정보 요청");
            // The reply to this channel-buffer request arrives in onReceiveCh, which continues the
            // chain.
            device.sendCommand(Command.SensorCanBufferCh);
        } catch (Exception e) {
            DebugManager.Companion.getInstance().e("requestData() -> %s", e.getMessage());
            // A send failure restarts the device link instead of retrying the command here; the
            // user must trigger a reload afterwards.
            device.restart();
        }
    }

    /**
     * Moves the request onto the UI thread because requestCalibrationData toggles the loading
     * view. Device callbacks such as the login replies and checksum errors use it.
     */
    private void requestDataOnUiThread() {
        runOnUiThread(() -> requestCalibrationData());
    }

    /**
     * Points every report group listed here at this activity, so replies to commands sent from
     * this screen reach these handlers. It must run once the device exists and before the first
     * command goes out.
     */
    private void registerListeners() {
        DebugManager.Companion.getInstance().i("setListener()");
        device.setBriteVioListener(this);
        device.setOnReceiveInvalidDataListener(this);
        device.setOnReceiveErrorReportListener(this);
        device.setOnReceiveSensorCanBufferListener(this);
        device.setOnReceiveFlashEmptyFullCalibrationListener(this);
        device.setOnReceiveFlashEquipmentInfoListener(this);
        device.setOnReceiveFlashCarSelectListener(this);
        device.setOnReceiveWeightReportListener(this);
        device.setOnReceiveNetworkModuleListener(this);
    }

    /**
     * Empties the rows and redraws the list.
     */
    private void clearValueList() {
        valueList.clear();
        adapter.notifyDataSetChanged();
    }


    /**
     * A non-cancelable alert. OK calls closeOnNoBluetoothConfirm, which finishes the activity;
     * cancel leaves the screen open with no link.
     */
    private void showNoBluetoothAlert() {
        AppUtil.showAlertDialog(themedContext,
                R.string.alert_dialog_no_bt,
                (dialog, which) -> closeOnNoBluetoothConfirm(dialog, which),
                AppUtil.onClickNothing, android.R.string.ok,
                android.R.string.cancel).setCancelable(false);
    }

    /**
     * Binds the buttons, builds the list and prepares the device link; onCreate calls it once.
     */
    private void initViews() {

//        Setting clicked events to Buttons
        dialogHelper.id(R.id.btClose).clicked(this, "onClickClose");
        // Buttons are bound to handlers by method name through AQuery, so renaming an onClick
        // handler silently detaches its button.
        dialogHelper.id(R.id.btAxleSettings).clicked(this, "onClickAxleSettings");
        dialogHelper.id(R.id.btSensorSettings).clicked(this, "onClickSensorSettings");
        dialogHelper.id(R.id.btCarSettings).clicked(this, "onClickCarSettings");
        // The sensor-value button is drawn white as an inactive tab. The empty/full-value button
        // is drawn blue as the current tab and gets no click handler.
        dialogHelper.id(R.id.btSensorValue).clicked(this, "onClickSensorValue").background(R.drawable.bg_button_white).textColor(Color.parseColor("#060809"));
        dialogHelper.id(R.id.btEmptyFullValue).background(R.drawable.bg_button_blue).textColor(Color.parseColor("#ffffff"));
        dialogHelper.id(R.id.btEmptyFullWeight).clicked(this, "onClickEmptyFullWeight");

        // Defaults to false when the extra is absent.
        autoStarted = getIntent().getBooleanExtra("as", false);
        // Outside auto-start mode, any role other than the three ADMIN types and MANAGER loses the
        // three settings buttons. In auto-start mode the else branch hides them for every role.
        if (!autoStarted) {
            // 관리자/매니저가 아니면 설정 버튼을 숨긴다
            if (currentUserType != UserType.ADMIN
                    && currentUserType != UserType.ADMIN_WITH_AUTOSTART
                    && currentUserType != UserType.ADMIN_WITH_AUTOSTART_WITHOUT_PAYLOAD
                    && currentUserType != UserType.MANAGER) {
                dialogHelper.id(R.id.btAxleSettings).invisible();
                dialogHelper.id(R.id.btSensorSettings).invisible();
                dialogHelper.id(R.id.btCarSettings).invisible();
            }
        } else {
            dialogHelper.id(R.id.btAxleSettings).invisible();
            dialogHelper.id(R.id.btSensorSettings).invisible();
            dialogHelper.id(R.id.btCarSettings).invisible();
        }

        // 리스트 어댑터 설정
        valueList = new ArrayList();
        // The adapter is handed valueList itself. Rows are later changed in place, and
        // notifyDataSetChanged redraws them.
        adapter = new EmptyFullAdapter(context, R.layout.list_empty_full_value, valueList);

        dialogHelper.id(R.id.listView).adapter(adapter);
        clearValueList();

        // 공차/만차 조정 시작 안내
        showNotice(R.string.etc_settings_empty_full_value);

        // 장치 설정
        if (null == device) {
            // A device is created only when the application has none. It is then stored in the
            // application, so later screens use the same link.
            device = new BriteVioDevice(this, this);
            application.setBriteVio(device);
        }

        // 장치별 처리할 리스너 설정
        registerListeners();

        // Bluetooth를 지원하지 않을 경우
        if (device.getAdapter() == null) {
            // Without a Bluetooth adapter, the alert is shown and the pairing step below is
            // skipped.
            showNoBluetoothAlert();
            return;
        }

        // 장치 주소가 전달되었으면 페어링한다
        if (getIntent().getStringExtra("address") != null) {
            // When launched with an "address" extra, pairing starts here, and onResume skips its
            // own saved-address connect logic.
            String address = getIntent().getStringExtra("address");
            DebugManager.Companion.getInstance().i("pairingDevice(%s)", address);
            pairingDevice(address);
        }

    }

    /**
     * onReceiveCalWeight posts this to the UI thread when the calibration weight step reports
     * failure.
     */
    public final void showHardwareCheckToast() {
        toast(R.string.check_hardware);
    }

    /**
     * 적재 중량 상태에 맞는 메시지를 만든다. (표시하지는 않음)
     */
    public final void showAxleError(int value) {
        String message = "";

        DebugManager.Companion.getInstance().i("onReceiveAxleError():: value=%d", value);

        // Folds the error code into 0, 1 or 2: any value above 1 becomes 2, and zero or a negative
        // value becomes 0. For 0, carPayloadWeight is divided by 1000 and formatted with one
        // decimal, so 12345 gives "12.3" in a dot-decimal locale. Otherwise the string resource
        // axle_error1 or axle_error2 is looked up by name.
        int i = value > 1 ? 2 : value == 1 ? 1 : 0;

        if (i == 0) {
            double dweight = carPayloadWeight / 1000.0;
            message = String.format(Locale.getDefault(), "%.1f", dweight);
        } else {
            String id = String.format(Locale.getDefault(), "axle_error%d", i);
            message = getString(getResources().getIdentifier(id, "string", getPackageName()));
        }
    }

    /**
     * 리스트 채널을 출력한다.
     */
    public final void populateChannels(int[] arrayCh) {
        // Replaces every row with one per channel entry, indexed from 0; a channel of -1 marks a
        // disabled row. For [3, -1, 7] the rows are (0, ch 3, enabled), (1, ch -1, disabled) and
        // (2, ch 7, enabled).
        valueList.clear();

        int index = -1;
        for (int ch : arrayCh) {
            valueList.add(EmptyFullValue.builder().index(++index).channel(ch).enabled(ch != -1).build());
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 리스트 채널에 공차 ADC 값을 설정한다.
     */
    public final void applyEmptyAdc(int[] arrayAdc) {
        // Matches ADC values to rows by position. Values beyond the row count are dropped, and if
        // fewer values arrive, the remaining rows keep their old ADC. It must run after
        // populateChannels has built the rows.
        int index = 0;
        for (int adc : arrayAdc) {
            if (index < valueList.size()) {
                ((EmptyFullValue) valueList.get(index++)).setAdcEmpty(adc);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 리스트 결과를 보여준다.
     */
    public final void showCalibrationResult() {
        // Last step of the read chain: ends loading and shows a notice based on the two flags,
        // with the both-set message taking priority.
        adapter.notifyDataSetChanged();
        showLoading(false);

        // 설정 상태에 따라 안내를 띄운다.
        if (emptyWeightSet && fullWeightSet) {
            alert(R.string.etc_settings_set_empty_full_weight);
        } else if (emptyWeightSet) {
            alert(R.string.etc_settings_set_empty_weight);
        } else if (fullWeightSet) {
            alert(R.string.etc_settings_set_full_weight);
        }
    }

    public final void hideLoading() {
        showLoading(false);
    }

    /**
     * Final step of the write chain, reached from onReceiveSetParameter. Failure only toasts.
     * Success reloads every channel, so the list shows what the device now holds.
     */
    public final void handleAdcChangeResult(boolean success) {
        showLoading(false);
        toast(success ? R.string.change_adc_ok : R.string.change_adc_fail);

        // 변경 성공하면 리로드
        if (success) {
            requestCalibrationData();
        }
    }

    // 이벤트 핸들러

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 with RESULT_OK connects. An accepted Bluetooth enable request (code 2)
        // clears enableRequested, so onResume connects.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            connectDevice(data);
        } else if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            enableRequested = false;
        }
    }

    /**
     * 블루투스를 지원하지 않는 장치를 처리한다.
     */
    @Override
    public void onBluetoothNotSupported() {
        // Only informs the user; the screen stays open.
        alert(R.string.enable_bluetooth_title, R.string.bluetooth_not_supported, AppUtil.onClickNothing);
    }

    /**
     * 축 설정 버튼을 눌렀을 때
     */
    public void onClickAxleSettings(View v) {
        // Each settings navigation button starts its target screen and finishes this one, so Back
        // does not return here.
        startClickAnimation(v);
        startActivity(new Intent(this, AxleSettingsActivity.class));
        finish();
    }

    /**
     * 차량 설정 버튼을 클릭했을 때
     */
    public void onClickCarSettings(View v) {
        startClickAnimation(v);
        Intent intent = new Intent(this, CarSettingsActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * 닫기 버튼을 클릭했을 때
     */
    public void onClickClose(View view) {
        startClickAnimation(view);
        finish();
    }

    /**
     * 연결 버튼을 클릭했을 때
     * 연결되어 있으면 연결 해제를 묻고, 아니면 연결한다.
     */
    public void onClickConnect(View view) {
        startClickAnimation(view);
        // When connected, asks before disconnecting and puts the saved address into the {1}
        // placeholder. With no saved address, the placeholder becomes an empty string.
        if (null != device && device.isConnected()) {
            AlertDialog.OnClickListener onClickYes = new AlertDialog.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    device.disconnect();
                }
            };

            String message = getString(R.string.alert_dialog_turn_off_bt).replace("{1}", preferences.getString("address", ""));
            AppUtil.showAlertDialog(themedContext,
                    getString(R.string.disconnect_device), message, onClickYes,
                    AppUtil.onClickNothing, android.R.string.yes, android.R.string.no);
            return;
        }

        if (device != null && device.isConnected()) {
            return;
        }
        // When not connected, starts a new connection through connectNetworkModule.
        connectNetworkModule();
    }

    /**
     * 공차/만차 중량 설정 버튼을 클릭했을 때
     */
    public void onClickEmptyFullWeight(View v) {
        startClickAnimation(v);
        Intent intent = new Intent(this, EmptyFullWeightActivity.class);
        // Passes autoStarted on, so the next screen receives the same auto-start flag.
        intent.putExtra("as", autoStarted);
        startActivity(intent);
        finish();
    }

    /**
     * 센서 설정 버튼을 클릭했을 때
     */
    public void onClickSensorSettings(View v) {
        startClickAnimation(v);
        startActivity(new Intent(this, SensorSettingsActivity.class));
        finish();
    }

    /**
     * 센서값 버튼을 클릭했을 때
     */
    public void onClickSensorValue(View v) {
        startClickAnimation(v);
        Intent intent = new Intent(this, SensorValueActivity.class);
        intent.putExtra("as", autoStarted);
        startActivity(intent);
        finish();
    }

    /**
     * 네트워크 모듈이 연결되었을 때
     *
     * @param device 장치명
     * @param address MAC 주소
     */
    @Override
    public void onConnected(String device, String address) {
        DebugManager.Companion.getInstance().i("onConnected(device=%s, address=%s)", device, address);
        // Notice resource 0 clears the banner, and the Bluetooth button switches to its connected
        // state.
        showNotice(0);
        setBluetoothButton(true);

        // 마지막 연결된 장치 주소 저장
        if (address != null) {
            // The saved address is what onResume reconnects to later and what onClickConnect shows
            // in its prompt.
            preferences.edit().putString("address", address).apply();
            DebugManager.Companion.getInstance().i("마지막 연결된 블루투스 장치 주소 저장: %s", address);
        }

        // The device parameter is the name string and shadows the field; this.device is the
        // BriteVioDevice.
        if (this.device != null) {
            // The login reply drives the first data load through onReceiveLogin.
            login(false);
        }
    }

    /**
     * 네트워크 모듈이 연결 진행 중일 때
     *
     * @param device 장치명
     * @param address 장치 MAC 주소
     */
    @Override
    public void onConnecting(String device, String address) {
        showNotice(R.string.title_connecting);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list, axle rows and weight views used by the handlers must all exist in this layout.
        setContentView(R.layout.sensor_value_activity);

        // Registered before initViews, so EmptyFullEvent posts from the list rows reach
        // onEventMainThread. onDestroy unregisters it to match.
        EventBus.getDefault().register(this);

        initViews();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // Adds two context items with ids 1 and 2.
        menu.add(Menu.NONE, 1, Menu.NONE, R.string.menu_weight_input);
        menu.add(Menu.NONE, 2, Menu.NONE, R.string.menu_settings);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * 네트워크 모듈이 해제됐을 때
     *
     * @param device 장치명
     * @param address 장치 MAC 주소
     */
    @Override
    public void onDisconnected(String device, String address) {
        DebugManager.Companion.getInstance().i("onDisconnected(device=%s, address=%s)", device, address);
        showNotice(R.string.not_connected);

        // Reconnects directly to the address that just dropped, without asking the user.
        if (null != this.device) {
            this.device.connect(address);
        }
    }

    @Override
    public void onError(Exception e) {
        DebugManager.Companion.getInstance().e(e.toString());
    }

    /**
     * EventBus calls this on the main thread because of its method name. It opens the ADC edit
     * dialog for one row unless auto-started. Event type 0 edits the empty ADC, and any other type
     * edits the full ADC.
     */
    public void onEventMainThread(EmptyFullEvent event) {
        if (autoStarted) {
            return;
        }

        final EmptyFullValue value = event.getEmptyFullValue();
        LayoutInflater factory = LayoutInflater.from(context);
        final View dialogView = factory.inflate(R.layout.dialog_adc, null);

        AQuery viewWrapper = new AQuery(dialogView);
        // 기존 ADC 값 표시
        String oldValue = Integer.toString(
                event.getType() == 0 ? value.getAdcEmpty() : value.getAdcFull());
        // The current value is shown read-only, and the new-value field starts empty.
        viewWrapper.id(R.id.etOldAdc).text(oldValue).getEditText().setEnabled(false);

        viewWrapper.id(R.id.etNewAdc).text("").getEditText();

        // The title's {1} placeholder becomes the row's channel number. OK goes to
        // handleAdcDialogResult, with the row and event captured by the lambda.
        AppUtil.showCustomDialog(themedContext,
                getString(event.getType() == 0 ? R.string.etc_settings_empty_adc_setting_title : R.string.etc_settings_full_adc_setting_title).replace(
                        "{1}", Integer.toString(value.getChannel())),
                getString(R.string.enter_adc_value_to_be_changed), dialogView,
                (dialog, which) -> handleAdcDialogResult(viewWrapper, value, event, dialog, which),
                AppUtil.onClickNothing, android.R.string.ok,
                android.R.string.cancel);
    }

    /**
     * 네트워크 모듈 장치명을 받았을 때
     *
     * @param deviceName 장치명
     */
    @Override
    public void onGetConnectedDeviceName(String deviceName) {
        // Puts the reported device name into the {1} placeholder of the connected message.
        toast(getString(R.string.connected_with).replace("{1}", deviceName));
    }

    @Override
    public void onGetToastMessageKey(String messageKey) {
        // Resolves the string resource from the key's name at runtime, so the key must match a
        // string resource name exactly.
        toast(getResources().getIdentifier(messageKey, "string", getPackageName()));
    }

    @Override
    public void onInvalidData(int cmdType, int cmdId) {
        // Invalid data shows a toast and restarts the whole read chain. An invalid packet only
        // shows a toast.
        runOnUiThread(() -> handleInvalidData());
    }

    @Override
    public void onInvalidPacket() {
        runOnUiThread(() -> showInvalidPacketToast());
    }

    /**
     * 축 개수를 수신하면 축 표시를 갱신하고 서스펜션 정보를 요청한다.
     */
    @Override
    public void onReceiveAxleTotalAmount(int sensorLinkCount, int axleLinkCount) {
        DebugManager.Companion.getInstance().i("축 수 수신: %d축", axleLinkCount);
        // Stored in a field because the posted runnable reads it later on the UI thread.
        axleCount = axleLinkCount;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Shows rlAxle1 through rlAxle6 up to axleCount and collapses the rest. A count
                // above 6 shows all six, and 0 or less hides them all.
                for (int i = 1; i <= 6; i++) {
                    String id = String.format(Locale.getDefault(), "rlAxle%d", i);
                    int resourceId = getResources().getIdentifier(id, "id", getPackageName());
                    if (i <= axleCount) {
                        dialogHelper.id(resourceId).visible();
                    } else {
                        dialogHelper.id(resourceId).gone();
                    }
                }
            }
        });
        DebugManager.Companion.getInstance().i("서스펜션 정보 요청");
        // Sent from the callback right after posting, so it does not wait for the view update to
        // run.
        device.sendCommand(Command.FlashCarSelectAxleSuspension);
    }

    public int[] axleWeights;
    /**
     * 축 중량을 수신하고 축 에러 정보를 요청한다.
     */
    @Override
    public void onReceiveAxleWeight(int[] axleWeights) {
        DebugManager.Companion.getInstance().i("축 중량 데이터 수신");
        // Keeps the received array reference, then moves on to the axle error request.
        this.axleWeights = axleWeights;

        sleep(0);
        DebugManager.Companion.getInstance().i("축 에러 정보 요청");
        device.sendCommand(Command.WeightReportAxleError);
    }

    /**
     * 캘리브레이션 종류 설정 결과를 받으면 센서 ADC 값 설정을 요청한다.
     */
    @Override
    public void onReceiveCalState(int eventCode, int value) {
        // Runs only during a write, when both the list and pendingValue are set. It builds one
        // value per row: disabled rows send 0, the edited channel sends the new value, and every
        // other row resends its current empty or full value. Example: rows for ch 3, 5 and -1 with
        // empty ADCs 100, 200 and 0, with the empty ADC of ch 5 edited to 250, give [100, 250, 0].
        if ((null != valueList) && (pendingValue != null)) {
            int[] emptyValues = new int[valueList.size()];

            int seq = 0;
            for (EmptyFullValue emptyFullValue : (List<EmptyFullValue>) valueList) {
                if (!emptyFullValue.isEnabled()) {
                    emptyValues[seq] = 0;
                } else if (pendingValue.getChannel() == emptyFullValue.getChannel()) {
                    // In pendingValue, adcFull holds the user's new value and adcDelta holds the
                    // edit type, where 0 means empty.
                    emptyValues[seq] = pendingValue.getAdcFull();
                } else {
                    emptyValues[seq] = pendingValue.getAdcDelta() == 0 ? emptyFullValue
                            .getAdcEmpty() : emptyFullValue.getAdcFull();
                }
                seq++;
            }

            // The same type test picks the empty or full write command. Its reply returns to
            // onReceiveEmptySensorAdc or onReceiveFullSensorAdc, whose non-1 flag branch continues
            // to the flash write.
            if (pendingValue.getAdcDelta() == 0) {
                DebugManager.Companion.getInstance().i("공차 센서 ADC 값 설정 요청");
                device.sendCommand(Command.FlashEmptyFullCalibrationEmptySensorAdc, emptyValues);
            } else {
                DebugManager.Companion.getInstance().i("만차 센서 ADC 값 설정 요청");
                device.sendCommand(Command.FlashEmptyFullCalibrationFullSensorAdc,
                        emptyValues);
            }
        }
    }

    /**
     * 성공하면 축 중량을 요청하고, 실패하면 하드웨어 확인 안내를 띄운다.
     *
     * @param success 성공 여부
     */
    @Override
    public void onReceiveCalWeight(boolean success) {
        // Start of the weight report chain: on success it asks for the axle weights.
        if (success) {
            sleep(0);
            DebugManager.Companion.getInstance().i("축 중량 요청");
            device.sendCommand(Command.WeightReportAxleWeight);
        } else {
            runOnUiThread(() -> showHardwareCheckToast());
        }
    }

    @Override
    public void onReceiveCarPayloadError(int value) {
        runOnUiThread(() -> showAxleError(value));
    }

    /**
     * 적재 중량 수신
     *
     * @param carPayloadWeight 적재 중량
     */
    @Override
    public void onReceiveCarPayloadWeight(int carPayloadWeight) {
        DebugManager.Companion.getInstance().i("적재 중량 데이터 수신");
        // Stored so that showAxleError can format it once the payload error code arrives.
        this.carPayloadWeight = carPayloadWeight;

        sleep(0);
        DebugManager.Companion.getInstance().i("적재 중량 상태 요청");
        device.sendCommand(Command.WeightReportCarPayloadError);
    }

    public int carTotalWeight             = 0; // 총 중량
    public int carPayloadWeight           = 0; // 페이로드 중량
    /**
     * 총 중량 상태 수신
     */
    @Override
    public void onReceiveCarTotalError(int totalWeight) {
        // The parameter carries an error code despite its name. A 0 shows carTotalWeight divided
        // by 1000 with one decimal (25430 gives "25.4") and keeps the unit visible. A 1 shows
        // axle_error1, and any other value shows axle_error2 with the unit hidden.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (totalWeight) {
                    case 0:
                        double weight = carTotalWeight / 1000.0;
                        dialogHelper.id(R.id.tvTotalWeight).text(String.format(Locale.getDefault(), "%.1f", weight));
                        dialogHelper.id(R.id.tvTotalWeightUnit).visible();
                        break;
                    default:
                        String message = getString(totalWeight == 1 ? R.string.axle_error1 : R.string
                                .axle_error2);
                        dialogHelper.id(R.id.tvTotalWeight).text(message);
                        dialogHelper.id(R.id.tvTotalWeightUnit).invisible();
                        break;
                }
                sleep(0);
                DebugManager.Companion.getInstance().i("적재 중량 요청");
                // Sent from the UI thread after the total is displayed; the reply continues in
                // onReceiveCarPayloadWeight.
                device.sendCommand(Command.WeightReportCarPayloadWeight);
            }
        });
    }

    /**
     * 총 중량 수신
     */
    @Override
    public void onReceiveCarTotalWeight(int totalWeight) {
        DebugManager.Companion.getInstance().i("총 중량 데이터 수신");
        // Stored before the error-code request, so onReceiveCarTotalError can format it.
        carTotalWeight = totalWeight;

        sleep(0);
        DebugManager.Companion.getInstance().i("총 중량 상태 요청");
        device.sendCommand(Command.WeightReportCarTotalError);
    }


    /**
     * 설정된 채널의 정보를 수신한다.
     */
    @Override
    public void onReceiveCh(int[] ch) {
        DebugManager.Companion.getInstance().i("onReceiveCh()");

        // Rows are built on the UI thread while the next request goes out at once. The empty ADC
        // reply is also posted with runOnUiThread, so it queues behind this row build.
        runOnUiThread(() -> populateChannels(ch));

        DebugManager.Companion.getInstance().i("공차 ADC 요청");
        // Sent without a data array, this asks for the stored values. The write in
        // onReceiveCalState sends the same command with an array.
        device.sendCommand(Command.FlashEmptyFullCalibrationEmptySensorAdc);
    }

    /**
     * 명령어 문자열의 체크섬 값이 유효하지 않을 때
     */
    @Override
    public void onReceiveCheckSumError() {
        DebugManager.Companion.getInstance().i("onReceiveCheckSumError()");
        // A checksum error restarts the read chain from the channel request.
        requestDataOnUiThread();
    }

    /**
     * 클라이언트 연결 오류를 받았을 때
     * 재로그인 처리
     */
    @Override
    public void onReceiveClientConnectionError() {
        DebugManager.Companion.getInstance().i("onReceiveClientConnectionError()");
        // A client connection error is answered with a fresh login, whose reply reloads the data.
        login(false);
    }

    @Override
    public void onReceiveDateTime(int function, String value) {
        DebugManager.Companion.getInstance().i("Calibration 위치 정보 설정 요청");

        // Write-chain step after the date/time reply. The location field is sent as 100 spaces, an
        // empty string left-justified to width 100, and the reply arrives in onReceiveLocation.
        // Both arguments are ignored.
        device.sendCommand(Command.FlashEmptyFullCalibrationLocation,
                String.format("%1$-100s", ""));
    }

    /**
     * 현재 공차 ADC값들을 수신한다.
     *
     * @param adcEmpty 현재 각 채널 ADC값들
     */
    @Override
    public void onReceiveEmptySensorAdc(int flag, int[] adcEmpty) {
        DebugManager.Companion.getInstance().i("onReceiveEmptySensorAdc()");

        // Flag 1 is handled as the read reply: fill the empty ADCs and ask for the full ones. Any
        // other flag is treated as the write acknowledgement and starts the flash save, whose
        // reply goes to onReceiveWriteCalibrationToFlash.
        if (flag == 1) {
            runOnUiThread(() -> applyEmptyAdc(adcEmpty));

            DebugManager.Companion.getInstance().i("만차 ADC값 요청");
            device.sendCommand(Command.FlashEmptyFullCalibrationFullSensorAdc);
        } else {
            DebugManager.Companion.getInstance().i("캘리브레이션 변경 사항 저장 요청");
            device.sendFunction(FunctionCommand.NetworkModuleWriteCalibrationToFlash);
        }
    }

    /**
     * 현재 만차 ADC값들을 수신한다.
     *
     * @param adcFull 현재 각 채널 ADC값들
     */
    @Override
    public void onReceiveFullSensorAdc(int flag, int[] adcFull) {
        DebugManager.Companion.getInstance().i("onReceiveFullSensorAdc()");

        // Same split as the empty handler: flag 1 ends the read chain, and other flags continue
        // the write chain.
        if (flag == 1) {
            // On the UI thread, behind populateChannels, which builds the rows there.
            runOnUiThread(() -> {
                int seq = 0;
                for (int adc : adcFull) {
                    if (seq < valueList.size()) {
                        ((EmptyFullValue) valueList.get(seq++)).setAdcFull(adc);
                    }
                }
                showCalibrationResult();
            });
        } else {
            DebugManager.Companion.getInstance().i("캘리브레이션 변경 사항 저장 요청");
            device.sendFunction(FunctionCommand.NetworkModuleWriteCalibrationToFlash);
        }
    }

    @Override
    public void onReceiveHistoryWriteToFlash(boolean result) {
        DebugManager.Companion.getInstance().i("Flash에서 읽은 정보로 나머지 Parameter 값들 설정 요청");
        // Third flash step, with the result ignored. The reply ends in onReceiveSetParameter.
        device.sendFunction(FunctionCommand.NetworkModuleSetParameter);
    }

    /**
     * 위치 설정 결과를 수신하고 캘리브레이션 종류 설정을 요청한다.
     */
    @Override
    public void onReceiveLocation(int flag, String str) {
        DebugManager.Companion.getInstance().i("Calibration 종류 설정 요청");

        // Sets calibration state 1. The reply goes to onReceiveCalState, which builds and sends
        // the ADC array.
        device.sendCommand(Command.FlashEmptyFullCalibrationCalState, 1);
    }

    /**
     * 로그인 응답을 받았을 경우
     * 이후 차량 정보 요청 처리 명령
     */
    @Override
    public void onReceiveLogin(int i, String str) {
        DebugManager.Companion.getInstance().i("onReceiveLogin(action=%d, value=%s)", i, str);
        // Resets the login retry counter and marks the session logged in, so the following
        // requestCalibrationData call sends its command instead of logging in again.
        loginAttemptCount = 0;
        application.setLoggedIn(true);
        requestDataOnUiThread();
    }

    /**
     * 관리자 등급으로 로그인
     */
    @Override
    public void onReceiveLoginAsAdmin(int i, String str) {
        DebugManager.Companion.getInstance().i("onReceiveLogin(action=%d, value=%s)", i, str);
        // Handled exactly like a normal login reply.
        loginAttemptCount = 0;
        application.setLoggedIn(true);
        requestDataOnUiThread();
    }

    /**
     * 패킷 버전 오류를 수신했을 때
     */
    @Override
    public void onReceivePacketVersionError() {
        DebugManager.Companion.getInstance().i("onReceivePacketVersionError()");

        // Only hides the loading indicator; nothing is retried.
        runOnUiThread(() -> hideLoading());
    }

    /**
     * 세팅값을 차량에 업데이트 완료했을 때
     */
    @Override
    public void onReceiveSetParameter(boolean success) {
        DebugManager.Companion.getInstance().i("센서 ADC 값 설정 결과 -> %s", Boolean.toString(success));
        // The parameter-set result closes the write chain on the UI thread.
        runOnUiThread(() -> handleAdcChangeResult(success));
    }

    @Override
    public void onReceiveWriteCalibrationToFlash(boolean result) {
        DebugManager.Companion.getInstance().i("현재 FlashEmptyFullCal 값을 History에 카피 요청");
        // Second flash step, with the result ignored. Next comes the copy to history, answered in
        // onReceiveHistoryWriteToFlash.
        device.sendFunction(FunctionCommand.NetworkModuleHistoryWriteToFlash);
    }

    @Override
    public synchronized void onResume() {
        super.onResume();
        // 블루투스 활성화 요청 중이면 처리하지 않는다.
        if (enableRequested) {
            return;
        }

        if (device != null) {
            // When an adapter exists but is off, shows a non-cancelable dialog. Yes sets
            // enableRequested and starts the system enable request with code 2; No shows the
            // no-Bluetooth alert.
            if ((device.getAdapter() != null) && !device.getAdapter().isEnabled()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(themedContext);
                builder.setMessage(R.string.alert_dialog_turn_on_bt)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(R.string.enable_bluetooth_title)
                    .setCancelable(false).setPositiveButton(android.R.string.yes,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            enableRequested = true;
                            Intent enableBtIntent = new Intent(
                                    BluetoothAdapter.ACTION_REQUEST_ENABLE);
                            startActivityForResult(enableBtIntent, 2);
                        }
                    }).setNegativeButton(android.R.string.no,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            showNoBluetoothAlert();
                        }
                    });
                AlertDialog alert = builder.create();
                alert.show();
                return;
            }

            // The automatic connect logic runs only for launches without an "address" extra;
            // paired launches are handled by initViews.
            if (getIntent().getStringExtra("address") == null) {
                String address = preferences.getString("address", null);

                DebugManager.Companion.getInstance().i("onResume():: address: %s", address);

                // 블루투스 장치가 없으면 스캔하여 장치 연결
                if ((device.getAdapter() != null) && device.getAdapter().isEnabled() && (address == null)) {
                    // 처음 한 번만 연결 시도
                    if (connectAttempts == 0) {
                        // The counter rises before the attempt, so later resumes with still no
                        // saved address skip this branch.
                        ++connectAttempts;
                        showNotice(R.string.connecting_device);
                        connectNetworkModule();
                    }
                }

                // 장치 정보가 로컬 스토리지에 있으면 해당 장치로 연결
                if ((device != null) && !device.isConnected() && (address != null)) {
                    // Whenever a saved address exists and the link is down, each resume tries that
                    // address again.
                    showNotice(R.string.connecting_device);
                    device.startAndConnect(address);
                }

                // 장치 정보가 없으면 재검색하여 설정
                if ((device != null) && !device.isConnected() && (address == null) && (connectAttempts == 0)) {
                    connectNetworkModule();
                }

                // 연결되어 있으면 각 채널 설정 ADC 값 요청
                requestCalibrationData();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Cleared on every start, so a flag left over from an earlier enable request does not
        // block onResume.
        enableRequested = false;
    }

    @Override
    public void onStateNone(String device, String address) {
        // Shows the not-connected notice when the link reports no state.
        showNotice(R.string.title_not_connected);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {

        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            touchStartX = motionEvent.getX();
        } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            float touchEndX = motionEvent.getX();
            float sX = touchStartX;
            float eX = touchEndX;
            float dx = Math.abs(sX - eX);
        }

        // Returning true consumes the gesture, so this listener keeps receiving events after
        // ACTION_DOWN, including ACTION_UP.
        return true;
    }

    public final void closeOnNoBluetoothConfirm(DialogInterface dialog, int which) {
        finish();
    }

    public final void saveCalibration(EmptyFullValue value, EmptyFullEvent event, int oldAdc, int newAdc) {
        try {
            // Packs the edit: the row's channel, the event type in adcDelta, the old value in
            // adcEmpty and the new value in adcFull. onReceiveCalState reads it when the device
            // replies.
            pendingValue = EmptyFullValue
                    .builder()
                    .channel(value.getChannel())
                    .adcDelta(event.getType())
                    .adcEmpty(oldAdc)
                    .adcFull(newAdc)
                    .build();

            showProgress(true, R.string.saving);
            showLoading(true);

            // The timestamp is 19 characters and is left-justified to 30 with trailing spaces
            // before sending. The reply goes to onReceiveDateTime, the next write step.
            String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());

            DebugManager.Companion.getInstance()
                    .i("Calibration 날짜/시간 설정 요청: %d",
                            Command.FlashEmptyFullCalibrationDateTime.getValue());
            device.sendCommand(Command.FlashEmptyFullCalibrationDateTime, String.format("%1$-30s", now));

        } catch (Exception e) {
            // Any failure while building or sending ends loading and asks the user again for the
            // value.
            showLoading(false);
            toast(R.string.enter_adc_value_to_be_changed, Toast.LENGTH_LONG);
        }
    }

    public final void handleAdcDialogResult(AQuery viewWrapper, EmptyFullValue value, EmptyFullEvent event, DialogInterface dialog, int which) {
        // Both fields must be non-empty. The old field is read-only but is still checked.
        if ((null == viewWrapper.id(R.id.etOldAdc).getText()) ||
                StringUtil.isEmpty(viewWrapper.id(R.id.etOldAdc).getText().toString())) {
            toast(R.string.enter_adc_value_old, Toast.LENGTH_LONG);

        } else if ((null == viewWrapper.id(R.id.etNewAdc).getText()) ||
                StringUtil.isEmpty(viewWrapper.id(R.id.etNewAdc).getText().toString())) {
            toast(R.string.enter_adc_value_to_be_changed, Toast.LENGTH_LONG);

        } else {
            int oldAdc;
            int newAdc;
            try {
                // Text that is not an integer, or that falls outside int range such as "12a" or
                // "3000000000", throws and returns before the dialog is dismissed.
                oldAdc = Integer.parseInt(viewWrapper.id(R.id.etOldAdc).getText().toString());
                newAdc = Integer.parseInt(viewWrapper.id(R.id.etNewAdc).getText().toString());
            } catch (Exception e) {
                toast(R.string.enter_adc_value_to_be_changed, Toast.LENGTH_LONG);
                return;
            }
            dialog.dismiss();

            // The dialog click already runs on the UI thread, so runOnUiThread calls
            // saveCalibration immediately.
            runOnUiThread(() -> saveCalibration(value, event, oldAdc, newAdc));
        }
    }

    public final void handleInvalidData() {
        toast(R.string.invalid_packet);
        // After the toast, reloads the channels from the start of the read chain.
        requestCalibrationData();
    }

    public final void showInvalidPacketToast() {
        toast(R.string.invalid_packet);
    }





    /**
     * The page-change callbacks are required by ViewPager.OnPageChangeListener and have empty
     * bodies here.
     */
    @Override
    public void onPageScrollStateChanged(int p) {

    }

    @Override
    public void onPageScrolled(int p1, float p2, int p3) {

    }

    @Override
    public void onPageSelected(int p) {

    }

    /**
     * The remaining listener callbacks have empty bodies, so their reports reach this screen and
     * change nothing.
     */
    @Override
    public void onReceiveAdc(int[] p1) {

    }

    @Override
    public void onReceiveAutoSetSensorLink(boolean p) {

    }

    @Override
    public void onReceiveAxleError(int[] p1) {

    }

    @Override
    public void onReceiveAxleLinkAlgorithm(int[] p1) {

    }

    @Override
    public void onReceiveAxleLinkAxle(int p1, int[] p2) {

    }

    @Override
    public void onReceiveAxleLinkCorrectionFactor(double[] p1) {

    }

    @Override
    public void onReceiveAxleLinkUnitWeight(int[] p1) {

    }

    @Override
    public void onReceiveAxleSuspension(int p1, int[] p2) {

    }

    @Override
    public void onReceiveBackAdc(int[] p1) {

    }

    @Override
    public void onReceiveBackCount(int[] p1) {

    }

    @Override
    public void onReceiveCalSpan(double[] p1) {

    }

    @Override
    public void onReceiveCalZero(double[] p1) {

    }

    @Override
    public void onReceiveCalcLoadCellWeight(boolean p) {

    }

    @Override
    public void onReceiveCanEf(int[] p1) {

    }

    @Override
    public void onReceiveCarZeroPayloadError(int p) {

    }

    @Override
    public void onReceiveCarZeroPayloadWeight(int p) {

    }

    @Override
    public void onReceiveCount(int[] p1) {

    }

    @Override
    public void onReceiveEmptyAxleRatio(int p1, double[] p2) {

    }

    @Override
    public void onReceiveEmptyAxleWeight(int p1, int[] p2) {

    }

    @Override
    public void onReceiveEmptyLcgWeight(int[] p1) {

    }

    @Override
    public void onReceiveFirmwareVersion(String p1) {

    }

    @Override
    public void onReceiveFlashEquipmentInfoClientConnected(int p1, String p2) {

    }

    @Override
    public void onReceiveFullAxleRatio(int p1, double[] p2) {

    }

    @Override
    public void onReceiveFullAxleWeight(int p1, int[] p2) {

    }

    @Override
    public void onReceiveFullLcgWeight(int[] p1) {

    }

    @Override
    public void onReceiveFw(int[] p1) {

    }

    @Override
    public void onReceiveHistoryAmount(int[] p1) {

    }

    /**
     * A history restore result is likewise ignored. Only the write-to-flash history step drives
     * the write chain.
     */
    @Override
    public void onReceiveHistoryRestoreFromFlash(boolean p) {

    }

    @Override
    public void onReceiveHw(int[] p1) {

    }

    @Override
    public void onReceiveLcgError(int[] p1) {

    }

    @Override
    public void onReceiveLcgLinkAlgorithm(int[] p1) {

    }

    @Override
    public void onReceiveLcgLinkUnitWeight(int[] p1) {

    }

    @Override
    public void onReceiveLcgTotalAmount(int p) {

    }

    @Override
    public void onReceiveLcgWeight(int[] p1) {

    }

    @Override
    public void onReceiveLiftAxleStatus(int[] p1) {

    }

    @Override
    public void onReceiveLink(int[] p1) {

    }

    @Override
    public void onReceiveMiddleAxleRatio(double[] p1) {

    }

    @Override
    public void onReceiveMiddleAxleWeight(int[] p1) {

    }

    @Override
    public void onReceiveMiddleLcgWeight(int[] p1) {

    }

    @Override
    public void onReceiveMiddleSensorAdc(int[] p1) {

    }

    @Override
    public void onReceiveNetworkModuleClearFlashAll(boolean p) {

    }

    @Override
    public void onReceiveNetworkModuleResetZeroPayload(boolean p) {

    }

    @Override
    public void onReceiveNetworkModuleWriteEquipmentInfoToFlash(boolean p) {

    }

    @Override
    public void onReceivePosition(int[] p1) {

    }

    @Override
    public void onReceivePushAutoZero(int[] p1) {

    }

    @Override
    public void onReceiveReadCarSelectFromFlash(boolean p) {

    }

    @Override
    public void onReceiveSensorLinkChannel(int[] p1) {

    }

    @Override
    public void onReceiveSensorLinkSn(int[] p1) {

    }

    @Override
    public void onReceiveSensorLinkTotalAmount(int p) {

    }

    @Override
    public void onReceiveSensorLinkUnitWeight(int[] p1) {

    }

    @Override
    public void onReceiveSensorModulePositionSet(boolean p) {

    }

    @Override
    public void onReceiveSerialNumber(int p1, String p2) {

    }

    @Override
    public void onReceiveSn(int[] p1) {

    }

    @Override
    public void onReceiveSpiEf(int[] p1) {

    }

    @Override
    public void onReceiveTemp(int[] p1) {

    }

    @Override
    public void onReceiveType(int[] p1) {

    }

    @Override
    public void onReceiveValue(double[] p1) {

    }

    @Override
    public void onReceiveWriteCarSelectToFlash(boolean p) {

    }

    @Override
    public void onReceiveYw(int[] p1) {

    }

    /**
     * Last of the empty callbacks; changing any of them changes only how this screen reacts, not
     * what the device sends.
     */
    @Override
    public void onReceiveZp(int[] p1) {

    }

}
