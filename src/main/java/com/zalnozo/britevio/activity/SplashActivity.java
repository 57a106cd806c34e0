/*
 * Splash screen showing a notice that closes after five seconds or on a tap. On the way out it
 * posts a Frame event so MainActivity can continue to DataActivity. It also listens for Frame
 * itself, so a Frame posted elsewhere closes it early.
 */
package com.zalnozo.britevio.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Html;
import android.view.View;

import com.zalnozo.britevio.global.BaseActivity;

import event.Frame;

import kr.co.judico.britevio.R;

import de.greenrobot.event.EventBus;

import java.util.TimerTask;

@SuppressLint("CustomSplashScreen")
public class SplashActivity extends BaseActivity {

    /**
     * Page 에서 표시할 정보를 bind
     */
    private void setupViews() {
        dialogHelper.id(R.id.tvNotice).text(Html.fromHtml(getString(R.string.notice_splash), Html.FROM_HTML_MODE_LEGACY));

        // Tapping the image ends the splash early through onClickSplash; otherwise the timer below
        // does it after 5000 ms, both by posting Frame and then finishing.
        dialogHelper.id(R.id.ivSplash).clicked( SplashActivity.this, "onClickSplash");

        // 타이머로 5초 후 액티비티 종료
        timerTask(new TimerTask() {
            @Override
            public void run() {
                logger.d("Splash 액티비티 종료");
                EventBus.getDefault().post(new Frame());
                finish();
            }
        }, 5000L);
    }

    public void onClickSplash(View view){

        logger.d("Splash 액티비티 종료");
        EventBus.getDefault().post(new Frame());
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_activity);

        EventBus.getDefault().register(this);

        setupViews();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Any Frame, from this screen or from PermissionActivity, closes the splash.
     */
    public void onEventMainThread(Frame frame) {
        finish();
    }
}
