/*
 * Menu screen offering empty/full weight measurement, axle settings and the admin menu, each
 * opening its screen and finishing this one. The application's admin flag decides whether the
 * settings and admin buttons are hidden for plain driver and guest user types.
 */
package com.zalnozo.britevio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zalnozo.britevio.domain.UserType;
import com.zalnozo.britevio.global.BaseActivity;

import kr.co.judico.britevio.R;

import config.AppState;

public class MenuActivity extends BaseActivity {

    private void setupButtons() {
        // An admin session is never turned off here; otherwise user=admin in the launching intent
        // turns admin on.
        if(!application.isAdmin()) application.setAdmin("admin".equals(getIntent().getStringExtra("user")));
        // 관리자 버튼 숨김
        if(!application.isAdmin() &&
                (AppState.userType == UserType.DRIVER
                        || AppState.userType == UserType.DRIVER_OLD_SDK
                        || AppState.userType == UserType.DRIVER_FOR_GS
                        || AppState.userType == UserType.DRIVER_FOR_RWANDA
                        || AppState.userType == UserType.GUEST)) {
            // Non-admin users of these driver and guest types see only the weight button; other
            // user types keep every button.
            dialogHelper.id(R.id.btSettings).gone();
            dialogHelper.id(R.id.btAdmin).gone();
        }
        // Handlers are bound by name string, so these strings must stay in step with the public
        // method names below.
        dialogHelper.id(R.id.btEmptyFullWeight).clicked( MenuActivity.this, "onClickEmptyFullWeight");
        dialogHelper.id(R.id.btSettings).clicked(MenuActivity.this, "onClickSettings");
        dialogHelper.id(R.id.ivAdmin).image(getFontIcon(R.raw.ic_admin));
        dialogHelper.id(R.id.btAdmin).clicked(MenuActivity.this, "onClickAdmin");
    }

    public void onClickAdmin(View view){
        startClickAnimation(view);
        // 관리자 메뉴
        Intent intent = new Intent(context, AdminMenuActivity.class);
        startActivity(intent);
        finish();
    }

    public void onClickEmptyFullWeight(View view){
        startClickAnimation(view);

        // 공차 측정
        Intent intent = new Intent(context, EmptyWeightActivity.class);
        // Passes admin status on in the same "user" extra this screen reads.
        if(application.isAdmin()) intent.putExtra("user", "admin");
        startActivity(intent);
        finish();
    }

    public void onClickSettings(View view){
        startClickAnimation(view);

        // 축설정
        startActivity(new Intent(context, AxleSettingsActivity.class));
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu_activity);

        setupButtons();
    }
}
