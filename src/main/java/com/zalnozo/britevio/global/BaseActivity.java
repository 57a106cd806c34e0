/*
 * Abstract base for the app's activities. It gives each one preferences, the shared logger, the
 * current user type, dialog and animation helpers and a TruckcaliberService built through
 * ApiClient, and writes DebugManager marker logs in onCreate and onDestroy. Two busy indicators
 * share one ProgressDialogThread watchdog held in progressThread: the ProgressDialog from
 * showProgress and the layout's progressBar from showLoading. Each show cancels the old watchdog
 * and starts a new one, which hides both indicators once its timeout passes. Each hide, and
 * onDestroy, cancels it. The class also provides toast, alert, settings, font-icon, timer,
 * vibration and popup-window helpers.
 */
package com.zalnozo.britevio.global;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.zalnozo.britevio.domain.UserType;
import com.zalnozo.britevio.service.TruckcaliberService;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torvalor.util.AppUtil;
import com.torvalor.util.Logger;

import icon.FontIcon;

import kr.co.judico.britevio.R;

import app.britevio.util.ApiClient;

import theme.ThemeApplier;

import com.androidquery.AQuery;

import drawable.SpinnerDrawable;

import java.io.InputStream;
import java.util.Scanner;
import java.util.Timer;
import java.util.TimerTask;

public abstract class BaseActivity extends AppCompatActivity {
    public Context context = this;
    public Application application;
    public Logger logger;
    public ProgressDialog progressDialog = null;
    public ProgressBar    progressBar    = null;
    public SharedPreferences preferences;
    /**
     * Read at construction, which needs the Application singleton to be set already.
     * initComponents reads it again in onCreate.
     */
    public UserType currentUserType = Application.getInstance().getUserType();
    public AQuery dialogHelper;

    public ContextThemeWrapper themedContext;

    public AlphaAnimation fadeAnimation;

    public TruckcaliberService  truckcaliberService;

    private long startTime = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        application = ((Application)getApplication());
        logger      = application.logger;
        
        initComponents();

        DebugManager.Companion manager = DebugManager.Companion;
        // Starts DebugManager's debug log for this screen, then writes a divider and the class
        // name as a marker.
        manager.getInstance().startDebugLog();
        manager.getInstance().i("------------------------------------------------");
        manager.getInstance().i(getClass().getSimpleName() + "::onCreate()");
    }

    private void initComponents() {
        currentUserType = Application.getInstance().getUserType();

        dialogHelper      = new AQuery(this);
        themedContext     = new ContextThemeWrapper(context, R.style.MyMaterialTheme_Dialog);
        fadeAnimation     = new AlphaAnimation(1f, 0.6f);
        
        // create service 
        truckcaliberService = ApiClient.getClient("http://server.example:9000").create(TruckcaliberService.class);
    }

    @Override
    public void onDestroy() {
        DebugManager.Companion manager = DebugManager.Companion;
        manager.getInstance().i("------------------------------------------------");
        manager.getInstance().i(getClass().getSimpleName() + "::onDestroy()");
        
        super.onDestroy();

        if (progressDialog != null  &&  progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        // Cancelling wakes the watchdog and ends its loop, so it cannot call the hide methods on a
        // destroyed activity after its timeout.
        if (progressThread != null) {
            progressThread.cancel();
            progressThread = null;
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        ThemeApplier.apply(this);
    }


    public void showProgress(boolean show) {
        showProgress(show, (String)null);
    }

    public void showProgress(boolean show, int messageId) {
        showProgress(show, getString(messageId));
    }

    public void showProgress(boolean show, String message) {
        // A null message, as passed by showProgress(boolean), falls back to the loading string.
        if (message == null) {
            message = getString(R.string.loading);
        }

        if (show) {
            // A dialog that is already showing is reused, so repeated calls do not stack dialogs,
            // and a message passed while it is up is ignored.
            if (progressDialog == null || !progressDialog.isShowing()) {
                progressDialog = ProgressDialog.show(themedContext, "", message, true);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                Window window = progressDialog.getWindow();
                if (window != null) {
                    window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                progressDialog.setCancelable(true);
            }
            // Every show call restarts the 10-second watchdog, so the timeout counts from the
            // latest call.
            if (progressThread != null) {
                progressThread.cancel();
            }
            progressThread = new ProgressDialogThread();
            progressThread.start();
        } else {
            // Hiding acts only when a dialog was created. The watchdog is cancelled here too so it
            // does not fire later.
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                progressDialog = null;
                if (progressThread != null) {
                    progressThread.cancel();
                }
                progressThread = null;
            }
        }
    }

    public ProgressDialogThread progressThread;
    /**
     * Watchdog thread that waits in 200 ms slices until it is cancelled or until timeoutMs has
     * passed since startTime. A timeoutMs of zero or less disables the timeout, so cancel is then
     * the only way out.
     */
    public class ProgressDialogThread extends Thread {
        public boolean running = false;
        public long timeoutMs;
        /**
         * Monitor the loop waits on, so cancel can wake it at once rather than after the rest of a
         * 200 ms slice.
         */
        public final Object lock = new Object();

        public ProgressDialogThread() {
            // Default timeout of 10000 ms, which showProgress relies on.
            this(10000);
        }

        public ProgressDialogThread(long timeoutMs) {
            // Written to the activity's shared field, not to the thread, so starting a new
            // watchdog also moves the start time that any older, still-running one compares
            // against.
            startTime = System.currentTimeMillis();
            running   = true;
            this.timeoutMs = timeoutMs;
        }

        public void cancel() {
            if (!running) {
                return;
            }
            logger.d("ProgressDialogThread 중지 요청");
            running = false;
            synchronized (lock) { lock.notify(); }
        }

        @Override
        public void run() {
            try {
                while (this.running) {
                    // Example: startTime 1000, now 11001 and timeoutMs 10000 give a gap of 10001,
                    // which exceeds the timeout and hides both indicators.
                    if (timeoutMs > 0  &&  Math.abs(startTime - System.currentTimeMillis()) > timeoutMs) {
                        // Views may only be touched on the UI thread. If run is called directly on
                        // the main thread they are hidden at once; otherwise the hide is posted
                        // with runOnUiThread.
                        if (android.os.Looper.myLooper() == android.os.Looper.getMainLooper()) {
                            showProgress(false);
                            showLoading(false);
                            return;
                        }
                        runOnUiThread(this::hideProgressAndLoading);
                        return;
                    }
                    synchronized (lock) { lock.wait(200); }
                }
                logger.d("ProgressDialogThread():: 종료");

            } catch (Exception e) {
                logger.d("ProgressDialogThread():: Error -> %s", e.getMessage());
                this.running = false;
            }
        }

        public final void hideProgressAndLoading() {
            showProgress(false);
            showLoading(false);
        }
    }

    public Toast toast;

    public void toast(int stringId) {
        this.toast(stringId, Toast.LENGTH_SHORT);
    }
    public void toast(String message) {
        this.toast(message, Toast.LENGTH_SHORT);
    }

    public void toast(int stringId, int duration) {
        // Cancels the previous toast first, so the new one replaces it instead of waiting behind
        // it.
        hideToast();

        // Off the main thread, the toast is posted to the UI thread through showToastRes.
        if (AppUtil.isMainThread()) {
            toast = AppUtil.showToast(context, stringId, duration);
            if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.R) toast.setGravity(Gravity.CENTER, 0,0);
        } else {
            runOnUiThread(() -> {
                showToastRes(stringId, duration);
            });
        }
    }

    public final void showToastRes(int stringId, int duration) {
        toast = AppUtil.showToast(context, stringId, duration);
        if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.R) toast.setGravity(Gravity.CENTER, 0,0);
    }
    public void toast(String message, int duration) {
        hideToast();

        toast = AppUtil.showToast(context, message, duration);
        if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.R) toast.setGravity(Gravity.CENTER, 0,0);
    }

    public void hideToast() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }

    public void alert(String message) {
        // Skips the toast when the activity is finishing, but still vibrates.
        if (!isFinishing()) {
            AppUtil.showToast(context, message, Toast.LENGTH_SHORT);
        }
        vibrate();
    }

    public void alert(int stringId) {
        alert(getResources().getString(stringId));
    }

    /**
     * 앱 상세 설정 화면으로 이동
     */
    public void showAndroidSettings() {
        toast(R.string.permission_some_denied, Toast.LENGTH_LONG);

        Intent intent = new Intent();

        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The package URI opens this app's details page in system settings. NO_HISTORY drops that
        // screen from the back stack once the user leaves it.
        intent.setData(Uri.parse("package:" + this.context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

        startActivity(intent);
    }

    public void showAndroidLocationSettings() {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivity(intent);
    }

    public void alert(int titleId, int msgId, DialogInterface.OnClickListener onOk ) {
        vibrate();
        if (!isFinishing()) {
            AppUtil.showAlertDialog(themedContext, titleId, msgId, onOk, AppUtil.onClickNothing, android.R.string.ok, -1);
        }
    }

    public void showLoading(boolean display) {
        showLoading(display, 10000); // 최장 10초 동안 timeout 체크
    }

    /** Get font icon
     * @return Font drawable
     */
    public Drawable getFontIcon(int resId) {
        // The "\\A" delimiter matches only the start of input, so next() returns the whole raw
        // resource as one string. An empty resource yields "", and the parse then throws.
        try (InputStream stream = getResources().openRawResource(resId);
             Scanner scanner = new Scanner(stream).useDelimiter("\\A")) {
            String json = scanner.hasNext()?(scanner.next()):"";
            JsonObject data = new JsonParser().parse(json).getAsJsonObject();

            // Expects a JSON object with "text" (one icon character), "size" in dp and "color" in
            // a form Color.parseColor accepts, such as "#FF0000". A missing key or bad value ends
            // in the catch and returns null.
            char iconChar = data.get("text").getAsCharacter();
            int size = data.get("size").getAsInt();
            int color = Color.parseColor(data.get("color").getAsString());
            return new FontIcon.Builder(this, iconChar, "fontawesome-webfont.ttf").setSizeDp(size).setColor(color).build();
        }
        catch (Exception e) {
            logger.e("getFontIcon() failed: %s", e.getMessage());
        }
        return null;
    }

    public boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
    
    public void showLoading(boolean display, long timeoutMs) {
        if (display) {
            if (progressBar == null) {
                // Looked up once and then cached. The layout set by setContentView must contain a
                // view with id progressBar.
                progressBar = this.findViewById(R.id.progressBar);
            }
            progressBar.setIndeterminate(true);
            SpinnerDrawable drawable = new SpinnerDrawable();
            drawable.start();
            progressBar.setIndeterminateDrawable(drawable);
            progressBar.setVisibility(View.VISIBLE);
            progressBar.bringToFront();
            progressBar.requestLayout();

            if (progressThread != null) {
                progressThread.cancel();
            }
            // Restarts the watchdog with the caller's timeout, replacing any watchdog started by
            // showProgress.
            progressThread = new ProgressDialogThread(timeoutMs);
            progressThread.start();

        } else {
            // Also dismisses the progress dialog, so one hide call clears both indicators. Nothing
            // happens if the bar was never looked up.
            if (progressBar != null) {
                progressBar.setVisibility(View.INVISIBLE);
                showProgress(false);
                if (progressThread != null) {
                    progressThread.cancel();
                }
                progressThread = null;
            }
        }
    }

    public void sleep(long mSec) {
        // An interruption is swallowed, so the sleep may end early without notice.
        try { Thread.sleep(mSec); }
        catch (Exception ignore) { }
    }

    public Timer timerTask(TimerTask task, long mSec) {
        // One-shot timer: the task runs once on the timer's own background thread after mSec. The
        // returned Timer lets the caller cancel it.
        Timer timer = new Timer();
        timer.schedule(task, mSec);
        return timer;
    }

    public void startClickAnimation(View view) {
        if (view != null) view.startAnimation(fadeAnimation);
    }

    public void vibrate() {
        Vibrator vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(500);
    }

    public void setPopupStyle(Activity activity, int width, int maxHeight) {
        // The dim flag is set but dimAmount is 0, so the window behind stays undimmed while the
        // popup keeps full opacity.
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams param = activity.getWindow().getAttributes();
        param.alpha = 1.0f;
        param.dimAmount = 0.0f;
        activity.getWindow().setAttributes(param);

        // set the popup to appropriate width and height.
        int height = Math.min(maxHeight, activity.getResources().getDisplayMetrics().heightPixels);
        // Height is capped at the screen height, e.g. maxHeight 2000 on a 1920-pixel screen gives
        // 1920. Width is used as passed.
        activity.getWindow().setLayout(width, height);
    }

}
