/*
 * Abstract base for app-compat activities. In onCreate it sets up preferences, the Application
 * logger, an AQuery helper, a dialog-themed context, a fade animation and a TruckcaliberService
 * from ApiClient. It writes DebugManager marker lines on create and destroy. Its resource-string
 * toasts replace any earlier toast and reach the UI thread from any thread, and onDestroy
 * dismisses a progress dialog that is still showing. Unlike BaseActivity, it has no watchdog
 * thread or loading-bar helpers.
 */
package com.zalnozo.britevio.global;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.animation.AlphaAnimation;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.zalnozo.britevio.service.TruckcaliberService;
import com.torvalor.util.AppUtil;
import com.torvalor.util.Logger;

import kr.co.judico.britevio.R;

import app.britevio.util.ApiClient;

import theme.ThemeApplier;

import com.androidquery.AQuery;

public abstract class BaseAppCompatActivity extends androidx.appcompat.app.AppCompatActivity {
    public Context context = this;
    public Application application;
    public Logger logger;
    public ProgressDialog progressDialog = null;
    public ProgressBar    progressBar    = null;
    public SharedPreferences preferences;
    public AQuery dialogHelper;

    public ContextThemeWrapper themedContext;

    public AlphaAnimation fadeAnimation;

    public TruckcaliberService  truckcaliberService;

    public long startTime = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        
        // The cast needs the manifest to name this package's Application. Its logger was created
        // in Application.onCreate, which runs before any activity.
        application = ((Application)getApplication());
        logger      = application.logger;
        
        initComponents();

        // 개발용 디버깅 로그
        DebugManager.Companion manager = DebugManager.Companion;
        // Starts DebugManager's debug log, then writes a divider and the class name as a marker.
        manager.getInstance().startDebugLog();
        manager.getInstance().i("------------------------------------------------");
        manager.getInstance().i(getClass().getSimpleName() + "::onCreate()");
    }

    private void initComponents() {
        dialogHelper      = new AQuery(this);
        themedContext     = new ContextThemeWrapper(context, R.style.MyMaterialTheme_Dialog);
        fadeAnimation     = new AlphaAnimation(1f, 0.6f);

        // create service 
        truckcaliberService = ApiClient.getClient("http://server.example:9000").create(TruckcaliberService.class);
    }
    
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        ThemeApplier.apply(this);
    }

    @Override
    public void onDestroy() {
        // 개발용 디버깅 로그
        DebugManager.Companion manager = DebugManager.Companion;
        manager.getInstance().i("------------------------------------------------");
        manager.getInstance().i(getClass().getSimpleName() + "::onDestroy()");
        
        super.onDestroy();

        // Dismissing here keeps a still-showing dialog from outliving the activity's window.
        if (progressDialog != null  &&  progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }

    }

    public Toast toast;
    
    public void toast(int stringId) {
        this.toast(stringId, Toast.LENGTH_SHORT);
    }

    public void toast(int stringId, int duration) {
        // Cancelling the earlier toast first means the new one replaces it rather than waiting in
        // the queue.
        hideToast();

        // Off the main thread, the call is posted to the UI thread, where showToastRes does the
        // same work.
        if (AppUtil.isMainThread()) {
            toast = AppUtil.showToast(context, stringId, duration);
            // Centering is applied only below Android 11 (API level R).
            if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.R) toast.setGravity(Gravity.CENTER, 0, 0);
        } else {
            runOnUiThread(() -> {
                showToastRes(stringId, duration);
            });
        }
    }

    private void showToastRes(int stringId, int duration) {
        toast = AppUtil.showToast(context, stringId, duration);
        if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.R) toast.setGravity(Gravity.CENTER, 0,0);
    }

    public void hideToast() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }
    

}
