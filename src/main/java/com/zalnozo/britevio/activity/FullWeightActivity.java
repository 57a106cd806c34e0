/*
 * Shows and edits the full-load weight of each axle on a Bluetooth-connected BriteVioDevice, and
 * writes the edited weights back through a chain of device commands. After connecting and logging
 * in, requestAxleTotal starts a read chain in which each reply handler sends the next command:
 * axle count, sensor channels, sensor unit weights, axle weights, axle ratios and sensor ADC,
 * which ends in three sensor panels. Saving sends the edited axleWeights; handlers then see a code
 * other than 1 and send, in turn, ratios, load-cell calculation, date/time, location, calibration
 * state, ADC, flash write, history copy and parameter set, whose result is toasted. The fields
 * axleCount, axleWeights, axleRatios, sensorChannels and sensorUnitWeights are filled by these
 * replies and changed by the weight-input dialog, so a read must finish before an edit or save
 * uses them.
 */
package com.zalnozo.britevio.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.method.DigitsKeyListener;
import android.view.ContextMenu;
import android.view.LayoutInflater;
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

import de.greenrobot.event.EventBus;

import device.BluetoothStateListener;
import device.FunctionCommand;
import device.Command;
import device.BriteVioDevice;

import event.ChangeSavedEvent;
import event.ResendRequestEvent;

import androidx.core.content.ContextCompat;

import kr.co.judico.britevio.R;

import app.britevio.listener.AxleSettingListener;
import app.britevio.listener.CommandResultListener;
import app.britevio.listener.ConnectionErrorListener;
import app.britevio.listener.DeviceInfoListener;
import app.britevio.listener.InvalidDataListener;
import app.britevio.listener.MeasurementListener;
import app.britevio.listener.RawDataListener;

import app.britevio.util.ChangesChecker;
import app.britevio.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 만차중량유지관리 화면
 */
public class FullWeightActivity extends BaseMenuActivity
		implements BluetoothStateListener, View.OnTouchListener,
		AxleSettingListener, MeasurementListener, CommandResultListener, RawDataListener,
		PopupMenu.OnMenuItemClickListener,
		ConnectionErrorListener, DeviceInfoListener, InvalidDataListener {

    // region Private fields

	/**
	 * 블루투스 활성화 요청 중이면 onResume 처리를 건너뜀
	 */
	public boolean skipBluetoothPrompt;
	/**
	 * 만차 중량 입력 메뉴 ID
	 */
    public final int MENU_WEIGHT_INPUT = 1;
	/**
	 * 환경설정 메뉴 ID
	 */
    public final int MENU_SETTINGS = 2;
	/**
	 * 변경 확인에 사용하는 캘리브레이션 코드
	 */
	public final int CALIBRATION_CODE = 15;
	/**
	 * 축 개수
	 */
    public int axleCount;
	/**
	 * 축 별 하중(kg)
	 */
    public int[] axleWeights;
	/**
	 * 축 별 Sensor Linked 정보
	 */
	public int[] sensorChannels;
	/**
	 * 축 별 Sensor 무게
	 */
	public int[] sensorUnitWeights;
	/**
	 * Calibration 위치 정보
	 */
	public String location;
	/**
	 * 만차 비율
	 */
	public double[] axleRatios;
	/**
	 * 네트워크 모듈 연결 시도 횟수
	 */
	public int connectAttempts = 0;

	// endregion

	// region Override Method

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.empty_weight_activity);
		// Registering before setupViews lets onEventMainThread receive ResendRequestEvent posts;
		// onDestroy unregisters to match.
		EventBus.getDefault().register(this);
		setupViews();
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Cleared here so the Bluetooth prompt in onResume can show again after the screen has
		// been stopped and started.
		skipBluetoothPrompt = false;
	}

	@Override
	public synchronized void onResume() {
		super.onResume();

		// The flag is set when the enable request is launched, so coming back from it does not
		// raise the dialog again. onStart or the accepted request clears it.
		if (skipBluetoothPrompt) {
			return;
		}

		// Every connection step needs a device object; setupViews creates one when the application
		// has none.
		if (device != null) {
			if (device.getAdapter() != null && !device.getAdapter().isEnabled()) {
				AlertDialog.Builder builder = new AlertDialog.Builder(themedContext);
				builder.setMessage(R.string.alert_dialog_turn_on_bt);
				builder.setIcon(android.R.drawable.ic_dialog_alert);
				builder.setTitle(R.string.enable_bluetooth_title);
				builder.setCancelable(false);
				builder.setPositiveButton(android.R.string.yes, (di, which) -> requestBluetoothEnable(di, which));
				builder.setNegativeButton(android.R.string.no, (di, which) -> onBluetoothEnableDeclined(di, which));
				builder.create().show();
			}

			// An "address" extra means setupViews already paired with that device, so the
			// automatic connection below is skipped.
			if (getIntent().getStringExtra("address") == null) {
				String address = preferences.getString("address", null);
				DebugManager.Companion.getInstance().i("address: %s", address);

				// With the adapter on and no saved address, the network module is tried once;
				// connectAttempts stops later resumes from repeating it.
				if ((device.getAdapter() != null && device.getAdapter().isEnabled()) && address == null) {
					if (connectAttempts == 0) {
						connectAttempts++;
						connectNetworkModule();
					}
				}

				// A saved address comes from an earlier onConnected, so a known device is
				// reconnected directly.
				if (device != null && !device.isConnected() && address != null) {
					device.startAndConnect(address);
				}

				// Covers the case where the adapter is off or missing; together with the block
				// above, connectNetworkModule runs at most once per screen instance when no
				// address is saved.
				if (device != null && !device.isConnected() && address == null && connectAttempts == 0) {
					connectAttempts++;
					connectNetworkModule();
				}

				// Does nothing unless already connected; on a fresh connection the read chain
				// starts instead from onReceiveLogin after login(false).
				requestAxleTotal();
			}
		}
	}

	@Override
	public void onStateNone(String title, String value) {
		showNotice(R.string.title_not_connected);
	}

	@Override
	public void onBluetoothNotSupported() {
		alert(R.string.enable_bluetooth_title, R.string.bluetooth_not_supported, AppUtil.onClickNothing);
	}

	@Override
	public void onGetConnectedDeviceName(String deviceName) {
		// The "{1}" placeholder in the string resource is replaced by the device name.
		toast(getString(R.string.connected_with).replace("{1}", deviceName));
	}

	@Override
	public void onConnecting(String name, String address) {
		showNotice(R.string.title_connecting);
	}

	@Override
	public void onConnected(String name, String address) {
		showNotice(R.string.full_weight_notice);
		// The address is saved so a later onResume can reconnect without a search, and
		// login(false) follows; its reply in onReceiveLogin starts the read chain.
		setBluetoothButton(true);

		if (address != null) {
			preferences.edit().putString("address", address).apply();
		}

		if (device != null) {
			login(false);
		}
	}

	@Override
	public void onDisconnected(String name, String address) {
		DebugManager.Companion.getInstance().i("onDisconnected(device=%s, address=%s)", name, address);
		showNotice(R.string.not_connected);

		if (device != null) {
			// Tries to reconnect to the same address as soon as the link drops.
			device.connect(address);
		}
	}

	@Override
	public void onError(final Exception ex) {
		// Hides the loading indicator so a failed command does not leave the screen blocked.
		showLoading(false);
		DebugManager.Companion.getInstance().e(ex.toString());
	}

	@Override
	public void onGetToastMessageKey(String key) {
		// The key is looked up as a string resource name; getIdentifier returns 0 when no string
		// has that name.
		int resId = getResources().getIdentifier(key, "string", getPackageName());
		toast(resId);
	}

	@Override
	public void onInvalidData(int errorKind, int errorData) {
		// The work is moved to the UI thread because handleInvalidData shows a toast and may show
		// the loading indicator.
		runOnUiThread(() -> handleInvalidData());
	}

	@Override
	public void onInvalidPacket() {
		runOnUiThread(() -> showInvalidPacketError());
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.add(0, MENU_WEIGHT_INPUT, 0, R.string.menu_weight_input);
		menu.add(0, MENU_SETTINGS, 0, R.string.menu_settings);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Handles the two context menu entries added in onCreateContextMenu by their MENU_* ids;
		// other ids go to the superclass options handler.
		switch (item.getItemId()) {
			case MENU_WEIGHT_INPUT:
				openWeightInput();
				return true;
			case MENU_SETTINGS:
				openSettings();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		// The popup menu uses resource ids, separate from the MENU_* constants of the context
		// menu.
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
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request code 1 connects. An accepted Bluetooth enable request (code 2) clears
		// skipBluetoothPrompt, so onResume connects.
		if (requestCode == 1 && resultCode == RESULT_OK) {
	        connectDevice(data);
	    } else if (requestCode == 2 && resultCode == RESULT_OK) {
			skipBluetoothPrompt = false;
		}
	}

	@Override
	public void onReceiveCalcLoadCellWeight(boolean isSuccess) {
		DebugManager.Companion.getInstance().i("Calibration 날짜/시간 설정 요청");
		// yyyy-MM-dd HH:mm:ss gives 19 characters; the left-justified %1$-30s format adds 11
		// trailing spaces to fill a 30-character field.
		Object[] args = new Object[] { new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) };
		// Save chain step after the load-cell calculation; isSuccess is not checked, so the chain
		// goes on either way.
		device.sendCommand(Command.FlashEmptyFullCalibrationDateTime, String.format("%1$-30s", args));
    }

	@Override
	public void onReceiveDateTime(int benchmark, String dateTime) {
		DebugManager.Companion.getInstance().i("Calibration 위치 정보 설정 요청");
		// location was set to "" by the save action, so this sends 100 spaces; a longer string
		// would not be cut by the format.
		device.sendCommand(Command.FlashEmptyFullCalibrationLocation, String.format("%1$-100s", location));
    }

	@Override
	public void onReceiveLocation(int type, String location) {
		DebugManager.Companion.getInstance().i("Calibration 종류 설정 요청");
		// Next save step; its reply arrives in onReceiveCalState.
		device.sendCommand(Command.FlashEmptyFullCalibrationCalState, 3);
    }

	@Override
	public void onReceiveCalState(int type, int state) {
		DebugManager.Companion.getInstance().i("센서 ADC값 요청");
		// The reply comes to onReceiveAdc, which writes the values back as full sensor ADC.
		device.sendCommand(Command.SensorCanBufferAdc);
	}

	// endregion

	// region Event Method

    public void onClickCalibration(View view) {
    	startClickAnimation(view);
        // finish() replaces this screen, so Back does not return to it.
        startActivity(new Intent(this, CalibrationActivity.class));
        finish();
    }
	
	public void onClickCancel(View view) {
    	startClickAnimation(view);
    	// Discards unsaved edits by reading every value again from the device.
    	requestAxleTotal();
    }
    
    public void onClickClear(View view) {
    	startClickAnimation(view);

		Resources resources = getResources();
		int resourceId;
    	// Clears the seven fixed display slots; the bound check is needed because the array length
    	// comes from the device reply.
    	for (int i = 0; i < 7; i++) {
			resourceId = resources.getIdentifier(String.format(Locale.getDefault(), "tvWeight%d", i + 1), "id", getPackageName());
    		dialogHelper.id(resourceId).text("0.0");
			if (i < axleWeights.length) {
				axleWeights[i] = 0;
			}
    	}
    	
    	dialogHelper.id(R.id.tvWeightSum).text("0.0");
    }

	public void onClickClose(View view) {
		startClickAnimation(view);
		finish();
	}
    
    public void onClickEmptyWeight(View view) {
    	startClickAnimation(view);
		Intent intent = new Intent(this, EmptyWeightActivity.class);
		// The admin marker is passed on so the next screen knows the user type.
		if (application.isAdmin()) {
			intent.putExtra("user", "admin");
		}

    	startActivity(intent);
    	finish();
	}
    
    public void onClickFullWeight(View view) {
		startClickAnimation(view);
		// Restarts this same screen, which reconnects and reloads in onResume.
		Intent intent = new Intent(this, FullWeightActivity.class);
		if (application.isAdmin()) {
			intent.putExtra("user", "admin");
		}

    	startActivity(intent);
    	finish();
	}
    
    public void onClickRecovery(View view) {
    	startClickAnimation(view);
        startActivity(new Intent(this, RecoveryWeightSettingsActivity.class));
        finish();
    }
	
	// 만차중량 설정 저장 처리
	public void onClickSave(View view) {
		startClickAnimation(view);

		DialogInterface.OnClickListener onClickListener = (di, which) -> confirmSaveAxleWeights(di, which);
		// Confirming calls confirmSaveAxleWeights; the message text is enlarged to 20 scaled
		// pixels.
		TextView message = AppUtil.showAlertDialog(themedContext, R.string.full_weight_confirm_save_title, R.string.full_weight_confirm_save_message, onClickListener,
				AppUtil.onClickNothing, android.R.string.ok, android.R.string.cancel).findViewById(android.R.id.message);
		message.setTextSize(20);
	}

	public final void confirmSaveAxleWeights(DialogInterface dialogInterface, int i) {
		// Emptied so the location step of the save chain sends a blank, padded field.
		location = "";
		showProgress(true, R.string.saving);
		showLoading(true);
		// Started with CALIBRATION_CODE on its own thread while the command chain runs.
		new Thread(new ChangesChecker(CALIBRATION_CODE)).start();
		DebugManager.Companion.getInstance().i("만차 중량 저장 요청");
		// Starts the save chain; the reply reaches onReceiveFullAxleWeight with a code other than
		// 1 and continues with the ratios.
		device.sendCommand(Command.FlashEmptyFullCalibrationFullAxleWeight, (Object) axleWeights);
	}
	
	public void onClickAxleWeight(View view) {
    	startClickAnimation(view);
    	
    	DebugManager.Companion.getInstance().i("onClickAxleWeight(v)");
    	
    	// The view tag holds the target: 1 to 7 for an axle, 0 for the total, and -1 once a row is
    	// locked by an earlier edit.
    	final int id = Integer.parseInt((String) view.getTag());
    	
    	// Axles past the vehicle's count are ignored; -1 and 0 pass this test and are handled
    	// below.
    	if (id > axleCount) {
    		DebugManager.Companion.getInstance().i("축 범위 밖이라서 벗어남 -> id: %d, axleCount: %d", id, axleCount);
    		return;
    	}
    	
    	// A locked row only shows a notice: after a total edit every axle row is tagged -1, after
    	// an axle edit the total row is.
    	if (id == -1) {
			toast(view.getId() == R.id.llAxleSum ? R.string.empty_weight_notice_total_weight : R.string.empty_weight_notice_axle_weight, Toast.LENGTH_LONG);
    		return;
		}
    	
    	int sum = 0;
    	
    	for (int weight : axleWeights) {
    		sum += weight;
    	}

    	// The dialog starts with the axle's stored weight, or with the sum of all weights when the
    	// total is tapped.
    	final int w = (id != 0) ? axleWeights[id - 1] : sum;
		LinearLayout layout = (LinearLayout)((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.input_weight, null);
    	final EditText editText = layout.findViewById(R.id.etValue);
    	// Only digits and at most five characters can be typed, so parseInt below receives a
    	// non-negative number no larger than 99999.
    	editText.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
    	editText.setText(String.format(Locale.getDefault(), "%d", w));
	    editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(5) });
	    editText.requestFocus();
        editText.setSelection(editText.length());
	    
	    DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// An empty entry shows a warning and keeps the stored values.
				if (editText.getText() == null || StringUtil.isEmpty(editText.getText().toString())) {
					AppUtil.showAlertDialog(themedContext, R.string.enter_weight_title, R.string.enter_weight, AppUtil.onClickNothing, AppUtil.onClickNothing, android.R.string.ok, -1);
					return;
				}

				Resources resources = getResources();
				final int resourceId;

				if (id == 0) {
					resourceId = R.id.tvWeightSum;
				} else {
					resourceId = resources.getIdentifier(String.format(Locale.getDefault(), "tvWeight%d", id), "id", getPackageName());
				}

				// Commas are removed before parsing, in case the field holds a grouped number.
				int value = Integer.parseInt(editText.getText().toString().replace(",", ""));

				if (resourceId == R.id.tvWeightSum) { // 총 중량 탭
					DebugManager.Companion.getInstance().i("총 중량 탭, value=%d", value);

					// A total above 159996 is rejected with the limit formatted into the message.
					if (value > 159996) {
						AppUtil.showAlertDialog(themedContext, getString(R.string.invalid_value_title), getString(R.string.invalid_total_weight).replace("{1}", StringUtil.getNumericFormat(159996)),
								AppUtil.onClickNothing, AppUtil.onClickNothing, android.R.string.ok, -1);
						return;
					}

					// Locks all seven axle rows so they cannot be changed apart from the new
					// total.
					for (int i = 1; i <= 7; i++) {
						dialogHelper.id(resources.getIdentifier(String.format(Locale.getDefault(), "llAxle%d", i), "id", getPackageName())).tag("-1");
					}

					// 비율을 반영해서 중량 변경
					if (axleRatios != null) {
						int i = 0;

						// Splits the total by the stored ratios, rounding each part: total 20000
						// with ratios 0.25, 0.25, 0.5 gives 5000, 5000 and 10000; the ratios array
						// must not be longer than axleWeights.
						for (double r : axleRatios) {
							axleWeights[i] = (int) Math.round(value * r);
							DebugManager.Companion.getInstance().i("axleWeight[%d]=%d=value(%d) * r(%f)", i, (int) Math.round(value * r), value, r);
							i++;
						}
					}
				} else { // 축 중량 탭
					DebugManager.Companion.getInstance().i("축 중량 탭");

					// A single axle above 39999 is rejected with that limit in the message.
					if (value > 39999) {
						AppUtil.showAlertDialog(themedContext, getString(R.string.invalid_value_title),
								getString(R.string.invalid_weight).replace("{1}", StringUtil.getNumericFormat(39999)),
								AppUtil.onClickNothing, AppUtil.onClickNothing, android.R.string.ok, -1);
						return;
					}

					// Locks the total row so it cannot be changed apart from the axle values.
					dialogHelper.id(R.id.llAxleSum).tag("-1");
					axleWeights[id - 1] = value;

					// 중량을 반영해서 비율 변경
					int axleTotalWeight = 0;

					// Sums seven entries, so axleWeights must hold at least seven elements here.
					for (int i = 1; i <= 7; i++) {
						axleTotalWeight += axleWeights[i - 1];
					}

					if (axleRatios != null) {
						int i = 0;

						for (double r : axleRatios) {
							// Each ratio becomes the axle's share of the total, e.g. weights 6000
							// and 4000 give 0.6 and 0.4; a zero total gives 0.0 rather than
							// dividing by zero.
							axleRatios[i] = (axleTotalWeight == 0) ? 0.0 : (axleWeights[i] * 1.0 / axleTotalWeight) * 1.0;
							DebugManager.Companion.getInstance().i("axleRatio[%d]=%.2f=%d/%d", i, axleRatios[i], axleWeights[i], axleTotalWeight);
							i++;
						}
					}
				}

				// Shows the entered value, then redraws all seven rows; axles past axleCount show
				// "-" yet are still added to the sum.
				dialogHelper.<TextView>id(resourceId).text(StringUtil.getNumericFormat(value));
				int weightSum = 0;

				for (int i = 1; i <= 7; i++) {
					dialogHelper.<TextView>id(resources.getIdentifier(String.format(Locale.getDefault(), "tvWeight%d", i), "id", getPackageName())).text((i > axleCount) ? "-" : StringUtil.getNumericFormat(axleWeights[i - 1]));
					weightSum += axleWeights[i - 1];
				}

				dialogHelper.<TextView>id(R.id.tvWeightSum).text(StringUtil.getNumericFormat(weightSum));
			}
	    };
	    
	    String title;
		if (id == 0) {
			title = getString(R.string.enter_total_weight_title);
		} else {
			// The "{1}" placeholder is replaced by the axle number.
			title = getString(R.string.enter_weight_title).replace("{1}", Integer.toString(id));
		}
	    
	    AppUtil.showCustomDialog(themedContext, title, null, layout, onClickListener, AppUtil.onClickNothing, android.R.string.yes, android.R.string.cancel);
    }

	// endregion

	// region Receive Method

	/**
	 * Flash에서 읽은 정보로 나머지 Parameter 값들 설정 요청
 	 */
	@Override
	public void onReceiveHistoryWriteToFlash(boolean isSuccess) {
		DebugManager.Companion.getInstance().i("Flash에서 읽은 정보로 나머지 Parameter 값들 설정 요청");
		// The reply comes to onReceiveSetParameter, the last step of the save chain.
		device.sendFunction(FunctionCommand.NetworkModuleSetParameter);
    }

	@Override
	public void onReceiveSensorLinkChannel(int[] values) {
		// Stored for onReceiveFullSensorAdc, which places each channel into a panel.
		sensorChannels = values;
		DebugManager.Companion.getInstance().i("센서 정보 요청");
		device.sendCommand(Command.FlashCarSelectSensorLinkUnitWeight);
	}

	@Override
	public void onReceiveSensorLinkUnitWeight(int[] values) {
		sensorUnitWeights = values;
		DebugManager.Companion.getInstance().i("만차 축 중량 정보 요청");
		// Sent without data, so the reply takes the code 1 branch of onReceiveFullAxleWeight and
		// shows the weights.
		device.sendCommand(Command.FlashEmptyFullCalibrationFullAxleWeight);
	}

	@Override
	public void onReceiveFullSensorAdc(int code, int[] values) {
		// Code 1 draws the sensor panels; any other code continues the save chain by writing the
		// calibration to flash.
		if (code == 1) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					int i = 0;
					
					for (int value : values) {
						DebugManager.Companion.getInstance().i("values[%d]=%d", i++, value);
					}
					
					LinearLayout llSensor1 = (LinearLayout) dialogHelper.id(R.id.llSensor1).getView();
					LinearLayout llSensor2 = (LinearLayout) dialogHelper.id(R.id.llSensor2).getView();
					LinearLayout llSensor3 = (LinearLayout) dialogHelper.id(R.id.llSensor3).getView();
					
					llSensor1.removeAllViews();
					llSensor2.removeAllViews();
					llSensor3.removeAllViews();
					
					// j advances only for linked channels, so sensorChannels and values are
					// indexed by the count of linked entries: unit weights 100, -1, 100 use
					// indexes 0 and 1.
					if (sensorUnitWeights != null) {
						int j = 0;
						
						for (int unitWeight : sensorUnitWeights) {
							// 차종별로 연결되지 않은 채널인지 검사
							if (unitWeight == -1) {
								continue;
							}
							
							ViewGroup viewGroup = null;
							
							// Channels 1 to 20 go to the first panel, 21 to 40 and 101 to 103 to
							// the second, 401 and 402 to the third; any other number is not shown,
							// e.g. channel 102 lands in the second panel.
							if ((sensorChannels[j] >= 1 && sensorChannels[j] <= 20)) { // 전축
								viewGroup = llSensor1;
							} else if ((sensorChannels[j] >= 21 && sensorChannels[j] <= 40) // SP 중축
									|| (sensorChannels[j] >= 101 && sensorChannels[j] <= 103)) { // LC 중축
								viewGroup = llSensor2;
							} else if (sensorChannels[j] >= 401 && sensorChannels[j] <= 402) { // 기타
								viewGroup = llSensor3;
							}

							if (viewGroup != null && sensorChannels[j] > 0) {
								addChannelView(viewGroup, String.format(Locale.getDefault(), "CH%d", sensorChannels[j]), String.format(Locale.getDefault(), "%d", values[j]));
							}
							
							j++;
						}
					}
					
					// A panel with no channel gets one blank row, so it does not collapse.
					if (llSensor1.getChildCount() == 0) {
						addChannelView(llSensor1, "","");
					}
					
					if (llSensor2.getChildCount() == 0) {
						addChannelView(llSensor2, "", "");
					}
					
					if (llSensor3.getChildCount() == 0) {
						addChannelView(llSensor3, "", "");
					}
					
					// The ADC panels are the last read step, so loading ends here.
					showLoading(false);
				}
			});
		} else {
			DebugManager.Companion.getInstance().i("캘리브레이션 변경 사항 저장 요청");
			device.sendFunction(FunctionCommand.NetworkModuleWriteCalibrationToFlash);
		}
	}

	@Override
	public void onReceiveFullAxleRatio(int code, double[] values) {
		// Kept for the total-weight edit in onClickAxleWeight and sent back unchanged or edited
		// during a save.
		axleRatios = values;

		int i = 0;
		for (double value : values) {
			DebugManager.Companion.getInstance().i("values[%d]=%.2f", i++, value);
		}

		// Code 1 continues the read with the sensor ADC; any other code continues the save chain
		// with the load-cell calculation.
		if (code == 1) {
			device.sendCommand(Command.FlashEmptyFullCalibrationFullSensorAdc);
		} else {
			device.sendFunction(FunctionCommand.NetworkModuleCalcLoadCellWeight);
		}
	}

	@Override
	public void onReceiveFullAxleWeight(int code, int[] values) {
		if (code == 1) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The device array replaces axleWeights, so its length decides how many
					// entries later edits and saves use.
					axleWeights = values;
					int i = 0;
					int weightSum = 0;

					if (values != null) {
						for (int value : values) {
							int resourceId = getResources().getIdentifier(String.format(Locale.getDefault(), "tvWeight%d", ++i), "id", getPackageName());
							// getIdentifier returns 0 when no tvWeightN view exists, so entries
							// past the seventh are summed but not shown.
							if (resourceId > 0) {
								dialogHelper.<TextView>id(resourceId).text((i > axleCount) ? "-" : StringUtil.getNumericFormat(value));
							}

							int unitResourceId = getResources().getIdentifier(String.format(Locale.getDefault(), "tvUnit%d", i), "id", getPackageName());
							if (unitResourceId > 0) {
								// Unit labels are hidden for axles past axleCount, matching the
								// "-" shown in their weight field.
								if (i > axleCount) {
									dialogHelper.<TextView>id(unitResourceId).invisible();
								} else {
									dialogHelper.<TextView>id(unitResourceId).visible();
								}
							}

							weightSum += value;
						}
					}

					// The total includes every value in the reply, even those past axleCount.
					dialogHelper.<TextView>id(R.id.tvWeightSum).text(StringUtil.getNumericFormat(weightSum));

					DebugManager.Companion.getInstance().i("만차 축 비율 요청");
					device.sendCommand(Command.FlashEmptyFullCalibrationFullAxleRatio);
				}
			});
		} else {
			DebugManager.Companion.getInstance().i("만차 중량 비율 저장 요청");
			// Sends the ratios as they stand, including any recomputed by an axle edit; the reply
			// reaches onReceiveFullAxleRatio.
			device.sendCommand(Command.FlashEmptyFullCalibrationFullAxleRatio, (Object) axleRatios);
		}
	}

	@Override
	public void onReceiveCheckSumError() {
		DebugManager.Companion.getInstance().i("onReceiveCheckSumError()");
		// A checksum error restarts the whole read chain from the axle count.
		requestAxleTotalOnUiThread();
	}

	/**
	 * 축 수 응답
	 * @param amount 축 수
	 */
	@Override
	public void onReceiveAxleTotalAmount(int code, int amount) {
		DebugManager.Companion.getInstance().i("축 수 수신: %d축", amount);
		// Limits which axle rows can be tapped and which show values.
		this.axleCount = amount;
		DebugManager.Companion.getInstance().i("센서 채널 정보 요청");
		device.sendCommand(Command.FlashCarSelectSensorLinkChannel);
	}

	@Override
	public void onReceivePushAutoZero(int[] values) {
	}
	
	@Override
	public void onReceiveMiddleSensorAdc(int[] values) {
	}
	
	@Override
	public void onReceiveMiddleAxleWeight(int[] values) {
	}
	
	@Override
	public void onReceiveMiddleAxleRatio(double[] values) {
	}
	
	@Override
	public void onReceiveFullLcgWeight(int[] values) {
	}
	
	@Override
	public void onReceiveMiddleLcgWeight(int[] values){
	}
	
	@Override
	public void onReceiveBackAdc(int[] values) {
	}
	
	@Override
	public void onReceiveBackCount(int[] values) {
	}
	
	@Override
	public void onReceiveSn(int[] values) {
	}
	
	@Override
	public void onReceiveEmptySensorAdc(int code, int[] values) {
	}
	
	@Override
	public void onReceiveHistoryRestoreFromFlash(boolean result) {
	}
	
	@Override
	public void onReceiveWriteCarSelectToFlash(boolean result) {
	}
	
	@Override
	public void onReceiveReadCarSelectFromFlash(boolean result) {
	}
	
	@Override
	public void onReceiveCanEf(int[] values) {
	}
	
	@Override
	public void onReceiveSpiEf(int[] values) {
	}
	
	@Override
	public void onReceiveHistoryAmount(int[] values) {
	}
	
	@Override
	public void onReceiveYw(int[] values) {
	}
	
	@Override
	public void onReceivePosition(int[] values) {
	}
	
	@Override
	public void onReceiveLcgLinkUnitWeight(int[] values) {
	}
	
	@Override
	public void onReceiveLcgLinkAlgorithm(int[] values) {
	}
	
	@Override
	public void onReceiveSensorLinkSn(int[] values) {
	}

	@Override
	public void onReceiveNetworkModuleResetZeroPayload(boolean result) {
	}
	
	@Override
	public void onReceiveNetworkModuleWriteEquipmentInfoToFlash(boolean result) {
	}
	
	@Override
	public void onReceiveNetworkModuleClearFlashAll(boolean result) {
	}

	@Override
	public void onReceiveEmptyLcgWeight(int[] values) {
	}
	
	@Override
	public void onReceiveAxleSuspension(int code, int[] values) {
	}
	
	@Override
	public void onReceiveLink(int[] values) {
	}
	
	@Override
	public void onReceiveCount(int[] values) {
	}
	
	@Override
	public void onReceiveCh(int[] values) {
	}
	
	@Override
	public void onReceiveEmptyAxleRatio(int code, double[] values) {
	}
	
	@Override
	public void onReceiveEmptyAxleWeight(int code, int[] values) {
	}

	@Override
	public void onReceiveSensorLinkTotalAmount(int code) {
	}
	
	@Override
	public void onReceiveSerialNumber(int code, String value) {
	}

	@Override
	public void onReceiveCalSpan(double[] values) {
	}

	@Override
	public void onReceiveCalWeight(boolean result) {
	}

	@Override
	public void onReceiveCalZero(double[] values) {
	}


	@Override
	public void onReceiveTemp(int[] values) {
	}
	
	@Override
	public void onReceiveLcgTotalAmount(int amount) {
	}

	@Override
	public void onReceiveFw(int[] values) {
	}
	
	@Override
	public void onReceiveHw(int[] values) {
	}

	@Override
	public void onReceiveFlashEquipmentInfoClientConnected(int code, String value) {
	}
	
	@Override
	public void onReceiveSensorModulePositionSet(boolean result) {
	}
	
	@Override
	public void onReceiveType(int[] values) {
	}

	@Override
	public void onReceiveValue(double[] values) {
	}

	@Override
	public void onReceiveZp(int[] values) {
	}

	@Override
	public void onReceiveAxleLinkAxle(int code, int[] values) {
	}
	
	@Override
	public void onReceiveAxleLinkUnitWeight(int[] values) {
	}
	
	@Override
	public void onReceiveAxleLinkAlgorithm(int[] values) {
	}

	@Override
	public void onReceiveAxleLinkCorrectionFactor(double[] values) {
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
	public void onReceiveFirmwareVersion(String value) {
	}

	@Override
	public void onReceiveClientConnectionError() {
		DebugManager.Companion.getInstance().i("onReceiveClientConnectionError()");
		login(false);
	}

	@Override
	public void onReceiveAdc(int[] values) {
		// 축 중량 합이 0이면 ADC 값을 모두 0으로 초기화
		int sum = 0;

		// Sums only the first axleCount weights, so axleWeights must hold at least that many
		// entries.
		for (int i = 0; i < axleCount; i++) {
			sum += axleWeights[i];
		}

		// When no full-load weight is set, every ADC value is sent as 0 instead of the live
		// reading.
		if (sum == 0) {
			for (int i = 0, j = values.length;  i < j; i++) {
				values[i] = 0;
			}
		}

		DebugManager.Companion.getInstance().i("만차 센서 ADC 값 초기화 요청");
		// The reply reaches onReceiveFullSensorAdc with a code other than 1, which writes the
		// calibration to flash.
		device.sendCommand(Command.FlashEmptyFullCalibrationFullSensorAdc, (Object) values);
	}

	@Override
	public void onReceiveLogin(int code, String message) {
		DebugManager.Companion.getInstance().i("onReceiveLogin(action=%d, value=%s)", code, message);
		// Marks the session logged in, so requestAxleTotal sends its request instead of calling
		// login again.
		loginAttemptCount = 0;
		application.setLoggedIn(true);
		requestAxleTotalOnUiThread();
	}

	@Override
	public void onReceiveLoginAsAdmin(int code, String message) {
		DebugManager.Companion.getInstance().i("onReceiveLogin(action=%d, value=%s)", code, message);
		loginAttemptCount = 0;
		application.setLoggedIn(true);
		requestAxleTotalOnUiThread();
	}

	@Override
	public void onReceiveSetParameter(boolean result) {
		DebugManager.Companion.getInstance().i("만차 중량 설정 결과 -> %s", Boolean.toString(result));
		// Last step of the save chain; the result is shown on the UI thread.
		runOnUiThread(() -> handleSaveResult(result));
	}

	@Override
	public void onReceiveWriteCalibrationToFlash(boolean result) {
		// A failed flash write ends the chain with the failure toast; on success the values are
		// copied to history next.
		if (!result) {
			runOnUiThread(() -> handleSaveResult(false));
			return;
		}
		DebugManager.Companion.getInstance().i("현재 FlashEmptyFullCal 값을 History에 카피 요청");
		device.sendFunction(FunctionCommand.NetworkModuleHistoryWriteToFlash);
    }

	@Override
	public void onReceiveAutoSetSensorLink(boolean result) {
	}

	// endregion

	// region Private Method

	/**
	 * 중량 표시와 센서 목록 초기화
 	 */
	private void resetDisplay() {
		// Sets the seven weight fields and the total to "0.0" and empties the sensor panels until
		// the first reply arrives.
		for (int i = 0; i < 7; i++) {
			int resourceId = getResources().getIdentifier(String.format(Locale.getDefault(), "tvWeight%d", i + 1), "id", getPackageName());
			dialogHelper.<TextView>id(resourceId).text("0.0");
		}
		
		dialogHelper.<TextView>id(R.id.tvWeightSum).text("0.0");
		
		LinearLayout llSensor1 = (LinearLayout) dialogHelper.id(R.id.llSensor1).getView();
		LinearLayout llSensor2 = (LinearLayout) dialogHelper.id(R.id.llSensor2).getView();
		LinearLayout llSensor3 = (LinearLayout) dialogHelper.id(R.id.llSensor3).getView();
		
		llSensor1.removeAllViews();
		llSensor2.removeAllViews();
		llSensor3.removeAllViews();
	}

	private void setupViews() {
		// Non-admin users of type DRIVER_FOR_GS cannot reach the calibration and recovery screens.
		if (!application.isAdmin()) {
			if (currentUserType == UserType.DRIVER_FOR_GS) {
				dialogHelper.id(R.id.btCalibration).gone();
				dialogHelper.id(R.id.btRecovery).gone();
			}
		}
		
        // Handlers are given by method name strings, so these names must match the public onClick
        // methods below.
        dialogHelper.id(R.id.btClose).clicked(this, "onClickClose");
        dialogHelper.id(R.id.btClear).clicked(this, "onClickClear");
        // This screen's own tab is drawn blue with white text, the empty-weight tab white with
        // dark text.
        dialogHelper.id(R.id.btEmptyWeight).clicked(this, "onClickEmptyWeight").background(R.drawable.bg_button_white).textColor(Color.parseColor("#060809"));
        dialogHelper.id(R.id.btFullWeight).clicked(this, "onClickFullWeight").background(R.drawable.bg_button_blue).textColor(Color.parseColor("#ffffffff"));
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
        dialogHelper.id(R.id.tvTitle).text(R.string.menu_location_full_weight);

		showNotice(R.string.full_weight_notice);
		resetDisplay();

		// The device object is shared through the application; when it already exists, this screen
		// takes over as its listener.
		if (device == null) {
			device = new BriteVioDevice(this, this);
			application.setBriteVio(device);
		} else {
			device.setBriteVioListener(this);
		}

		// Each listener group is bound to this screen, so replies reach the onReceive methods
		// here.
		device.setOnReceiveInvalidDataListener(this);
		device.setOnReceiveErrorReportListener(this);
		device.setOnReceiveFlashEquipmentInfoListener(this);
		device.setOnReceiveFlashCarSelectListener(this);
		device.setOnReceiveFlashEmptyFullCalibrationListener(this);
		device.setOnReceiveSensorCanBufferListener(this);
		device.setOnReceiveNetworkModuleListener(this);

		// Without a Bluetooth adapter the screen cannot work, and the dialog closes it on OK.
		if (device.getAdapter() == null) {
			showBluetoothMissingDialog();
		} else {
            String address = getIntent().getStringExtra("address");
            if (address != null) {
				DebugManager.Companion.getInstance().i("pairingDevice(%s)", address);
                pairingDevice(address);
            }
        }
	}

	/**
	 * Restarts the save chain from its first step, in the same way as confirmSaveAxleWeights;
	 * called from the retry dialog.
	 */
	private void retrySaveAxleWeights(DialogInterface dialogInterface, int i) {
		location = "";
		showProgress(true, R.string.saving);
		showLoading(true);
		new Thread(new ChangesChecker(CALIBRATION_CODE)).start();
		DebugManager.Companion.getInstance().i("만차 중량 저장 요청");
		device.sendCommand(Command.FlashEmptyFullCalibrationFullAxleWeight, (Object) axleWeights);
	}

	private void openSettings() {

	}
	
	private void openWeightInput() {

	}

	private void showBluetoothMissingDialog() {
		DialogInterface.OnClickListener ok = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		};
		
		// The dialog cannot be dismissed with Back; OK closes the screen.
		AppUtil.showAlertDialog(themedContext, R.string.alert_dialog_no_bt, ok, AppUtil.onClickNothing, android.R.string.ok, android.R.string.cancel).setCancelable(false);
	}
	
	private void requestAxleTotal() {
		if (device != null && device.isConnected()) {
			// The loading indicator shows before a possible login, so it stays visible until the
			// login reply restarts this request.
			showLoading(true);
			
			if (device != null && device.isConnected()) {
				// When not logged in, login is sent first and onReceiveLogin calls back into this
				// method.
				if (!application.isLoggedIn()) {
					login(false);
					return;
				}
			}
			
			DebugManager.Companion.getInstance().i("축 수 요청");
			// First step of the read chain; the reply comes to onReceiveAxleTotalAmount.
			device.sendCommand(Command.FlashCarSelectAxleTotalAmount);
		}
	}

	private void requestAxleTotalOnUiThread() {
		// Used by device callbacks, because requestAxleTotal changes the loading indicator.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				requestAxleTotal();
			}
		});
	}

	private void requestBluetoothEnable(DialogInterface dialogInterface, int i) {
		// Set before the system request starts, so the onResume that follows the request does not
		// show the prompt again.
		skipBluetoothPrompt = true;
		Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);

		// From Android 12 the enable request is only sent with BLUETOOTH_CONNECT granted. Without it,
		// PermissionActivity is started with this class's simple name as "caller", and this screen
		// closes.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
				&& ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
			Intent permissionIntent = new Intent(this, PermissionActivity.class);
			permissionIntent.putExtra("caller", this.getClass().getSimpleName());
			startActivity(permissionIntent);
			finish();
		} else {
			// Request code 2 is handled in onActivityResult, which clears skipBluetoothPrompt when
			// the user accepts.
			startActivityForResult(intent, 2);
		}
	}

	private void onBluetoothEnableDeclined(DialogInterface dialogInterface, int i) {
		showBluetoothMissingDialog();
	}

	public final void handleInvalidData() {
		toast(R.string.invalid_packet);
		requestAxleTotal();
	}

	private void showInvalidPacketError() {
		showLoading(false);
		toast(String.format("%s\n%s",
				getString(R.string.invalid_packet),
				getString(R.string.full_weight_save_fail)), Toast.LENGTH_LONG);
	}

	/**
	 * 만차중량 설정 결과 알림
 	 */
	private void handleSaveResult(boolean success) {
		if (success) {
			// Other subscribers are told of the saved change before the screen reloads its values
			// from the device.
			EventBus.getDefault().post(new ChangeSavedEvent());
		}

		showLoading(false);
		toast(success ? R.string.full_weight_save_ok : R.string.full_weight_save_fail);

		if (success) {
			requestAxleTotal();
		}
	}

	/**
	 * 채널 번호와 ADC 값을 표시하는 뷰 추가
 	 */
	private void addChannelView(ViewGroup parent, String axleIndex, String weight) {
		// Each row is a new LinearLayout with the axle_weight layout inflated into it, holding the
		// channel label and its ADC value.
		LinearLayout layout = new LinearLayout(context);
		((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.axle_weight, layout, true);
		((TextView) layout.findViewById(R.id.tvChannelNo)).setText(axleIndex);
		((TextView) layout.findViewById(R.id.tvChannelAdc)).setText(weight);
		parent.addView(layout);
	}

	public float touchDownX;
	
	@Override
    public boolean onTouch(View view, MotionEvent event) {
		// The X position at press is stored in touchDownX; on release the horizontal distance from
		// it is computed.
		if(event.getAction() == MotionEvent.ACTION_DOWN) {
			touchDownX = event.getX();
			
		} else if(event.getAction() == MotionEvent.ACTION_UP) {
			float touchUpX = event.getX();
			
			float x= Math.abs(touchDownX - touchUpX);
		}
		
		// Returns true, so every touch event is reported as handled.
		return true;
	}
		
	/**
	 * 저장 실패 시 재시도 확인
   	 */
    public void onEventMainThread(ResendRequestEvent event){
		// Asks whether to retry after a failed save; Yes runs retrySaveAxleWeights, which sends
		// the whole chain again.
		DialogInterface.OnClickListener onClickListener = (di,which) -> retrySaveAxleWeights(di, which);
		AppUtil.showAlertDialog(themedContext, R.string.full_weight_confirm_save_title, R.string.full_weight_save_fail_confirm_retry, onClickListener,
				AppUtil.onClickNothing, android.R.string.yes, android.R.string.cancel);
    }

	// endregion
}
