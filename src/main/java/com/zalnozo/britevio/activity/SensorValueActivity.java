/*
 * Shows live per-sensor readings from a BriteVio device and lets the user renumber a sensor's
 * channel. A Timer sends a channel request every 1.5 s, and each device reply sends the next
 * request in a fixed chain: channel, serial, ADC, CAN count. The chain fills a list that is
 * rebuilt every cycle and handed to the adapter on the UI thread. Weight replies chain the same
 * way: total weight, total error, payload weight, payload error. The lifecycle methods connect and
 * start or stop polling, polling waits for a successful login, and a SensorEvent from EventBus
 * pauses polling while a channel change runs.
 */
package com.zalnozo.britevio.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import britevio.ui.adapter.SensorValueListAdapter;

import com.zalnozo.britevio.domain.SensorValue;
import com.zalnozo.britevio.domain.UserType;
import com.zalnozo.britevio.global.BaseMenuActivity;
import com.zalnozo.britevio.global.DebugManager;
import com.torvalor.util.AppUtil;

import device.BluetoothStateListener;
import device.FunctionCommand;
import device.Command;
import device.BriteVioDevice;

import app.britevio.listener.AxleSettingListener;
import app.britevio.listener.CommandResultListener;
import app.britevio.listener.ConnectionErrorListener;
import app.britevio.listener.DeviceInfoListener;
import app.britevio.listener.InvalidDataListener;
import app.britevio.listener.RawDataListener;
import app.britevio.listener.WeightListener;

import app.britevio.util.StringUtil;

import event.SensorEvent;

import com.androidquery.AQuery;

import de.greenrobot.event.EventBus;

import kr.co.judico.britevio.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class SensorValueActivity extends BaseMenuActivity implements BluetoothStateListener, View.OnTouchListener,
		WeightListener, CommandResultListener, AxleSettingListener, ViewPager.OnPageChangeListener,
		ConnectionErrorListener, DeviceInfoListener, RawDataListener, InvalidDataListener {

	/**
	 * Holds SensorValue items without generics, so reads need a cast. onReceiveCh replaces it with
	 * a new list each cycle, and the adapter sees the new list only when refreshSensorList calls
	 * setItems.
	 */
	private List sensorValues;

	private SensorValueListAdapter sensorAdapter;

	/**
	 * A null value means polling is off. setPolling uses this null check as its on/off marker, so
	 * a second start request while running does nothing.
	 */
	private Timer pollTimer;

	/**
	 * Set on ACTION_DOWN in onTouch.
	 */
	private float touchStartX;

	private final int firstMode = 1;
	private final int secondMode = 1;
	private final int thirdMode = 2;

	/**
	 * Stays true while the system Bluetooth-enable screen is open, which stops onResume from
	 * showing the enable dialog again.
	 */
	private boolean bluetoothEnableRequested;

	/**
	 * carTotalWeight and carPayloadWeight are stored by the weight-report callbacks and later
	 * shown divided by 1000.
	 */
	private int carTotalWeight;
	private int carPayloadWeight;
	private int axleWeights[];
	/**
	 * Counts the automatic connectNetworkModule attempts that the first branch in onResume makes,
	 * so that branch runs at most once per activity instance.
	 */
	private int connectAttempts = 0;
	/**
	 * Stays -1 until the device reports the axle count. With -1, updateAxleVisibility hides all
	 * six axle rows.
	 */
	private int axleCount = -1;

	/**
	 * Read from the "as" intent extra in initViews. When true, it hides the settings buttons,
	 * ignores SensorEvents and is passed on to the empty/full screens.
	 */
	private boolean isAutoStart = false;
	/**
	 * Set once the device accepts a channel change. The next ADC reply then restarts polling
	 * instead of updating readings.
	 */
	private boolean channelChangePending = false;

	/**
	 * Clears the notice and saves the address under "address", which onResume and onClickConnect
	 * read back. Polling does not start here: login runs first, and its reply starts polling.
	 */
	@Override
	public void onConnected(String deviceName, String deviceAddress) {
		DebugManager.Companion.getInstance().i("onConnected(device=%s, address=%s)", deviceName, deviceAddress);
		showNotice(0);
		setBluetoothButton(true);
		if (deviceAddress != null) {
			preferences.edit().putString("address", deviceAddress).apply();
			DebugManager.Companion.getInstance().i("마지막 연결된 블루투스 장치 주소 저장: %s", deviceAddress);
		}
		if (device != null) {
			login(false);
		}
	}

	@Override
	public void onConnecting(String deviceName, String deviceAddress) {
		showNotice(R.string.title_connecting);
	}

	/**
	 * Stops the poll timer and at once asks the device to reconnect to the same address.
	 */
	@Override
	public void onDisconnected(String deviceName, String deviceAddress) {
		DebugManager.Companion.getInstance().i("onDisconnected(device=%s, address=%s)", deviceName, deviceAddress);
		showNotice(R.string.not_connected);
		setPolling(false);
		if (device != null) {
			device.connect(deviceAddress);
		}
	}

	@Override
	public void onStateNone(String deviceName, String deviceAddress) {
		showNotice(R.string.title_not_connected);
	}

	@Override
	public void onBluetoothNotSupported() {
		alert(R.string.enable_bluetooth_title, R.string.bluetooth_not_supported, AppUtil.onClickNothing);
	}

	// OnTouchListener implementations

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			touchStartX = event.getX();
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			Math.abs(touchStartX - event.getX());
		}
		return true;
	}

	@Override
	public void onReceiveAxleError(int[] values) {
	}

	/**
	 * Saves the axle count, updates the axle rows on the UI thread and then asks for suspension
	 * data. This callback runs off the UI thread, which is why the row update is posted.
	 */
	@Override
	public void onReceiveAxleTotalAmount(int carNo, int count) {
		DebugManager.Companion.getInstance().i("축 수 수신: %d축", count);
		axleCount = count;
		runOnUiThread(SensorValueActivity.this::updateAxleVisibility);
		DebugManager.Companion.getInstance().i("서스펜션 정보 요청");
		device.sendCommand(Command.FlashCarSelectAxleSuspension);
	}

	/**
	 * Stores the per-axle weights and asks for axle errors. That reply arrives at
	 * onReceiveAxleError, which does nothing in this class.
	 */
	@Override
	public void onReceiveAxleWeight(int[] values) {
		DebugManager.Companion.getInstance().i("축 중량 데이터 수신");
		axleWeights = values;
		sleep(0);
		DebugManager.Companion.getInstance().i("축 에러 정보 요청");
		device.sendCommand(Command.WeightReportAxleError);
	}

	/**
	 * A true result moves on to the axle weight request. A false result stops the chain and shows
	 * a hardware-check toast.
	 */
	@Override
	public void onReceiveCalWeight(boolean result) {
		if (result) {
			sleep(0);
			DebugManager.Companion.getInstance().i("축 중량 요청");
			device.sendCommand(Command.WeightReportAxleWeight);
		} else {
			runOnUiThread(SensorValueActivity.this::showCheckHardware);
		}
	}

	/**
	 * The last step of the weight chain. showAxleError is posted to the UI thread.
	 */
	@Override
	public void onReceiveCarPayloadError(int payload) {
		runOnUiThread(() -> showAxleError(payload));
	}

	/**
	 * The third step of the weight chain. It stores the payload weight and then asks for the
	 * payload error code.
	 */
	@Override
	public void onReceiveCarPayloadWeight(int weight) {
		DebugManager.Companion.getInstance().i("적재 중량 데이터 수신");
		carPayloadWeight = weight;
		sleep(0);
		DebugManager.Companion.getInstance().i("적재 중량 상태 요청");
		device.sendCommand(Command.WeightReportCarPayloadError);
	}

	/**
	 * Hands the total-weight error code to updateCarTotalWeight on the UI thread. That method
	 * shows the value and sends the next request.
	 */
	@Override
	public void onReceiveCarTotalError(int errorCode) {
		runOnUiThread(() -> updateCarTotalWeight(errorCode));
	}

	/**
	 * The first step of the weight chain. It stores the total weight so updateCarTotalWeight can
	 * show it once the error code arrives.
	 */
	@Override
	public void onReceiveCarTotalWeight(int weight) {
		DebugManager.Companion.getInstance().i("총 중량 데이터 수신");
		carTotalWeight = weight;
		sleep(0);
		DebugManager.Companion.getInstance().i("총 중량 상태 요청");
		device.sendCommand(Command.WeightReportCarTotalError);
	}

	@Override
	public void onReceiveLcgError(int[] values) {
	}

	@Override
	public void onReceiveLcgTotalAmount(int count) {
	}

	@Override
	public void onReceiveLcgWeight(int[] values) {
	}

	@Override
	public void onGetConnectedDeviceName(String deviceName) {
		// Puts the device name in place of the "{1}" placeholder in the localized text.
		toast(getString(R.string.connected_with).replace("{1}", deviceName));
	}

	@Override
	public void onGetToastMessageKey(String key) {
		// Looks up a string resource by the name the device layer sends, in this app's package.
		toast(getResources().getIdentifier(key, "string", getPackageName()));
	}

	@Override
	public void onReceiveAxleLinkUnitWeight(int[] weights) {
	}

	@Override
	public void onReceiveAxleLinkCorrectionFactor(double[] corrections) {
	}

	@Override
	public void onReceiveAxleLinkAxle(int index, int[] value) {
	}

	@Override
	public void onReceiveAxleLinkAlgorithm(int[] algorithms) {
	}

	@Override
	public void onReceivePosition(int[] values) {
	}

	@Override
	public void onReceiveSensorLinkTotalAmount(int count) {
	}

	/**
	 * The first reply of each poll cycle. It builds a fresh list with one SensorValue per reported
	 * channel, in reply order, and then asks for serials.
	 */
	@Override
	public void onReceiveCh(int[] channels) {
		DebugManager.Companion.getInstance().i("채널 정보 수신");
		sensorValues = new ArrayList<>();
		for (int channel : channels) {
			SensorValue value = new SensorValue(channel);
			sensorValues.add(value);
		}
		DebugManager.Companion.getInstance().i("센서의 시리얼번호 요청");
		device.sendCommand(Command.SensorCanBufferSn);
	}

	/**
	 * Assigns serials by position. Values past the list size are dropped, and when there are fewer
	 * values the remaining sensors keep their defaults.
	 */
	@Override
	public void onReceiveSn(int[] values) {
		DebugManager.Companion.getInstance().i("센서의 시리얼번호 수신");
		int index = 0;
		for (int value : values) {
			if (index < sensorValues.size()) {
				((SensorValue) sensorValues.get(index++)).setSerial(value);
			}
		}
		DebugManager.Companion.getInstance().i("센서의 ADC값 요청");
		device.sendCommand(Command.SensorCanBufferAdc);
	}

	/**
	 * During a channel change this ADC reply only ends the change and restarts polling, and the
	 * chain stops there. Otherwise it fills the ADC values by position and asks for CAN counts.
	 */
	@Override
	public void onReceiveAdc(int[] values) {
		DebugManager.Companion.getInstance().i("센서의 ADC값 수신");
		if (channelChangePending) {
			DebugManager.Companion.getInstance().i("채널 변경 완료 및 데이터 요청");
			channelChangePending = false;
			setPollingOnUi(true);
		} else {
			int index = 0;
			for (int value : values) {
				if (index < sensorValues.size()) {
					((SensorValue) sensorValues.get(index++)).setAdc(value);
				}
			}
			DebugManager.Companion.getInstance().i("센서의 CAN Count 요청");
			device.sendCommand(Command.SensorCanBufferCount);
		}
	}

	/**
	 * The last step of the poll cycle. It fills the counts, drops placeholder entries and
	 * publishes the list to the UI.
	 */
	@Override
	public void onReceiveCount(int[] values) {
		DebugManager.Companion.getInstance().i("센서의 CAN Count 수신");
		int index = 0;
		for (int value : values) {
			if (index < sensorValues.size()) {
				((SensorValue) sensorValues.get(index++)).setCount(value);
			}
		}
		// Walks backwards so that removing an entry with channel -1 does not shift the entries
		// still to be checked.
		for (int i = sensorValues.size() - 1; i >= 0; i--) {
			if (((SensorValue) sensorValues.get(i)).getChannel() == -1) {
				sensorValues.remove(i);
			}
		}
		runOnUiThread(SensorValueActivity.this::refreshSensorList);
	}

	@Override
	public void onReceiveSensorLinkSn(int[] values) {
	}

	@Override
	public void onReceiveSensorLinkChannel(int[] values) {
	}

	@Override
	public void onReceiveSensorLinkUnitWeight(int[] values) {
	}

	@Override
	public void onReceiveSerialNumber(int port, String serial) {
	}

	@Override
	public void onReceiveBackCount(int[] values) {
	}

	@Override
	public void onReceiveBackAdc(int[] values) {
	}

	@Override
	public void onReceiveLiftAxleStatus(int[] status) {
	}

	@Override
	public void onReceiveFlashEquipmentInfoClientConnected(int carNo, String data) {
	}

	/**
	 * A successful admin login resets the retry counter, marks the app as logged in and starts
	 * polling. setPolling would otherwise call login again.
	 */
	@Override
	public void onReceiveLoginAsAdmin(int result, String version) {
		DebugManager.Companion.getInstance().i("onReceiveLogin(action=%d, value=%s)", result, version);
		loginAttemptCount = 0;
		application.setLoggedIn(true);
		setPollingOnUi(true);
	}

	/**
	 * Does the same as the admin login reply: resets the retry counter, marks the session logged
	 * in and starts polling.
	 */
	@Override
	public void onReceiveLogin(int result, String version) {
		DebugManager.Companion.getInstance().i("onReceiveLogin(action=%d, value=%s)", result, version);
		loginAttemptCount = 0;
		application.setLoggedIn(true);
		setPollingOnUi(true);
	}

	@Override
	public void onReceiveNetworkModuleResetZeroPayload(boolean isClearFlag) {
	}

	@Override
	public void onReceiveNetworkModuleClearFlashAll(boolean success) {
	}

	@Override
	public void onReceiveNetworkModuleWriteEquipmentInfoToFlash(boolean success) {
	}

	@Override
	public void onReceiveCalcLoadCellWeight(boolean isWriteFlag) {
	}

	@Override
	public void onReceiveAxleSuspension(int result, int[] values) {
	}

	@Override
	public void onReceiveLcgLinkUnitWeight(int[] values) {
	}

	@Override
	public void onReceiveLcgLinkAlgorithm(int[] values) {
	}

	@Override
	public void onReceiveHistoryWriteToFlash(boolean isIncream) {
	}

	@Override
	public void onReceiveHistoryRestoreFromFlash(boolean isPower) {
	}

	@Override
	public void onReceiveFirmwareVersion(String version) {
	}

	@Override
	public void onReceiveValue(double[] values) {
	}

	@Override
	public void onReceiveHw(int[] values) {
	}

	@Override
	public void onReceiveFw(int[] values) {
	}

	@Override
	public void onReceiveYw(int[] values) {
	}

	@Override
	public void onReceiveType(int[] values) {
	}

	@Override
	public void onReceiveTemp(int[] values) {
	}

	@Override
	public void onReceiveZp(int[] values) {
	}

	@Override
	public void onReceiveCanEf(int[] values) {
	}

	@Override
	public void onReceiveSpiEf(int[] values) {
	}

	@Override
	public void onReceiveWriteCalibrationToFlash(boolean isClearFlag) {
	}

	@Override
	public void onReceiveWriteCarSelectToFlash(boolean isLcgExist) {
	}

	@Override
	public void onReceiveReadCarSelectFromFlash(boolean isEf) {
	}

	@Override
	public void onReceiveSetParameter(boolean result) {
	}

	@Override
	public void onReceiveCalZero(double[] values) {
	}

	@Override
	public void onReceiveCalSpan(double[] values) {
	}

	@Override
	public void onReceiveAutoSetSensorLink(boolean flag) {
	}

	/**
	 * Stops polling and logs in again. A successful login reply starts polling once more.
	 */
	@Override
	public void onReceiveClientConnectionError() {
		DebugManager.Companion.getInstance().i("onReceiveClientConnectionError()");
		setPollingOnUi(false);
		login(false);
	}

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
	 * Registers with EventBus before initViews, so SensorEvents are delivered from the start.
	 * onDestroy removes the registration.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sensor_value_activity);

		EventBus.getDefault().register(this);

		initViews();
	}

	/**
	 * Cancels the timer before unregistering, so no further channel requests are sent after the
	 * activity ends.
	 */
	@Override
	public void onDestroy() {
		setPolling(false);
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * Adds item ids 1 and 2 for weight input and settings.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.add(0, 1, 0, R.string.menu_weight_input);
		menu.add(0, 2, 0, R.string.menu_settings);
	}

	@Override
	public synchronized void onResume() {
		super.onResume();
		// Skipped while the system Bluetooth-enable screen is pending; onActivityResult or onStart
		// clears the flag on return.
		if (!bluetoothEnableRequested) {
			if (device != null) {
				if ((device.getAdapter() != null) && (!device.getAdapter().isEnabled())) {
					AlertDialog.Builder dialog = new AlertDialog.Builder(themedContext);
					dialog.setMessage(R.string.alert_dialog_turn_on_bt).setIcon(android.R.drawable.ic_dialog_alert)
							.setTitle(R.string.enable_bluetooth_title).setCancelable(false)
							.setPositiveButton(android.R.string.yes, this::enableBluetooth)
							.setNegativeButton(android.R.string.no, this::onBluetoothEnableDeclined);
					AlertDialog alert = dialog.create();
					alert.show();
				} else {
					// With an "address" extra, onResume neither connects nor polls. The pairing
					// started from initViews handles that case.
					if (getIntent().getStringExtra("address") == null) {
						String deviceAddr = preferences.getString("address", null);
						DebugManager.Companion.getInstance().i("onResume():: address: %s", deviceAddr);
						// This branch runs only when the adapter is on and no address was ever
						// saved, and only on the first attempt.
						if (device.getAdapter() != null && device.getAdapter().isEnabled()
								&& deviceAddr == null) {
							if (connectAttempts == 0) {
								connectAttempts++;
								showNotice(R.string.connecting_device);
								connectNetworkModule();
							}
						}

						// Starts the device and connects when an address was saved but the device
						// is not connected yet.
						if (device != null) {
							if (!device.isConnected() && deviceAddr != null) {
								showNotice(R.string.connecting_device);
								device.startAndConnect(deviceAddr);
							}
						}
						// Runs only when connectAttempts is still 0, which means the first branch
						// did not run, for example because the adapter was null.
						if (device != null) {
							if (!device.isConnected() && deviceAddr == null && connectAttempts == 0) {
								connectNetworkModule();
							}
						}
						// Asks to start polling. If the device is connected but not logged in,
						// setPolling sends a login request instead.
						setPolling(true);
					}
				}
			}
		}
	}

	/**
	 * Clears the flag whenever the activity comes back to the foreground, including after the
	 * enable screen closes.
	 */
	@Override
	public void onStart() {
		super.onStart();
		bluetoothEnableRequested = false;
	}

	/**
	 * Polling stops whenever the activity leaves the foreground. onResume starts it again.
	 */
	@Override
	public void onPause() {
		super.onPause();
		setPolling(false);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Request 1 connects the picked device; an accepted Bluetooth-enable request (2) only
		// clears the flag, and the next onResume does the rest.
		case 1:
			if (resultCode == RESULT_OK) {
				connectDevice(data);
			}
			break;
		case 2:
			if (resultCode == RESULT_OK) {
				bluetoothEnableRequested = false;
			}
			break;
		}
	}

	@Override
	public void onError(Exception error) {
		DebugManager.Companion.getInstance().e(error.toString());
	}

	/**
	 * greenrobot EventBus calls this on the main thread for each posted SensorEvent. It pauses
	 * polling and opens a dialog with the old channel filled in and the cursor at its end.
	 */
	public void onEventMainThread(SensorEvent event) {
		if (!isAutoStart) {
			setPolling(false);
			SensorValue sensor = event.getSensorValue();
			final View view = LayoutInflater.from(context).inflate(R.layout.dialog_channel, null);
			final AQuery wrapper = new AQuery(view);
			wrapper.id(R.id.etOldChannel).text(Integer.toString(sensor.getChannel()))
					.getEditText().setSelection(Integer.toString(sensor.getChannel()).length());
			wrapper.id(R.id.etNewChannel).text("").getEditText();
			// OK sends the change through applyChannelChange. Cancel calls resumePolling, so
			// polling always comes back on one of these paths.
			AppUtil.showCustomDialog(themedContext, getString(R.string.channel_settings_title),
					getString(R.string.change_channel_no), view,
					(dialogInterface, which) -> applyChannelChange(wrapper, dialogInterface, which),
					this::resumePolling, android.R.string.ok, android.R.string.cancel);
		}
	}

	// onClick handlers
	public void onClickClose(View view) {
		startClickAnimation(view);
		finish();
	}

	/**
	 * Like the other button handlers bound by name in initViews, this opens the next screen and
	 * finishes this one.
	 */
	public void onClickAxleSettings(View view) {
		startClickAnimation(view);
		Intent axleSettings = new Intent(this, AxleSettingsActivity.class);
		startActivity(axleSettings);
		finish();
	}

	public void onClickSensorSettings(View view) {
		startClickAnimation(view);
		Intent sensorSettings = new Intent(this, SensorSettingsActivity.class);
		startActivity(sensorSettings);
		finish();
	}

	public void onClickCarSettings(View view) {
		startClickAnimation(view);
		Intent carSettings = new Intent(this, CarSettingsActivity.class);
		startActivity(carSettings);
		finish();
	}

	public void onClickEmptyFullValue(View view) {
		startClickAnimation(view);
		Intent carSettings = new Intent(this, EmptyFullValueActivity.class);
		// Passes the auto-start mode on under the same "as" key that initViews reads.
		carSettings.putExtra("as", isAutoStart);
		startActivity(carSettings);
		finish();
	}

	public void onClickEmptyFullWeight(View view) {
		startClickAnimation(view);
		Intent carSettings = new Intent(this, EmptyFullWeightActivity.class);
		carSettings.putExtra("as", isAutoStart);
		startActivity(carSettings);
		finish();
	}

	/**
	 * When connected, asks before disconnecting and shows the saved address in the message. When
	 * disconnected, starts a network module connection. With no device object, nothing happens.
	 */
	public void onClickConnect(View view) {
		startClickAnimation(view);
		if (device != null && device.isConnected()) {
			final DialogInterface.OnClickListener onClickTurnOff = this::disconnectDevice;
			String alertMessage = getString(R.string.alert_dialog_turn_off_bt).replace("{1}",
					preferences.getString("address", ""));
			AppUtil.showAlertDialog(themedContext, getString(R.string.disconnect_device), alertMessage, onClickTurnOff, AppUtil.onClickNothing, android.R.string.yes, android.R.string.no);
			return;

		}
		if (device != null && !device.isConnected()) {
			connectNetworkModule();
		}
	}

	// UI Operations

	private void onBluetoothEnableDeclined(DialogInterface dialog, int whichButton) {
		showNoBluetoothDialog();
	}

	/**
	 * Request code 2 is the one onActivityResult checks for the Bluetooth-enable result.
	 */
	private void enableBluetooth(DialogInterface dialog, int whichButton) {
		bluetoothEnableRequested = true;
		startActivityForResult(new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE"), 2);
	}

	/**
	 * Tells the adapter to redraw after emptying the list it currently holds.
	 */
	private void clearSensorValues() {
		sensorValues.clear();
		sensorAdapter.notifyDataSetChanged();
	}

	// Private Methods

	// Starts or stops the periodic channel request that drives the sensor data refresh chain.
	private void setPolling(boolean polling) {
		// Stopping cancels and drops the timer, so a later start builds a new Timer. A cancelled
		// Timer cannot be scheduled again.
		if (!polling) {
			DebugManager.Companion.getInstance().i("데이터 요청 중지");
			if (pollTimer != null) {
				pollTimer.cancel();
				pollTimer = null;
			}
		} else if (pollTimer == null) {
			// A connected device that is not logged in gets a login request instead of polling.
			// The login reply calls setPolling(true) again.
			if (device != null && device.isConnected() && !application.isLoggedIn()) {
				login(false);
				return;
			}

			// Each tick sends only the channel request, and the reply callbacks drive the rest of
			// the cycle. If the send throws, the device is restarted.
			final TimerTask pollTask = new TimerTask() {
				@Override
				public void run() {
					if (device != null) {
						if (device.isConnected()) {
							try {
								DebugManager.Companion.getInstance().i("채널 정보 요청");
								device.sendCommand(Command.SensorCanBufferCh);
							} catch (Exception e) {
								DebugManager.Companion.getInstance().e("requestData() -> %s", e.getMessage());
								device.restart();
							}
						}
					}
				}
			};

			// The loading indicator is shown directly on the main thread and posted otherwise.
			// refreshSensorList hides it when a cycle completes.
			if (isMainThread()) {
				showLoading(true);
			} else {
				runOnUiThread(this::showLoadingIndicator);
			}
			pollTimer = new Timer();
			// The first tick runs with no delay, and later ticks follow every 1500 ms.
			pollTimer.schedule(pollTask, 0, 1500);
			DebugManager.Companion.getInstance().i("데이터 요청");
		}
	}

	/**
	 * Lets device callbacks change polling state through the main thread.
	 */
	private void setPollingOnUi(final boolean polling) {
		runOnUiThread(() -> setPollingOnMainThread(polling));
	}

	private void hideLoading() {
		showLoading(false);
	}

	/**
	 * Registers this activity as every listener on the device. It must run after the device exists
	 * in initViews.
	 */
	private void registerDeviceListeners() {
		DebugManager.Companion.getInstance().d("setListener()");
		device.setBriteVioListener(this);
		device.setOnReceiveInvalidDataListener(this);
		device.setOnReceiveErrorReportListener(this);
		device.setOnReceiveSensorCanBufferListener(this);
		device.setOnReceiveFlashEquipmentInfoListener(this);
		device.setOnReceiveFlashCarSelectListener(this);
		device.setOnReceiveWeightReportListener(this);
		device.setOnReceiveNetworkModuleListener(this);
	}

	private void initViews() {
		// Each button is bound by a method-name string, so the public onClick methods must keep
		// these exact names.
		dialogHelper.id(R.id.btClose).clicked(this, "onClickClose");
		dialogHelper.id(R.id.btAxleSettings).clicked(this, "onClickAxleSettings");
		dialogHelper.id(R.id.btSensorSettings).clicked(this, "onClickSensorSettings");
		dialogHelper.id(R.id.btCarSettings).clicked(this, "onClickCarSettings");
		dialogHelper.id(R.id.btEmptyFullValue).clicked(this, "onClickEmptyFullValue");
		dialogHelper.id(R.id.btEmptyFullWeight).clicked(this, "onClickEmptyFullWeight");

		isAutoStart = getIntent().getBooleanExtra("as", false);

		// In auto-start mode the three settings buttons are always hidden. Otherwise only the
		// three ADMIN types and MANAGER keep them.
		if (isAutoStart) {
			dialogHelper.id(R.id.btAxleSettings).invisible();
			dialogHelper.id(R.id.btSensorSettings).invisible();
			dialogHelper.id(R.id.btCarSettings).invisible();
		} else {
			if (currentUserType == UserType.ADMIN || currentUserType == UserType.ADMIN_WITH_AUTOSTART ||
					currentUserType == UserType.ADMIN_WITH_AUTOSTART_WITHOUT_PAYLOAD || currentUserType == UserType.MANAGER) {

			} else {
				dialogHelper.id(R.id.btAxleSettings).invisible();
				dialogHelper.id(R.id.btSensorSettings).invisible();
				dialogHelper.id(R.id.btCarSettings).invisible();
			}
		}

		// The adapter starts on this empty list, and later cycles swap in new lists through
		// setItems.
		sensorValues = new ArrayList();
		sensorAdapter = new SensorValueListAdapter(context, R.layout.list_sensor_value, sensorValues);
		dialogHelper.id(R.id.listView).adapter(sensorAdapter);
		clearSensorValues();
		showNotice(R.string.etc_settings_sensor_value);

		// The device is shared through the application object and created here only if it does not
		// exist yet.
		if (device == null) {
			device = new BriteVioDevice(this, this);
			application.setBriteVio(device);
		}

		registerDeviceListeners();

		// With no Bluetooth adapter, pairing is skipped and the finish dialog is shown.
		if (device.getAdapter() == null) {
			showNoBluetoothDialog();
			return;
		}
		if (getIntent().getStringExtra("address") != null) {
			String address = getIntent().getStringExtra("address");
			DebugManager.Companion.getInstance().i("pairingDevice(%s)", address);
			pairingDevice(address);
		}
	}

	/**
	 * Looks up the views rlAxle1 to rlAxle6 by name. For example, with axleCount 4, rows 1 to 4
	 * are visible and rows 5 and 6 are gone.
	 */
	private void updateAxleVisibility() {
		for (int i = 1; i <= 6; i++) {
			int id = getResources().getIdentifier(String.format(Locale.getDefault(), "rlAxle%d", i), "id",
					getPackageName());
			if (i <= axleCount) {
				dialogHelper.id(id).visible();
			} else {
				dialogHelper.id(id).gone();
			}
		}
	}

	/**
	 * Both fields must be non-empty and parse as integers. If either check fails, the user gets a
	 * toast and polling restarts. After a send, polling stays off until
	 * onReceiveSensorModulePositionSet replies.
	 */
	private void applyChannelChange(AQuery wrapper, DialogInterface dialogInterface, int which) {
		if (wrapper.id(R.id.etOldChannel).getText() == null
				|| StringUtil.isEmpty(wrapper.id(R.id.etOldChannel).getText().toString())) {
			toast(R.string.enter_channel_no_old, Toast.LENGTH_LONG);
			setPolling(true);
			return;
		} else if (wrapper.id(R.id.etNewChannel).getText() == null
				|| StringUtil.isEmpty(wrapper.id(R.id.etNewChannel).getText().toString())) {
			toast(R.string.enter_channel_no_to_be_changed, Toast.LENGTH_LONG);
			setPolling(true);
			return;
		}

		try {
			// The parameters are ordered as the old channel, then the new channel.
			final int param[] = { Integer.parseInt(wrapper.id(R.id.etOldChannel).getText().toString()),
					Integer.parseInt(wrapper.id(R.id.etNewChannel).getText().toString()) };

			DebugManager.Companion.getInstance().i("채널 변경 요청");
			device.sendFunction(FunctionCommand.SensorModulePositionSet, param);
		} catch (Exception e) {
			toast(R.string.enter_channel_no_to_be_changed, Toast.LENGTH_LONG);
			setPolling(true);
		}
	}

	/**
	 * The cancel action of the channel dialog. It restarts the polling that onEventMainThread
	 * stopped.
	 */
	private void resumePolling(DialogInterface dialogInterface, int which) {
		setPolling(true);
	}

	/**
	 * OK finishes the activity and Cancel does nothing. The dialog cannot be dismissed any other
	 * way.
	 */
	private void showNoBluetoothDialog() {
		final DialogInterface.OnClickListener onClickOk = this::finishActivity;
		AppUtil.showAlertDialog(themedContext, R.string.alert_dialog_no_bt, onClickOk, AppUtil.onClickNothing, android.R.string.ok, android.R.string.cancel).setCancelable(false);
	}

	private void showChannelChangeOk() {
		toast(R.string.change_channel_ok);
	}

	private void showChannelChangeFail() {
		toast(R.string.change_channel_fail);
	}

	private void showAxleError(int errorCode) {
		DebugManager.Companion.getInstance().i("onReceiveAxleError():: value=%d", errorCode);
		// Maps the code to a state: 1 gives 1, any larger code gives 2, and 0 or a negative code
		// gives 0. For example, code 3 gives state 2 and the key "axle_error2".
		int state = errorCode == 1 ? 1 : (errorCode > 1 ? 2 : 0);
		boolean resend = state != 0;

		if (!resend) {
			String.format(Locale.getDefault(), "%.1f", carPayloadWeight / 1000.0);
			return;
		}
		String errorMsgKeyName = String.format(Locale.getDefault(), "axle_error%d", state);
		getString(getResources().getIdentifier(errorMsgKeyName, "string", getPackageName()));
	}

	private void updateCarTotalWeight(int errorCode) {
		// A code of 0 shows the total divided by 1000 to one decimal in the default locale. For
		// example, 12345 shows as "12.3", with the unit label visible.
		if (errorCode == 0) {
			dialogHelper.id(R.id.tvTotalWeight)
					.text(String.format(Locale.getDefault(), "%.1f", carTotalWeight / 1000.0));
			dialogHelper.id(R.id.tvTotalWeightUnit).visible();
		} else {
			// Code 1 uses axle_error1, and any other nonzero code uses axle_error2. The unit label
			// is hidden in both cases.
			String noticeMessage = errorCode == 1 ? getString(R.string.axle_error1) : getString(R.string.axle_error2);
			dialogHelper.id(R.id.tvTotalWeight).text(noticeMessage);
			dialogHelper.id(R.id.tvTotalWeightUnit).invisible();
		}

		sleep(0);

		DebugManager.Companion.getInstance().i("적재 중량 요청");
		// Runs on the UI thread, because this method is only posted from onReceiveCarTotalError.
		// It continues the chain with the payload weight request.
		device.sendCommand(Command.WeightReportCarPayloadWeight);
	}

	private void showCheckHardware() {
		toast(R.string.check_hardware);
	}

	/**
	 * Hands the latest list to the adapter and hides the loading indicator that setPolling showed.
	 */
	private void refreshSensorList() {
		sensorAdapter.setItems(sensorValues);
		sensorAdapter.notifyDataSetChanged();
		showLoading(false);
	}

	private void showLoadingIndicator() {
		showLoading(true);
	}

	private void setPollingOnMainThread(boolean polling) {
		setPolling(polling);
	}

	private void finishActivity(DialogInterface dialogInterface, int which) {
		finish();
	}

	private void disconnectDevice(DialogInterface dialogInterface, int which) {
		device.disconnect();
	}

	/**
	 * After an invalid-data report it shows a toast and asks for polling. Polling does not restart
	 * if the timer is already running.
	 */
	private void showInvalidDataAndResume() {
		toast(R.string.invalid_packet);
		setPolling(true);
	}

	private void showInvalidPacket() {
		toast(R.string.invalid_packet);
	}

	@Override
	public void onReceiveCarZeroPayloadError(int warn) {

	}

	@Override
	public void onReceiveCarZeroPayloadWeight(int set) {

	}

	@Override
	public void onInvalidData(int packetCode, int counterCode) {
		runOnUiThread(() -> showInvalidDataAndResume());
	}

	@Override
	public void onReceiveLink(int[] link) {

	}

	@Override
	public void onInvalidPacket() {
		runOnUiThread(() -> showInvalidPacket());
	}

	/**
	 * A checksum error only makes sure polling is running. Because setPolling ignores the request
	 * while a timer exists, an active poll keeps going.
	 */
	@Override
	public void onReceiveCheckSumError() {
		DebugManager.Companion.getInstance().i("onReceiveCheckSumError()");
		setPollingOnUi(true);
	}

	/**
	 * A packet version error stops polling and hides the loading indicator.
	 */
	@Override
	public void onReceivePacketVersionError() {
		DebugManager.Companion.getInstance().i("onReceivePacketVersionError()");
		setPollingOnUi(false);

		runOnUiThread(SensorValueActivity.this::hideLoading);
	}

	/**
	 * On success, sends an ADC request with a zero array sized to the current sensor count. Its
	 * reply reaches onReceiveAdc with channelChangePending set, and that resumes polling. On
	 * failure, polling resumes at once.
	 */
	@Override
	public void onReceiveSensorModulePositionSet(boolean success) {
		if (success) {
			runOnUiThread(SensorValueActivity.this::showChannelChangeOk);
			channelChangePending = true;
			int[] adc = new int[sensorValues.size()];
			for (int i = 0, len = sensorValues.size(); i < len; i++) {
				adc[i] = 0;
			}
			device.sendCommand(Command.SensorCanBufferAdc, adc);
		} else {
			runOnUiThread(SensorValueActivity.this::showChannelChangeFail);
			setPollingOnUi(true);
		}
	}

}
