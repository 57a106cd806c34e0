/*
 * Makes sure the runtime permissions, and for auto-start user types the overlay permission, are in
 * place before the app goes on to MainActivity. Serial connections skip runtime permissions.
 * Otherwise Dexter asks for location, plus Bluetooth scan and connect on Android 12 and above, and
 * denials send the user to a system settings screen. When the caller extra names
 * FullWeightActivity, success only finishes this screen instead of starting MainActivity.
 * Destroying the screen always posts a Frame event on EventBus.
 */
package com.zalnozo.britevio.activity;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import com.zalnozo.britevio.domain.NetworkType;
import com.zalnozo.britevio.domain.UserType;
import com.zalnozo.britevio.global.BaseActivity;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import event.Frame;

import kr.co.judico.britevio.R;

import config.AppState;

import de.greenrobot.event.EventBus;

import java.util.List;

public class PermissionActivity extends BaseActivity {

    public void onClickCheckPermission(View view) {
        checkPermissions();
    }

    public void onClickCloseApp(View view){
        finish();
        // System.exit ends the whole process after finishing, so no other screen of the app stays
        // alive.
        System.exit(0);
    }

    /**
     * 오버레이 권한이 필요한데 없으면 설정 화면을 띄우고 true 를 반환
     */
    public final boolean requestOverlayPermission() {
        if (AppState.userType == UserType.ADMIN_WITH_AUTOSTART
                || AppState.userType == UserType.ADMIN_WITH_AUTOSTART_OLD_SDK
                || AppState.userType == UserType.ADMIN_WITH_AUTOSTART_SERIAL
                || AppState.userType == UserType.ADMIN_WITH_AUTOSTART_WITHOUT_PAYLOAD
                || AppState.userType == UserType.DRIVER_WITH_AUTOSTART
                || AppState.userType == UserType.DRIVER_WITH_AUTOSTART_SERIAL
                || AppState.userType == UserType.DRIVER_WITH_EMPTYFULL_AUTOSTART
                || AppState.userType == UserType.DRIVER_WITH_EMPTYFULL_AUTOSTART_SERIAL
                || AppState.userType == UserType.DRIVER_WITH_EMPTYFULL_AUTOSTART_OLD_SDK
                || AppState.userType == UserType.DRIVER_WITH_EMPTYFULL_AUTOSTART_OLD_SDK_SERIAL) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) { // SDK_INT:29

                if (!Settings.canDrawOverlays(context)) {
                    // Opens the system overlay settings for this package; returning true makes
                    // callers stop and leaves this screen open, so the user can tap the check
                    // button again after granting.
                    Intent it = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION", Uri.parse("package:" + context.getPackageName()));
                    startActivity(it);
                    return true;
                }
            }
        }

        return false;
    }

    public final void checkPermissions() {
        // 시리얼 통신인 경우 권한 요청 없이 진행
        if(AppState.networkType.equals(NetworkType.SERIAL)) {
            // The overlay requirement still applies to serial connections.
            if(requestOverlayPermission()) return;

            Intent intent = new Intent(this, MainActivity.class);
            String caller = getIntent().getStringExtra("caller");
            // A FullWeightActivity caller gets control back by this screen finishing alone; a
            // missing or any other caller gets a new MainActivity.
            if(caller==null || !caller.equals(FullWeightActivity.class.getSimpleName())) {
                startActivity(intent);
            }
            finish();
            return;
        }

        // Dexter reports the outcome for all requested permissions together in
        // onPermissionsChecked.
        MultiplePermissionsListener permissionListener = new MultiplePermissionsListener() {
            @Override
            public void onPermissionsChecked(MultiplePermissionsReport report) {
                if (report.areAllPermissionsGranted()) {

                    if(requestOverlayPermission()) return;

                    Intent intent = new Intent(PermissionActivity.this, MainActivity.class);
                    String caller = getIntent().getStringExtra("caller");
                    if(caller==null || !caller.equals(FullWeightActivity.class.getSimpleName())) {
                        startActivity(intent);
                    }
                    finish();
                } else {
                    // Only the two location permissions are counted among the denials; Bluetooth
                    // denials add nothing to i.
                    List<PermissionDeniedResponse> deniedList = report.getDeniedPermissionResponses();
                    int i = 0;
                    if(deniedList!=null) for (PermissionDeniedResponse dr : deniedList) {
                        logger.d("dr.getRequestedPermission().getName(): %s", dr.getRequestedPermission().getName());
                        if ("android.permission.ACCESS_COARSE_LOCATION".equals(dr.getRequestedPermission().getName())
                                || "android.permission.ACCESS_FINE_LOCATION".equals(dr.getRequestedPermission().getName())
                        )
                            i++;
                    }

                    logger.d("checkPermission.onPermissionsChecked():: 일부 퍼미션 허용 안됨");
                    toast(R.string.permission_location);
                    logger.d("denied.count: %d", i);

                    // Example: only BLUETOOTH_SCAN denied gives i = 0 and showAndroidSettings;
                    // both location permissions denied gives i = 2 and
                    // showAndroidLocationSettings.
                    if (i < 2) { // 1개 이하 거부한 경우
                        showAndroidSettings();
                    }
                    else {
                        showAndroidLocationSettings();
                    }
                }
            }

            @Override
            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                logger.d("checkPermission.onPermissionRationaleShouldBeShown():: 일부 퍼미션 허용 안됨");
                // Continuing without a rationale lets the system permission dialog appear
                // directly.
                token.continuePermissionRequest();
            }
        };

        String[] permissions;

        // Below Android 12 the Bluetooth scan and connect runtime permissions do not exist, so
        // only location is requested.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            permissions = new String[] {
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
            };
        }
        else {
            permissions = new String[] {
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.BLUETOOTH_SCAN,
                    Manifest.permission.BLUETOOTH_CONNECT
            };
        }

        Dexter.withContext(this)
                .withPermissions(permissions)
                .withListener(permissionListener).check();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission);
        dialogHelper.id(R.id.bt_check_permission).clicked(this, "onClickCheckPermission");
        dialogHelper.id(R.id.bt_close_app).clicked(this, "onClickCloseApp");
        // Checks at once on opening; the check button repeats the same check after the user
        // changes settings.
        checkPermissions();
    }

    @Override
    public void onDestroy() {
        // Posting Frame lets a registered, initialized MainActivity open DataActivity and closes a
        // registered SplashActivity.
        EventBus.getDefault().post(new Frame());
        super.onDestroy();
    }
}
