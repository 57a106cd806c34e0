/*
 * Shows a truck and trailer axle layout editor for a Bluetooth-connected module, reads the current
 * layout from the device and writes an edited one back. Reading is a chain: requestAxleTotal sends
 * an axle-total query, onReceiveAxleTotalAmount then asks for per-slot suspension codes, and
 * onReceiveAxleSuspension turns those codes into drawable ids in truckImages and trailerImages
 * before redrawGrid rebuilds the grid. Saving runs a longer chain from onClickSave through axle
 * total, suspension, link axle, sensor link, parameters and two flash writes, with each step sent
 * from the previous reply's callback. Axles are added by dragging tagged icons onto the car frame,
 * and currentTab picks which list a drop edits.
 */
package com.zalnozo.britevio.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import ca.laplanete.mobile.pageddragdropgrid.PagedDragDropGrid;

import com.zalnozo.britevio.global.BaseMenuActivity;
import com.zalnozo.britevio.global.DebugManager;
import com.torvalor.util.AppUtil;

import event.ChangeSavedEvent;
import event.ResendRequestEvent;

import device.BluetoothStateListener;
import device.FunctionCommand;
import device.Command;
import device.BriteVioDevice;

import app.britevio.listener.AxleSettingListener;
import app.britevio.listener.ChannelDataListener;
import app.britevio.listener.CommandResultListener;
import app.britevio.listener.ConnectionErrorListener;
import app.britevio.listener.DeviceInfoListener;
import app.britevio.listener.InvalidDataListener;

import app.britevio.util.ChangesChecker;

import britevio.ui.adapter.PageItemSource;

import de.greenrobot.event.EventBus;

import kr.co.judico.britevio.R;

import java.util.ArrayList;
import java.util.List;

/**
 * bindViews registers this activity as the device's listener for six callback groups, so the many
 * empty overrides are replies this screen ignores.
 */
public class AxleSettingsActivity extends BaseMenuActivity
		implements BluetoothStateListener, ChannelDataListener, PopupMenu.OnMenuItemClickListener,
		AxleSettingListener, CommandResultListener, ConnectionErrorListener, DeviceInfoListener, InvalidDataListener {

	public final int timeoutMillis = 5000;
	public final int truckTab = 1;
	public final int trailerTab = 2;
	public final int maxAxles = 5;
	/**
	 * Never reset, so onResume calls connectNetworkModule at most once for the life of this
	 * activity.
	 */
	public int connectAttempts = 0;
	public int lastSelectedIndex = -1;
	/**
	 * 0 selects the truck list and 1 the trailer list in getCurrentAxleList; onClickTruck and
	 * onClickTrailer set it.
	 */
	public int currentTab = 0;

	/**
	 * Drawable resource ids of the big axle icons in display order, stored as Integer; a tandem is
	 * one entry but two axles.
	 */
	public List truckImages;
	public List trailerImages;
	/**
	 * Set once the enable-Bluetooth intent is launched; while set, onResume skips all connection
	 * and read work.
	 */
	public boolean bluetoothPrompted;

	/**
	 * Axle total from the last read, used only to bound the decode loop in
	 * onReceiveAxleSuspension; a tandem counts as two.
	 */
	public int axleCount = 0;

	/**
	 * Replaced by a fresh inflation on each redrawGrid, which removes the previous instance first.
	 */
	public PagedDragDropGrid axleGrid;

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		// Returning false leaves popup menu clicks unconsumed.
		return false;
	}

	@Override
	public void onError(Exception e) {
		showLoading(false);
		DebugManager.Companion.getInstance().e(e.toString());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// REQUEST_CONNECT_DEVICE comes from the base activity; request code 2 is the
		// enable-Bluetooth intent from onEnableBluetoothConfirmed. Clearing the flag before
		// onResume runs lets that resume go on to connect and read. A cancelled enable leaves the
		// flag set, so nothing is requested until onStart clears it.
		if (requestCode == REQUEST_CONNECT_DEVICE && resultCode == RESULT_OK) {
			connectDevice(data);
		} else if (requestCode == 2 && resultCode == RESULT_OK) {
			bluetoothPrompted = false;
		}
	}

	@Override
	public void onBluetoothNotSupported() {
		alert(R.string.enable_bluetooth_title, R.string.bluetooth_not_supported, AppUtil.onClickNothing);
	}

	public void onClickCancel(View view) {
		// Discards unsaved edits by rereading the layout; requestAxleTotal clears both lists first
		// and does nothing while disconnected.
		requestAxleTotal();
	}

	/**
	 * Each navigation button opens its screen and finishes this one, so unsaved edits are dropped.
	 */
	public void onClickCarSettings(View view) {
		startClickAnimation(view);
		Intent intent = new Intent(this, CarSettingsActivity.class);
		startActivity(intent);
		finish();
	}

	public void onClickClose(View view) {
		startClickAnimation(view);
		finish();
	}

	public void onClickEtcSettings(View view) {
		startClickAnimation(view);
		Intent intent = new Intent(this, SensorValueActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Starts the save chain by writing the axle total. The reply arrives in
	 * onReceiveAxleTotalAmount with a mode other than 1, which sends the suspension codes next.
	 * For truck [single spring, tandem] and trailer [air], countAxles gives 4. onSaveConfirmed
	 * repeats these steps for a retry.
	 */
	public void onClickSave(View view) {
		startClickAnimation(view);

		showProgress(true, R.string.saving);
		showLoading(true);

		new Thread(new ChangesChecker(5)).start();

		int axleTotal = countAxles();
		DebugManager.Companion.getInstance().i("구조 설정(축수=%d) 저장 요청: %d",
				axleTotal, Command.FlashCarSelectAxleTotalAmount.getValue());
		device.sendCommand(Command.FlashCarSelectAxleTotalAmount, axleTotal);
	}

	public void onClickSensorSettings(View view) {
		startClickAnimation(view);
		Intent intent = new Intent(this, SensorSettingsActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Trailer tab: ivFrame switches to the trailer frame drawn with FIT_CENTER, while the truck
	 * tab uses the head frame with FIT_XY.
	 */
	public void onClickTrailer(View view) {
		startClickAnimation(view);
		DebugManager.Companion.getInstance().i("onClickTrailer(trailerImages.size=%d)",
				trailerImages.size());

		currentTab = 1;
		redrawGrid(trailerImages);

		dialogHelper.id(R.id.btTruck).background(R.drawable.bg_button_white);
		dialogHelper.id(R.id.tvTruck).textColor(Color.parseColor("#060809"));

		dialogHelper.id(R.id.btTrailer).background(R.drawable.bg_button_blue);
		dialogHelper.id(R.id.tvTrailer).textColor(Color.parseColor("#ffffff"));

		dialogHelper.id(R.id.ivFrame).image(R.drawable.bg_axle_frame).getImageView()
			.setScaleType(ImageView.ScaleType.FIT_CENTER);
	}

	/**
	 * Also called with a null view from resetAxleLists, so it serves as the reset back to the
	 * truck tab.
	 */
	public void onClickTruck(View view) {
		startClickAnimation(view);
		DebugManager.Companion.getInstance().d("onClickTruck()");
		currentTab = 0;
		redrawGrid(truckImages);

		dialogHelper.id(R.id.btTruck).background(R.drawable.bg_button_blue);
		dialogHelper.id(R.id.tvTruck).textColor(Color.parseColor("#ffffff"));

		dialogHelper.id(R.id.btTrailer).background(R.drawable.bg_button_white);
		dialogHelper.id(R.id.tvTrailer).textColor(Color.parseColor("#060809"));

		dialogHelper.id(R.id.ivFrame).image(R.drawable.bg_head_frame).getImageView()
			.setScaleType(ImageView.ScaleType.FIT_XY);
	}

	/**
	 * Saving the address lets later onResume calls reconnect with startAndConnect instead of
	 * connectNetworkModule. login leads to onReceiveLogin, which issues the axle read.
	 */
	@Override
	public void onConnected(String deviceName, String address) {
		showNotice(R.string.axle_settings_notice);

		setBluetoothButton(true);

		if (address != null) {
			preferences.edit().putString("address", address).apply();
		}

		if (device != null) {
			login(false);
		}

	}

	@Override
	public void onConnecting(String deviceName, String address) {
		showNotice(R.string.title_connecting);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.axle_settings_activity);

		// Matched by the unregister in onDestroy; it routes ResendRequestEvent to
		// onEventMainThread.
		EventBus.getDefault().register(this);

		bindViews();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		final int GROUP_ID = 0;
		final int ORDER = 0;
		// Item ids run 1 then 2, both in group 0.
		int index = 1;

		menu.add(GROUP_ID, index, ORDER, R.string.menu_weight_input);
		index++;

		menu.add(GROUP_ID, index, ORDER, R.string.menu_settings);
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);

		super.onDestroy();
	}

	/**
	 * Tries to reconnect straight to the address that dropped.
	 */
	@Override
	public void onDisconnected(String deviceName, String address) {
		DebugManager.Companion.getInstance().i("onDisconnected(device=%s, address=%s)",
				deviceName, address);

		toast(R.string.not_connected);

		showNotice(R.string.not_connected);

		if (device != null) {
			device.connect(address);
		}

	}

	/**
	 * Offers a retry after a failed save; confirming runs onSaveConfirmed, which restarts the
	 * whole save chain from the axle total.
	 */
	public void onEventMainThread(ResendRequestEvent event) {
		DialogInterface.OnClickListener onConfirm = (dialog, which) -> onSaveConfirmed(dialog, which);

		AppUtil.showAlertDialog(themedContext,
				R.string.axle_settings_confirm_save_title,
				R.string.axle_settings_save_fail_confirm_retry,
				onConfirm,
				AppUtil.onClickNothing,
				android.R.string.yes,
				android.R.string.cancel);
	}

	/**
	 * Fills the {1} placeholder of the connected_with string with the device name.
	 */
	@Override
	public void onGetConnectedDeviceName(String name) {
		String text = getString(R.string.connected_with).replace("{1}", name);
		toast(text);
	}

	/**
	 * Looks the key up as a string resource name in this package; getIdentifier returns 0 for an
	 * unknown name.
	 */
	@Override
	public void onGetToastMessageKey(String key) {
		toast(getResources().getIdentifier(key, "string", getPackageName()));
	}

	/**
	 * Shows the invalid-packet toast and rereads the layout, whereas onInvalidPacket only shows
	 * the toast.
	 */
	@Override
	public void onInvalidData(int processId, int packetVersion) {
		runOnUiThread(() -> onInvalidDataRetry());
	}

	@Override
	public void onInvalidPacket() {
		runOnUiThread(() -> showInvalidPacketToast());
	}

	/**
	 * Save step after the link-axle write: a true reply asks the module to set its remaining
	 * parameters, answered in onReceiveSetParameter. A false reply ends the chain here.
	 */
	@Override
	public void onReceiveAutoSetSensorLink(boolean shouldSave) {
		if (shouldSave) {
			DebugManager.Companion.getInstance().i("구조 설정 사항 Flash에서 읽은 정보로 나머지 Parameter값들 설정 요청");
			device.sendFunction(FunctionCommand.NetworkModuleSetParameter);
		}
	}

	@Override
	public void onReceiveAxleLinkAlgorithm(int[] algorithms) {

	}

	/**
	 * Reply to the link-axle write in the save chain: hides the loading view and requests the
	 * automatic sensor link, answered in onReceiveAutoSetSensorLink.
	 */
	@Override
	public void onReceiveAxleLinkAxle(int mode, int[] targetAxles) {
		DebugManager.Companion.getInstance().i("onReceiveAxleLinkAxle()");

		runOnUiThread(() -> hideLoadingAfterLink());

		device.sendFunction(FunctionCommand.NetworkModuleAutoSetSensorLink);
	}

	@Override
	public void onReceiveAxleLinkCorrectionFactor(double[] algorithms) {

	}

	@Override
	public void onReceiveAxleLinkUnitWeight(int[] weights) {

	}

	/**
	 * Mode 1 decodes a read: each of the first axleCount codes becomes an icon. The second slot of
	 * a tandem holds the tandem code plus one, which addAxleBySuspension drops. For axleCount 3
	 * and codes [1111, 1121, 1122, -1, ...], the truck gets single spring then tandem, and 1122 is
	 * skipped.
	 */
	@Override
	public void onReceiveAxleSuspension(int mode, int[] axles) {
		if (mode == 1) {
			for (int i = 0; i < axleCount; i++) {
				if (i < axles.length) {
					addAxleBySuspension(axles[i]);
				}
			}

			runOnUiThread(() -> redrawAfterSuspension());
		} else {
			// Other modes continue the save: each non-empty slot i is linked to axle number i+1
			// and empty slots stay -1, so [1111, 1121, 1122, 2211, -1, ...] becomes [1, 2, 3, 4,
			// -1, ...]. The reply arrives in onReceiveAxleLinkAxle.
			int[] linkAxle = new int[10];
			int index = 0;

			for (int axle : axles) {
				linkAxle[index] = axle != -1 ? index + 1 : -1;
				DebugManager.Companion.getInstance().i("linkAxle[%d]=%d", index, linkAxle[index]);
				index++;
			}

			DebugManager.Companion.getInstance().i("LinkAxle의 축 번호 설정 저장 요청: %d",
					Command.FlashCarSelectAxleLinkAxle.getValue());
			device.sendCommand(Command.FlashCarSelectAxleLinkAxle, linkAxle);
		}
	}

	@Override
	public void onReceiveAxleTotalAmount(int mode, int axleTotal) {
		DebugManager.Companion.getInstance().i("축 수 수신: %d축", axleTotal);

		// Mode 1 continues a read by asking for suspension codes; it runs on the UI thread because
		// requestSuspensionInfo clears the lists and redraws.
		if (mode == 1) {
			runOnUiThread(() -> requestSuspensionInfo(axleTotal));
		} else {
			// Fills ten slots, taking truckImages in order, then trailerImages, then -1 once both
			// are used up. n and t advance only after a non-empty slot. The tandem's second slot
			// gets its code plus one, and a tandem landing in the last slot writes only the first
			// code. Truck [single spring, tandem] and trailer [air] give 1111, 1121, 1122, 2211,
			// then -1 six times.
			int[] axleSuspension = new int[10];

			// Truck axles first, then trailer axles; a tandem axle takes two slots
			for (int i = 0, n = 0, t = 0; i < 10; i++) {
				int resource = n < truckImages.size() ?
						(int) truckImages.get(n) : t < trailerImages.size() ?
						(int) trailerImages.get(t) : 0;

				if (resource == 0) {
					axleSuspension[i] = -1;
				} else {
					// The type comes from which list the icon was taken from, which gives the 1xxx
					// or 2xxx code range.
					int type = n < truckImages.size() ? 0 : 1;
					axleSuspension[i] = getAxleCode(type, resource);

					if (resource == getResources().getIdentifier("ic_tandem_big", "drawable", getPackageName())) {
						if (i < 9) {
							i++;
							axleSuspension[i] = getAxleCode(type, resource) + 1;
						}
					}
				}

				if (resource != 0) {
					if (n < truckImages.size()) {
						n++;
					} else if (t < trailerImages.size()) {
						t++;
					}
				}
			}

			for (int i = 0; i < 10; i++) {
				DebugManager.Companion.getInstance().i("axleSuspension[%d]=%d", i, axleSuspension[i]);
			}

			DebugManager.Companion.getInstance().i("서스펜션 설정 저장 요청: %d",
					Command.FlashCarSelectAxleSuspension.getValue());
			// The reply returns to onReceiveAxleSuspension with a mode other than 1.
			device.sendCommand(Command.FlashCarSelectAxleSuspension, axleSuspension);
		}
	}

	@Override
	public void onReceiveCalWeight(boolean isSuccess) {

	}

	@Override
	public void onReceiveCalcLoadCellWeight(boolean isSuccess) {

	}

	@Override
	public void onReceiveChannelAir4Bags(int originalChannel, int correctedChannel) {

	}

	@Override
	public void onReceiveChannelAirPushAxle(int originalChannel, int correctedChannel) {

	}

	@Override
	public void onReceiveChannelAirSpring(int originalChannel, int correctedChannel) {

	}

	@Override
	public void onReceiveChannelLoadCell4Tractor(int originalChannel, int[] correctedChannel) {

	}

	@Override
	public void onReceiveChannelLoadCell4Trailer(int originalChannel, int[] correctedChannel) {

	}

	@Override
	public void onReceiveChannelLoadCell6Tractor(int originalChannel, int[] correctedChannel) {

	}

	@Override
	public void onReceiveChannelLoadCell6Trailer(int originalChannel, int[] correctedChannel) {

	}

	@Override
	public void onReceiveChannelSpringSingle(int originalChannel, int[] correctedChannel) {

	}

	@Override
	public void onReceiveChannelSpringSingle2Stage(int originalChannel, int[] correctedChannel) {

	}

	@Override
	public void onReceiveChannelSpringTandem(int originalChannel, int[] correctedChannel) {

	}

	/**
	 * Retries the read from the start.
	 */
	@Override
	public void onReceiveCheckSumError() {
		DebugManager.Companion.getInstance().i("onReceiveCheckSumError()");

		refreshAxleTotalOnUi();
	}

	/**
	 * Logs in again; a successful reply in onReceiveLogin restarts the read.
	 */
	@Override
	public void onReceiveClientConnectionError() {
		DebugManager.Companion.getInstance().i("onReceiveClientConnectionError()");

		login(false);
	}

	@Override
	public void onReceiveFirmwareVersion(String version) {

	}

	@Override
	public void onReceiveFlashEquipmentInfoClientConnected(int action, String mac) {

	}

	@Override
	public void onReceiveHistoryRestoreFromFlash(boolean success) {

	}

	@Override
	public void onReceiveHistoryWriteToFlash(boolean shouldSave) {

	}

	@Override
	public void onReceiveLcgLinkAlgorithm(int[] algorithms) {

	}

	@Override
	public void onReceiveLcgLinkUnitWeight(int[] weights) {

	}

	@Override
	public void onReceiveLcgTotalAmount(int amount) {

	}

	/**
	 * Resetting the attempt count and marking the application logged in lets requestAxleTotal send
	 * its query instead of calling login again.
	 */
	@Override
	public void onReceiveLogin(int mode, String password) {
		DebugManager.Companion.getInstance().i("onReceiveLogin(action=%d, value=%s)",
				mode, password);

		loginAttemptCount = 0;
		application.setLoggedIn(true);

		refreshAxleTotalOnUi();
	}

	/**
	 * Handled the same way as onReceiveLogin.
	 */
	@Override
	public void onReceiveLoginAsAdmin(int mode, String password) {
		DebugManager.Companion.getInstance().i("onReceiveLogin(action=%d, value=%s)",
				mode, password);

		loginAttemptCount = 0;
		application.setLoggedIn(true);

		refreshAxleTotalOnUi();
	}

	@Override
	public void onReceiveNetworkModuleClearFlashAll(boolean shouldSave) {

	}

	@Override
	public void onReceiveNetworkModuleResetZeroPayload(boolean shouldSave) {

	}

	@Override
	public void onReceiveNetworkModuleWriteEquipmentInfoToFlash(boolean shouldSave) {

	}

	/**
	 * Only clears the loading view; no retry is made.
	 */
	@Override
	public void onReceivePacketVersionError() {
		DebugManager.Companion.getInstance().i("onReceivePacketVersionError()");

		runOnUiThread(() -> hideLoadingScreen());
	}

	@Override
	public void onReceiveReadCarSelectFromFlash(boolean shouldSave) {
		runOnUiThread(() -> hideLoadingAfterRead());
	}

	@Override
	public void onReceiveSensorLinkChannel(int[] channels) {

	}

	@Override
	public void onReceiveSensorLinkSn(int[] serialNumbers) {

	}

	@Override
	public void onReceiveSensorLinkTotalAmount(int amount) {

	}

	@Override
	public void onReceiveSensorLinkUnitWeight(int[] weights) {

	}

	@Override
	public void onReceiveSensorModulePositionSet(boolean shouldSave) {

	}

	@Override
	public void onReceiveSerialNumber(int channel, String serialNumber) {

	}

	/**
	 * Save step: a true reply writes the car selection to flash, answered in
	 * onReceiveWriteCarSelectToFlash.
	 */
	@Override
	public void onReceiveSetParameter(boolean shouldSave) {
		if (shouldSave) {
			DebugManager.Companion.getInstance().i("구조 설정 사항 플래시에 저장 요청");
			device.sendFunction(FunctionCommand.NetworkModuleWriteCarSelectToFlash);
		}
	}

	@Override
	public void onReceiveStringAir4Bags(String correctedChannel) {

	}

	@Override
	public void onReceiveStringAirPushAxle(String correctedChannel) {

	}

	@Override
	public void onReceiveStringAirSpring(String correctedChannel) {

	}

	@Override
	public void onReceiveStringLoadCell4Tractor(String[] channels) {

	}

	@Override
	public void onReceiveStringLoadCell4Trailer(String[] channels) {

	}

	@Override
	public void onReceiveStringLoadCell6Tractor(String[] channels) {

	}

	@Override
	public void onReceiveStringLoadCell6Trailer(String[] channels) {

	}

	@Override
	public void onReceiveStringSpringSingle(String[] channels) {

	}

	@Override
	public void onReceiveStringSpringSingle2Stage(String[] channels) {

	}

	@Override
	public void onReceiveStringSpringTandem(String[] channels) {

	}

	/**
	 * Final reply of the save chain, handed to the UI thread.
	 */
	@Override
	public void onReceiveWriteCalibrationToFlash(final boolean shouldSave) {
		runOnUiThread(() -> onCalibrationWritten(shouldSave));
	}

	/**
	 * Save step: a true reply asks for the calibration flash write, whose reply ends the chain in
	 * onCalibrationWritten.
	 */
	@Override
	public void onReceiveWriteCarSelectToFlash(boolean shouldSave) {
		if (shouldSave) {
			DebugManager.Companion.getInstance().i("AutoZero 변수 값이 2000으로 저장될 수 있도록 설정 요청");
			device.sendFunction(FunctionCommand.NetworkModuleWriteCalibrationToFlash);
		}
	}

	@Override
	public synchronized void onResume() {
		super.onResume();

		// bluetoothPrompted is reset in onStart and once Bluetooth is turned on from the prompt,
		// so the enable prompt is shown at most once per
		// visible session. The return below keeps connection and read requests from going out
		// until Bluetooth is answered.
		if (!bluetoothPrompted && device != null) {
			if (device.getAdapter() != null && !device.getAdapter().isEnabled()) {
				AlertDialog.Builder builder = new AlertDialog.Builder(themedContext);
				builder.setMessage(R.string.alert_dialog_turn_on_bt)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle(R.string.enable_bluetooth_title)
						.setCancelable(false)
						.setPositiveButton(android.R.string.yes, (dialog, which) -> onEnableBluetoothConfirmed(dialog, which))
						.setNegativeButton(android.R.string.no, (dialog, which) -> onBluetoothDeclined(dialog, which));
				AlertDialog dialog = builder.create();
				dialog.show();
				return;
			}

			// When the intent carries an address, bindViews has already paired with it, so this
			// block is skipped. Otherwise an address saved by onConnected is reconnected with
			// startAndConnect, and without one connectNetworkModule runs once, guarded by
			// connectAttempts. requestAxleTotal then sends only if already connected; otherwise
			// the read starts from onConnected through login.
			if (getIntent().getStringExtra("address") == null) {
				String address = preferences.getString("address", null);
				DebugManager.Companion.getInstance().i("address: %s", address);

				if (device.getAdapter() != null && device.getAdapter().isEnabled() && address == null) {
					if (connectAttempts == 0) {
						connectAttempts++;
						connectNetworkModule();
					}
				}

				if (device != null && !device.isConnected() && address != null) {
					device.startAndConnect(address);
				}
				if (device != null && !device.isConnected() && address == null && connectAttempts == 0) {
					connectAttempts++;
					connectNetworkModule();
				}
				requestAxleTotal();
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		bluetoothPrompted = false;
	}

	@Override
	public void onStateNone(String deviceName, String address) {
		showNotice(R.string.title_not_connected);
	}

	/**
	 * Maps a read suspension code to its icon. Codes below 2000 go to truckImages and the rest to
	 * trailerImages, so 2211 adds an air icon to the trailer. Codes not listed, including -1 and a
	 * tandem's second slot, are dropped. It only appends; the caller redraws.
	 */
	public final void addAxleBySuspension(int suspension) {
		DebugManager.Companion.getInstance().i("addAxle(suspension=%d)", suspension);

		String bigImage = null;

		switch (suspension) {
			case 1111:
			case 2111:
				bigImage = "ic_single_spring_big";
				break;
			case 1112:
			case 2112:
				bigImage = "ic_double_spring_big";
				break;
			case 1121:
			case 2121:
				bigImage = "ic_tandem_big";
				break;
			case 1211:
			case 2211:
				bigImage = "ic_air_big";
				break;
			case 1212:
			case 2212:
				bigImage = "ic_4bag_air_big";
				break;
			case 1311:
			case 2311:
				bigImage = "ic_push_axle_big";
				break;
		}

		if (bigImage == null) {
			return;
		}

		int id = getResources().getIdentifier(bigImage, "drawable", getPackageName());

		if (suspension < 2000) {
			truckImages.add(id);
		} else {
			trailerImages.add(id);
		}
	}

	/**
	 * The dragged view's tag holds the drawable name of the icon to add; it is appended to the
	 * current tab's list and the grid rebuilt. DragDropListener checks the limits before calling
	 * this.
	 */
	public final void addAxleFromTag(View view) {
		DebugManager.Companion.getInstance().i("addAxle()");

		if (view == null) {
			return;
		}

		String bigImage = (String) view.getTag();
		DebugManager.Companion.getInstance().i("bigImage: %s", bigImage);

		int id = getResources().getIdentifier(bigImage, "drawable", getPackageName());
		List axles = getCurrentAxleList();
		axles.add(id);
		redrawGrid(axles);
	}

	/**
	 * Handlers are named as strings, so renaming any onClick method must be mirrored here.
	 */
	private void bindViews() {
		dialogHelper.id(R.id.btClose).clicked(this, "onClickClose");
		dialogHelper.id(R.id.btSensorSettings).clicked(this, "onClickSensorSettings");
		dialogHelper.id(R.id.btCarSettings).clicked(this, "onClickCarSettings");
		dialogHelper.id(R.id.btEtcSettings).clicked(this, "onClickEtcSettings");
		dialogHelper.id(R.id.btCancel).clicked(this, "onClickCancel");
		dialogHelper.id(R.id.btSave).clicked(this, "onClickSave");
		dialogHelper.id(R.id.btTruck).clicked(this, "onClickTruck");
		dialogHelper.id(R.id.btTrailer).clicked(this, "onClickTrailer");

		dialogHelper.id(R.id.ivSensor1).getView().setOnTouchListener(new TouchDragStartListener());
		dialogHelper.id(R.id.ivSensor2).getView().setOnTouchListener(new TouchDragStartListener());
		dialogHelper.id(R.id.ivSensor3).getView().setOnTouchListener(new TouchDragStartListener());
		dialogHelper.id(R.id.ivSensor4).getView().setOnTouchListener(new TouchDragStartListener());
		dialogHelper.id(R.id.ivSensor5).getView().setOnTouchListener(new TouchDragStartListener());
		dialogHelper.id(R.id.ivSensor6).getView().setOnTouchListener(new TouchDragStartListener());

		dialogHelper.id(R.id.rlCarFrame).getView().setOnDragListener(new DragDropListener());

		// The lists must exist and axleGrid must be found before resetAxleLists, which clears the
		// lists and redraws through onClickTruck.
		truckImages = new ArrayList();
		trailerImages = new ArrayList();

		axleGrid = findViewById(R.id.axleFrame);
		resetAxleLists();

		// The device object is shared through the application: a new one is stored there, and an
		// existing one is repointed at this activity.
		if (device == null) {
			device = new BriteVioDevice(this, this);
			application.setBriteVio(device);
		} else {
			device.setBriteVioListener(this);
		}
		device.setOnReceiveInvalidDataListener(this);
		device.setOnReceiveErrorReportListener(this);
		device.setOnReceiveFlashEquipmentInfoListener(this);
		device.setOnReceiveSensorSettingPageListener(this);
		device.setOnReceiveFlashCarSelectListener(this);
		device.setOnReceiveNetworkModuleListener(this);

		// Without an adapter the only way out is the dialog, and pairing is not attempted.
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
	 * Example: truck [single spring, tandem] and trailer [air] gives 1 + 2 + 1 = 4. The result is
	 * both the saved axle total and the bound checked by canAddAxle.
	 */
	public final int countAxles() {
		int drawable = getResources().getIdentifier("ic_tandem_big", "drawable", getPackageName());
		int count = 0;

		// A tandem axle counts as two axles
		for (Object image : truckImages) {
			if ((int) image == drawable) {
				count++;
			}
			count++;
		}

		for (Object image : trailerImages) {
			if ((int) image == drawable) {
				count++;
			}
			count++;
		}

		return count;
	}

	public final List getCurrentAxleList() {
		return currentTab == 0 ? truckImages : trailerImages;
	}

	// type 0 = truck, 1 = trailer; the thousands digit carries the type
	public final int getAxleCode(int type, int resource) {
		// The lower three digits name the icon: a single spring trailer gives 2111 and a tandem
		// truck gives 1121. Any other resource gives -1.
		if (getResources().getIdentifier("ic_single_spring_big", "drawable", getPackageName()) == resource) {
			return ((type + 1) * 1000) + 111;
		} else if (getResources().getIdentifier("ic_double_spring_big", "drawable", getPackageName()) == resource) {
			return ((type + 1) * 1000) + 112;
		} else if (getResources().getIdentifier("ic_tandem_big", "drawable", getPackageName()) == resource) {
			return ((type + 1) * 1000) + 121;
		} else if (getResources().getIdentifier("ic_air_big", "drawable", getPackageName()) == resource) {
			return ((type + 1) * 1000) + 211;
		} else if (getResources().getIdentifier("ic_4bag_air_big", "drawable", getPackageName()) == resource) {
			return ((type + 1) * 1000) + 212;
		} else if (getResources().getIdentifier("ic_push_axle_big", "drawable", getPackageName()) == resource) {
			return ((type + 1) * 1000) + 311;
		}

		return -1;
	}

	private void onEnableBluetoothConfirmed(DialogInterface dialog, int which) {
		// On Android 12 and later without BLUETOOTH_CONNECT permission, this requests the
		// permission and leaves the flag clear, so the prompt is shown again on the next resume.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
				&& ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.BLUETOOTH_CONNECT}, 3);
			return;
		}
		bluetoothPrompted = true;
		Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
		startActivityForResult(enableIntent, 2);
	}

	/**
	 * Declining leads to the no-Bluetooth dialog, whose OK finishes the activity and whose cancel
	 * leaves it open.
	 */
	public final void onBluetoothDeclined(DialogInterface dialog, int which) {
		showNoBluetoothDialog();
	}

	private void showNoBluetoothDialog() {
		DialogInterface.OnClickListener onRetry = this::onNoBluetoothDismissed;
		AppUtil.showAlertDialog(themedContext,
				R.string.alert_dialog_no_bt,
				onRetry,
				AppUtil.onClickNothing,
				android.R.string.ok,
				android.R.string.cancel
		).setCancelable(false);
	}

	private void onNoBluetoothDismissed(DialogInterface dialog, int which) {
		finish();
	}

	public final void onInvalidDataRetry() {
		toast(R.string.invalid_packet);
		requestAxleTotal();
	}

	public final void showInvalidPacketToast() {
		toast(R.string.invalid_packet);
	}

	public final void hideLoadingAfterLink() {
		showLoading(false);
	}

	/**
	 * The same start of the save chain as onClickSave, without the click animation, run from the
	 * retry dialog.
	 */
	private void onSaveConfirmed(DialogInterface dialog, int which) {
		showProgress(true, R.string.saving);
		showLoading(true);

		new Thread(new ChangesChecker(5)).start();

		int axleTotal = countAxles();
		DebugManager.Companion.getInstance().i("구조 설정(축수=%d) 저장 요청: %d",
				axleTotal, Command.FlashCarSelectAxleTotalAmount.getValue());
		device.sendCommand(Command.FlashCarSelectAxleTotalAmount, axleTotal);
	}

	public final void hideLoadingScreen() {
		showLoading(false);
	}

	public final void redrawAfterSuspension() {
		redrawGrid(getCurrentAxleList());
		showLoading(false);
	}

	/**
	 * The lists are cleared even when login must come first; the query itself goes out only after
	 * onReceiveLogin marks the session logged in. It is sent without a value, unlike the save in
	 * onClickSave.
	 */
	public final void requestAxleTotal() {
		if (device != null && device.isConnected()) {
			resetAxleLists();

			if (device != null && device.isConnected() && !application.isLoggedIn()) {
				login(false);
			} else {
				runOnUiThread(() -> showLoadingScreen());
				int paramCode = Command.FlashCarSelectAxleTotalAmount.getValue();
				DebugManager.Companion.getInstance().i("축 수 요청: %d", paramCode);
				device.sendCommand(Command.FlashCarSelectAxleTotalAmount);
			}
		}
	}

	/**
	 * Success posts ChangeSavedEvent for other subscribers; either way the loading view is cleared
	 * and the result toasted.
	 */
	public final void onCalibrationWritten(boolean shouldSave) {
		if (shouldSave) {
			EventBus.getDefault().post(new ChangeSavedEvent());
		}

		showLoading(false);
		toast(shouldSave ? R.string.axle_settings_ok : R.string.axle_settings_fail);
	}

	public final void retryRequestAxleTotal() {
		requestAxleTotal();
	}

	public final void refreshAxleTotalOnUi() {
		runOnUiThread(() -> retryRequestAxleTotal());
	}

	/**
	 * Rebuilds the grid instead of updating it: the old view is removed, and a new one is
	 * inflated, given an adapter over the passed list and added to the car frame.
	 */
	public final void redrawGrid(List axles) {
		RelativeLayout rlCarFrame = (RelativeLayout) dialogHelper.id(R.id.rlCarFrame).getView();
		rlCarFrame.removeView(axleGrid);

		PageItemSource imageAdapter = new PageItemSource(this, axles);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		axleGrid = (PagedDragDropGrid) inflater.inflate(R.layout.axle_frame, null);
		axleGrid.setAdapter(imageAdapter);
		axleGrid.setPadding(2, 0, 0, 0);
		rlCarFrame.addView(axleGrid);
	}

	public final void resetAxleLists() {
		truckImages.clear();
		trailerImages.clear();
		onClickTruck(null);
	}

	private void showLoadingScreen() {
		showLoading(true);
	}

	public final void hideLoadingAfterRead() {
		showLoading(false);
	}

	/**
	 * Clears the lists so the suspension reply appends to empty lists, and stores the total that
	 * bounds the decoding.
	 */
	public final void requestSuspensionInfo(int axleTotal) {
		resetAxleLists();
		axleCount = axleTotal;

		int paramCode = Command.FlashCarSelectAxleSuspension.getValue();
		DebugManager.Companion.getInstance().i("서스펜션 정보 요청: %d", paramCode);
		device.sendCommand(Command.FlashCarSelectAxleSuspension);
	}

	public class DragDropListener implements View.OnDragListener {

		@Override
		public boolean onDrag(View viewDropped, DragEvent event) {
			// The local state is the dragged icon view passed by TouchDragStartListener.
			View view = (View) event.getLocalState();
			switch (event.getAction()) {
				case DragEvent.ACTION_DRAG_ENTERED:
					if (canAddAxle()) {
						dialogHelper.id(R.id.ivDropTarget).visible();
					}
					break;
				case DragEvent.ACTION_DRAG_EXITED:
				case DragEvent.ACTION_DRAG_ENDED:
					dialogHelper.id(R.id.ivDropTarget).invisible();
					break;
				case DragEvent.ACTION_DROP:
					// A tandem adds two axles, so it is refused once countAxles exceeds 8; at 8 it
					// brings the total to exactly 10.
					if (!canAddAxle() || (view != null && "ic_tandem_big".equals(view.getTag()) && countAxles() > 8)) {
						break;
					}

					addAxleFromTag(view);
					break;
			}

			// Returning true for every event keeps this listener receiving the rest of the drag,
			// including the drop.
			return true;
		}

		/**
		 * The per-tab limit counts images on the current tab, not axles. A tandem image counts as
		 * one there. The axle total across both tabs is also kept within the ten save slots.
		 */
		public final boolean canAddAxle() {
			List axles = getCurrentAxleList();
			return axles.size() < maxAxles && countAxles() < 10;
		}

	}

	public final class TouchDragStartListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			DebugManager.Companion.getInstance().i("onTouch(action=%d)", event.getAction());

			// Only a press starts a drag, with an empty clip and the view itself as local state;
			// other actions are not consumed.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				ClipData data = ClipData.newPlainText("", "");

				try {
					View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(view);
					view.startDragAndDrop(data, shadowBuilder, view, 0);
				} catch (Exception e) {
					// A failure to start the drag is reported with an alert, and the touch is left
					// unconsumed.
					alert(R.string.error_title, R.string.not_enough_memory, AppUtil.onClickNothing);
					return false;
				}

				return true;
			}

			return false;
		}

	}

}
