/*
 * Starts the system package installer for a local APK file and, when a message is given, keeps a
 * toast up for ten seconds before finishing the app's activities.
 */
package app.britevio.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.CountDownTimer;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.torvalor.util.AppUtil;

import java.io.File;

public abstract class ApkInstaller {

    public static void exitApp(Context context) {
        finishAllActivities(context);
    }

    public static void finishAllActivities(Context context) {
        // Only an Activity can finish its affinity; any other Context makes exiting a no-op.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            activity.finishAffinity();
        }
    }

    public static void installApk(Context context, String strFilePath, String message) {
        // The authority must match a FileProvider declared in the manifest, or getUriForFile
        // throws.
        Uri apk = FileProvider.getUriForFile(context, "kr.co.judico.britevio.provider", new File(strFilePath));

        Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
        intent.setData(apk);
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        context.startActivity(intent);

        if (message != null) {
            /**
             * 10초동안 메시지 표시 후 강제로 앱 종료.
             */
            Toast toast = AppUtil.showToast(context, message, Toast.LENGTH_LONG);

            new CountDownTimer(10000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Re-showing on each one-second tick keeps the message visible for the whole
                    // countdown.
                    toast.show();
                }

                @Override
                public void onFinish() {
                    ApkInstaller.exitApp(context);
                }
            }.start();
        }
    }
}
