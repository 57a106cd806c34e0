/*
 * Shows and edits per-axle empty and full calibration values held by a Bluetooth-connected
 * weighing device, driving the device through chains of request and reply callbacks. A read starts
 * in requestDeviceData: the axle-link reply rebuilds the rows, then the empty weights and the full
 * weights are read in turn into emptyFullItems, a list the adapter shares. A save starts from an
 * EmptyFullEvent dialog, and saveWeightValue fills the axleWeights and axleRatios fields. Each
 * device reply then sends the next command, through ratios, load-cell calculation, date, location,
 * calibration state, flash writes and parameter setting, until onReceiveSetParameter reports the
 * result and reloads. Weight replies with action 1 fill the rows, any other action continues the
 * save, and view changes are posted to the UI thread.
 */
package com.zalnozo.britevio.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.zalnozo.britevio.domain.EmptyFullValue;
import com.zalnozo.britevio.domain.UserType;
import com.zalnozo.britevio.global.BaseMenuActivity;
import com.zalnozo.britevio.global.DebugManager;
import com.torvalor.util.AppUtil;

import event.EmptyFullEvent;

import device.BluetoothStateListener;
import device.FunctionCommand;
import device.Command;
import device.BriteVioDevice;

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

import kr.co.judico.britevio.R;

import com.androidquery.AQuery;
import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Registers itself with the device in setListeners, so replies arrive at the overrides below; the
 * empty overrides are replies this screen does nothing with.
 */
public class EmptyFullWeightActivity extends BaseMenuActivity implements BluetoothStateListener, View.OnTouchListener,
	WeightListener,

	CommandResultListener, AxleSettingListener, ViewPager.OnPageChangeListener, ConnectionErrorListener,
	DeviceInfoListener, RawDataListener, MeasurementListener, InvalidDataListener {
	/**
	 * X position of the last ACTION_DOWN seen by onTouch.
	 */
	public float touchStartX;
	/**
	 * Per-row share of the weight sum, computed in saveWeightValue and sent when the device
	 * answers the weight write, so it must be set before that reply arrives; it stays null until
	 * the first save.
	 */
	public double[] axleRatios;
	/**
	 * Written by saveWeightValue and also replaced by any axle weight report, so its content
	 * depends on which of the two ran last.
	 */
	public int[] axleWeights;

	/**
	 * Rows of EmptyFullValue, one per axle channel; the adapter holds this same list, so a change
	 * must be followed by notifyDataSetChanged on the UI thread.
	 */
	public List emptyFullItems;
	public EmptyFullAdapter listAdapter;
	public final int modeEmpty = 1;
	public final int modeFull = 1;

	public final int modeBoth = 2;

	/**
	 * Counts network-module connection attempts made from onResume; once it is above zero,
	 * onResume makes no further attempt for this activity instance.
	 */
	public int connectAttempts = 0;

	/** 축수 */
	public int axleCount = -1;
	/**
	 * Raw totals from the weight report, shown divided by 1000 with one decimal, e.g. 12345 shows
	 * as 12.3.
	 */
	public int carTotalWeight;
	public int carPayloadWeight;

	/**
	 * True while the system enable-Bluetooth request is pending; onResume skips all connection
	 * work while it is set, and onStart or a successful result clears it.
	 */
	public boolean bluetoothEnableRequested;

	/**
	 * Set only when the device sends more weights than there are rows, and never set back to false
	 * in this class; together they choose which alert onReceiveFullAxleWeight shows.
	 */
	public boolean emptyWeightReceived = false;
	public boolean fullWeightReceived = false;

	/**
	 * Read from the "as" intent extra in setupViews; when true, the settings buttons are hidden,
	 * edit events are ignored and the flag is passed on to the value screens.
	 */
	public boolean viewOnly = false;

	/**
	 * Taken from the last edit event; it picks the calibration state value sent in
	 * onReceiveLocation and the save result message.
	 */
	public int calibrationType = 0; // 0: empty, otherwise full

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
	}

	@Override
	public void onInvalidData(int action, int param2) {
		// Shows the error and restarts the whole read from the axle-link request.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				toast(R.string.invalid_packet);
				requestDeviceData();
			}
		});
	}

	@Override
	public void onInvalidPacket() {
		// Unlike onInvalidData, this only reports the packet and does not request data again.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				toast(R.string.invalid_packet);
			}
		});
	}

	@Override
	public void onReceiveAxleLinkAxle(int action, int[] axleChannels) {
		// This rebuilds the rows from scratch, one per axle channel. Channel -1 marks an axle with
		// no channel, and its row is disabled. The adapter is notified once the rows are rebuilt
		// and again when the full weights arrive.
		DebugManager.Companion.getInstance().i("onReceiveAxleLinkAxle()");
		runOnUiThread(() -> {
			emptyFullItems.clear();
			int channel;
			for (int i = 0, cnt = axleChannels.length; i < cnt; i++) {
				channel = axleChannels[i];
				emptyFullItems
					.add(EmptyFullValue.builder().index(i).channel(channel).enabled(channel != -1).build());
			}
			listAdapter.notifyDataSetChanged();

			DebugManager.Companion.getInstance().i("공차 중량 요청");
			// Reading the stored empty weights is the next step; its reply with action 1 arrives
			// in onReceiveEmptyAxleWeight.
			device.sendCommand(Command.FlashEmptyFullCalibrationEmptyAxleWeight);
		});
	}

	@Override
	public void onReceiveAxleTotalAmount(int action, int totalAmount) {
		DebugManager.Companion.getInstance().i("축 수 수신: %d축", totalAmount);
		// Stored before the UI post so updateAxleRows sees the new count.
		axleCount = totalAmount;

		runOnUiThread(() -> updateAxleRows());

		DebugManager.Companion.getInstance().i("서스펜션 정보 요청");
		// The reply goes to onReceiveAxleSuspension, which this screen leaves empty.
		device.sendCommand(Command.FlashCarSelectAxleSuspension);
	}

	@Override
	public void onReceiveAxleWeight(int[] axleWeights) {
		DebugManager.Companion.getInstance().i("축 중량 데이터 수신");
		// Replaces any weights saveWeightValue stored; the next step asks for the per-axle error
		// states.
		this.axleWeights = axleWeights;

		sleep(0);

		DebugManager.Companion.getInstance().i("축 에러 정보 요청");
		device.sendCommand(Command.WeightReportAxleError);
	}

	@Override
	public void onReceiveCalState(int action, int param2) {
		DebugManager.Companion.getInstance().i("캘리브레이션 변경 사항 저장 요청");
		// Whatever the reply values, the save chain continues by asking the network module to
		// write the calibration to flash, answered in onReceiveWriteCalibrationToFlash.
		device.sendFunction(FunctionCommand.NetworkModuleWriteCalibrationToFlash);
	}

	@Override
	public void onReceiveCalWeight(boolean success) {
		// On success this starts the weight report chain with the axle weights; on failure the
		// user is asked to check the hardware and nothing more is requested.
		if (success) {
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

	@Override
	public void onReceiveCalcLoadCellWeight(boolean success) {
		// Runs the same way whatever the success flag says: the local time, formatted as 19
		// characters, is left-aligned and padded with spaces to 30 characters and sent as the
		// calibration timestamp.
		DebugManager.Companion.getInstance().i("Calibration 날짜/시간 설정 요청");
		String value = String.format("%1$-30s", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
			.format(new Date()));
		device.sendCommand(Command.FlashEmptyFullCalibrationDateTime, value);
	}

	@Override
	public void onReceiveCarPayloadError(int errorIndex) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				DebugManager.Companion.getInstance().i("onReceiveAxleError():: value=%d", errorIndex);
				String error;
				// Maps the index to a resource number: 1 gives 1, anything above 1 gives 2, and
				// zero or negative gives 0; e.g. 5 resolves the string named axle_error2 by name
				// at run time.
				int errorType = errorIndex == 1 ? 1 : errorIndex > 1 ? 2 : 0;
				switch (errorType) {
					case 0:
						// Case 0 formats the payload in thousands with one decimal, e.g. 4500
						// becomes 4.5.
						error = String.format(Locale.getDefault(), "%.1f", carPayloadWeight / 1000.);
						break;
					default:
						error = getString(
							getResources().getIdentifier(
								String.format(Locale.getDefault(), "axle_error%d", errorType),
								"string", getPackageName()));
						break;
				}
			}
		});
	}

	@Override
	public void onReceiveCarPayloadWeight(int carPayloadWeight) {
		DebugManager.Companion.getInstance().i("적재 중량 데이터 수신");
		// Kept for display by the payload error step; the next request asks for the payload error
		// state.
		this.carPayloadWeight = carPayloadWeight;

		sleep(0);

		DebugManager.Companion.getInstance().i("적재 중량 상태 요청");
		device.sendCommand(Command.WeightReportCarPayloadError);
	}

	@Override
	public void onReceiveCarTotalError(final int errorIndex) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String error;
				// Zero shows the total in thousands with its unit label; 1 and every other value
				// show an error text and hide the unit.
				if (errorIndex == 0) {
					dialogHelper
						.id(R.id.tvTotalWeight)
						.text(
							String.format(Locale.getDefault(), "%.1f", carTotalWeight / 1000.));
					dialogHelper.id(R.id.tvTotalWeightUnit).visible();
				} else {
					switch (errorIndex) {
						case 1:
							error = getString(R.string.axle_error1);
							break;
						default:
							error = getString(R.string.axle_error2);
							break;
					}
					dialogHelper.id(R.id.tvTotalWeight).text(error);
					dialogHelper.id(R.id.tvTotalWeightUnit).invisible();
				}

				sleep(0);

				DebugManager.Companion.getInstance().i("적재 중량 요청");
				// Sent after the total is shown, continuing the report chain to
				// onReceiveCarPayloadWeight.
				device.sendCommand(Command.WeightReportCarPayloadWeight);
			}
		});
	}

	@Override
	public void onReceiveCarTotalWeight(int carTotalWeight) {
		DebugManager.Companion.getInstance().i("총 중량 데이터 수신");
		// Stored before the error request because onReceiveCarTotalError formats this field when
		// the error index is 0.
		this.carTotalWeight = carTotalWeight;

		sleep(0);

		DebugManager.Companion.getInstance().i("총 중량 상태 요청");
		device.sendCommand(Command.WeightReportCarTotalError);
	}

	@Override
	public void onReceiveCheckSumError() {
		DebugManager.Companion.getInstance().i("onReceiveCheckSumError()");
		// A checksum failure restarts the read from the axle-link request.
		requestDeviceDataOnUiThread();
	}

	@Override
	public void onReceiveClientConnectionError() {
		DebugManager.Companion.getInstance().i("onReceiveClientConnectionError()");

		// Logs in again; a successful login reloads the data through onReceiveLogin.
		login(false);
	}

	@Override
	public void onReceiveDateTime(int action, String param2) {
		DebugManager.Companion.getInstance().i("Calibration 위치 정보 설정 요청");
		// The location is sent as 100 spaces, which moves the save chain on to onReceiveLocation.
		device.sendCommand(Command.FlashEmptyFullCalibrationLocation, String.format("%1$-100s", ""));
	}

	@Override
	public void onReceiveEmptyAxleRatio(int action, double[] axleRatios) {
		DebugManager.Companion.getInstance().i("onReceiveEmptyAxleRatio()");
		// The reply only advances the save chain: the network module is asked to calculate the
		// load-cell weight, answered in onReceiveCalcLoadCellWeight.
		device.sendFunction(FunctionCommand.NetworkModuleCalcLoadCellWeight);
	}

	@Override
	public void onReceiveEmptyAxleWeight(int action, int[] weights) {
		DebugManager.Companion.getInstance().i("onReceiveEmptyAxleWeight(action=%d)", action);
		// Action 1 carries the stored empty weights of a read: they fill the rows by position and
		// the full weights are requested next. Any other action answers a save, so the ratios from
		// saveWeightValue are written next.
		if (action == 1) {
			int index = 0;
			int size = emptyFullItems.size();
			// Weights beyond the row count only set the flag; e.g. with 3 rows and 4 weights, rows
			// 0 to 2 get values and the fourth sets emptyWeightReceived.
			for (int w : weights) {
				if (index < size) {
					((EmptyFullValue) emptyFullItems.get(index)).setAdcEmpty(w);
					++index;
				} else {
					emptyWeightReceived = true;
				}
			}

			DebugManager.Companion.getInstance().i("만차 중량 요청");
			device.sendCommand(Command.FlashEmptyFullCalibrationFullAxleWeight);
		} else {
			DebugManager.Companion.getInstance().i("공차 중량 비율 저장 요청");
			device.sendCommand(Command.FlashEmptyFullCalibrationEmptyAxleRatio, axleRatios);
		}
	}

	@Override
	public void onReceiveFullAxleRatio(int action, double[] axleRatios) {
		DebugManager.Companion.getInstance().i("onReceiveEmptyAxleRatio()");
		// Both ratio replies take the same next step, so empty and full saves share the rest of
		// the chain.
		device.sendFunction(FunctionCommand.NetworkModuleCalcLoadCellWeight);
	}

	@Override
	public void onReceiveFullAxleWeight(int action, int[] weights) {
		DebugManager.Companion.getInstance().i("onReceiveFullAxleWeight(action=%d)", action);
		if (action == 1) {
			// Rows and the adapter are changed on the UI thread because the adapter shares the
			// list.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					int index = 0;
					int size = emptyFullItems.size();
					for (int w : weights) {
						if (index < size) {
							((EmptyFullValue) emptyFullItems.get(index)).setAdcFull(w);
							++index;
						} else {
							fullWeightReceived = true;
						}
					}

					// Keeps rows whose channel is -1 disabled; saveWeightValue writes 0 for
					// disabled rows.
					for (int i = emptyFullItems.size() - 1; i >= 0; --i) {
						if (((EmptyFullValue) emptyFullItems.get(i)).getChannel() == -1) {
							((EmptyFullValue) emptyFullItems.get(i)).setEnabled(false);
						}
					}

					listAdapter.notifyDataSetChanged();

					// This ends a read, so the loading indicator started in requestDeviceData is
					// hidden here.
					showLoading(false);

					// With neither flag set, no alert shows.
					if (emptyWeightReceived && fullWeightReceived) {
						alert(R.string.etc_settings_set_empty_full_weight);
					} else if (emptyWeightReceived) {
						alert(R.string.etc_settings_set_empty_weight);
					} else if (fullWeightReceived) {
						alert(R.string.etc_settings_set_full_weight);
					}
				}
			});
		} else {
			DebugManager.Companion.getInstance().i("만차 중량 비율 저장 요청");
			// Writes the ratios from the last saveWeightValue, continuing the save chain to
			// onReceiveFullAxleRatio.
			device.sendCommand(Command.FlashEmptyFullCalibrationFullAxleRatio, axleRatios);
		}
	}

	@Override
	public void onReceiveHistoryWriteToFlash(boolean success) {
		DebugManager.Companion.getInstance().i("Flash에서 읽은 정보로 나머지 Parameter 값들 설정 요청");
		// Last flash step of the save chain: the network module sets its remaining parameters from
		// flash and replies in onReceiveSetParameter.
		device.sendFunction(FunctionCommand.NetworkModuleSetParameter);
	}

	@Override
	public void onReceiveLocation(int action, String param2) {
		DebugManager.Companion.getInstance().i("Calibration 종류 설정 요청");

		// Calibration state 1 is sent for an empty-weight edit and 3 for any other type; the reply
		// arrives in onReceiveCalState.
		device.sendCommand(
			Command.FlashEmptyFullCalibrationCalState, (calibrationType == 0 ? 1 : 3));
	}

	@Override
	public void onReceiveLogin(int action, String param2) {
		DebugManager.Companion.getInstance().i("onReceiveLogin(action=%d, value=%s)", action, param2);
		// Resets the base class retry count and marks the session logged in, so requestDeviceData
		// sends the axle-link request instead of logging in again.
		loginAttemptCount = 0;

		application.setLoggedIn(true);
		requestDeviceDataOnUiThread();
	}

	@Override
	public void onReceiveLoginAsAdmin(int action, String param2) {
		// An admin login takes the same path as a normal login.
		DebugManager.Companion.getInstance().i("onReceiveLogin(action=%d, value=%s)", action, param2);
		loginAttemptCount = 0;

		application.setLoggedIn(true);
		requestDeviceDataOnUiThread();
	}

	@Override
	public void onReceivePacketVersionError() {
		DebugManager.Companion.getInstance().i("onReceivePacketVersionError()");

		// Only the loading indicator is cleared; no data is requested again.
		runOnUiThread(() -> stopLoading());
	}

	@Override
	public void onReceiveSetParameter(boolean success) {
		DebugManager.Companion.getInstance().i("중량 설정 결과 -> %s", Boolean.toString(success));
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showLoading(false);

				// Picks one of four messages from the result and calibrationType; e.g. success
				// with type 0 shows the empty-weight saved message.
				toast(
					success
						? (calibrationType == 0 ?
						R.string.empty_weight_save_ok : R.string.full_weight_save_ok)
						: (calibrationType == 0
						? R.string.empty_weight_save_fail
						: R.string.full_weight_save_fail));

				// A successful save reloads the rows so they show the values now stored on the
				// device.
				if (success) {
					requestDeviceData();
				}
			}
		});
	}

	@Override
	public void onReceiveWriteCalibrationToFlash(boolean success) {
		DebugManager.Companion.getInstance().i("현재 FlashEmptyFullCal 값을 History에 카피 요청");
		// Copies the newly written calibration into history; the reply arrives in
		// onReceiveHistoryWriteToFlash.
		device.sendFunction(FunctionCommand.NetworkModuleHistoryWriteToFlash);
	}

	private void setListeners() {
		DebugManager.Companion.getInstance().i("setListener()");
		// The same object is registered for each listener group set below, so this must run after
		// device exists, as setupViews ensures.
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

	private void clearEmptyFullList() {
		// Clears the shared list in place; replacing the list would detach it from the adapter.
		emptyFullItems.clear();
		listAdapter.notifyDataSetChanged();
	}

	/**
	 * process activity result
	 *
	 * @param requestCode request code
	 * @param resultCode result code
	 * @param data data
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request code 1 passes its result intent to connectDevice. Request code 2 clears the
		// enable-Bluetooth flag once Bluetooth is turned on, so onResume connects again.
		if (requestCode == 1) {
			if (resultCode == Activity.RESULT_OK) {
				connectDevice(data);
			}
		} else if (requestCode == 2) {
			if (resultCode == Activity.RESULT_OK) {
				bluetoothEnableRequested = false;
			}
		}
	}

	@Override
	public void onBluetoothNotSupported() {
		// The alert only offers dismissal; the screen stays open.
		alert(R.string.enable_bluetooth_title, R.string.bluetooth_not_supported, AppUtil.onClickNothing);
	}

	public void onClickAxleSettings(View v) {
		// Each navigation button opens another screen and finishes this one, so it is not kept on
		// the back stack.
		startClickAnimation(v);
		startActivity(new Intent(this, AxleSettingsActivity.class));
		finish();
	}

	public void onClickCarSettings(View v) {
		startClickAnimation(v);
		startActivity(new Intent(this, CarSettingsActivity.class));
		finish();
	}

	public void onClickClose(View v) {
		startClickAnimation(v);
		finish();
	}

	public void onClickConnect(View v) {
		startClickAnimation(v);
		// A connected device needs confirmation before disconnecting, with {1} replaced by the
		// last saved address; otherwise a network module connection is started.
		if (device != null && device.isConnected()) {
			DialogInterface.OnClickListener onDisconnect = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					device.disconnect();
				}
			};

			String message = getString(R.string.alert_dialog_turn_off_bt);
			message = message.replace("{1}", preferences.getString("address", ""));
			AppUtil.showAlertDialog(
				themedContext,
				getString(R.string.disconnect_device),
				message,
				onDisconnect,
				AppUtil.onClickNothing,
				android.R.string.yes,
				android.R.string.no
			);
		} else if (device != null && device.isConnected()) {
			return;
		} else {
			connectNetworkModule();
		}
	}

	public void onClickEmptyFullValue(View v) {
		startClickAnimation(v);
		Intent i = new Intent(this, EmptyFullValueActivity.class);
		// Passes the view-only flag on under the same "as" key that setupViews reads.
		i.putExtra("as", viewOnly);
		startActivity(i);
		finish();
	}

	public void onClickSensorSettings(View v) {
		startClickAnimation(v);
		startActivity(new Intent(this, SensorSettingsActivity.class));
		finish();
	}

	public void onClickSensorValue(View v) {
		startClickAnimation(v);
		Intent i = new Intent(this, SensorValueActivity.class);
		i.putExtra("as", viewOnly);
		startActivity(i);
		finish();
	}

	@Override
	public void onConnected(String deviceName, String deviceAddress) {
		DebugManager.Companion.getInstance().i("onConnected(device=%s, address=%s)", deviceName, deviceAddress);

		// Clears the notice, marks the button connected, saves the address for the next onResume
		// and logs in; the login reply then requests the data.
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

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set up the window layout
		setContentView(R.layout.sensor_value_activity);

		// Registered before setupViews so edit events can reach onEventMainThread; onDestroy
		// unregisters.
		EventBus.getDefault().register(this);

		setupViews();
	}

	// Context Menu
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Adds item ids 1 and 2 to every context menu this activity builds.
		menu.add(0, 1, 0, R.string.menu_weight_input);
		menu.add(0, 2, 0, R.string.menu_settings);
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	public void onDisconnected(String deviceName, String deviceAddress) {
		DebugManager.Companion.getInstance().i("onDisconnected(device=%s, address=%s)", deviceName, deviceAddress);

		// Reconnects to the same address at once on each disconnect while a device object exists.
		showNotice(R.string.not_connected);
		if (device != null) {
			device.connect(deviceAddress);
		}
	}

	@Override
	public void onError(Exception e) {
		DebugManager.Companion.getInstance().e(e.toString());
	}

	/**
	 * EventBus calls this on the main thread for each EmptyFullEvent posted while this activity is
	 * registered.
	 */
	public void onEventMainThread(EmptyFullEvent event) {
		// View-only screens ignore edit requests.
		if (viewOnly) {
			return;
		}

		// Stored before the dialog opens because the later save chain reads it from the field, not
		// from the event.
		calibrationType = event.getType();

		final EmptyFullValue row = event.getEmptyFullValue();
		final android.view.View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_weight, null);
		final AQuery view = new AQuery(dialogView);

		// The old field shows the current empty or full value for the event type and is read-only;
		// confirmWeightInput still requires it to be non-empty.
		EditText etOldAdc = ((AQuery) view.id(R.id.etOldAdc).text(
			Integer.toString(event.getType() == 0 ? row.getAdcEmpty() : row.getAdcFull()))).getEditText();

		etOldAdc.setEnabled(false);
		EditText etNewAdc = ((AQuery) view.id(R.id.etNewAdc).text("")).getEditText();

		final DialogInterface.OnClickListener onConfirm =
			(dialog, which) -> confirmWeightInput(view, row, event, dialog, which);

		AppUtil.showCustomDialog(
			themedContext,
			getString(
				event.getType() == 0
					? R.string.etc_settings_empty_weight_setting_title
					: R.string.etc_settings_full_weight_setting_title)
				.replace("{1}", Integer.toString(row.getChannel())),
			getString(R.string.enter_weight_value_to_be_changed),
			dialogView,
			onConfirm,
			AppUtil.onClickNothing,
			android.R.string.ok,
			android.R.string.cancel);
	}

	@Override
	public void onGetConnectedDeviceName(String value) {
		toast(getString(R.string.connected_with).replace("{1}", value));
	}

	@Override
	public void onGetToastMessageKey(String key) {
		// Resolves a string resource from its name; a key with no matching resource gives 0.
		int resId = getResources().getIdentifier(key, "string", getPackageName());
		toast(resId);
	}

	@Override
	public synchronized void onResume() {
		super.onResume();
		// Nothing here runs while the enable-Bluetooth request is pending.
		if (!bluetoothEnableRequested) {
			if (device != null) {
				// With Bluetooth off the user is asked to enable it: yes sets the pending flag and
				// starts the system request with code 2, no offers to close the screen, and the
				// method returns before any connection work.
				if (device.getAdapter() != null && !device.getAdapter().isEnabled()) {
					AlertDialog.Builder builder = new AlertDialog.Builder(themedContext);
					builder.setMessage(R.string.alert_dialog_turn_on_bt)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle(R.string.enable_bluetooth_title).setCancelable(false)
						.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								bluetoothEnableRequested = true;
								Intent intent = new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE");
								startActivityForResult(intent, 2);
							}
						}).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								showNoBluetoothDialog();
							}
						});
					builder.create().show();
					return;
				}

				// Connecting from saved state happens only when the screen was opened without an
				// address; with one, setupViews starts pairing instead.
				if (getIntent().getStringExtra("address") == null) {
					String address = preferences.getString("address", null);
					DebugManager.Companion.getInstance().i("onResume():: address: %s", address);
					// no saved address: try the network module once
					if (device.getAdapter() != null && device.getAdapter().isEnabled() && address == null) {
						if (connectAttempts == 0) {
							connectAttempts++;
							showNotice(R.string.connecting_device);
							connectNetworkModule();
						}
					}
					// A saved address connects to that device directly.
					if (device != null && !device.isConnected() && address != null) {
						showNotice(R.string.connecting_device);
						device.startAndConnect(address);
					}
					if (device != null && !device.isConnected() && address == null && connectAttempts == 0) {
						connectNetworkModule();
					}
					// Called even while the connection is still being made; requestDeviceData does
					// nothing until the device reports connected.
					requestDeviceData();
				}
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Cleared on each start so a flag left from an earlier visit does not block onResume.
		bluetoothEnableRequested = false;
	}

	@Override
	public void onStateNone(String deviceName, String deviceAddress) {
		showNotice(R.string.title_not_connected);
	}

	@Override
	public boolean onTouch(View v, MotionEvent e) {
		int action = e.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			touchStartX = e.getX();
		} else if (action == MotionEvent.ACTION_UP) {
			float moveX = touchStartX - e.getX();
			Math.abs(moveX);
		}
		// Returning true makes this listener consume every touch it receives.
		return true;
	}

	private void requestDeviceData() {
		// A connected but logged-out session logs in first; onReceiveLogin then calls back here.
		if (device != null && device.isConnected() && !application.isLoggedIn()) {
			login(false);
			return;
		}

		if (device != null && device.isConnected()) {
			// The indicator stays on until onReceiveFullAxleWeight or an error callback hides it.
			showLoading(true);
			try {
				DebugManager.Companion.getInstance().i("축 정보 요청");
				device.sendCommand(Command.FlashCarSelectAxleLinkAxle);
			} catch (Exception e) {
				DebugManager.Companion.getInstance().e("requestData() -> %s", e.getMessage());
				// A send failure restarts the device connection rather than retrying the command.
				device.restart();
			}
		}
	}

	/**
	 * Builds the weights to write for the edited event type: enabled rows keep their stored empty
	 * or full value, rows on the edited row's channel take the new value and disabled rows get 0.
	 * The array is indexed by each row's own index, and each ratio is that weight over the sum.
	 * Example: row 0 stored 100, row 1 edited to 300 and row 2 disabled give [100, 300, 0], sum
	 * 400 and ratios [0.25, 0.75, 0.0].
	 */
	public final void saveWeightValue(EmptyFullValue row, int newValue, EmptyFullEvent event) {
		try {
			showProgress(true, R.string.saving);
			showLoading(true);

			int weightSum = 0;
			int index;
			int length = emptyFullItems.size();

			axleWeights = new int[length];

			for (EmptyFullValue value : (List<EmptyFullValue>) emptyFullItems) {
				index = value.getIndex();
				// Rows whose index falls outside the list size are skipped and leave 0 in the
				// array.
				if (index < 0 || index >= length) {
					// Not in range
					continue;
				} else if (!value.isEnabled()) {
					axleWeights[index] = 0;
					continue;
				} else if (row.getChannel() == value.getChannel()) {
					axleWeights[index] = newValue;
				} else {
					axleWeights[index] = (event.getType() == 0 ? value.getAdcEmpty() : value.getAdcFull());
				}
			}

			for (int w : axleWeights) {
				weightSum += w;
			}
			// A sum of zero or less, e.g. with all rows disabled, stops the save before ratios are
			// computed.
			if (weightSum <= 0) {
				showLoading(false);
				toast(R.string.enter_weight_value_to_be_changed, Toast.LENGTH_LONG);
				return;
			}

			axleRatios = new double[axleWeights.length];
			length = axleWeights.length;
			for (int i = 0; i < length; ++i) {
				axleRatios[i] = 1.0d * axleWeights[i] / weightSum;
				DebugManager.Companion.getInstance().i(
					"axleRatio[%d]=%.2f=%d/%d", i, axleRatios[i], axleWeights[i], weightSum);
			}

			DebugManager.Companion.getInstance().i("중량 저장 요청");
			for (int w : axleWeights) {
				DebugManager.Companion.getInstance().i("axleWeight: %d", w);
			}
			// Writes the weights; the device's reply with an action other than 1 then sends
			// axleRatios, so both fields must be set before this call.
			device.sendCommand(
				event.getType() == 0 ? Command.FlashEmptyFullCalibrationEmptyAxleWeight
					: Command.FlashEmptyFullCalibrationFullAxleWeight, axleWeights);
		} catch (Exception e) {
			// Any failure hides the loading indicator and asks for the value again.
			DebugManager.Companion.getInstance().e(e.getMessage());
			e.printStackTrace();
			showLoading(false);
			toast(R.string.enter_weight_value_to_be_changed, Toast.LENGTH_LONG);
		}
	}

	/**
	 * Checks the dialog fields in order: old value present, new value present, and new value
	 * parsing as an int. Each failure shows a message and returns before the dialog is dismissed.
	 */
	private void
	confirmWeightInput(AQuery view, final EmptyFullValue row,
	                   final EmptyFullEvent event, DialogInterface dialog, int which) {
		if (((AQuery) view.id(R.id.etOldAdc)).getText() != null
			&& !StringUtil.isEmpty(((AQuery) view.id(R.id.etOldAdc)).getText().toString())) {
			if (((AQuery) view.id(R.id.etNewAdc)).getText() != null
				&& !StringUtil.isEmpty(((AQuery) view.id(R.id.etNewAdc)).getText().toString())) {

				final int newValue;
				try {
					// Non-numeric input, or a value out of int range such as 3000000000, fails
					// here.
					newValue = Integer.parseInt(((AQuery) view.id(R.id.etNewAdc)).getText().toString());

				} catch (Exception e) {
					toast(R.string.enter_weight_value_to_be_changed, Toast.LENGTH_LONG);
					return;
				}
				dialog.dismiss();

				// Saving is posted to the UI thread after the dialog is dismissed.
				runOnUiThread(() -> saveWeightValue(row, newValue, event));

			} else {
				toast(R.string.enter_weight_value_to_be_changed, Toast.LENGTH_LONG);
			}
		} else {
			toast(R.string.enter_weight_value_old, Toast.LENGTH_LONG);
		}
	}

	private void requestDeviceDataOnUiThread() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				requestDeviceData();
			}
		});
	}

	private void setupViews() {
		// Buttons are bound by method name through AQuery, so the onClick method names must stay
		// as they are.
		dialogHelper.id(R.id.btClose).clicked(this, "onClickClose");
		dialogHelper.id(R.id.btAxleSettings).clicked(this, "onClickAxleSettings");
		dialogHelper.id(R.id.btSensorSettings).clicked(this, "onClickSensorSettings");
		dialogHelper.id(R.id.btCarSettings).clicked(this, "onClickCarSettings");
		dialogHelper.id(R.id.btSensorValue).clicked(this, "onClickSensorValue").background(R.drawable.bg_button_white)
			.textColor(Color.parseColor("#060809"));
		dialogHelper.id(R.id.btEmptyFullValue).clicked(this, "onClickEmptyFullValue");
		// The current screen's button is drawn blue with white text, while the sensor value button
		// is set to white.
		dialogHelper.id(R.id.btEmptyFullWeight).background(R.drawable.bg_button_blue)
			.textColor(Color.parseColor("#ffffff"));

		// View-only mode hides the three settings buttons; otherwise only admin and manager user
		// types see them.
		viewOnly = getIntent().getBooleanExtra("as", false);
		if (viewOnly) {
			dialogHelper.id(R.id.btAxleSettings).invisible();
			dialogHelper.id(R.id.btSensorSettings).invisible();
			dialogHelper.id(R.id.btCarSettings).invisible();
		} else if (currentUserType == UserType.ADMIN
			|| currentUserType == UserType.ADMIN_WITH_AUTOSTART
			|| currentUserType == UserType.ADMIN_WITH_AUTOSTART_WITHOUT_PAYLOAD
			|| currentUserType == UserType.MANAGER) {
			// view all
		} else {
			dialogHelper.id(R.id.btAxleSettings).invisible();
			dialogHelper.id(R.id.btSensorSettings).invisible();
			dialogHelper.id(R.id.btCarSettings).invisible();
		}

		// The list must exist before the adapter, which is given this same instance.
		emptyFullItems = new ArrayList();
		listAdapter = new EmptyFullAdapter(context, R.layout.list_empty_full_weight, emptyFullItems);
		dialogHelper.id(R.id.listView).adapter(listAdapter);

		clearEmptyFullList();

		showNotice(R.string.etc_settings_empty_full_weight);

		// A new device is created only when none exists, and it is stored in the application.
		if (device == null) {
			device = new BriteVioDevice(this, this);
			application.setBriteVio(device);
		}

		setListeners();
		// With no Bluetooth adapter the screen offers to close; an "address" extra starts pairing
		// with that device.
		if (device.getAdapter() == null) {
			showNoBluetoothDialog();
		} else {
			if (getIntent().getStringExtra("address") != null) {
				final String address = getIntent().getStringExtra("address");
				DebugManager.Companion.getInstance().i("pairingDevice(%s)", address);
				pairingDevice(address);
			}
		}
	}

	private void showNoBluetoothDialog() {
		final DialogInterface.OnClickListener onFinish = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		};
		// Confirming finishes the activity, and the dialog is made non-cancelable.
		AppUtil.showAlertDialog(themedContext, R.string.alert_dialog_no_bt, onFinish, AppUtil.onClickNothing,
			android.R.string.ok, android.R.string.cancel)
			.setCancelable(false);
	}

	public final void stopLoading() {
		showLoading(false);
	}

	/**
	 * Shows the axle rows up to the received axle count and hides the rest.
	 */
	public final void updateAxleRows() {
		int rowResId;
		// Rows rlAxle1 to rlAxle6 are found by name; with axleCount 3, rows 1 to 3 show and rows 4
		// to 6 are gone, and the initial -1 hides all six.
		for (int i = 1; i <= 6; ++i) {
			rowResId = getResources().getIdentifier(
				String.format(Locale.getDefault(), "rlAxle%d", i), "id", getPackageName());
			if (i <= axleCount) {
				dialogHelper.id(rowResId).visible();
			} else {
				dialogHelper.id(rowResId).gone();
			}
		}
	}

	/**
	 * The empty overrides from here to the end are replies this screen does nothing with.
	 */
	@Override
	public void onReceiveAdc(int[] values) {
	}

	@Override
	public void onReceiveAutoSetSensorLink(boolean success) {
	}

	@Override
	public void onReceiveAxleError(int[] values) {
	}

	@Override
	public void onReceiveAxleLinkAlgorithm(int[] values) {
	}

	@Override
	public void onReceiveAxleLinkCorrectionFactor(double[] values) {
	}

	@Override
	public void onReceiveAxleLinkUnitWeight(int[] values) {
	}

	@Override
	public void onReceiveAxleSuspension(int action, int[] values) {
	}

	@Override
	public void onReceiveBackAdc(int[] values) {
	}

	@Override
	public void onReceiveBackCount(int[] values) {
	}

	@Override
	public void onReceiveCalSpan(double[] values) {
	}

	@Override
	public void onReceiveCalZero(double[] values) {
	}

	@Override
	public void onReceiveCanEf(int[] values) {
	}

	@Override
	public void onReceiveCarZeroPayloadError(int value) {
	}

	@Override
	public void onReceiveCarZeroPayloadWeight(int value) {
	}

	@Override
	public void onReceiveCh(int[] values) {
	}

	@Override
	public void onReceiveCount(int[] values) {
	}

	@Override
	public void onReceiveEmptyLcgWeight(int[] values) {
	}

	@Override
	public void onReceiveEmptySensorAdc(int action, int[] values) {
	}

	@Override
	public void onReceiveFirmwareVersion(String version) {
	}

	@Override
	public void onReceiveFlashEquipmentInfoClientConnected(int action, String value) {
	}

	@Override
	public void onReceiveFullLcgWeight(int[] values) {
	}

	@Override
	public void onReceiveFullSensorAdc(int action, int[] values) {
	}

	@Override
	public void onReceiveFw(int[] values) {
	}

	@Override
	public void onReceiveHistoryAmount(int[] values) {
	}

	@Override
	public void onReceiveHistoryRestoreFromFlash(boolean success) {
	}

	@Override
	public void onReceiveHw(int[] values) {
	}

	@Override
	public void onReceiveLcgError(int[] values) {
	}

	@Override
	public void onReceiveLcgLinkAlgorithm(int[] values) {
	}

	@Override
	public void onReceiveLcgLinkUnitWeight(int[] values) {
	}

	@Override
	public void onReceiveLcgTotalAmount(int totalAmount) {
	}

	@Override
	public void onReceiveLcgWeight(int[] values) {
	}

	@Override
	public void onReceiveLiftAxleStatus(int[] values) {
	}

	@Override
	public void onReceiveLink(int[] values) {
	}

	@Override
	public void onReceiveMiddleAxleRatio(double[] values) {
	}

	@Override
	public void onReceiveMiddleAxleWeight(int[] values) {
	}

	@Override
	public void onReceiveMiddleLcgWeight(int[] values) {
	}

	@Override
	public void onReceiveMiddleSensorAdc(int[] values) {
	}

	@Override
	public void onReceiveNetworkModuleClearFlashAll(boolean success) {
	}

	@Override
	public void onReceiveNetworkModuleResetZeroPayload(boolean success) {
	}

	@Override
	public void onReceiveNetworkModuleWriteEquipmentInfoToFlash(boolean success) {
	}

	@Override
	public void onReceivePosition(int[] values) {
	}

	@Override
	public void onReceivePushAutoZero(int[] values) {
	}

	@Override
	public void onReceiveReadCarSelectFromFlash(boolean success) {
	}

	@Override
	public void onReceiveSensorLinkChannel(int[] values) {
	}

	@Override
	public void onReceiveSensorLinkSn(int[] values) {
	}

	@Override
	public void onReceiveSensorLinkTotalAmount(int totalAmount) {
	}

	@Override
	public void onReceiveSensorLinkUnitWeight(int[] values) {
	}

	@Override
	public void onReceiveSensorModulePositionSet(boolean success) {
	}

	@Override
	public void onReceiveSerialNumber(int action, String value) {
	}

	@Override
	public void onReceiveSn(int[] values) {
	}

	@Override
	public void onReceiveSpiEf(int[] values) {
	}

	@Override
	public void onReceiveTemp(int[] values) {
	}

	@Override
	public void onReceiveType(int[] values) {
	}

	@Override
	public void onReceiveValue(double[] values) {
	}

	@Override
	public void onReceiveWriteCarSelectToFlash(boolean success) {
	}

	@Override
	public void onReceiveYw(int[] values) {
	}

	@Override
	public void onReceiveZp(int[] values) {
	}

}
