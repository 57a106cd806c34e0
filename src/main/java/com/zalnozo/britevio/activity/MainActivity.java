/*
 * Entry screen that shows the splash screen, asks Google Play for an immediate in-app update and
 * checks the Bluetooth, location and overlay permissions. With every permission in place it sets
 * up the BriteVio device link; otherwise it opens PermissionActivity and finishes. It listens on
 * the default EventBus. A Frame event, posted by the splash and permission screens, opens
 * DataActivity once initialization has run, and an AppInfo event opens UpdateActivity, whose
 * return also leads to DataActivity. On each resume it resumes an update already in progress,
 * reads admin or device-address text from an NFC launch intent, and reconnects to the last saved
 * address when Bluetooth is on.
 */
package com.zalnozo.britevio.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.zalnozo.britevio.domain.AppInfo;
import com.zalnozo.britevio.domain.NetworkType;
import com.zalnozo.britevio.domain.UserType;
import com.zalnozo.britevio.global.BaseAppCompatActivity;
import com.zalnozo.britevio.global.DebugManager;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.AppUpdateOptions;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;

import device.BluetoothStateListener;
import device.BriteVioDevice;

import event.Frame;

import androidx.core.content.ContextCompat;

import kr.co.judico.britevio.R;

import config.AppState;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public class MainActivity extends BaseAppCompatActivity implements BluetoothStateListener {

    /**
     * Created in checkAppUpdate; startUpdateFlow uses this instance, so the update check must run
     * before any update flow starts.
     */
    public AppUpdateManager appUpdateManager;

    /**
     * Default shared preferences, set only in initialize2; holds the "address" key written by
     * onConnected and read for auto-connect in onResume.
     */
    public SharedPreferences preferences2;
    /**
     * Device link created in initialize2 and handed to the application object; stays null when
     * permissions are missing, which makes onResume skip auto-connect.
     */
    public BriteVioDevice briteVio;
    /**
     * Cleared on every onStart; while true, onResume skips the saved-address reconnect.
     */
    public boolean suppressAutoConnect;

    public Context context = this;

    /**
     * Address read from an NFC text record in onResume and passed to DataActivity as the "address"
     * extra; stays null when no such tag was read.
     */
    public String nfcAddress = null;

    /**
     * Gate for Frame events: set by initialize2 or just before finishing toward
     * PermissionActivity, and Frame is ignored until then.
     */
    public boolean initialized = false;

    /**
     * Makes openDataActivity run once, since Frame events and the UpdateActivity return can each
     * trigger it.
     */
    public boolean dataActivityStarted = false;

    /**
     * 초기화 작업
     */
    private void initialize2() {
        initialized = true;

        preferences2 = PreferenceManager
                .getDefaultSharedPreferences(this);

        // Passing this activity as the listener routes connection callbacks to the
        // BluetoothStateListener methods below.
        briteVio = new BriteVioDevice(this, this);
        application.setBriteVio(briteVio);
        logger.d("initialize()");
    }

    /**
     * 연결될 장치 정보를 DeviceListActivity 에서 가져옴
     */
    private void connectDevice(Intent data){

        // A result without extras or with a blank address is logged and dropped, so a cancelled or
        // malformed pick never reaches connect.
        if(data == null ||data.getExtras()==null) {
            logger.e("connectDevice(): data 또는 extras가 null입니다." );
            return;
        }

        // DeviceListActivity 에서 선택한 address 가져오기
        String address = data.getExtras().getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);

        if (address==null || address.trim().isEmpty()) {
            logger.e("connectDevice(): 주소가 비어 있습니다.");
            return;
        }

        // briteVio is null when initialize2 has not run, for example on the permission path.
        if(briteVio!=null) briteVio.connect(address);
    }

    /**
     * Google 에 등록된 app의 업데이트 버전 확인 및 appUpdateManager를 생성
     */
    public final void checkAppUpdate() {
        logger.d("checkAppUpdateOnPlaystore()");

        // A fresh manager replaces any earlier one on each call; only a success listener is
        // attached, so a failed query just leaves the update unchecked.
        appUpdateManager = AppUpdateManagerFactory.create(context);

        appUpdateManager.getAppUpdateInfo()
                .addOnSuccessListener(appUpdateInfo -> handleUpdateInfo(appUpdateInfo));
    }

    /** 구글 플레이 업데이트 기능을 사용하여 업데이트 처리 */
    public final void handleUpdateInfo(AppUpdateInfo appUpdateInfo) {
        // 사용 가능한 업데이트가 있고 우선순위가 4 이상이면서 즉시 업데이트 방식이 허용될 때
        boolean isUpdateAvailable = (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE);
        // Play update priority runs from 0 to 5, so only updates published with priority 4 or 5
        // force the immediate flow; an available, immediate-allowed update with priority 3 does
        // nothing.
        boolean isNewerAppVersion = appUpdateInfo.updatePriority() >= 4;
        boolean isImmediateAllowed = appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE);

        if(isUpdateAvailable && isNewerAppVersion && isImmediateAllowed) {
            logger.d("앱 업데이트 요청");
            startUpdateFlow(appUpdateInfo);
        }
    }

    /**
     * Called from onResume: when an immediate update was already started and the user left the
     * app, this reopens the full-screen flow so it can finish; any other availability state is
     * ignored.
     */
    public final void resumeUpdateInProgress(AppUpdateManager appUpdateManager, AppUpdateInfo appUpdateInfo) {
        if (appUpdateInfo.updateAvailability()
                == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
            try {
                // Uses the manager passed in, not the field, because onResume builds its own local
                // one.
                appUpdateManager.startUpdateFlowForResult(
                        appUpdateInfo,
                        this,
                        AppUpdateOptions.newBuilder(AppUpdateType.IMMEDIATE)
                                .build(),
                        1001);
            } catch (IntentSender.SendIntentException exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * NFC 텍스트 레코드의 내용 읽기
     */
    public final String readNdefText(NdefRecord record) throws UnsupportedEncodingException {
        // Follows the NFC Forum Text record layout: byte 0 is a status byte whose top bit selects
        // UTF-16 over UTF-8 and whose low six bits give the language code length, followed by the
        // language code and then the text.
        byte[] payload = record.getPayload();
        String textEncoding = ((payload[0] & 128) == 0) ? "UTF-8" : "UTF-16";
        int languageCodeLength = payload[0] & 0x3F;
        // Example: payload 0x02 'e' 'n' 'H' 'i' gives UTF-8, skips 1 + 2 bytes and decodes the
        // remaining 2 as "Hi"; an empty payload or an oversized length throws an index exception,
        // which onResume catches.
        return new String(payload, languageCodeLength + 1,
                payload.length - languageCodeLength - 1, textEncoding);
    }

    /** 업데이트 flow 실행 */
    public final void startUpdateFlow(AppUpdateInfo appUpdateInfo) {
        // Depends on appUpdateManager from checkAppUpdate; request code 1001 has no branch in
        // onActivityResult, so its result only reaches super, and any exception is printed and
        // ignored.
        try {
            appUpdateManager.startUpdateFlowForResult(
                    appUpdateInfo,
                    this,
                    AppUpdateOptions.newBuilder(AppUpdateType.IMMEDIATE)
                    .build(),
                    1001);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * DataActivity 를 한 번만 실행하고 이 액티비티를 종료한다
     */
    public final void openDataActivity() {
        if(dataActivityStarted) return;
        logger.d("startDataActivityAndFinish()");
        dataActivityStarted = true;

        Intent intent = new Intent(context, DataActivity.class);
        // nfcAddress may be null when no NFC tag was read; admin status, from NFC or elsewhere, is
        // forwarded as user=admin.
        intent.putExtra("address", nfcAddress);
        if(application.isAdmin()) intent.putExtra("user", "admin");
        startActivity(intent);

        // Finishing takes this screen out of the back stack; onDestroy then unregisters it from
        // EventBus.
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1 is the device picker and needs RESULT_OK; request 1000 comes from
        // UpdateActivity and proceeds to DataActivity whatever its result code.
        if (requestCode == 1
                && resultCode == RESULT_OK) {
            connectDevice(data);
        }
        else if (requestCode == 1000) {
            // UpdateActivity 에서 돌아온 경우
            openDataActivity();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBluetoothNotSupported() {
    }

    @Override
    public void onConnected(String deviceName, String address) {
        // Saving the address lets onResume reconnect to the same device later; a null address
        // keeps the previously saved value.
        if (address != null) {
            preferences2.edit()
                    .putString("address", address)
                    .apply();
        }
    }

    @Override
    public void onConnecting(String connectedDeviceName, String address) {
        logger.d("onConnecting(connectedDeviceName=%s, address=%s)", connectedDeviceName, address);
    }

    @Override
    public void onDisconnected(String device, String address) {
        logger.d("onDisconnected(device=%s, address=%s)", device, address);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The splash is started before anything else so it covers this screen while the checks
        // run; its Frame event later moves the app on to DataActivity.
        startActivity(new Intent(this, SplashActivity.class));
        super.onCreate(savedInstanceState);

        // Registration must come before any Frame or AppInfo post meant for this screen; onDestroy
        // undoes it.
        EventBus.getDefault().register(this);

        // appUpdate 관련 함수
        checkAppUpdate();

        boolean isPermissionGiven;

        // On Android 12 (S) and above, Bluetooth scan and connect are separate runtime permissions
        // on top of location; network types other than Bluetooth need none of them here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if(AppState.networkType.equals(NetworkType.BLUETOOTH)) {
                isPermissionGiven =
                        ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED
                                && ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED
                                && ContextCompat.checkSelfPermission(this, "android.permission.BLUETOOTH_SCAN") == PackageManager.PERMISSION_GRANTED
                                && ContextCompat.checkSelfPermission(this, "android.permission.BLUETOOTH_CONNECT") == PackageManager.PERMISSION_GRANTED;
                logger.d("블루투스 권한 보유: %s", Boolean.toString(isPermissionGiven));
            }
            else {
                isPermissionGiven = true;
            }
        } else {
            if(AppState.networkType.equals(NetworkType.BLUETOOTH)) {
                isPermissionGiven =
                        ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED;
                logger.d("블루투스 권한 보유: %s", Boolean.toString(isPermissionGiven));
            }
            else {
                isPermissionGiven = true;
            }
        }

        // Auto-start user types also need permission to draw over other apps on Android 10 and
        // above; for example, ADMIN_WITH_AUTOSTART without overlay permission turns
        // isPermissionGiven false and goes to PermissionActivity.
        if(AppState.userType == UserType.DRIVER_WITH_AUTOSTART
                || AppState.userType == UserType.DRIVER_WITH_EMPTYFULL_AUTOSTART
                || AppState.userType == UserType.DRIVER_WITH_EMPTYFULL_AUTOSTART_SERIAL
                || AppState.userType == UserType.DRIVER_WITH_EMPTYFULL_AUTOSTART_OLD_SDK
                || AppState.userType == UserType.DRIVER_WITH_EMPTYFULL_AUTOSTART_OLD_SDK_SERIAL
                || AppState.userType == UserType.ADMIN_WITH_AUTOSTART
                || AppState.userType == UserType.ADMIN_WITH_AUTOSTART_OLD_SDK
                || AppState.userType == UserType.ADMIN_WITH_AUTOSTART_SERIAL
                || AppState.userType == UserType.ADMIN_WITH_AUTOSTART_WITHOUT_PAYLOAD) {
            // 안드로이드 10 이상에서는 오버레이 권한이 필요
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                isPermissionGiven &= Settings.canDrawOverlays(this);
                logger.d("오버레이 권한 보유: %s", Boolean.toString(isPermissionGiven));
            }
        }

        if(isPermissionGiven) {
            logger.d("모든 권한 보유");
            Intent intent = new Intent();
            String packageName = getPackageName();
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            // Only the not-yet-exempt branch starts an activity, which is the system request to
            // exempt this package from battery optimization.
            if (pm.isIgnoringBatteryOptimizations(packageName)) {
                intent.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
            } else {
                intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                intent.setData(Uri.parse("package:" + packageName));
                startActivity(intent);
            }

            // Device setup happens only here, so briteVio and preferences2 exist only when every
            // checked permission was granted.
            initialize2();
        }
        else {
            logger.d("PermissionActivity 호출");
            startActivity(new Intent(this, PermissionActivity.class));
            // Set before finishing so the Frame gate stays open while this instance is still
            // registered; PermissionActivity posts Frame when it closes.
            initialized = true;
            finish();
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onError(Exception e) {
        logger.e(e.toString());
    }

    /** 업데이트 정보를 받아 UpdateActivity 를 실행하는 EventBus 이벤트 */
    public void onEventMainThread(AppInfo appInfo) {
        // Request code 1000 makes onActivityResult open DataActivity once UpdateActivity returns.
        Intent intent = new Intent(context, UpdateActivity.class);
        intent.putExtra("url", appInfo.url);
        intent.putExtra("info", appInfo.info);
        startActivityForResult(intent, 1000);
    }

    /**
     * 초기화가 된 상태에서 이 이벤트를 받으면 DataActivity를 호출한다.
     */
    public void onEventMainThread(Frame frame) {
        // Frames before initialize2 or the permission hand-off are ignored; openDataActivity
        // itself blocks repeats.
        if(initialized) {
            logger.d("onEventMainThread()");
            openDataActivity();
        }
    }

    @Override
    public void onGetConnectedDeviceName(String connectedDeviceName) {
        logger.d("onGetConnectedDeviceName(connectedDeviceName=%s)", connectedDeviceName);
        DebugManager.Companion.getInstance().i("네트워크모듈 연결 완료: %s", connectedDeviceName);
    }

    @Override
    public void onGetToastMessageKey(String message) {
        logger.d("onGetToastMessageKey(message=%s)", message);
    }

    @Override
    public void onStateNone(String connectedDeviceName, String address) {
        logger.d("onStateNone(connectedDeviceName=%s, address=%s)", connectedDeviceName, address);
    }

    @Override
    public void onInvalidPacket() {
        toast(R.string.invalid_packet);
    }

    @Override
    public void onResume() {
        super.onResume();

        // appUpdate 관련 함수: 진행 중인 업데이트가 있으면 이어서 진행
        AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(context);
        appUpdateManager.getAppUpdateInfo()
                .addOnSuccessListener(appUpdateInfo -> resumeUpdateInProgress(appUpdateManager,appUpdateInfo));

        // Intent 가 NFC 인 경우
        String action = getIntent().getAction();
        if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)) {
            logger.d("--------------------- NFC");
            Parcelable[] rawMsgs = getIntent().getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
            if (rawMsgs != null) {
                NdefMessage[] msgs = new NdefMessage[rawMsgs.length];
                logger.d("rawMsgs.length: %d", rawMsgs.length);
                for (int i = 0; i < rawMsgs.length; i++) {
                    msgs[i] = (NdefMessage) rawMsgs[i];
                    NdefRecord[] records = msgs[i].getRecords();
                    for (NdefRecord record : records) {
                        // TNF_WELL_KNOWN 의 텍스트 레코드만 처리
                        if (record.getTnf() == 1 && Arrays.equals(record.getType(), NdefRecord.RTD_TEXT)) {
                            try {
                                // admin 이면 관리자, 주소 형식이면 기계 주소로 저장
                                String text = readNdefText(record);
                                logger.d("text: %s", text);
                                if("admin".equals(text)) {
                                    application.setAdmin(true);
                                }
                                else if(text.length() == 17 && text.contains(":")) {
                                    // The length and colon test matches the 17-character
                                    // colon-separated Bluetooth address form, e.g.
                                    // "00:11:22:33:44:55"; other text is ignored.
                                    nfcAddress = text; // DataActivity 로 넘겨줌
                                    logger.d("address found: %s", nfcAddress);
                                }
                            } catch (UnsupportedEncodingException | IndexOutOfBoundsException e) {
                                // A malformed record is logged and skipped, and the remaining
                                // records are still processed.
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        } // if nfc

        // 자동 연결이 필요한 경우
        if (!suppressAutoConnect) {

            // The briteVio null check also protects preferences2, which is set together with it;
            // with Bluetooth off nothing is attempted.
            if(briteVio!=null && briteVio.getAdapter()!=null && briteVio.getAdapter().isEnabled()) {
                String address = preferences2.getString("address", null);
                logger.d("MainActivity.onResume():: address=%s", address);
                // Reconnects only when not already connected and onConnected has saved an address.
                if (!briteVio.isConnected() && address!=null) {
                    briteVio.startAndConnect(address);
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reset on each start so the following onResume may auto-connect.
        suppressAutoConnect = false;
    }
}
