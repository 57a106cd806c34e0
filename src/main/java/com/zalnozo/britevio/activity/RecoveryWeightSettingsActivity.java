/*
 * Reads empty-weight and full-weight calibration history records from a BriteVio device over
 * Bluetooth, lists them, and lets the user pick records to restore on the device. Reading is a
 * chain of callbacks in which each device reply sends the next request: firmware version, history
 * amounts, then for each record its axle weight, date, axle count (newer firmware only) and
 * location, after which the index or kind advances. historyKind, historyIndex, historyAmounts and
 * pendingInfo carry the position across these callbacks, so they must only be changed by that
 * chain. Saving runs a second chain: restore from flash, write calibration, write history, set
 * parameter, then the next chosen entry or a delayed reload.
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
import android.widget.AdapterView;
import android.widget.PopupMenu;

import kr.co.judico.britevio.R;

import britevio.ui.adapter.WeightHistoryAdapter;
import britevio.ui.adapter.WeightSelectAdapter;

import com.zalnozo.britevio.domain.WeightHistoryInfo;
import com.zalnozo.britevio.global.BaseMenuActivity;
import com.zalnozo.britevio.global.DebugManager;
import com.torvalor.util.AppUtil;

import event.AxleSelectEvent;
import event.ChangeSavedEvent;
import event.ResendRequestEvent;

import device.BluetoothStateListener;
import device.FunctionCommand;
import device.HistoryCommand;
import device.Command;
import device.BriteVioDevice;

import app.britevio.listener.AxleWeightListener;
import app.britevio.listener.CommandResultListener;
import app.britevio.listener.ConnectionErrorListener;
import app.britevio.listener.DeviceInfoListener;
import app.britevio.listener.InvalidDataListener;
import app.britevio.listener.MeasurementListener;
import app.britevio.util.ChangesChecker;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;
import java.util.Timer;

public class RecoveryWeightSettingsActivity extends BaseMenuActivity implements BluetoothStateListener, View.OnTouchListener,
        MeasurementListener, AxleWeightListener,
        CommandResultListener,
        PopupMenu.OnMenuItemClickListener, ConnectionErrorListener, DeviceInfoListener, InvalidDataListener {

  public final int EMPTY_WEIGHT_MODE = 1;
  public final int FULL_WEIGHT_MODE = 2;
  public final int EMPTY_WEIGHT_INDEX = 1;
  public final int FULL_WEIGHT_INDEX = 2;
  /**
   * Passed to each ChangesChecker started just before a restore-from-flash request.
   */
  public final int histroyRequestDelay = 20;

  /**
   * Entries chosen for restore, kept at most one per type and sorted by type; the id of the first
   * entry is what Save sends to the device.
   */
  public ArrayList<WeightHistoryInfo> weightList;
  public WeightHistoryAdapter weightAdapter;

  /**
   * Every record read from the device in arrival order; it backs the history ListView and is
   * emptied by requestDeviceInfo before each reread.
   */
  public ArrayList<WeightHistoryInfo> historyList;
  public WeightSelectAdapter historyAdapter;

  public float touchStartX;

  public boolean bluetoothEnableRequested;
  public int connectAttempts = 0;

  /**
   * Per-kind record counts from the device, each clamped to 5; slot 0 counts kind 1 (empty) and
   * slot 2 counts kind 3 (full) records.
   */
  public int[] historyAmounts;
  /**
   * 1-based position of the record currently being read within historyKind.
   */
  public int historyIndex = 0;
  public int historyKind = 0;
  /**
   * Record being assembled across the weight, date, axle count and location callbacks; a new one
   * is created by each axle weight reply.
   */
  public WeightHistoryInfo pendingInfo;

  /**
   * Parsed from the device's version string; it keeps its previous value (0 at first) when parsing
   * fails, and values below 4300 skip the axle count request.
   */
  public int firmwareVersion = 0;

  /**
   * Orders entries by ascending type; addWeightHistoryEntry removes any entry of the same type
   * before sorting, so two compared entries differ in type.
   */
  public class WeightTypeComparator implements Comparator<WeightHistoryInfo> {

    @Override
    public int compare(WeightHistoryInfo firstObject,
                       WeightHistoryInfo secondObject) {
      if (firstObject.type > secondObject.type) {
        return 1;
      } else {
        return -1;
      }
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.recovery_weight_settings_activity);
    // Registering lets the onEventMainThread handlers receive AxleSelectEvent and
    // ResendRequestEvent; onDestroy unregisters before the activity goes away.
    EventBus.getDefault().register(this);
    setupViews();
  }

  @Override
  public void onDestroy() {
    EventBus.getDefault().unregister(this);
    super.onDestroy();
  }

  @Override
  public boolean onTouch(View view, MotionEvent event) {
    if (event.getAction() == MotionEvent.ACTION_DOWN) {
      touchStartX = event.getX();
    } else if (event.getAction() == MotionEvent.ACTION_UP) {
      Math.abs(touchStartX - event.getX());
    }
    // Returning true consumes every touch event delivered to this listener.
    return true;
  }

  private void requestDeviceInfoAsync() {
    // Lets device callbacks start a reread on the UI thread, since requestDeviceInfo changes
    // historyList and notifies its adapter.
    runOnUiThread(RecoveryWeightSettingsActivity.this::requestDeviceInfo);
  }

  @Override
  public void onReceiveSerialNumber(int bodyType, String serial) {
  }

  public void onEventMainThread(AxleSelectEvent e) {
    // The event's int value is used as a position in weightList; removeWeightAt ignores positions
    // outside the list.
    final int selectedIndex = e.getIntValue();
    removeWeightAt(selectedIndex);
  }

  @Override
  public void onReceiveCalState(int calState, int weight) {
  }

  @Override
  public void onReceiveCalWeight(boolean accepted) {
  }

  @Override
  public void onReceiveAutoSetSensorLink(boolean accepted) {
  }

  @Override
  public void onReceiveCalcLoadCellWeight(boolean accepted) {
  }

  @Override
  public void onReceivePushAutoZero(int[] values) {
  }


  @Override
  public void onReceiveEmptySensorAdc(int left, int[] value) {
  }


  @Override
  public void onReceiveEmptyLcgWeight(int[] value) {
  }

  @Override
  public void onReceiveEmptyAxleWeight(int left, int[] value) {
  }

  @Override
  public void onReceiveFullSensorAdc(int left, int[] value) {
  }


  @Override
  public void onReceiveFullLcgWeight(int[] value) {
  }

  @Override
  public void onReceiveFullAxleWeight(int left, int[] value) {
  }


  private void onWeightInputSelected() {
  }


  @Override
  public void onReceiveMiddleSensorAdc(int[] value) {
  }


  @Override
  public void onReceiveMiddleLcgWeight(int[] value) {
  }


  @Override
  public void onReceiveMiddleAxleWeight(int[] len) {
  }


  @Override
  public void onReceiveEmptyAxleRatio(int left, double[] value) {
  }


  @Override
  public void onReceiveFullAxleRatio(int left, double[] value) {
  }


  @Override
  public void onReceiveMiddleAxleRatio(double[] value) {
  }

  @Override
  public void onReceiveAxleCount(int mode, int count) {
    DebugManager.Companion.getInstance().i("onReceiveAxleCount(차량 축수=%d)", count);
    // Only reached on firmware 4300 or later, between the date and location steps; the location
    // reply completes the record.
    pendingInfo.axle = count;
    DebugManager.Companion.getInstance().i("공차 중량 설정 장소 이력 %d번 요청", historyIndex);
    device.sendHistoryCommand(HistoryCommand.Location, historyKind, historyIndex);
  }


  @Override
  public void onReceiveDateTime(int mode, String dateTime) {
    DebugManager.Companion.getInstance().i("onReceiveDateTime(공차 중량 설정 날짜=%s)", dateTime);
    // Older firmware goes straight from date to location; for example firmwareVersion 4210
    // requests Location next, while 4300 requests AxleCount first.
    pendingInfo.date = dateTime.trim();
    // Older firmware does not report the axle count history
    if (firmwareVersion < 4300) {
      DebugManager.Companion.getInstance().i("공차 중량 설정 장소 이력 %d번 요청", historyIndex);
      device.sendHistoryCommand(HistoryCommand.Location, historyKind, historyIndex);
    } else {
      DebugManager.Companion.getInstance().i("차량 축수 이력 %d번 요청", historyIndex);
      device.sendHistoryCommand(HistoryCommand.AxleCount, historyKind, historyIndex);
    }
  }


  @Override
  public void onReceiveLocation(int mode, String location) {
    DebugManager.Companion.getInstance().i("onReceiveLocation(공차 중량 설정 장소=%s)", location);
    // Last step for one record: it appends the record, then either requests the next record's
    // weight or finishes the whole read.
    pendingInfo.location = location.trim();
    // The list backs a ListView, so it is changed on the UI thread together with the notify.
    final WeightHistoryInfo info = pendingInfo;
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        historyList.add(info);
        historyAdapter.notifyDataSetChanged();
        dialogHelper.id(R.id.lvHistory).setSelection(historyList.size() - 1);
      }
    });
    // With historyAmounts {2, 0, 1}: after empty record 1, 1 < 2 so empty record 2 is requested;
    // after record 2 the kind switches to full record 1; after that, 1 < 1 fails and the read
    // ends.
    if (historyKind == EMPTY_WEIGHT_INDEX) {
      if (historyIndex < historyAmounts[0]) {
        ++historyIndex;
        DebugManager.Companion.getInstance().i("공차 중량 무게 이력 %d번 요청", historyIndex);
        device.sendHistoryCommand(HistoryCommand.EmptyAxleWeight, historyKind, historyIndex);
        return;
      }
      // Switching to full records restarts the index at 1; if there are no full records, control
      // falls through to completion.
      historyIndex = 1;
      if (historyIndex <= historyAmounts[2]) {
        historyKind = 3;
        DebugManager.Companion.getInstance().i("만차 중량 무게 이력 %d번 요청", historyIndex);
        device.sendHistoryCommand(HistoryCommand.FullAxleWeight, historyKind, historyIndex);
        return;
      }
    } else {
      // historyKind is 3 here, so the count in slot 2 bounds the index.
      if (historyIndex < historyAmounts[2]) {
        ++historyIndex;
        DebugManager.Companion.getInstance().i("만차 중량 무게 이력 %d번 요청", historyIndex);
        device.sendHistoryCommand(HistoryCommand.FullAxleWeight, historyKind, historyIndex);
        return;
      }
    }
    DebugManager.Companion.getInstance().i("이력 수집 완료");
    // Entries whose state is 1 are moved into weightList once every record has been read, and the
    // loading indicator is hidden.
    runOnUiThread(RecoveryWeightSettingsActivity.this::restoreSelectedItems);
  }


  @Override
  public void onReceiveHistoryAmount(int[] amounts) {
    DebugManager.Companion.getInstance().i("onReceiveHistoryAmount()");
    // Clears the previous selection and weight labels before new records arrive.
    runOnUiThread(RecoveryWeightSettingsActivity.this::resetWeightViewsAsync);
    final int resultRowNumber = 3;
    int offset = 0;
    historyAmounts = new int[amounts.length];
    for (int amount : amounts) {
      DebugManager.Companion.getInstance().i("count: %d", amount);
      // Clamping caps each kind at five records, for example a count of 7 becomes 5.
      historyAmounts[offset] = Math.min(amount, 5);
      offset++;
    }
    // With fewer than three counts, or no empty and no full records, no history request is sent
    // and only the loading indicator is hidden.
    if (historyAmounts.length < resultRowNumber || (historyAmounts[0] == 0 && historyAmounts[2] == 0)) {
      runOnUiThread(RecoveryWeightSettingsActivity.this::hideLoadingNoHistory);
      return;
    }
    // History kind 1 holds empty weights, kind 3 full weights
    historyIndex = 1;
    // Empty records are read first when present; otherwise reading starts directly with full
    // records.
    if (historyAmounts[0] > 0) {
      DebugManager.Companion.getInstance().i("공차 중량 무게 이력 1번 요청");
      historyKind = EMPTY_WEIGHT_INDEX;
      device.sendHistoryCommand(HistoryCommand.EmptyAxleWeight, historyKind, historyIndex);
    } else if (historyAmounts[2] > 0) {
      DebugManager.Companion.getInstance().i("만차 중량 무게 이력 1번 요청");
      historyKind = 3;
      device.sendHistoryCommand(HistoryCommand.FullAxleWeight, historyKind, historyIndex);
    }
  }


  @Override
  public void onReceiveHistoryWriteToFlash(boolean accepted) {
    DebugManager.Companion.getInstance().i("onReceiveHistoryWriteToFlash(success: %s)", Boolean.toString(accepted));
    if (!accepted) {
      runOnUiThread(RecoveryWeightSettingsActivity.this::showWriteFailed);
      return;
    }
    DebugManager.Companion.getInstance().i("플래시에서 읽은 정보로 파라미터 설정 요청");
    device.sendFunction(FunctionCommand.NetworkModuleSetParameter);
  }


  @Override
  public void onReceiveWriteCalibrationToFlash(boolean accepted) {
    DebugManager.Companion.getInstance().i("onReceiveWriteCalibrationToFlash(success: %s)", Boolean.toString(accepted));
    if (!accepted) {
      runOnUiThread(RecoveryWeightSettingsActivity.this::showFlashWriteFailed);
      return;
    }
    DebugManager.Companion.getInstance().i("이력 저장 요청");
    device.sendFunction(FunctionCommand.NetworkModuleHistoryWriteToFlash);
  }


  @Override
  public void onReceiveReadCarSelectFromFlash(boolean accepted) {
  }


  @Override
  public void onReceiveWriteCarSelectToFlash(boolean accepted) {
  }


  @Override
  public void onReceiveHistoryRestoreFromFlash(boolean accepted) {
    DebugManager.Companion.getInstance().i("onReceiveHistoryRestoreFromFlash(success: %s)", Boolean.toString(accepted));
    if (!accepted) {
      runOnUiThread(new Runnable() {
        @Override
        public void run() {
          showLoading(false);
          toast(R.string.recovery_weight_settings_failed);
        }
      });
      return;
    }
    DebugManager.Companion.getInstance().i("Falsh에 저장 요청");
    device.sendFunction(FunctionCommand.NetworkModuleWriteCalibrationToFlash);
  }


  @Override
  public void onReceiveSetParameter(boolean accepted) {
    DebugManager.Companion.getInstance().i("onReceiveSetParameter(success: %s)", Boolean.toString(accepted));
    // The result touches views and the selection list, so it is handled on the UI thread.
    runOnUiThread(() -> handleSetParameterResult(accepted));
  }

  /**
   * Last step of the save chain. On success it drops the entry just restored from weightList, then
   * restores the next entry's id, which reruns the whole chain; once weightList is empty it
   * reports success and schedules a reread. For example with [empty id 11, full id 31], id 11 is
   * restored first, index 0 is removed, id 31 is restored, then the list empties and the save
   * finishes.
   */
  public final void handleSetParameterResult(boolean accepted) {
    if (!accepted) {
      showLoading(false);
      toast(R.string.recovery_weight_settings_failed);
    } else {
      int selectedIndex = getSelectedIndex2();
      DebugManager.Companion.getInstance().i("getSelectedIndex(): %d", selectedIndex);
      if (selectedIndex != -1) {
        removeWeightAt(selectedIndex);
      }
      int selectedId = getFirstWeightId();
      if (selectedId == -1) {
        EventBus.getDefault().post(new ChangeSavedEvent());
        showLoading(false);
        toast(R.string.recovery_weight_settings_succeeded);
        // The reread waits 2000 ms; HistoryReloadTask posts requestDeviceInfo back to the UI
        // thread from the timer thread.
        new Timer().schedule(
            new HistoryReloadTask(this),
            2000
        );
        return;
      }
      DebugManager.Companion.getInstance().i("선택된 이력으로 복원 요청: %d", selectedId);
      device.sendFunction(FunctionCommand.NetworkModuleHistoryRestoreFromFlash, selectedId);
    }
  }


  @Override
  public void onConnecting(String device, String address) {
    showNotice(R.string.title_connecting);
  }


  @Override
  public void onConnected(String device, String address) {
    showNotice(0);
    setBluetoothButton(true);
    if (address != null) {
      // The saved address is what onResume reconnects to when the activity is opened without an
      // address extra.
      preferences.edit().putString("address", address).apply();
    }
    if (this.device != null) {
      // Logging in leads, through onReceiveLogin, to a fresh history read.
      login(false);
    }
  }


  @Override
  public void onDisconnected(String device, String address) {
    DebugManager.Companion.getInstance().i("onDisconnected(device=%s, address=%s)", device, address);
    runOnUiThread(RecoveryWeightSettingsActivity.this::showNotConnected);
    if (this.device != null) {
      // Reconnection to the same address is requested right away on every disconnect.
      this.device.connect(address);
    }
  }


  @Override
  public void onStateNone(String device, String address) {
    runOnUiThread(RecoveryWeightSettingsActivity.this::showTitleNotConnected);
  }

  public final void showNotConnected() {
    showLoading(false);
    toast(R.string.not_connected);
  }

  public final void showInvalidPacket() {
    showLoading(false);
    toast(R.string.invalid_packet);
  }

  public final void showTitleNotConnected() {
    showLoading(false);
    toast(R.string.title_not_connected);
  }


  @Override
  public void onGetConnectedDeviceName(String name) {
    // Fills the {1} placeholder of the localized text with the device name.
    toast(getString(R.string.connected_with).replace("{1}", name));
  }


  @Override
  public void onGetToastMessageKey(String resName) {
    // The device reports a string resource by name, which is resolved in this package's string
    // resources.
    int resId = getResources().getIdentifier(resName, "string", getPackageName());
    toast(resId);
  }


  @Override
  public void onBluetoothNotSupported() {
    alert(R.string.enable_bluetooth_title,
        R.string.bluetooth_not_supported,
        AppUtil.onClickNothing);
  }

  /**
   * Buttons are bound to handler methods by name string, so renaming any onClick method must be
   * matched here. An existing device is reused with this activity as its listener; otherwise one
   * is created and registered with the application. Without a Bluetooth adapter only the dialog is
   * shown and the lists and adapters are not created.
   */
  private void setupViews() {
    dialogHelper.id(R.id.btClose).clicked(this, "onClickClose");
    dialogHelper.id(R.id.btEmptyWeight).clicked(this, "onClickEmptyWeight");
    dialogHelper.id(R.id.btFullWeight).clicked(this, "onClickFullWeight");
    dialogHelper.id(R.id.btCalibration).clicked(this, "onClickCalibration");
    dialogHelper.id(R.id.btRecovery).clicked(this, "onClickRecovery");
    dialogHelper.id(R.id.btCancel).clicked(this, "onClickCancel");
    dialogHelper.id(R.id.btSave).clicked(this, "onClickSave");
    if (device == null) {
      device = new BriteVioDevice(this, this);
      application.setBriteVio(this.device);
    } else {
      device.setBriteVioListener(this);
    }
    device.setOnReceiveInvalidDataListener(this);
    device.setOnReceiveErrorReportListener(this);
    device.setOnReceiveFlashEquipmentInfoListener(this);
    device.setOnReceiveFlashEmptyFullCalibrationListener(this);
    device.setOnReceiveHistoryListener(this);
    device.setOnReceiveNetworkModuleListener(this);
    if (device.getAdapter() == null) {
      showNoBluetoothDialog();
    } else {
      if (getIntent().getStringExtra("address") != null) {
        String address = getIntent().getStringExtra("address");
        DebugManager.Companion.getInstance().i("pairingDevice(%s)", address);
        // An address passed by the caller is paired here; onResume then skips its own connect and
        // reread for that intent.
        pairingDevice(address);
      }
      weightList = new ArrayList<>();
      weightAdapter = new WeightHistoryAdapter(context, R.layout.list_weight, weightList);
      dialogHelper.id(R.id.lvWeight).adapter(weightAdapter);
      historyList = new ArrayList<>();
      historyAdapter = new WeightSelectAdapter(context, R.layout.list_recovery, historyList);
      dialogHelper.id(R.id.lvHistory).adapter(historyAdapter).itemClicked(this, "onItemClicked");
      resetWeightViews();
    }
  }

  public void onClickClose(View view) {
    startClickAnimation(view);
    finish();
  }

  /**
   * Each navigation button opens its screen and closes this one.
   */
  public void onClickEmptyWeight(View view) {
    startClickAnimation(view);
    startActivity(new Intent(this, EmptyWeightActivity.class));
    finish();
  }

  public void onClickFullWeight(View view) {
    startClickAnimation(view);
    startActivity(new Intent(this, FullWeightActivity.class));
    finish();
  }

  public void onClickCalibration(View view) {
    startClickAnimation(view);
    startActivity(new Intent(this, CalibrationActivity.class));
    finish();
  }

  public void onClickCancel(View view) {
    startClickAnimation(view);
    // Drops the current selection and rereads all history from the device.
    resetWeightViews();
    requestDeviceInfo();
  }

  public void onClickSave(View view) {
    startClickAnimation(view);
    // The id is captured at click time and carried into the confirmation callback.
    int selectedId = getFirstWeightId();
    if (selectedId == -1) {
      toast(R.string.recovery_weight_settings_not_selected);
    } else {
      AppUtil.showAlertDialog(
          themedContext,
          R.string.recovery_weight_settings_title,
          R.string.recovery_weight_settings_confirm_recovery,
          (DialogInterface dialog, int which) -> restoreHistoryFromFlash(selectedId, dialog, which),
          AppUtil.onClickNothing,
          android.R.string.ok,
          android.R.string.cancel
      );
    }
  }

  /**
   * Empties the chosen entries and sets the six labels tvWeight1 to tvWeight6, found by resource
   * name, and the total to 0.0.
   */
  private void resetWeightViews() {
    weightList.clear();
    weightAdapter.notifyDataSetChanged();
    for (int i = 0; i < 6; ++i) {
      int resID = getResources().getIdentifier(String.format(Locale.getDefault(), "tvWeight%d", i + 1), "id", getPackageName());
      dialogHelper.id(resID).text("0.0");
      dialogHelper.id(R.id.tvTotalWeight).text("0.0");
    }
    dialogHelper.id(R.id.tvTotalWeight).text("0.0");
    showNotice(R.string.recovery_weight_notice);
  }

  public final void resetWeightViewsAsync() {
    resetWeightViews();
  }

  public final void hideLoadingNoHistory() {
    showLoading(false);
  }

  /**
   * Keeps a single selected flag across historyList and puts the clicked record into weightList,
   * replacing any entry of the same type.
   */
  public void onItemClicked(AdapterView<?> parent, View view, int position, long id) {
    DebugManager.Companion.getInstance().i("onItemClicked(pos=%d, id=%d)", position, id);
    for (WeightHistoryInfo item : historyList) {
      item.selected = false;
    }
    historyList.get(position).selected = true;
    historyAdapter.notifyDataSetChanged();
    addWeightHistoryEntry(historyList.get(position));
  }

  /**
   * The dialog cannot be dismissed by back or outside taps; its OK button finishes the activity.
   */
  private void showNoBluetoothDialog() {
    AppUtil.showAlertDialog(
        themedContext,
        R.string.alert_dialog_no_bt,
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            finishOnDialog(dialog, which);
          }
        },
        AppUtil.onClickNothing,
        android.R.string.ok,
        android.R.string.cancel
    ).setCancelable(false);
  }

  private void requestBluetoothEnable(
      DialogInterface dialog,
      int which
  ) {
    // The flag makes onResume, which runs again when the system enable dialog closes, skip its
    // checks; request code 2 is matched in onActivityResult.
    bluetoothEnableRequested = true;
    startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 2);
  }

  private void onBluetoothDeclined(
      DialogInterface dialog,
      int which
  ) {
    // Declining Bluetooth shows the dialog whose OK closes the activity.
    showNoBluetoothDialog();
  }

  @Override
  public synchronized void onResume() {
    super.onResume();
    // While the system enable request is pending, nothing is checked or reconnected. onStart or
    // the accepted request clears the flag.
    if (bluetoothEnableRequested) {
      return;
    }
    if (device == null) {
      return;
    }
    // A disabled adapter gets the enable prompt instead of any connection attempt.
    if (device.getAdapter() != null && !device.getAdapter().isEnabled()) {
      AlertDialog.Builder dialog = new AlertDialog.Builder(themedContext);
      dialog.setMessage(R.string.alert_dialog_turn_on_bt)
          .setIcon(android.R.drawable.ic_dialog_alert)
          .setTitle(R.string.enable_bluetooth_title)
          .setCancelable(false)
          .setPositiveButton(android.R.string.yes,
              (dialogInterface, which) -> requestBluetoothEnable(dialogInterface, which)
          )
          .setNegativeButton(android.R.string.no,
              (dialogInterface, which) -> onBluetoothDeclined(dialogInterface, which)
          );
      AlertDialog alert = dialog.create();
      alert.show();
    } else if (device.getAdapter() != null) {
      // With no address extra, it connects to the stored address, or starts a network-module
      // connection when none is stored, and then rereads the history.
      if (getIntent().getStringExtra("address") == null) {
        String address = preferences.getString("address", null);
        DebugManager.Companion.getInstance().i("address: %s", address);
        if (device.getAdapter() != null && device.getAdapter().isEnabled() && address == null) {
          // connectAttempts limits this automatic connection to the first resume without a stored
          // address.
          if (connectAttempts == 0) {
            ++connectAttempts;
            connectNetworkModule();
          }
        }
        if (device != null && !device.isConnected() && address != null) {
          device.startAndConnect(address);
        }
        if (device != null && !device.isConnected() && address == null && connectAttempts == 0) {
          connectNetworkModule();
        }
        resetWeightViews();
        requestDeviceInfo();
      }
    }
  }

  @Override
  public void onStart() {
    super.onStart();
    bluetoothEnableRequested = false;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Request code 1 returns a picked device to connect to; code 2 is the Bluetooth enable
    // request.
    if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
      connectDevice(data);
    } else if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
      bluetoothEnableRequested = false;
    }
  }

  @Override
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, v, menuInfo);
    // Item ids 1 and 2 are the cases handled in onContextItemSelected.
    menu.add(0, 1, 0, R.string.menu_weight_input);
    menu.add(0, 2, 0, R.string.menu_settings);
  }

  @Override
  public boolean onContextItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case 1:
        onWeightInputSelected();
        return true;
      case 2:
        requestWeightCalc();
        return true;
      default:
        return super.onContextItemSelected(item);
    }
  }

  @Override
  public boolean onMenuItemClick(MenuItem item) {
    if (item.getItemId() == R.id.menu_weight_input) {
      onWeightInputSelected();
      return true;
    } else if (item.getItemId() == R.id.menu_settings) {
      requestWeightCalc();
      return true;
    }
    return false;
  }

  @Override
  public void onReceiveFirmwareVersion(String version) {
    try {
      // A non-numeric version leaves firmwareVersion unchanged; the history count request is still
      // sent.
      firmwareVersion = Integer.parseInt(version);
    } catch (Exception ignored) {
      ignored.printStackTrace();
    }
    // Requesting the counts only after the version arrives means onReceiveDateTime always sees the
    // firmware version of this read.
    device.sendCommand(Command.FlashEmptyFullCalibrationHistoryAmount);
  }


  @Override
  public void onReceiveFlashEquipmentInfoClientConnected(int index, String serial) {
  }


  @Override
  public void onReceiveNetworkModuleWriteEquipmentInfoToFlash(boolean accepted) {
  }


  @Override
  public void onReceiveNetworkModuleResetZeroPayload(boolean accepted) {
  }


  @Override
  public void onReceiveNetworkModuleClearFlashAll(boolean accepted) {
  }


  @Override
  public void onReceiveSensorModulePositionSet(boolean accepted) {
  }


  @Override
  public void onReceiveLogin(int level, String message) {
    DebugManager.Companion.getInstance().i("onReceiveLogin(action=%d, value=%s)", level, message);
    // Marking the session logged in lets requestDeviceInfo send the firmware request instead of
    // logging in again.
    loginAttemptCount = 0;
    application.setLoggedIn(true);
    requestDeviceInfoAsync();
  }

  @Override
  public void onReceiveLoginAsAdmin(int level, String message) {
    DebugManager.Companion.getInstance().i("onReceiveLogin(action=%d, value=%s)", level, message);
    loginAttemptCount = 0;
    application.setLoggedIn(true);
    requestDeviceInfoAsync();
  }


  @Override
  public void onReceiveCheckSumError() {
    DebugManager.Companion.getInstance().i("onReceiveCheckSumError()");
    // A checksum error restarts the whole read; requestDeviceInfo empties historyList first.
    requestDeviceInfoAsync();
  }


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


  @Override
  public void onReceiveClientConnectionError() {
    DebugManager.Companion.getInstance().i("onReceiveClientConnectionError()");
    // A client connection error is answered with a new login, which leads back to a reread.
    login(false);
  }

  @Override
  public void onInvalidData(int command, int subCommand) {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        toast(R.string.invalid_packet);
        // Invalid data restarts the read from the firmware version request.
        requestDeviceInfo();
      }
    });
  }


  @Override
  public void onInvalidPacket() {
    runOnUiThread(RecoveryWeightSettingsActivity.this::showInvalidPacket);
  }


  @Override
  public void onError(Exception ex) {
    runOnUiThread(RecoveryWeightSettingsActivity.this::hideLoadingAfterError);
    DebugManager.Companion.getInstance().e(ex.toString());
  }

  public final void hideLoadingAfterError() {
    showLoading(false);
  }


  @Override
  public void onReceiveEmptyAxleWeight(int[] weight) {
    DebugManager.Companion.getInstance().i("onReceiveEmptyAxleWeight()");
    // The first argument is historyKind * 10 + historyIndex, for example 12 for the second
    // empty-weight record; the date, axle count and location callbacks fill the rest of
    // pendingInfo.
    pendingInfo = new WeightHistoryInfo(historyKind * 10 + historyIndex, historyKind, historyIndex, null, null, 0, weight);
    DebugManager.Companion.getInstance().i("공차 중량 설정 날짜 이력 %d번 요청", historyIndex);
    device.sendHistoryCommand(HistoryCommand.DateTime, historyKind, historyIndex);
  }


  @Override
  public void onReceiveFullAxleWeight(int[] weight) {

    for (int w : weight) {
      DebugManager.Companion.getInstance().i("weight: %d", w);
    }
    // Full records use kind 3, so the first one gets 31.
    pendingInfo = new WeightHistoryInfo(historyKind * 10 + historyIndex, historyKind, historyIndex, null, null, 0, weight);
    DebugManager.Companion.getInstance().i("만차 중량 설정 날짜 이력 %d번 요청", historyIndex);
    device.sendHistoryCommand(HistoryCommand.DateTime, historyKind, historyIndex);
  }

  public final void showWriteFailed() {
    showLoading(false);
    toast(R.string.recovery_weight_settings_failed);
  }

  public final void showFlashWriteFailed() {
    showLoading(false);
    toast(R.string.recovery_weight_settings_failed);
  }

  // Keeps one entry per weight type, sorted by type
  public final void addWeightHistoryEntry(WeightHistoryInfo next) {
    // The list is rebuilt in a copy and its contents are then replaced in place, because the
    // adapter holds this same weightList object.
    ArrayList<WeightHistoryInfo> temp = new ArrayList<>(weightList);
    for (int i = temp.size() - 1; i >= 0; --i) {
      if (temp.get(i).type == next.type) {
        temp.remove(i);
        break;
      }
    }
    temp.add(next);
    Collections.sort(temp, new WeightTypeComparator());
    weightList.clear();
    weightList.addAll(temp);
    weightAdapter.notifyDataSetChanged();
  }

  public final void removeWeightAt(int i) {
    // A null list or a position outside 0 to size - 1 is ignored.
    if (weightList == null || !(i >= 0 && i < weightList.size())) {
      return;
    }
    DebugManager.Companion.getInstance().i("deleteSelected(index=%d)", i);
    weightList.remove(i);
    weightAdapter.notifyDataSetChanged();
  }

  public final void restoreSelectedItems() {
    for (WeightHistoryInfo item : historyList) {
      // Only records whose state is 1 are added; with one entry per type, a later record replaces
      // an earlier one of the same type.
      if (item.state == 1) {
        addWeightHistoryEntry(item);
      }
    }
    showLoading(false);
  }

  /**
   * Finds the entry to drop after a successful restore: 0 when the first entry is type 1 or the
   * only entry is type 3, 1 when the second entry is type 3, otherwise -1.
   */
  public final int getSelectedIndex2() {
    if (weightList == null) {
      return -1;
    }
    if (weightList.size() > 0 && weightList.get(0).type == 1) {
      return 0;
    } else if (weightList.size() == 1 && weightList.get(0).type == 3) {
      return 0;
    } else if (weightList.size() > 1 && weightList.get(1).type == 3) {
      return 1;
    }
    return -1;
  }

  public final int getFirstWeightId() {
    // -1 means nothing is chosen; Save, retry and handleSetParameterResult all test for it.
    if (weightList != null && weightList.size() > 0) {
      return weightList.get(0).id;
    }
    return -1;
  }

  private void showLoadingLong() {
    // Keeps the loading indicator for up to 60000 ms while the read chain runs.
    showLoading(true, 60000L);
  }

  void requestDeviceInfo() {
    // The list is emptied even when no device is connected, so a stale history is never shown.
    historyList.clear();
    historyAdapter.notifyDataSetChanged();
    if (device == null || !device.isConnected()) {
      return;
    }
    // Without a login, the login reply calls back here through requestDeviceInfoAsync; otherwise
    // the firmware version request starts the read chain.
    if (device != null && device.isConnected() && !application.isLoggedIn()) {
      login(false);
    } else {
      runOnUiThread(RecoveryWeightSettingsActivity.this::showLoadingLong);
      DebugManager.Companion.getInstance().i("이력 갯수 정보 요청");
      DebugManager.Companion.getInstance().i("펌웨어 버전 요청");
      device.sendCommand(Command.FlashEquipmentInfoFwVersion);
    }
  }

  private void requestWeightCalc() {
    // The calculation is only requested while connected.
    if (device.isConnected()) {
      DebugManager.Companion.getInstance().i("중량 계산 요청");
      device.sendFunction(FunctionCommand.NetworkModuleCalWeight);
    }
  }

  /**
   * Offers to resend the restore for the first chosen entry.
   */
  public void onEventMainThread(ResendRequestEvent e) {
    AppUtil.showAlertDialog(
        themedContext,
        R.string.recovery_weight_settings_title,
        R.string.recovery_weight_settings_save_fail_confirm_retry,
        (DialogInterface dialog, int which) -> retrySave(dialog, which),
        AppUtil.onClickNothing,
        android.R.string.yes,
        android.R.string.cancel
    );
  }

  private void retrySave(DialogInterface dialog, int which) {
    // The id is read again when the user confirms, and nothing is sent if the selection has
    // emptied.
    int selectedId = getFirstWeightId();
    if (selectedId == -1) {
      return;
    }
    showProgress(true, R.string.saving);
    showLoading(true);
    Thread saveThread = new Thread(new ChangesChecker(histroyRequestDelay));
    saveThread.start();
    DebugManager.Companion.getInstance().i("선택된 이력으로 복원 요청: %d", selectedId);
    device.sendFunction(FunctionCommand.NetworkModuleHistoryRestoreFromFlash, selectedId);
  }

  public final void finishOnDialog(
      DialogInterface dialog,
      int which
  ) {
    finish();
  }

  /**
   * Starts the save chain with the id captured when Save was clicked, running a ChangesChecker on
   * its own thread while waiting for the device replies.
   */
  public final void restoreHistoryFromFlash(int selected_id, DialogInterface dialog, int which) {
    showProgress(true, R.string.saving);
    showLoading(true);
    Thread saveThread = new Thread(new ChangesChecker(histroyRequestDelay));
    saveThread.start();
    DebugManager.Companion.getInstance().i("선택된 이력으로 복원 요청: %d", selected_id);
    device.sendFunction(FunctionCommand.NetworkModuleHistoryRestoreFromFlash, selected_id);
  }
}
