/*
 * Base for the menu screens: it connects a shared device over Bluetooth or a local serial port,
 * then logs in to it by serial number. onCreate takes the device from the application.
 * connectNetworkModule and handleBluetoothButton either open DeviceListActivity for a result or
 * offer to disconnect. connectDevice stores the chosen address and calls connect. login(boolean)
 * sends a delayed login command, either with a fixed password or with a saved serial, rotating
 * through serials stored in preferences. When none are stored, or attempts pass five,
 * showLoginMessage asks for a serial and sends it through login(String).
 */
package com.zalnozo.britevio.global;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import config.AppState;
import app.britevio.util.StringUtil;

import com.zalnozo.britevio.activity.DeviceListActivity;
import com.zalnozo.britevio.domain.UserType;
import com.torvalor.util.AppUtil;

import device.BluetoothConnection;
import device.Command;
import device.BriteVioDevice;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import kr.co.judico.britevio.R;

import org.apache.commons.lang3.StringUtils;

public abstract class BaseMenuActivity extends BaseActivity {
	/**
	 * Request code used by every DeviceListActivity launch in this class.
	 */
	protected static final int REQUEST_CONNECT_DEVICE = 1;

	public MenuScreen menu;
	/**
	 * Stops showLoginMessage from stacking dialogs. It is set before the dialog opens and cleared
	 * by either of its buttons.
	 */
	public boolean loginDialogShowing = false;
	public BriteVioDevice device = null;
	/**
	 * Raised once per timed send in login(boolean) and never reset here. At 6 or more, a
	 * non-launching login opens the manual dialog instead of sending.
	 */
	public int loginAttemptCount = 0;
	/**
	 * Starts at -1 so the first increment in login(boolean) selects index 0.
	 */
	public int serialIndex = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// setMenu, connectNetworkModule and handleBluetoothButton call methods on this instance
		// directly, so they depend on it being set here first.
		device = application.getBriteVio();
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Zero resources turn off the transition animation when returning to the screen.
		this.overridePendingTransition(0, 0);

		// onClickChannel is empty here, so a tap on tvChannel only does something in subclasses
		// that override it.
		dialogHelper.id(R.id.tvChannel).clicked(this, "onClickChannel");
	}

	public void setMenu(MenuScreen menu) {
		this.menu = menu;

		// Syncs the connect/disconnect label with the current connection state.
		setBluetoothButton(device.isConnected());
	}

	public void connectNetworkModule() {
		DebugManager.Companion.getInstance().i("connectBluetooth()");

		showNotice(R.string.connecting_device);

		// Only NONE and CONNECTED are handled; in any other state the method just shows the
		// connecting notice.
		if (device.getConnectionState() == BluetoothConnection.ConnectionState.NONE) {
			File serialPort = new File("/dev/ttyHSL3");

			// The serial-versus-Bluetooth choice is offered only when this device node exists.
			if (serialPort.exists()) {
				DialogInterface.OnClickListener clickListener1 = (dialog, which) -> connectSerialPort(dialog, which);
				DialogInterface.OnClickListener clickListener2 = (dialog, which) -> openDeviceList(dialog, which);

				AppUtil.showAlertDialog(themedContext, R.string.select_network_type_title, R.string.select_network_type_message, clickListener1, clickListener2, R.string.network_type_serial, R.string.network_type_bluetooth);
			} else {
				Intent serverIntent = new Intent(this, DeviceListActivity.class);
				startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
			}
		} else if (device.getConnectionState() == BluetoothConnection.ConnectionState.CONNECTED) {
			DialogInterface.OnClickListener clickListener = (dialog, which) -> disconnectDevice(dialog, which);

			String format = getString(R.string.alert_dialog_turn_off_bt);
			// {1} becomes the last saved address, or an empty string if none was ever saved.
			String message = format.replace("{1}", preferences.getString("address", ""));

			AppUtil.showAlertDialog(themedContext, getString(R.string.disconnect_device), message, clickListener, AppUtil.onClickNothing, android.R.string.yes, android.R.string.no);
		}
	}

	/**
	 * Builds an intent with the same extras a device-list result carries, so connectDevice treats
	 * the serial port like a Bluetooth address.
	 */
	public final void connectSerialPort(DialogInterface dialog, int which) {
		Intent intent = new Intent();
		intent.putExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS, "/dev/ttyHSL3");
		intent.putExtra(DeviceListActivity.EXTRA_DEVICE_NAME, "COM3");

		connectDevice(intent);
	}

	private void openDeviceList(DialogInterface dialog, int which) {
		Intent serverIntent = new Intent(this, DeviceListActivity.class);
		startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
	}

	private void disconnectDevice(DialogInterface dialog, int which) {
		device.restart();

		setBluetoothButton(false);
	}

	public void pairingDevice(String address) {
		Intent serverIntent = new Intent(this, DeviceListActivity.class);
		serverIntent.putExtra("address", address);

		startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
	}

	public void connectDevice(Intent data) {
		// With a null intent or no extras, nothing is saved and no connection is attempted.
		if (data != null && data.getExtras() != null) {
			String address = data.getExtras().getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
			String deviceName = data.getExtras().getString(DeviceListActivity.EXTRA_DEVICE_NAME);
			DebugManager.Companion.getInstance().i("connectDevice(address=%s)", address);

			// MAC 주소를 저장해 놓는다.
			preferences.edit()
					.putString("address", address)
					.putString("deviceName", deviceName).apply();

			DebugManager.Companion.getInstance().i("마지막 연결된 장치 주소 저장: %s", address);

			if (device != null) {
				device.clearBondKeyMissing();

				device.connect(address);
			}
		}
	}

	public void login(boolean launching) {
		logger.d("login(force=%s)", new Object[]{Boolean.toString(launching)});

		// MANAGER and every ADMIN variant count as admin, alongside the application's own isAdmin
		// flag.
		boolean isAdmin = application.isAdmin() || AppState.userType == UserType.ADMIN || AppState.userType == UserType.ADMIN_WITH_AUTOSTART || AppState.userType == UserType.ADMIN_WITH_AUTOSTART_WITHOUT_PAYLOAD || AppState.userType == UserType.MANAGER;
		List<String> serials = getSerials();

		// && binds tighter than ||. A non-launching call therefore stops when a non-admin has no
		// serials, or when loginAttemptCount exceeds 5, even for admins.
		if (!launching && (!isAdmin && serials.isEmpty() || loginAttemptCount > 5)) {
			if (!isFinishing()) {
				// The dialog is posted to the UI thread.
				runOnUiThread(this::showLoginMessage);
			}

			return;
		}

		// The task runs once on a Timer background thread after 1000 ms, so serialIndex,
		// loginAttemptCount and serial are written from that thread.
		TimerTask task = new TimerTask() {
			public void run() {
				String password;

				if (launching || isAdmin) {
					password = "ADMIN_PASSWORD";
				} else {
					serialIndex++;
					// Wraps the rotation. With 3 serials and serialIndex 2, the increment gives 3
					// > 2, so it resets to 0. The cap of 5 matches the six serials saveSerial
					// keeps.
					if (serialIndex > 5 || serialIndex > serials.size() - 1) {
						serialIndex = 0;
					}

					String serial = serialIndex < serials.size() ? serials.get(serialIndex) : null;
					if (!StringUtil.isEmpty(serial)) {
						serial = serial.toUpperCase();
					}

					preferences.edit().putString("serial", serial).apply();

					String header = BaseMenuActivity.this.serial = serial;

					password = String.format("%-20s", header).replace(' ', Character.MIN_VALUE);
				}

				logger.d("로그인 -> password: %s, loginAttemptCount: %d, serialIndex: %d", new Object[]{"********", loginAttemptCount, serialIndex});

				DebugManager.Companion.getInstance().i("로그인 요청: %d", Command.FlashEquipmentInfoLoginAsAdmin.getValue());
				device.sendCommand(Command.FlashEquipmentInfoLoginAsAdmin, password);

				// Counts sends, not failed logins.
				loginAttemptCount++;
			}
		};

		Timer timer = new Timer();
		timer.schedule(task, 1000);
	}

	/**
	 * Manual path: the serial is saved first and sent at once, with no delay and no change to
	 * loginAttemptCount.
	 */
	public void login(String serial) {
		if (!StringUtil.isEmpty(serial)) {
			serial = serial.toUpperCase();
		}

		logger.d("login(serialNumber=%s)", new Object[]{serial});

		saveSerial(serial);

		String password = String.format("%-20s", this.serial = serial).replace(' ', Character.MIN_VALUE);

		DebugManager.Companion.getInstance().i("로그인 요청: %d", Command.FlashEquipmentInfoLoginAsAdmin.getValue());
		device.sendCommand(Command.FlashEquipmentInfoLoginAsAdmin, password);
	}

	/**
	 * Last serial sent in a login; written by both login overloads.
	 */
	public String serial = "";

	public void onClickChannel(View view) {
	}

	public void onClickBluetooth(View view) {
		handleBluetoothButton();
	}

	/**
	 * Same flow as connectNetworkModule, but without the serial-port choice or the connecting
	 * notice.
	 */
	public final void handleBluetoothButton() {
		if (device.getConnectionState() == BluetoothConnection.ConnectionState.NONE) {
			// Launch the DeviceListActivity to see devices and do scan
			Intent serverIntent = new Intent(this, DeviceListActivity.class);
			startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
		} else if (device.getConnectionState() == BluetoothConnection.ConnectionState.CONNECTED) {
			DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					device.restart();

					setBluetoothButton(false);
				}
			};

			String format = getString(R.string.alert_dialog_turn_off_bt);
			String message = format.replace("{1}", preferences.getString("address", ""));

			AppUtil.showAlertDialog(themedContext, getString(R.string.disconnect_device), message, clickListener, AppUtil.onClickNothing, android.R.string.yes, android.R.string.no);
		}
	}

	public void setBluetoothButton(boolean connected) {
		if (connected) {
			// Both branches make tvConnect visible and differ only in its label.
			dialogHelper.id(R.id.tvConnect).visible().text(R.string.menu_disconnect);
		} else {
			dialogHelper.id(R.id.tvConnect).visible().text(R.string.menu_connect);
		}
	}

	public static void setLoginDialogShowing(BaseMenuActivity baseMenuActivity, boolean b) {
		baseMenuActivity.loginDialogShowing = b;
	}

	public static int getSerialIndex(BaseMenuActivity baseMenuActivity) {
		return baseMenuActivity.serialIndex;
	}

	public static void setSerialIndex(BaseMenuActivity baseMenuActivity, int i) {
		baseMenuActivity.serialIndex = i;
	}

	/**
	 * Caps the stored list at six. With six stored, the oldest is dropped and the new one
	 * appended, so the size stays 6. A serial that is already stored is appended again.
	 */
	public final void saveSerial(String serial) {
		List<String> serials = getSerials();

		if (serials.size() > 5) {
			serials.remove(0);
		}

		serials.add(serial);

		String value = StringUtils.join(serials.toArray(), ",");

		preferences.edit()
				.putString("serials", value)
				.putString("serial", serial).apply();
	}

	/**
	 * Returns a new mutable list that saveSerial may change. An unset preference splits to a
	 * single empty string, which is filtered out, giving an empty list.
	 */
	public final List<String> getSerials() {
		List<String> serials = new ArrayList<>();

		for (String serial : preferences.getString("serials", "").split(",")) {
			if (!StringUtil.isEmpty(serial)) {
				serials.add(serial);
			}
		}

		return serials;
	}

	public void showNotice(int resId) {
		// A resId of zero or below clears the notice.
		if (resId <= 0) {
			dialogHelper.id(R.id.tvNotice).text("");
		} else {
			dialogHelper.id(R.id.tvNotice).text(resId);
		}
	}

	public void showNotice(String str) {
		dialogHelper.id(R.id.tvNotice).text(StringUtil.isEmpty(str) ? "" : str);
	}

	public void showNotice(int resId, String address, int retry) {
		if (resId <= 0) {
			dialogHelper.id(R.id.tvNotice).text("");
		} else {
			// With no address, the message switches to try_to_reconnect_last_device.
			if (StringUtil.isEmpty(address)) {
				resId = R.string.try_to_reconnect_last_device;
			}

			// {1} is the address, {2} the retry count, and {3} always 30.
			dialogHelper.id(R.id.tvNotice).text(getString(resId).replace("{1}", StringUtil.isEmpty(address) ? "" : address).replace("{2}", Integer.toString(retry)).replace("{3}", Integer.toString(30)));
		}
	}

	public void showLoginMessage() {
		if (loginDialogShowing) return;

		EditText serialInput = new EditText(context);
		serialInput.setHint(R.string.serial_number);
		serialInput.setMaxLines(1);

		LinearLayout layout = new LinearLayout(context);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(20,40,20,0);
		serialInput.setLayoutParams(lp);
		serialInput.setWidth(10);
		serialInput.setEms(10);
		serialInput.setSingleLine(true);
		layout.addView(serialInput);
		DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String serialNumber = serialInput.getText().toString();
				// Sends whatever was typed. Empty input is saved as an empty entry, which
				// getSerials later drops, and it is sent as 20 NULs.
				login(serialNumber);
				loginDialogShowing = false;
			}
		};
		DialogInterface.OnClickListener cancelListener= new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Cancel closes an open connection and then finishes the activity.
				if(device.isConnected()) {
					device.stop();
				}
				loginDialogShowing = false;
				finish();
			}
		};

		// Set before the dialog is shown, so a second call in the meantime returns early.
		loginDialogShowing = true;

		AppUtil.showCustomDialog(themedContext,
				R.string.not_registered_device_title,
				R.string.not_registered_device,
				layout,
				clickListener,
				cancelListener,
				android.R.string.ok,
				android.R.string.cancel);
	}

	public enum MenuScreen {
		mmData,
		mmCalibration,
		mmHistory,
		mmSettings,
		mmDeviceInfo,
		mmRealtime,
		mmStation;

		/**
		 * Returns a new array in declaration order each call, so callers can modify it without
		 * affecting others.
		 */
		public static MenuScreen[] all() {
			return new MenuScreen[] { mmData, mmCalibration, mmHistory, mmSettings, mmDeviceInfo, mmRealtime, mmStation };
		}
	}
}
