/*
 * Builds one BriteVioDevice with this activity as its listener and hands it to the application
 * object. When a result with request code 1 and RESULT_OK arrives, it connects to the address in
 * the result's DeviceListActivity.EXTRA_DEVICE_ADDRESS extra. onConnected stores the connected
 * address in the default SharedPreferences under "address", and onResume reads that key back to
 * reconnect. The same value is passed to DataActivity together with the "user" extra this activity
 * was started with. initialize() must run in onCreate before onResume, because onResume uses both
 * prefs and connection.
 */
package com.zalnozo.britevio.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import app.britevio.util.StringUtil;
import com.zalnozo.britevio.global.BaseActivity;
import com.torvalor.util.AppUtil;

import device.BluetoothStateListener;
import device.BriteVioDevice;
import device.NetworkAdapter;

import kr.co.judico.britevio.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Screen that owns the BriteVioDevice connection and registers itself as its Bluetooth listener.
 * On each resume it may reconnect to the last saved device, then opens DataActivity 5 seconds
 * later.
 */
public class AdminActivity extends BaseActivity implements BluetoothStateListener {

    /**
     * Kept so the TimerTask in onResume can build its Intent, since inside that anonymous class
     * "this" is the task, not the activity.
     */
    public Context context = this;
    /**
     * Set only in onResume from the saved preference and passed on to DataActivity. It stays null
     * until a device has been saved, or stays at its last value when the adapter is missing or
     * disabled.
     */
    public String address = null;
    /**
     * Reset to false in onStart; while true, onResume skips the reconnect attempt but still
     * schedules the switch to DataActivity.
     */
    public boolean finishing;
    public BriteVioDevice connection;

    public SharedPreferences prefs;

    private Timer timer;

    /**
     * The device object receives this activity both as its context and as its
     * BluetoothStateListener, so every callback below comes from it.
     */
    private void initialize() {
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        connection = new BriteVioDevice(this, this);
        application.setBriteVio(connection);
    }

    /**
     * Returns without action on a null Intent or missing extras, and skips a null or empty
     * address. The local address hides the field, so the field is not updated here; the address is
     * saved only when onConnected reports success.
     */
    private void connectDevice(Intent data) {
        if (data == null || data.getExtras() == null) {
            return;
        }

        String address = data.getExtras().getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
        if (connection != null && !StringUtil.isEmpty(address)) {
            connection.connect(address);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code or result code is ignored after the base class has handled it.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                connectDevice(data);
            }
        }
    }

    @Override
    public void onBluetoothNotSupported() {
        alert(R.string.enable_bluetooth_title, R.string.bluetooth_not_supported, AppUtil.onClickNothing);
    }

    @Override
    public void onConnected(String connectedDeviceName, String address) {
        // This key is the one onResume reads, so the next resume reconnects to this device.
        if (address != null) {
            prefs.edit().putString("address", address).apply();
        }
    }

    @Override
    public void onConnecting(String connectedDeviceName, String address) {
        logger.d("onConnecting(connectedDeviceName=%s, address=%s)", connectedDeviceName, address);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initialize();
    }

    @Override
    public void onDisconnected(String connectedDeviceName, String address) {
        logger.d("onDisconnected(device=%s, address=%s)", connectedDeviceName, address);
    }

    @Override
    public void onError(Exception e) {
        logger.e(e.toString());
    }

    @Override
    public void onGetConnectedDeviceName(String connectedDeviceName) {
        logger.d("onGetConnectedDeviceName(connectedDeviceName=%s)", connectedDeviceName);
    }

    @Override
    public void onGetToastMessageKey(String message) {
        logger.d("onGetToastMessageKey(message=%s)", message);
    }

    @Override
    public void onInvalidPacket() {
        toast(R.string.invalid_packet);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (!finishing) {
            // Each nested check guards one possible absence: no device object, no adapter, or an
            // adapter that is switched off.
            if (connection != null) {
                NetworkAdapter adapter = connection.getAdapter();
                if (adapter != null) {
                    if (adapter.isEnabled()) {
                        address = prefs.getString("address", null);
                        logger.d("AdminActivity.onResume():: address=%s", address);
                        // Reconnects only when not already connected and an address was saved
                        // earlier, so a live link is left untouched.
                        if (!connection.isConnected() && address != null) {
                            connection.startAndConnect(address);
                        }
                    }
                }
            }
        }

        // Switch to the data screen after a delay
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                logger.d("메인 액티비티 종료");
                Intent intent = new Intent(context, DataActivity.class);
                intent.putExtra("address", address);
                // Forwards the "user" extra from this activity's own Intent unchanged; it is null
                // if the extra was never given.
                intent.putExtra("user", getIntent().getStringExtra("user"));
                startActivity(intent);
                // Finishing removes this screen, so going back from DataActivity does not return
                // here.
                finish();
            }
        };

        // Each onResume replaces the pending one-shot task with a new one after 5000 ms, and
        // onPause cancels it. The task runs on the Timer's thread, not the main thread.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timer.schedule(timerTask, 5000);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (timer != null) {
            timer.cancel();
            // Clearing the reference lets onResume tell that no task is pending; a cancelled Timer
            // cannot be rescheduled, so onResume always creates a new one.
            timer = null;
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        finishing = false;
    }

    @Override
    public void onStateNone(String connectedDeviceName, String address) {
        logger.d("onStateNone(connectedDeviceName=%s, address=%s)", connectedDeviceName, address);
    }

}
