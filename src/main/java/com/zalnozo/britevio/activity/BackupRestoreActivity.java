/*
 * Reads a vehicle weighing device's settings over Bluetooth into a backup, and writes that backup
 * back to the device on restore. Both jobs are chains of callbacks: each handler stores or sends
 * one value and then issues the next request, so only one request is outstanding at a time. A
 * handler's action argument picks the chain: 1 continues the backup (steps 1–13), and 2 continues
 * the restore (steps r1–r20). The chains share the carSettings object, the backupItems list that
 * feeds the pinned list view, and the busy flag that blocks a second run. The finished backup is
 * kept as JSON under the "backup" preference key, and the list is rebuilt from that key when the
 * screen opens.
 */
package com.zalnozo.britevio.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.zalnozo.britevio.domain.AppConfig;
import com.zalnozo.britevio.domain.BackupItem;
import com.zalnozo.britevio.domain.CarSettings;
import com.zalnozo.britevio.domain.CarType;
import com.zalnozo.britevio.global.BaseMenuActivity;
import com.zalnozo.britevio.global.DebugManager;
import com.torvalor.util.AppUtil;

import de.halfbit.pinnedsection.PinnedSectionListView;

import britevio.ui.adapter.BackupListAdapter;
import androidx.core.content.ContextCompat;
import device.BluetoothStateListener;
import device.FunctionCommand;
import device.Command;
import device.BriteVioDevice;
import drawable.SpinnerDrawable;
import event.ImageSelectedEvent;
import kr.co.judico.britevio.R;
import app.britevio.listener.AxleSettingListener;
import app.britevio.listener.CommandResultListener;
import app.britevio.listener.ConnectionErrorListener;
import app.britevio.listener.DeviceInfoListener;
import app.britevio.listener.InvalidDataListener;
import app.britevio.listener.MeasurementListener;
import app.britevio.listener.ModemInfoListener;
import app.britevio.listener.RawDataListener;
import app.britevio.listener.UserConfigListener;
import app.britevio.listener.WeightListener;
import repository.CarTypeRepository;
import app.britevio.util.StringUtil;
import app.britevio.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 백업/복원 화면
 */
public class BackupRestoreActivity extends BaseMenuActivity implements BluetoothStateListener, View.OnTouchListener, WeightListener, CommandResultListener, AxleSettingListener, ViewPager.OnPageChangeListener, ConnectionErrorListener, DeviceInfoListener, RawDataListener, InvalidDataListener, MeasurementListener, ModemInfoListener, UserConfigListener {
    /**
     * Counts automatic network-module connection attempts from onResume, so connectNetworkModule
     * runs at most once through that path while the counter stays above zero.
     */
    public int connectAttempts = 0;
    /**
     * X position saved on ACTION_DOWN in onTouch.
     */
    public float touchStartX;
    /**
     * True while the system Bluetooth-enable request launched by onEnableBluetoothClick is
     * pending. onResume skips its connection logic while it is set.
     */
    public boolean bluetoothRequested;
    /**
     * Set true in onConnected and false in onPause, onDestroy and onDisconnected.
     */
    public boolean connected = false;
    // 복원 중 History 저장 이후의 Parameter 설정 단계인지 여부 (true면 다음 단계는 모뎀 전화번호 설정)
    public boolean modemInfoPending = false;
    // 요청한 명령 결과 기다리는 중 여부
    public boolean busy = false;
    /**
     * The spinner and the TextView it was attached to are kept here so that
     * setButtonAnimation(null, false) can stop and detach them without being given the view again.
     */
    public SpinnerDrawable progressDrawable;
    public TextView animatedView;
    /**
     * Settings being gathered during a backup (a fresh instance from onClickBackup) or the parsed
     * stored backup during a restore (from onClickRestore). Every chain handler reads or fills
     * this one object.
     */
    public CarSettings carSettings;
    public BackupListAdapter listAdapter;
    /**
     * Raw list shared with listAdapter. Handlers append to it and then call refreshList, so the
     * adapter sees each change only after notifyDataSetChanged.
     */
    public List backupItems;
    public PinnedSectionListView listView;

    /**
     * Positive button of the enable-Bluetooth dialog. Request code 2 matches the branch in
     * onActivityResult that clears bluetoothRequested. The flag is set before launching so that
     * the onResume which follows the system dialog does not show the prompt again.
     */
    @SuppressWarnings("MissingPermission")
    private void onEnableBluetoothClick(DialogInterface dialog, int which) {
        bluetoothRequested = true;
        startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 2);
    }

    /**
     * Declining to enable Bluetooth leads to the no-Bluetooth dialog, whose OK button closes the
     * screen.
     */
    private void onCancelBluetoothClick(DialogInterface dialog, int which) {
        showBluetoothMissingDialog();
    }

    /**
     * Registers this activity for each device callback group it implements, so that every reply in
     * both chains comes back here. Requires device to be non-null; setupViews creates it first
     * when it is missing.
     */
    private void setListeners() {
        DebugManager.Companion.getInstance().logInfo("setListener()");
        device.setBriteVioListener(this);
        device.setOnReceiveInvalidDataListener(this);
        device.setOnReceiveErrorReportListener(this);
        device.setOnReceiveUserConfigListener(this);
        device.setOnReceiveSensorCanBufferListener(this);
        device.setOnReceiveFlashEmptyFullCalibrationListener(this);
        device.setOnReceiveFlashEquipmentInfoListener(this);
        device.setOnReceiveFlashCarSelectListener(this);
        device.setOnReceiveWeightReportListener(this);
        device.setOnReceiveNetworkModuleListener(this);
        device.setOnReceiveModemListener(this);
    }

    /**
     * OK finishes the activity and cancel does nothing. Because the dialog is not cancelable, the
     * back key cannot dismiss it.
     */
    private void showBluetoothMissingDialog() {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        };

        AppUtil.showAlertDialog(themedContext, R.string.alert_dialog_no_bt, listener, AppUtil.onClickNothing, android.R.string.ok, android.R.string.cancel).setCancelable(false);
    }

    /**
     * Wires the three buttons by method name, binds the adapter and disables the list's
     * pinned-section shadow. It then rebuilds the list from the saved backup, if one exists.
     * Finally it makes sure a device object exists, registers the listeners and checks for a
     * Bluetooth adapter. The groups are added in the same order that the backup chain appends
     * them, so the list looks the same after a fresh backup and after reopening the screen.
     */
    private void setupViews() {
        dialogHelper.id(R.id.btClose).clicked(this, "onClickClose");
        dialogHelper.id(R.id.btBackup).clicked(this, "onClickBackup");
        dialogHelper.id(R.id.btRestore).clicked(this, "onClickRestore");

        String backupJson;
        backupItems = new ArrayList();
        listAdapter = new BackupListAdapter(context, R.layout.list_backup, backupItems);
        dialogHelper.id(R.id.listView).adapter(listAdapter);
        listView = (PinnedSectionListView) dialogHelper.id(R.id.listView).getView();
        listView.initShadow(false);
        listView.setShadowVisible(false);

        // Written by onReceiveModemInfo at the end of a backup. A missing or empty value leaves
        // the list empty.
        backupJson = preferences.getString("backup", null);

        if (!StringUtil.isEmpty(backupJson)) {
            int i, csLen;
            // 저장된 백업 내용은 화면 표시용으로만 읽음
            CarSettings carSettings = CarSettings.getInstance(backupJson);

            // If parsing fails, the list stays empty, but device setup below still runs.
            if (carSettings != null) {
                dialogHelper.id(R.id.tvDate).text(carSettings.created);

                BackupItem item = null;
                // Items built with 1 and a title only open a group. The items built with 0 that
                // follow carry a label and a value.
                item = new BackupItem(1, "기본");
                backupItems.add(item);

                AppConfig config = null;

                if (!StringUtil.isEmpty(carSettings.userConfig01)) {
                    config = AppConfig.getInstance(carSettings.userConfig01);
                }

                // If no user configuration is stored, or it does not parse, the car type is shown
                // as 0.
                int selectedCar = config == null ? 0 : config.getSelectedCar();
                item = new BackupItem(0, "차량 종류", Integer.toString(selectedCar));
                backupItems.add(item);

                item = new BackupItem(0, "축 수", Integer.toString(carSettings.axleCount));
                backupItems.add(item);

                item = new BackupItem(1, "서스펜션");
                backupItems.add(item);

                // Each per-axle loop indexes its array up to axleCount, so every per-axle array in
                // the backup must hold at least that many entries. For example, with axleCount 3
                // the rows are labelled 1축, 2축 and 3축 and read indexes 0 to 2.
                csLen = carSettings.axleCount;

                for (i = 0; i < csLen; i++) {
                    item = new BackupItem(0, Integer.toString(i + 1) + "축", Integer.toString(carSettings.axleSuspension[i]));
                    backupItems.add(item);
                }

                item = new BackupItem(1, "LinkAxle");
                backupItems.add(item);

                csLen = carSettings.axleCount;

                for (i = 0; i < csLen; i++) {
                    item = new BackupItem(0, Integer.toString(i + 1) + "축", Integer.toString(carSettings.axleLinkAxle[i]));
                    backupItems.add(item);
                }

                item = new BackupItem(1, "공차 중량");
                backupItems.add(item);

                csLen = carSettings.axleCount;

                for (i = 0; i < csLen; i++) {
                    item = new BackupItem(0, Integer.toString(i + 1) + "축", Integer.toString(carSettings.emptyAxleWeight[i]));
                    backupItems.add(item);
                }

                item = new BackupItem(1, "공차 중량 비율");
                backupItems.add(item);

                csLen = carSettings.axleCount;

                for (i = 0; i < csLen; i++) {
                    item = new BackupItem(0, Integer.toString(i + 1) + "축", String.format(Locale.getDefault(), "%.2f", carSettings.emptyAxleRatio[i]));
                    backupItems.add(item);
                }

                item = new BackupItem(1, "공차 ADC");
                backupItems.add(item);

                // The ADC groups walk the whole array rather than axleCount, numbering channels
                // from 1. For example, a four-entry array gives 채널 1 to 채널 4.
                i = 1;

                for (int ch : carSettings.emptySensorAdc) {
                    item = new BackupItem(0, String.format(Locale.getDefault(), "채널 %d", i), String.format(Locale.getDefault(), "%d", ch));
                    backupItems.add(item);
                    i++;
                }

                item = new BackupItem(1, "만차 중량");
                backupItems.add(item);

                csLen = carSettings.axleCount;

                for (i = 0; i < csLen; i++) {
                    item = new BackupItem(0, Integer.toString(i + 1) + "축", Integer.toString(carSettings.fullAxleWeight[i]));
                    backupItems.add(item);
                }

                item = new BackupItem(1, " 만차 중량 비율");
                backupItems.add(item);

                csLen = carSettings.axleCount;

                for (i = 0; i < csLen; i++) {
                    item = new BackupItem(0, Integer.toString(i + 1) + "축", String.format(Locale.getDefault(), "%.2f", carSettings.fullAxleRatio[i]));
                    backupItems.add(item);
                }

                item = new BackupItem(1, "만차 ADC");
                backupItems.add(item);

                i = 1;

                for (int ch : carSettings.fullSensorAdc) {
                    item = new BackupItem(0, String.format(Locale.getDefault(), "채널 %d", i), String.format(Locale.getDefault(), "%d", ch));
                    backupItems.add(item);
                    i++;
                }

                item = new BackupItem(1, "Calibration");
                backupItems.add(item);

                // Date and location are trimmed because restore writes them right-padded with
                // spaces (to 30 and 100 characters), so the device may return them padded.
                String dateTime = carSettings.dateTime.trim();
                item = new BackupItem(0, "날짜", dateTime);
                backupItems.add(item);

                String location = carSettings.location.trim();
                item = new BackupItem(0, "위치", location);
                backupItems.add(item);

                String calStateName = getCalStateName(carSettings.calState);

                String calState = String.format(Locale.getDefault(), "%d: %s", carSettings.calState, calStateName);
                item = new BackupItem(0, "종류", calState);
                backupItems.add(item);

                item = new BackupItem(1, "모뎀");
                backupItems.add(item);

                String modemInfo = carSettings.modemInfo;
                item = new BackupItem(0, "전화번호", modemInfo);
                backupItems.add(item);

                // False keeps the list at the top, whereas the live backup handlers pass true so
                // the newest row scrolls into view.
                refreshList(false);
            }
        }

        // Creates and registers a device object with the application only when none is present
        // yet.
        if (device == null) {
            device = new BriteVioDevice(this, this);
            application.setBriteVio(device);
        }

        setListeners();

        // A device without a Bluetooth adapter gets the dialog that ends the screen.
        if (device.getAdapter() == null) {
            showBluetoothMissingDialog();
        }
    }

    /**
     * Posted to the UI thread because the device callbacks that call this may not run there. With
     * makeSelection true, the list jumps to the last item so each newly appended group is visible
     * during a backup.
     */
    public final void refreshList(final boolean makeSelection) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listAdapter.notifyDataSetChanged();

                if (makeSelection) {
                    listView.setSelection(listAdapter.getCount() - 1);
                }
            }
        });
    }

    // 선택한 버튼에 진행 표시 애니메이션을 붙이거나 뗌
    public final void setButtonAnimation(final View v, boolean animate) {
        // Calls with true build a new spinner and store it and the view. Calls with false ignore v
        // and stop the stored pair, so a call with true must have come first.
        if (animate) {
            progressDrawable = new SpinnerDrawable();
            // Compound drawables are drawn using their own bounds, so a 100x100 box is set before
            // attaching.
            progressDrawable.setBounds(0, 0, 100, 100);
            progressDrawable.setColor(ContextCompat.getColor(context, R.color.colorProgressBar));
            final TextView tv = (TextView) v;
            tv.setCompoundDrawables(progressDrawable, null, null, null);
            animatedView = tv;
            progressDrawable.start();
        } else {
            progressDrawable.stop();
            animatedView.setCompoundDrawables(null, null, null, null);
        }
    }

    /**
     * Shared end of a restore when the device reports a failed step. It clears busy so the buttons
     * work again, then hides the loading view and spinner and shows a toast on the UI thread.
     */
    public final void onBackupRestoreFailed() {
        busy = false;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showLoading(false);
                setButtonAnimation(null, false);
                toast(R.string.backup_restore_fail);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 1 leads to a connection. The Bluetooth enable request uses code 2;
        // accepting it only clears bluetoothRequested so that onResume can connect.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            connectDevice(data);
        }

        if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            bluetoothRequested = false;
        }
    }

    @Override
    public void onBluetoothNotSupported() {
        // Only shows an alert. Nothing else is changed.
        alert(R.string.enable_bluetooth_title, R.string.bluetooth_not_supported, AppUtil.onClickNothing);
    }

    /**
     * Ignored while a chain is running. After confirmation it starts step 1 of the backup chain.
     */
    public void onClickBackup(final View v) {
        if (busy) {
            return;
        }

        startClickAnimation(v);
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showLoading(true);
                setButtonAnimation(v, true);
                busy = true;
                // A fresh CarSettings and an empty list make sure nothing from an earlier backup
                // or from the stored backup mixes into the new one.
                carSettings = new CarSettings();
                backupItems.clear();
                refreshList(false);
                // 1. 차량 종류
                DebugManager.Companion.getInstance().logInfo("차량 종류 요청: %d", Command.UserConfig01.getValue());
                // Sending the command without a value requests the current setting, and the reply
                // arrives in onReceiveUserConfig01 with action 1.
                device.sendCommand(Command.UserConfig01);
            }
        };

        AppUtil.showAlertDialog(themedContext, R.string.backup_restore_backup,
                R.string.backup_restore_backup_confirm, listener,
                AppUtil.onClickNothing, android.R.string.ok, android.R.string.cancel);
    }

    public void onClickClose(final View v) {
        startClickAnimation(v);
        finish();
    }

    /**
     * Ignored while a chain is running. It refuses when no backup is stored or when the stored
     * JSON does not parse, and otherwise starts step r0 after confirmation.
     */
    public void onClickRestore(final View v) {
        if (busy) {
            return;
        }

        startClickAnimation(v);
        String backupJson = preferences.getString("backup", null);

        if (StringUtil.isEmpty(backupJson)) {
            toast(R.string.backup_restore_no_backup);
            return;
        }

        carSettings = CarSettings.getInstance(backupJson);

        if (carSettings != null) {
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    showLoading(true);
                    setButtonAnimation(v, true);
                    busy = true;
                    // The flag must start false so that the first onReceiveSetParameter continues
                    // with r6, not with the modem step.
                    modemInfoPending = false;
                    DebugManager.Companion.getInstance().logInfo("복원");
                    DebugManager.Companion.getInstance().logInfo("차량 종류 저장: %d", Command.UserConfig01.getValue());
                    // %1$-100s left-aligns the value in a field of at least 100 characters,
                    // padding it with trailing spaces. For example, a 20-character configuration
                    // is sent as 20 characters followed by 80 spaces. Longer values are not cut.
                    device.sendCommand(Command.UserConfig01, String.format("%1$-100s", carSettings.userConfig01));
                }
            };

            AppUtil.showAlertDialog(themedContext, R.string.backup_restore_restore,
                    R.string.backup_restore_restore_confirm, listener,
                    AppUtil.onClickNothing, android.R.string.ok, android.R.string.cancel);
        } else {
            toast(R.string.backup_restore_no_backup);
        }
    }

    /**
     * Clears the notice, updates the Bluetooth button and logs in with login(false).
     */
    @Override
    public void onConnected(final String deviceName, String address) {
        DebugManager.Companion.getInstance().logInfo("onConnected(device=%s, address=%s)", deviceName, address);
        showNotice(0);
        setBluetoothButton(true);

        // The saved address is what onResume reads next time when the intent carries none.
        if (address != null) {
            preferences.edit().putString("address", address).apply();
            DebugManager.Companion.getInstance().logInfo("마지막 연결된 블루투스 장치 주소 저장: %s", address);
        }

        connected = true;

        if (device != null) {
            login(false);
        }
    }

    @Override
    public void onConnecting(final String deviceName, final String address) {
        showNotice(R.string.title_connecting);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.backup_restore_activity);
        setupViews();
    }

    @Override
    public void onDestroy() {
        connected = false;
        super.onDestroy();
    }

    /**
     * Clearing busy lets the user start a new backup or restore, because the current chain will
     * get no more replies. A reconnect to the same address is started right away.
     */
    @Override
    public void onDisconnected(final String deviceName, final String address) {
        DebugManager.Companion.getInstance().logInfo("onDisconnected(device=%s, address=%s)", deviceName, address);
        showNotice(R.string.not_connected);
        connected = false;
        busy = false;

        if (device != null) {
            device.connect(address);
        }
    }

    @Override
    public void onError(Exception e) {
        DebugManager.Companion.getInstance().logError(e.toString());
    }

    @Override
    public void onGetConnectedDeviceName(final String deviceName) {
        // Fills the {1} placeholder of the resource string with the device name.
        toast(getString(R.string.connected_with).replace("{1}", deviceName));
    }

    @Override
    public void onGetToastMessageKey(String messageKey) {
        // Looks up the string resource by name at run time; getIdentifier returns 0 when no
        // resource with that name exists.
        toast(getResources().getIdentifier(messageKey, "string", getPackageName()));
    }

    /**
     * Clears busy and hides the loading view, but leaves the button spinner running.
     */
    @Override
    public void onInvalidData(int length, int code) {
        busy = false;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                toast(R.string.invalid_packet);
                showLoading(false);
            }
        });
    }

    /**
     * Unlike onInvalidData, this only clears busy and shows a toast; the loading view stays as it
     * is.
     */
    @Override
    public void onInvalidPacket() {
        busy = false;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                toast(R.string.invalid_packet);
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        connected = false;
    }

    /**
     * Restore step r5. Success asks the module to apply parameters, and the reply comes to
     * onReceiveSetParameter while modemInfoPending is still false.
     */
    @Override
    public void onReceiveAutoSetSensorLink(boolean status) {
        if (status) {
            // r5. Flash에서 읽은 정보로 나머지 Parameter값들 설정 요청
            DebugManager.Companion.getInstance().logInfo("구조 설정 사항 Flash에서 읽은 정보로 나머지 Parameter값들 설정 요청--r5");
            device.sendFunction(FunctionCommand.NetworkModuleSetParameter);
        } else {
            onBackupRestoreFailed();
        }
    }

    /**
     * Backup step 3 reply (action 1): records the link-axle numbers and requests the empty axle
     * weights. Restore step r3 acknowledgement (action 2): starts the automatic sensor-link setup,
     * whose result arrives in onReceiveAutoSetSensorLink.
     */
    @Override
    public void onReceiveAxleLinkAxle(int action, int[] payload) {
        BackupItem item;

        if (action == 1) {
            carSettings.axleLinkAxle = payload;

            item = new BackupItem(1, "LinkAxle");
            backupItems.add(item);

            int csLen = carSettings.axleCount;

            for (int i = 0; i < csLen; i++) {
                item = new BackupItem(0, Integer.toString(i + 1) + "축", Integer.toString(payload[i]));
                backupItems.add(item);
            }

            refreshList(true);
            // 4. 공차 중량
            DebugManager.Companion.getInstance().logInfo("공차 중량 요청 --4");
            device.sendCommand(Command.FlashEmptyFullCalibrationEmptyAxleWeight);
        } else if (action == 2) {
            // r4.  Car_Select에 Suspention -> Sensor Link 설정 값 연산
            DebugManager.Companion.getInstance().logInfo("Car_Select에 Suspention -> Sensor Link 설정 값 연산 --r4");
            device.sendFunction(FunctionCommand.NetworkModuleAutoSetSensorLink);
        }
    }

    /**
     * Backup step 2 reply: stores the suspension values, lists them and requests the link axles.
     * Action 1 does nothing when carSettings is null. Restore step r2 acknowledgement: writes the
     * stored link-axle numbers.
     */
    @Override
    public void onReceiveAxleSuspension(int action, int[] payload) {
        BackupItem item;

        if (action == 1) {
            if (carSettings != null) {
                carSettings.axleSuspension = payload;

                item = new BackupItem(1, "서스펜션");
                backupItems.add(item);

                int csLen = carSettings.axleCount;

                for (int i = 0; i < csLen; i++) {
                    item = new BackupItem(0, Integer.toString(i + 1) + "축", Integer.toString(payload[i]));
                    backupItems.add(item);
                }

                refreshList(true);
                // 3. LinkAxle의 축 번호
                DebugManager.Companion.getInstance().logInfo("LinkAxle의 축 번호 요청 --3");
                device.sendCommand(Command.FlashCarSelectAxleLinkAxle);
            }
        } else if (action == 2) {
            // r3. LinkAxle의 축번호 저장 요청
            DebugManager.Companion.getInstance().logInfo("LinkAxle의 축 번호 저장 요청 --r3");
            device.sendCommand(Command.FlashCarSelectAxleLinkAxle, carSettings.axleLinkAxle);
        }
    }

    /**
     * Backup step 1 reply: the axle count must be set here first, because every later per-axle
     * loop uses it as its bound. Restore step r1 acknowledgement: writes the stored suspension
     * values.
     */
    @Override
    public void onReceiveAxleTotalAmount(int action, int payload) {
        DebugManager.Companion debug = DebugManager.Companion;
        debug.getInstance().logInfo("축 수 수신: %d축", payload);

        if (action == 1) {
            BackupItem item;

            carSettings.axleCount = payload;
            item = new BackupItem(0, "축 수", Integer.toString(payload));
            backupItems.add(item);
            refreshList(true);
            // 2. 서스펜션 설정
            debug.getInstance().logInfo("서스펜션 정보 요청 --2");
            device.sendCommand(Command.FlashCarSelectAxleSuspension);
        } else if (action == 2) {
            // r2. 서스펜션 저장 요청
            debug.getInstance().logInfo("서스펜션 정보 저장 요청 --r2");
            device.sendCommand(Command.FlashCarSelectAxleSuspension, carSettings.axleSuspension);
        }
    }

    /**
     * Backup step 12 reply: stores the calibration state, lists it with getCalStateName (for
     * example 3 becomes "3: 만차") and requests the modem number. Restore step r15 acknowledgement:
     * commits the calibration values to flash.
     */
    @Override
    public void onReceiveCalState(int action, int payload) {
        DebugManager.Companion debug = DebugManager.Companion;
        debug.getInstance().logInfo("onReceiveLocation()");

        if (action == 1) {
            carSettings.calState = payload;
            String calStateName = getCalStateName(payload);
            String calState = String.format(Locale.getDefault(), "%d: %s", payload, calStateName);
            BackupItem item = new BackupItem(0, "종류", calState);
            backupItems.add(item);

            refreshList(true);
            // 13. 모뎀 전화번호
            debug.getInstance().logInfo("모뎀 전화번호 요청 --13");
            device.sendCommand(Command.ModemInfo);
        } else if (action == 2) {
            // r16.  Empty_Full_Cal 변수를 Falsh에 저장
            debug.getInstance().logInfo("Empty_Full_Cal 변수를 Falsh에 저장 --r16");
            device.sendFunction(FunctionCommand.NetworkModuleWriteCalibrationToFlash);
        }
    }

    @Override
    public void onReceiveCheckSumError() {
        DebugManager.Companion.getInstance().logInfo("onReceiveCheckSumError()");
    }

    @Override
    public void onReceiveClientConnectionError() {
        DebugManager.Companion.getInstance().logInfo("onReceiveClientConnectionError()");
        login(false);
    }

    /**
     * Backup step 10 reply: opens the Calibration group and requests the location. Restore step
     * r13 acknowledgement: writes the location, trimmed and then padded to 100 characters.
     */
    @Override
    public void onReceiveDateTime(int action, String payload) {
        DebugManager.Companion debug = DebugManager.Companion;
        debug.getInstance().logInfo("onReceiveDateTime()");

        if (action == 1) {
            BackupItem item;

            carSettings.dateTime = payload;
            item = new BackupItem(1, "Calibration");
            backupItems.add(item);

            String dateTime = payload.trim();
            item = new BackupItem(0, "날짜", dateTime);
            backupItems.add(item);
            refreshList(true);
            // 11. Calibration 위치
            debug.getInstance().logInfo("Calibration 위치 요청 --11");
            device.sendCommand(Command.FlashEmptyFullCalibrationLocation);
        } else if (action == 2) {
            // r14. Calibration 위치 설정 요청
            debug.getInstance().logInfo("Calibration 위치 설정 요청 --r14");
            device.sendCommand(Command.FlashEmptyFullCalibrationLocation, String.format("%1$-100s", carSettings.location.trim()));
        }
    }

    /**
     * Backup step 5 reply: ratios are shown with two decimals in the default locale, so 0.456 is
     * shown as 0.46. Restore step r8 acknowledgement: writes the empty-load sensor ADC values.
     */
    @Override
    public void onReceiveEmptyAxleRatio(int action, double[] payload) {
        DebugManager.Companion debug = DebugManager.Companion;
        debug.getInstance().logInfo("onReceiveEmptyAxleRatio()");

        if (action == 1) {
            BackupItem item;
            carSettings.emptyAxleRatio = payload;
            item = new BackupItem(1, "공차 중량 비율");
            backupItems.add(item);
            int csLen = carSettings.axleCount;

            for (int i = 0; i < csLen; i++) {
                item = new BackupItem(0, Integer.toString(i + 1) + "축",
                        String.format(Locale.getDefault(), "%.2f", payload[i]));
                backupItems.add(item);
            }

            refreshList(true);
            // 6. 공차 센서 ADC 값
            DebugManager.Companion.getInstance().logInfo("공차 센서 ADC 값 요청 --6");
            device.sendCommand(Command.FlashEmptyFullCalibrationEmptySensorAdc);
        } else if (action == 2) {
            // r9. 공차 센서 ADC 값 설정 요청
            debug.getInstance().logInfo("공차 센서 ADC 값 설정 요청 --r9");
            device.sendCommand(Command.FlashEmptyFullCalibrationEmptySensorAdc, carSettings.emptySensorAdc);
        }
    }

    /**
     * Backup step 4 reply: stores the empty axle weights and requests the empty ratios. Restore
     * step r7 acknowledgement: writes the stored empty ratios.
     */
    @Override
    public void onReceiveEmptyAxleWeight(int action, int[] payload) {
        DebugManager.Companion debug = DebugManager.Companion;
        debug.getInstance().logInfo("onReceiveEmptyAxleWeight(action=%d)", action);

        if (action == 1) {
            BackupItem item;
            carSettings.emptyAxleWeight = payload;
            item = new BackupItem(1, "공차 중량");
            backupItems.add(item);

            int csLen = carSettings.axleCount;

            for (int i = 0; i < csLen; i++) {
                item = new BackupItem(0, Integer.toString(i + 1) + "축", Integer.toString(payload[i]));
                backupItems.add(item);
            }

            refreshList(true);
            // 5. 공차 중량 비율
            DebugManager.Companion.getInstance().logInfo("공차 중량 비율 요청 --5");
            device.sendCommand(Command.FlashEmptyFullCalibrationEmptyAxleRatio);
        } else if (action == 2) {
            // r8. 공차 중량 비율 저장 요청
            debug.getInstance().logInfo("공차 중량 비율 저장 요청 --r8");
            device.sendCommand(Command.FlashEmptyFullCalibrationEmptyAxleRatio, carSettings.emptyAxleRatio);
        }
    }

    /**
     * Backup step 6 reply: stores the empty-load ADC per channel and requests the full axle
     * weights. Restore step r9 acknowledgement: writes the stored full axle weights.
     */
    @Override
    public void onReceiveEmptySensorAdc(int action, int[] payload) {
        DebugManager.Companion debug = DebugManager.Companion;
        debug.getInstance().logInfo("onReceiveEmptySensorAdc()");

        if (action == 1) {
            BackupItem item;
            carSettings.emptySensorAdc = payload;
            item = new BackupItem(1, "공차 ADC");
            backupItems.add(item);

            int i = 1;

            for (int ch : payload) {
                item = new BackupItem(0, String.format(Locale.getDefault(), "채널 %d", i), String.format(Locale.getDefault(), "%d", ch));
                backupItems.add(item);
                i++;
            }

            refreshList(true);
            // 7. 만차 중량
            DebugManager.Companion.getInstance().logInfo("만차 중량 요청 --7");
            device.sendCommand(Command.FlashEmptyFullCalibrationFullAxleWeight);
        } else if (action == 2) {
            // r10. 만차 중량 설정 요청
            debug.getInstance().logInfo("만차 중량 설정 요청 --r10");
            device.sendCommand(Command.FlashEmptyFullCalibrationFullAxleWeight, carSettings.fullAxleWeight);
        }
    }

    /**
     * Appends a firmware line to the log box on the UI thread. CRLF is added only when the box
     * already has text, so the first line has no leading break.
     */
    @Override
    public void onReceiveFirmwareVersion(final String payload) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                EditText etLog = dialogHelper.id(R.id.etLog).getEditText();
                String log = etLog.getText().toString();

                if (!StringUtil.isEmpty(log)) {
                    log += "\r\n";
                }

                etLog.setText(String.format("%s%s", log, "펌웨어 버전: " + payload));
                etLog.setSelection(etLog.getText().length());
                showLoading(false);
            }
        });
    }

    /**
     * Backup step 8 reply: stores the full-load ratios and requests the full-load ADC values.
     * Restore step r11 acknowledgement: writes the stored full-load ADC values.
     */
    @Override
    public void onReceiveFullAxleRatio(int action, double[] payload) {
        DebugManager.Companion debug = DebugManager.Companion;
        debug.getInstance().logInfo("onReceiveFullAxleRatio()");

        if (action == 1) {
            BackupItem item;
            carSettings.fullAxleRatio = payload;
            item = new BackupItem(1, "만차 중량 비율");
            backupItems.add(item);

            int csLen = carSettings.axleCount;

            for (int i = 0; i < csLen; i++) {
                item = new BackupItem(0, Integer.toString(i + 1) + "축",
                        String.format(Locale.getDefault(), "%.2f", payload[i]));
                backupItems.add(item);
            }

            refreshList(true);
            // 9. 만차 ADC
            DebugManager.Companion.getInstance().logInfo("만차 센서 ADC 값 설정 요청 --9");
            device.sendCommand(Command.FlashEmptyFullCalibrationFullSensorAdc);
        } else if (action == 2) {
            // r12. 만차 센서 ADC 값 설정 요청
            debug.getInstance().logInfo("만차 센서 ADC 값 설정 요청 --r12");
            device.sendCommand(Command.FlashEmptyFullCalibrationFullSensorAdc, carSettings.fullSensorAdc);
        }
    }

    /**
     * Backup step 7 reply: stores the full axle weights and requests the full ratios. Restore step
     * r10 acknowledgement: writes the stored full ratios.
     */
    @Override
    public void onReceiveFullAxleWeight(int action, int[] payload) {
        DebugManager.Companion debug = DebugManager.Companion;
        debug.getInstance().logInfo("onReceiveFullAxleWeight(action=%d)", action);

        if (action == 1) {
            BackupItem item;
            carSettings.fullAxleWeight = payload;
            item = new BackupItem(1, "만차 중량");
            backupItems.add(item);

            int csLen = carSettings.axleCount;

            for (int i = 0; i < csLen; i++) {
                item = new BackupItem(0, Integer.toString(i + 1) + "축", Integer.toString(payload[i]));
                backupItems.add(item);
            }

            refreshList(true);
            // 8. 만차 중량 비율
            DebugManager.Companion.getInstance().logInfo("만차 중량 비율 요청 --8");
            device.sendCommand(Command.FlashEmptyFullCalibrationFullAxleRatio);
        } else if (action == 2) {
            // r11. 만차 중량 비율 저장 요청
            debug.getInstance().logInfo("만차 중량 비율 요청 --r11");
            device.sendCommand(Command.FlashEmptyFullCalibrationFullAxleRatio, carSettings.fullAxleRatio);
        }
    }

    /**
     * Backup step 9 reply: stores the full-load ADC values and requests the calibration date.
     * Restore step r12 acknowledgement: writes the date, trimmed and then padded to 30 characters.
     */
    @Override
    public void onReceiveFullSensorAdc(int action, int[] payload) {
        DebugManager.Companion debug = DebugManager.Companion;
        debug.getInstance().logInfo("onReceiveFullSensorAdc()");

        if (action == 1) {
            BackupItem item;
            carSettings.fullSensorAdc = payload;
            item = new BackupItem(1, "만차 ADC");
            backupItems.add(item);

            int i = 1;

            for (int ch : payload) {
                item = new BackupItem(0, String.format(Locale.getDefault(), "채널 %d", i), String.format(Locale.getDefault(), "%d", ch));
                backupItems.add(item);
                i++;
            }

            refreshList(true);
            // 10. Calibration 날짜
            DebugManager.Companion.getInstance().logInfo("Calibration 날짜 요청 --10");
            device.sendCommand(Command.FlashEmptyFullCalibrationDateTime);
        } else if (action == 2) {
            // r13. Calibration 날짜 설정 요청
            debug.getInstance().logInfo("Calibration 날짜 설정 요청 --r13");
            device.sendCommand(Command.FlashEmptyFullCalibrationDateTime, String.format("%1$-30s", carSettings.dateTime.trim()));
        }
    }

    /**
     * Restore step r17 result. Success sets modemInfoPending before the second parameter request,
     * so that onReceiveSetParameter continues with the modem number this time instead of repeating
     * r6.
     */
    @Override
    public void onReceiveHistoryWriteToFlash(boolean status) {
        if (status) {
            // r18.  구조 설정 사항 Flash에서 읽은 정보로 나머지 Parameter값들 설정 요청
            DebugManager.Companion.getInstance().logInfo("구조 설정 사항 Flash에서 읽은 정보로 나머지 Parameter값들 설정 요청--r18");
            modemInfoPending = true;
            device.sendFunction(FunctionCommand.NetworkModuleSetParameter);
        } else {
            onBackupRestoreFailed();
        }
    }

    /**
     * Backup step 11 reply: stores the location and requests the calibration state. Restore step
     * r14 acknowledgement: writes the stored calibration state.
     */
    @Override
    public void onReceiveLocation(int action, String payload) {
        DebugManager.Companion debug = DebugManager.Companion;
        debug.getInstance().logInfo("onReceiveLocation()");

        if (action == 1) {
            carSettings.location = payload;
            String location = payload.trim();
            BackupItem item = new BackupItem(0, "위치", location);
            backupItems.add(item);
            refreshList(true);
            // 12. Calibration 종류
            debug.getInstance().logInfo("Calibration 종류 요청 --12");
            device.sendCommand(Command.FlashEmptyFullCalibrationCalState);
        } else if (action == 2) {
            // r15.  Calibration 종류 요청
            debug.getInstance().logInfo("Calibration 종류 요청 --r15");
            device.sendCommand(Command.FlashEmptyFullCalibrationCalState, carSettings.calState);
        }
    }

    /**
     * A login reply resets the retry counter and marks the application as logged in. The admin
     * variant below does the same.
     */
    @Override
    public void onReceiveLogin(int action, String payload) {
        DebugManager.Companion.getInstance().logInfo("onReceiveLogin(action=%d, value=%s)", action, payload);
        loginAttemptCount = 0;
        application.setLoggedIn(true);
    }

    @Override
    public void onReceiveLoginAsAdmin(int action, String payload) {
        DebugManager.Companion.getInstance().logInfo("onReceiveLogin(action=%d, value=%s)", action, payload);
        loginAttemptCount = 0;
        application.setLoggedIn(true);
    }

    /**
     * Last backup step (action 1): stamps the creation time and saves the whole settings object as
     * JSON before checking isFinishing, so the backup is kept even if the screen is closing.
     * Restore step r19 acknowledgement (action 2): asks the module to write equipment information
     * to flash.
     */
    @Override
    public void onReceiveModemInfo(int action, final String payload) {
        if (action == 1) {
            DebugManager.Companion.getInstance().logInfo("onReceiveModemInfo()");
            carSettings.modemInfo = payload;
            carSettings.created = TimeUtil.now();
            preferences.edit().putString("backup", carSettings.toJsonString()).apply();

            BackupItem item = new BackupItem(1, "모뎀");
            backupItems.add(item);

            String modemInfo = payload;
            item = new BackupItem(0, "전화번호", modemInfo);
            backupItems.add(item);
            // Cleared before the isFinishing return, so the flag is reset on both paths.
            busy = false;

            if (isFinishing()) {
                return;
            }

            refreshList(true);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialogHelper.id(R.id.tvDate).text(carSettings.created);
                    showLoading(false);
                    setButtonAnimation(null, false);
                    AppUtil.showMessageDialog(themedContext, getString(R.string.backup_restore_backup), getString(R.string.backup_restore_backup_ok));
                }
            });
        } else if (action == 2) {
            // r20. 플래시에 저장 요청
            DebugManager.Companion.getInstance().logInfo("플래시에 저장 요청 --r20");
            device.sendFunction(FunctionCommand.NetworkModuleWriteEquipmentInfoToFlash);
        }
    }

    /**
     * Final step of a restore (r20). It is also reached after a serial number is set in
     * onReceiveSerialNumber, and in either case it shows the restore dialog, with success or
     * failure taken from the payload.
     */
    @Override
    public void onReceiveNetworkModuleWriteEquipmentInfoToFlash(final boolean payload) {
        DebugManager.Companion.getInstance().logInfo("플레시 메모리에 기록 완료: %s", Boolean.toString(payload));
        busy = false;

        if (isFinishing()) {
            return;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showLoading(false);
                setButtonAnimation(null, false);
                AppUtil.showMessageDialog(themedContext, getString(R.string.backup_restore_restore), getString(payload ? R.string.backup_restore_restore_ok : R.string.backup_restore_fail));
            }
        });
    }

    /**
     * Clears busy, hides the loading view and shows a toast, but leaves the button spinner
     * running.
     */
    @Override
    public void onReceivePacketVersionError() {
        DebugManager.Companion.getInstance().logInfo("onReceivePacketVersionError()");
        busy = false;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showLoading(false);
                toast(R.string.invalid_packet);
            }
        });
    }

    /**
     * Appends the serial number to the log box when that box exists. An action of 2 then requests
     * a flash write, whose result goes to onReceiveNetworkModuleWriteEquipmentInfoToFlash.
     */
    @Override
    public void onReceiveSerialNumber(int action, final String payload) {
        DebugManager.Companion.getInstance().logInfo("action=%d, value=%s", action, payload);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                EditText etLog = dialogHelper.id(R.id.etLog).getEditText();

                if (etLog != null) {
                    String log = etLog.getText().toString();

                    if (!StringUtil.isEmpty(log)) {
                        log += "\r\n";
                    }

                    etLog.setText(String.format("%s%s", log, "시리얼번호: " + payload));
                    etLog.setSelection(etLog.getText().length());
                }

                showLoading(false);
            }
        });

        if (action == 2) {
            // 시리얼 번호 설정 후 플래시에 저장 요청
            device.sendFunction(FunctionCommand.NetworkModuleWriteEquipmentInfoToFlash);
        }
    }

    /**
     * Reached twice in one restore. With modemInfoPending false (after r5) it writes the car
     * selection to flash (r6). With the flag true (after r18) it writes the stored modem number
     * (r19). A failure at either point ends the restore.
     */
    @Override
    public void onReceiveSetParameter(boolean status) {
        if (status) {
            if (!modemInfoPending) {
                // r6.  구조 설정 사항 플래시에 저장 요청
                DebugManager.Companion.getInstance().logInfo("구조 설정 사항 플래시에 저장 요청--r6");
                device.sendFunction(FunctionCommand.NetworkModuleWriteCarSelectToFlash);
            } else {
                // r19.  모뎀 전화번호 설정 요청
                DebugManager.Companion.getInstance().logInfo("모뎀 전화번호 설정 요청--r19");
                device.sendCommand(Command.ModemInfo, carSettings.modemInfo);
            }
        } else {
            onBackupRestoreFailed();
        }
    }

    /**
     * Backup step 0 reply: stores the raw configuration and shows its selected car, or 0 if it
     * does not parse. It then requests the axle count. Restore step r0 acknowledgement: posts the
     * matching car image, then writes the axle count (r1).
     */
    @Override
    public void onReceiveUserConfig01(int action, final String userConfig01) {
        DebugManager.Companion debug = DebugManager.Companion;
        debug.getInstance().logInfo("onReceiveUserConfig01(action=%d, value=%s)", action, userConfig01);

        if (action == 1) {
            BackupItem item;
            carSettings.userConfig01 = userConfig01;
            item = new BackupItem(1, "기본");
            backupItems.add(item);

            AppConfig config = null;

            if (!StringUtil.isEmpty(carSettings.userConfig01)) {
                config = AppConfig.getInstance(carSettings.userConfig01);
            }

            item = new BackupItem(0, "차량 종류", config == null ? "0" : Integer.toString(config.getSelectedCar()));
            backupItems.add(item);
            refreshList(true);
            debug.getInstance().logInfo("축 수 요청: %d", Command.FlashCarSelectAxleTotalAmount.getValue());
            device.sendCommand(Command.FlashCarSelectAxleTotalAmount);
        } else if (action == 2) {
            // The selected car comes from the string delivered with this callback, not from
            // carSettings.
            AppConfig selectedConfig = StringUtil.isEmpty(userConfig01) ? null : AppConfig.getInstance(userConfig01);
            int selectedCar = selectedConfig == null ? 0 : selectedConfig.getSelectedCar();
            StringBuilder sbSuspension = new StringBuilder();

            // Each non-negative suspension value is rounded down to a multiple of 1000 and
            // followed by x, so 2015 becomes 2000x. Negative values are skipped.
            for (int i : carSettings.axleSuspension) {
                if (i >= 0) {
                    sbSuspension.append(String.format(Locale.getDefault(), "%dx", i - Math.round(i % 1000)));
                }
            }

            // The extra x turns the trailing x into xx, and the replace removes it. For example,
            // [1000, 2005] gives 1000x2000xx and then 1000x2000. When no value is added, the key
            // stays as the single x.
            sbSuspension.append("x");
            StringBuilder suspension = new StringBuilder(sbSuspension.toString().replace("xx", ""));
            CarTypeRepository repo = new CarTypeRepository(context);
            List<Integer> listImageIds = new ArrayList();
            List<CarType> listResult = repo.getCarTypes(carSettings.axleCount, suspension.toString());

            int imageId;

            if (listResult != null) {
                debug.getInstance().logInfo("검색된 차종 수: %d", listResult.size());
            }

            // If nothing matches the axle count and suspension key, the lookup falls back to all
            // car types with that axle count.
            if (listResult == null || listResult.isEmpty()) {
                listResult = repo.getCarTypes(carSettings.axleCount, null);
            }

            if (listResult != null) {
                debug.getInstance().logInfo("검색된 차종 수: %d", listResult.size());

                for (CarType carType : listResult) {
                    String imageName = carType.getFileName().replace(".png", "");
                    debug.getInstance().logInfo("imageName: %s", imageName);
                    imageId = getResources().getIdentifier(imageName, "drawable", getPackageName());

                    // Car types whose file name, without .png, has no drawable resource are
                    // skipped, so positions in listImageIds can differ from positions in
                    // listResult.
                    if (imageId != 0) {
                        listImageIds.add(imageId);
                    }
                }
            }

            // The image event is posted only when selectedCar is a valid index into the resolved
            // image list.
            if (!listImageIds.isEmpty() && selectedCar < listImageIds.size()) {
                de.greenrobot.event.EventBus.getDefault().post(new ImageSelectedEvent(selectedCar, listImageIds.get(selectedCar)));
            }

            // r1. 축 수 저장 요청
            debug.getInstance().logInfo("축 수 저장 요청 --r1");
            device.sendCommand(Command.FlashCarSelectAxleTotalAmount, carSettings.axleCount);
        }
    }

    /**
     * Restore step r16 result. Success copies the current calibration into history (r17), and
     * failure ends the restore.
     */
    @Override
    public void onReceiveWriteCalibrationToFlash(boolean status) {
        if (status) {
            // r17.  현재 FlashEmptyFullCal 값을 History에 카피
            DebugManager.Companion.getInstance().logInfo("현재 FlashEmptyFullCal 값을 History에 카피 --r17");
            device.sendFunction(FunctionCommand.NetworkModuleHistoryWriteToFlash);
        } else {
            onBackupRestoreFailed();
        }
    }

    /**
     * Restore step r6 result. Success starts the calibration writes with the empty axle weights
     * (r7), and failure ends the restore.
     */
    @Override
    public void onReceiveWriteCarSelectToFlash(boolean status) {
        if (status) {
            // r7. 공차 중량
            DebugManager.Companion.getInstance().logInfo("공차 중량 저장 요청 --r7");
            device.sendCommand(Command.FlashEmptyFullCalibrationEmptyAxleWeight, carSettings.emptyAxleWeight);
        } else {
            onBackupRestoreFailed();
        }
    }

    /**
     * 화면 복귀
     */
    @Override
    public synchronized void onResume() {
        // Order of checks: a disabled adapter shows the enable prompt and stops; otherwise an
        // address in the intent skips all connection logic here. Without one, the stored address
        // is used.
        super.onResume();

        // bluetoothRequested is set when the enable request is launched and is cleared in
        // onStart, or in onActivityResult when the request is accepted. Otherwise a resume that
        // comes without a stop in between skips this whole block, so the
        // enable dialog is not shown twice.
        if (!bluetoothRequested) {
            if (device != null) {
                if (device.getAdapter() != null && !device.getAdapter().isEnabled()) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(themedContext);
                    BackupRestoreActivity self = this;
                    dialog.setMessage(R.string.alert_dialog_turn_on_bt).setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.enable_bluetooth_title).setCancelable(false).setPositiveButton(android.R.string.yes, (dialog1, which) -> self.onEnableBluetoothClick(dialog1, which)).setNegativeButton(android.R.string.no, ((dialog1, which) -> self.onCancelBluetoothClick(dialog1, which)));
                    dialog.create().show();
                    return;
                }

                String address = getIntent().getStringExtra("address");

                if (address == null) {
                    address = preferences.getString("address", null);
                    DebugManager.Companion.getInstance().logInfo("onResume():: address: %s", address);

                    // With an enabled adapter and no stored address, this runs once while
                    // connectAttempts is 0 and raises the counter, so later resumes skip it.
                    if (device.getAdapter() != null && device.getAdapter().isEnabled()) {
                        if (address == null && connectAttempts == 0) {
                            connectAttempts++;
                            showNotice(R.string.connecting_device);
                            connectNetworkModule();
                        }
                    }

                    // A known address that is not connected yet is connected directly.
                    if (device != null && !device.isConnected() && address != null) {
                        showNotice(R.string.connecting_device);
                        device.startAndConnect(address);
                    }

                    // Since the enabled-adapter case raised connectAttempts above and the disabled
                    // case returned early, this only holds when the adapter is null.
                    if (device != null && !device.isConnected() && address == null && connectAttempts == 0) {
                        connectNetworkModule();
                    }
                }
            }
        }
    }

    /**
     * Clearing the flag here re-enables the onResume checks after each stop and start, even when
     * the enable request was declined.
     */
    @Override
    public void onStart() {
        super.onStart();
        bluetoothRequested = false;
    }

    @Override
    public void onStateNone(final String deviceName, final String address) {
        showNotice(R.string.title_not_connected);
    }

    /**
     * Returning true consumes every touch on views that use this listener.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        float touchEndX;

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchStartX = event.getX();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            touchEndX = event.getX();
            Math.abs(touchStartX - touchEndX);
        }

        return true;
    }

    /**
     * Maps the device's calibration state code to a label: -1 none, 1 to 5 each have a name, and
     * any other value, including 0, gives the unknown label.
     */
    public final String getCalStateName(int calState) {
        String calStateName;

        if (-1 == calState) {
            calStateName = "없음";
        } else if (1 == calState) {
            calStateName = "공차";
        } else if (2 == calState) {
            calStateName = "중차";
        } else if (3 == calState) {
            calStateName = "만차";
        } else if (4 == calState) {
            calStateName = "오차보정";
        } else if (5 == calState) {
            calStateName = "관리자";
        } else {
            calStateName = "알 수 없음";
        }

        return calStateName;
    }

    /**
     * Page-change callbacks required by the listener interface have no effect on this screen.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * The measurement and sensor callbacks from here to the end are required by the listener
     * interfaces but play no part in backup or restore, so they do nothing.
     */
    @Override
    public void onReceiveAdc(int[] payload) {
    }

    @Override
    public void onReceiveAxleError(int[] payload) {
    }

    @Override
    public void onReceiveAxleLinkAlgorithm(int[] payload) {
    }

    @Override
    public void onReceiveAxleLinkCorrectionFactor(double[] payload) {
    }

    @Override
    public void onReceiveAxleLinkUnitWeight(int[] payload) {
    }

    @Override
    public void onReceiveAxleWeight(int[] payload) {
    }

    @Override
    public void onReceiveBackAdc(int[] payload) {
    }

    @Override
    public void onReceiveBackCount(int[] payload) {
    }

    @Override
    public void onReceiveCalSpan(double[] payload) {
    }

    @Override
    public void onReceiveCalWeight(boolean payload) {
    }

    @Override
    public void onReceiveCalZero(double[] payload) {
    }

    @Override
    public void onReceiveCalcLoadCellWeight(boolean payload) {
    }

    @Override
    public void onReceiveCanEf(int[] payload) {
    }

    @Override
    public void onReceiveCarPayloadError(int payload) {
    }

    @Override
    public void onReceiveCarPayloadWeight(int payload) {
    }

    @Override
    public void onReceiveCarTotalError(int payload) {
    }

    @Override
    public void onReceiveCarTotalWeight(int payload) {
    }

    @Override
    public void onReceiveCarZeroPayloadError(int payload) {
    }

    @Override
    public void onReceiveCarZeroPayloadWeight(int payload) {
    }

    @Override
    public void onReceiveCh(int[] payload) {
    }

    @Override
    public void onReceiveCount(int[] payload) {
    }

    @Override
    public void onReceiveEmptyLcgWeight(int[] payload) {
    }

    @Override
    public void onReceiveFlashEquipmentInfoClientConnected(int action, String payload) {
    }

    @Override
    public void onReceiveFullLcgWeight(int[] payload) {
    }

    @Override
    public void onReceiveFw(int[] payload) {
    }

    @Override
    public void onReceiveHistoryAmount(int[] payload) {
    }

    @Override
    public void onReceiveHistoryRestoreFromFlash(boolean restore) {
    }

    @Override
    public void onReceiveHw(int[] payload) {
    }

    @Override
    public void onReceiveLcgError(int[] payload) {
    }

    @Override
    public void onReceiveLcgLinkAlgorithm(int[] payload) {
    }

    @Override
    public void onReceiveLcgLinkUnitWeight(int[] payload) {
    }

    @Override
    public void onReceiveLcgTotalAmount(int payload) {
    }

    @Override
    public void onReceiveLcgWeight(int[] payload) {
    }

    @Override
    public void onReceiveLiftAxleStatus(int[] payload) {
    }

    @Override
    public void onReceiveLink(int[] payload) {
    }

    @Override
    public void onReceiveMiddleAxleRatio(double[] payload) {
    }

    @Override
    public void onReceiveMiddleAxleWeight(int[] payload) {
    }

    @Override
    public void onReceiveMiddleLcgWeight(int[] payload) {
    }

    @Override
    public void onReceiveMiddleSensorAdc(int[] payload) {
    }

    @Override
    public void onReceiveNetworkModuleClearFlashAll(boolean payload) {
    }

    @Override
    public void onReceiveNetworkModuleResetZeroPayload(boolean status) {
    }

    @Override
    public void onReceivePosition(int[] payload) {
    }

    @Override
    public void onReceivePushAutoZero(int[] payload) {
    }

    @Override
    public void onReceiveReadCarSelectFromFlash(boolean payload) {
    }

    @Override
    public void onReceiveSensorLinkChannel(int[] payload) {
    }

    @Override
    public void onReceiveSensorLinkSn(int[] payload) {
    }

    @Override
    public void onReceiveSensorLinkTotalAmount(int payload) {
    }

    @Override
    public void onReceiveSensorLinkUnitWeight(int[] payload) {
    }

    @Override
    public void onReceiveSensorModulePositionSet(boolean status) {
    }

    @Override
    public void onReceiveSn(int[] payload) {
    }

    @Override
    public void onReceiveSpiEf(int[] payload) {
    }

    @Override
    public void onReceiveTemp(int[] payload) {
    }

    @Override
    public void onReceiveType(int[] payload) {

    }

    @Override
    public void onReceiveValue(double[] payload) {
    }

    @Override
    public void onReceiveYw(int[] payload) {
    }

    @Override
    public void onReceiveZp(int[] payload) {
    }
}
