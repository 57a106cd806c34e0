/*
 * Lets the user pick a Bluetooth device, or finds a given one by itself, and returns its address
 * in EXTRA_DEVICE_ADDRESS with RESULT_OK. Permissions are requested first, and initialize() runs
 * only after all of them are granted. It lists bonded devices, registers discoveryReceiver and,
 * when an "address" extra was passed, tries to finish at once with a matching bonded device or
 * starts a scan. The receiver adds each unbonded device found during discovery and finishes as
 * soon as the target appears. When discovery ends it searches the list again. Each list entry is
 * "name\naddress", and the last 17 characters, the length of a colon-separated Bluetooth address,
 * are taken as the address.
 */
package com.zalnozo.britevio.activity;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.britevio.util.StringUtil;
import androidx.core.content.ContextCompat;
import com.zalnozo.britevio.global.BaseActivity;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import kr.co.judico.britevio.R;

import java.util.List;
import java.util.Set;

public class DeviceListActivity extends BaseActivity {

	public static String EXTRA_DEVICE_NAME = "device_name";
	public static String EXTRA_DEVICE_ADDRESS = "device_address";
	public final int menuItemId = 1;
	public final int discoveryTimeoutMs = 5000;
	/**
	 * Filled from the "address" extra in initialize; while it is null, nothing finishes by itself
	 * and the user must tap an entry.
	 */
	public String targetAddress = null;
	public BluetoothAdapter bluetoothAdapter;
	public ArrayAdapter pairedDevicesAdapter;
	public ArrayAdapter newDevicesAdapter;
	/**
	 * Guards against registering twice and against unregistering a receiver that was never
	 * registered, because initialize can run again after a later permission check.
	 */
	private boolean receiverRegistered = false;

	public OnItemClickListener deviceClickListener = new OnItemClickListener() {

		// Discovery is cancelled before anything else so the radio stops scanning once a choice is
		// made. Entries shorter than 17 characters, such as the "none paired" or "none found"
		// text, finish with the RESULT_CANCELED set in initialize.
		public void onItemClick(AdapterView<?> parent, View v, int arg2, long arg3) {

			bluetoothAdapter.cancelDiscovery();

			String info = ((TextView) v).getText().toString();
			if (info.length() >= 17) {
				String address = info.substring(info.length() - 17);
				Intent intent = new Intent();
				intent.putExtra(EXTRA_DEVICE_ADDRESS, address);
				setResult(Activity.RESULT_OK, intent);
			}
			finish();
		}
	};

	public final BroadcastReceiver discoveryReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			logger.i("action: %s", action);
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				BluetoothDevice device = getDeviceExtra(intent);
				// Bonded devices are skipped because initialize already lists them in the paired
				// list.
				if (device != null && device.getBondState() != BluetoothDevice.BOND_BONDED) {
					String deviceName = device.getName();

					// A device with no name is shown under its address, giving entries like the
					// address on both lines.
					if (StringUtil.isEmpty(deviceName)) {
						deviceName = device.getAddress();
					}

					String deviceInfo = deviceName + "\n" + device.getAddress();
					
					// ACTION_FOUND can arrive several times for one device, so an entry is added
					// only if an identical string is not already in the list.
					if (newDevicesAdapter.getPosition(deviceInfo) == -1) {
						newDevicesAdapter.add(deviceInfo);

						logger.i("Found new device: %s (%s)", deviceName, device.getAddress());

						String address = device.getAddress();
						if ((targetAddress == null) || (address == null)) {
							return;
						}

						logger.i("고유 주소: %s", address);

						// Cancels discovery before finishing so the scan does not keep running
						// after the match.
						if (targetAddress.equals(address)) {
							if(bluetoothAdapter.isDiscovering()) bluetoothAdapter.cancelDiscovery();
							finishWithDevice(targetAddress, deviceName);
						}
					}
				}
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
				// When discovery is finished, change the Activity title and
				// handle empty list
				setTitle(R.string.select_device);
				// The placeholder is added only when nothing was found; the click listener treats
				// it as no choice because it is shorter than 17 characters.
				if (newDevicesAdapter.getCount() == 0) {
					String noDevices = getResources().getText(R.string.none_found).toString();
					newDevicesAdapter.add(noDevices);
				}

				newDevicesAdapter.notifyDataSetChanged();

				dialogHelper.id(R.id.button_scan).enabled(true);

				// Search the found devices for the target address
				if (targetAddress != null) {
					// A second search of the list collects targets whose ACTION_FOUND came before
					// the target was compared, and returns after the first match.
					for (int i = 0, max = newDevicesAdapter.getCount(); i < max; i++) {

						String deviceInfo = (String) newDevicesAdapter.getItem(i);
						if (deviceInfo != null && deviceInfo.length() >= 17) {

							String addr = deviceInfo.substring(deviceInfo.length() - 17);

							logger.i("장치 주소: %s", addr);

							if (targetAddress.equals(addr)) {
								finishWithDevice(targetAddress, deviceInfo.substring(0, deviceInfo.length() - 17));
								return;
							}
						}
					}
				}
			}
		}
	};

	private void initialize() {
		logger.i("initialize()");

		if(getIntent().getStringExtra("address") != null) {
			targetAddress = getIntent().getStringExtra("address");
		}
		// Replaced only by finishWithDevice or a list click, so closing the screen in any other
		// way reports cancellation.
		setResult(Activity.RESULT_CANCELED);
		
		dialogHelper.id(R.id.button_scan).clicked(this, "onClickScan");

		pairedDevicesAdapter = new ArrayAdapter(this, R.layout.device_name);
		newDevicesAdapter = new ArrayAdapter(this, R.layout.device_name);

		ListView pairedListView = (ListView) findViewById(R.id.paired_devices);
		pairedListView.setAdapter(pairedDevicesAdapter);
		pairedListView.setOnItemClickListener(deviceClickListener);

		ListView newDevicesListView = (ListView) findViewById(R.id.new_devices);
		newDevicesListView.setAdapter(newDevicesAdapter);
		newDevicesListView.setOnItemClickListener(deviceClickListener);

		IntentFilter discoveryFilter = new IntentFilter();
		discoveryFilter.addAction(BluetoothDevice.ACTION_FOUND);
		discoveryFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		if (!receiverRegistered) {
			// Exported so that system Bluetooth broadcasts can reach the receiver on platform
			// versions that require an explicit flag.
			ContextCompat.registerReceiver(this, discoveryReceiver, discoveryFilter, Context.RECEIVER_EXPORTED);
			receiverRegistered = true;
		}

		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// Without an adapter the alert's button finishes the activity, and the return leaves
		// bluetoothAdapter null, so a later scan tap asks for permissions again.
		if(bluetoothAdapter == null) {
			alert(R.string.enable_bluetooth_title, R.string.bluetooth_not_supported,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
			return;
		}

		Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();

		if(pairedDevices.size() > 0) {
			for(BluetoothDevice device : pairedDevices) {
				pairedDevicesAdapter.add(device.getName() + "\n" + device.getAddress());
				if(targetAddress != null) {
					// A bonded device with the target address ends the screen at once without
					// scanning.
					if(targetAddress.equals(device.getAddress())) {
						finishWithDevice(targetAddress, device.getName());
						return;
					}
				}
			}
			// Reached only when no bonded device matched, so the target is then looked for by
			// discovery.
			if(targetAddress != null) {
				onClickScan(dialogHelper.id(R.id.button_scan).getView());
			}
		} else {
			String noDevices = getResources().getText(R.string.none_paired).toString();
			pairedDevicesAdapter.add(noDevices);
			if(targetAddress != null) {
				onClickScan(dialogHelper.id(R.id.button_scan).getView());
			}
		}
	}

	/**
	 * 모든 필요한 권한 검사 및 요청
	 * - Location (위치 서비스)
	 * - Bluetooth Scan (블루투스 기기 탐색)
	 * - Bluetooth Connect (블루투스 기기 연결)
	 */
	public final void requestPermissions() {
		// All permissions granted leads to initialize(); any denial shows a message and opens the
		// app's settings screen, and initialize is not called.
		MultiplePermissionsListener permissionListener = new MultiplePermissionsListener() {
			@Override
			public void onPermissionsChecked(MultiplePermissionsReport report) {
				if (report.areAllPermissionsGranted()) {
					initialize(); // 모든 권한이 허용된 경우 초기화 진행
				} else {
					toast(R.string.permission_location);
					// 권한 설정 화면으로 이동
					showAndroidSettings();
				}
			}

			@Override
			public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
				// Lets the system dialog appear again without showing a custom explanation first.
				token.continuePermissionRequest();
			}
		};

		// Android 버전별 필요한 권한 설정
		String[] permissions;
		// From Android 12 (API 31, constant S), scanning and connecting need BLUETOOTH_SCAN and
		// BLUETOOTH_CONNECT in addition to location.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			permissions = new String[]{
					Manifest.permission.ACCESS_FINE_LOCATION,
					Manifest.permission.ACCESS_COARSE_LOCATION,
					Manifest.permission.BLUETOOTH_SCAN,       // Android 12+ 필수
					Manifest.permission.BLUETOOTH_CONNECT     // Android 12+ 필수
			};
		} else {
			permissions = new String[]{
					Manifest.permission.ACCESS_FINE_LOCATION,
					Manifest.permission.ACCESS_COARSE_LOCATION
			};
		}

		Dexter.withContext(this)
				.withPermissions(permissions)
				.withListener(permissionListener)
				.check();
	}

	public final void startDiscovery2() {
		logger.i("doDiscovery()");

		setTitle(R.string.scanning);

		// If we're already discovering, stop it
		if(bluetoothAdapter.isDiscovering()) {
			// A scan already in progress is cancelled first so the new one starts from an empty
			// state.
			bluetoothAdapter.cancelDiscovery();
		}

		// Request discover from BluetoothAdapter
		logger.i("startDiscovery() => %s", bluetoothAdapter.startDiscovery());
	}

	/**
	 * Compatible method to get BluetoothDevice from Intent extra.
	 */
	@SuppressWarnings("deprecation")
	public final BluetoothDevice getDeviceExtra(Intent intent) {
		// From API 33 the typed overload is used; older versions fall back to the untyped call,
		// hence the suppressed deprecation.
		if (Build.VERSION.SDK_INT >= 33) { // API Level 33 (Android 13)
			return intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE, BluetoothDevice.class);
		} else {
			return intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
		}
	}

	/**
	 * 위치 권한 확인 메소드
	 */
	public final boolean hasLocationPermission() {
		// Either fine or coarse location counts as enough; from API 31 both Bluetooth permissions
		// must also be granted.
		boolean hasLocation = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
				ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
		if (Build.VERSION.SDK_INT >= 31) {
			return hasLocation &&
					ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED &&
					ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED;
		}
		return hasLocation;
	}

	public final void finishWithDevice(String address, String name) {
		Intent result = new Intent();
		result.putExtra(EXTRA_DEVICE_ADDRESS, address);
		result.putExtra(EXTRA_DEVICE_NAME, name);
		setResult(Activity.RESULT_OK, result);
		// The result carries the name as well as the address; callers that read only the address
		// ignore the name.
		finish();
	}

	public void onClickScan(View view) {
		// The adapter is null until initialize has run after a full grant, so a tap before that
		// starts the permission flow again.
		if (bluetoothAdapter == null) {
			// 블루투스 어댑터가 초기화되지 않은 경우 권한 재요청
			requestPermissions();
			return;
		}
		
		if (hasLocationPermission()) {
			// The found list is cleared so devices from the previous scan do not remain. The
			// button stays disabled until ACTION_DISCOVERY_FINISHED enables it again.
			newDevicesAdapter.clear();
			startDiscovery2();
			view.setEnabled(false);
		} else {
			// 권한이 없는 경우 권한 재요청
			requestPermissions();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.device_list_activity);

		// Bound here so the button works before the permission result; initialize binds it again
		// with the same handler.
		dialogHelper.id(R.id.button_scan).clicked(this, "onClickScan");

		// 초기화 시작 전에 권한 확인
		requestPermissions();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem menuItem = menu.add(Menu.NONE, menuItemId, Menu.NONE, R.string.connect_device);
		menuItem.setIcon(android.R.drawable.ic_menu_close_clear_cancel).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Make sure we're not doing discovery anymore
		if(bluetoothAdapter != null) {
			bluetoothAdapter.cancelDiscovery();
		}

		// Unregister broadcast listeners
		if(receiverRegistered) {
			unregisterReceiver(discoveryReceiver);
			receiverRegistered = false;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case menuItemId:
				finish();
				return true;
		}
		return false;
	}

	@Override
	public void setTitle(int resId) {
		// Writes into the layout's own title view instead of the window title; a zero or negative
		// id clears it.
		if (resId <= 0) {
			dialogHelper.id(R.id.tvTitle).text("");
		} else {
			dialogHelper.id(R.id.tvTitle).text(resId);
		}
	}
}
