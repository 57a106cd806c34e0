package com.zalnozo.britevio.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import app.britevio.util.ApkInstaller;
import com.zalnozo.britevio.global.BaseActivity;
import com.torvalor.util.AppUtil;
import com.torvalor.util.FileDownloader;
import com.torvalor.util.listener.OnDownloadListener;
import com.torvalor.util.message.MessageHandler;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import kr.co.judico.britevio.R;

import java.lang.ref.WeakReference;
import java.util.List;

public class UpdateActivity extends BaseActivity implements OnDownloadListener {

    /**
     * Holds the activity only through a weak reference, so a queued message does not keep a
     * finished activity alive. Messages that arrive after the activity has been collected are
     * dropped.
     */
    public static class UpdateHandler extends Handler {

        public final WeakReference<UpdateActivity> activityRef;

        public UpdateHandler(UpdateActivity activity) {
            // The no-argument Handler constructor binds to the looper of the constructing thread.
            // Because messageHandler is a field initializer, that is the thread that creates the
            // activity.
            super();
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            UpdateActivity activity = this.activityRef.get();
            if (activity != null) {
                activity.processMessage(msg);
            }
        }
    }

    /**
     * These codes travel under the "action" key of the message's data bundle and are matched in
     * processMessage, so senders and the reader must use these same values.
     */
    public final int actionProgress = 9100;
    public final int actionComplete = 9101;
    public final int actionError = 9200;

    // Data
    public ProgressDialog progressDialog2 = null;
    public String downloadUrl;
    /**
     * Set by onBegin and used as the divisor in onDownload, so it stays 0 until onBegin has run.
     */
    public int totalBytes;

    // Handler
    public Handler messageHandler = new UpdateHandler(this);

    /**
     * Dispatches on the bundle's "action" value. Progress updates the dialog only if it exists.
     * Complete and error both dismiss it first, then either install the APK or show the message.
     * An unknown action is ignored.
     */
    public final void processMessage(Message msg) {
        Bundle data = msg.getData();
        int action = data.getInt("action");
        if (action == actionProgress) {
            int progress = data.getInt("progress");
            if (progressDialog2 != null) {
                progressDialog2.setProgress(progress);
            }
        } else if (action == actionComplete) {
            // The dialog is nulled after dismissal so that later messages and onDestroy skip it.
            if (progressDialog2 != null && progressDialog2.isShowing()) {
                progressDialog2.dismiss();
                progressDialog2 = null;
            }
            this.installApk2();
        } else if (action == actionError) {
            if (progressDialog2 != null && progressDialog2.isShowing()) {
                progressDialog2.dismiss();
                progressDialog2 = null;
            }
            // For code 1 or 2 this is a string resource chosen in onError. Otherwise it is the
            // downloader's own text and may be null.
            String message = data.getString("message");
            AppUtil.showToast(context, message, Toast.LENGTH_LONG);
        }
    }

    /**
     * Requests WRITE_EXTERNAL_STORAGE. The download starts only when every requested permission is
     * granted. Otherwise the user gets a toast and is sent to the settings screen.
     */
    private void checkPermission() {
        logger.d("checkPermission()");
        MultiplePermissionsListener multiplePermissionsListener = new MultiplePermissionsListener() {
            @Override
            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                // Continues straight to the system prompt, without showing a custom rationale
                // first.
                token.continuePermissionRequest();
            }

            @Override
            public void onPermissionsChecked(MultiplePermissionsReport report) {
                if (report.areAllPermissionsGranted()) {
                    startUpdate();
                } else {
                    toast(R.string.permission_read_external_storage);
                    showAndroidSettings();
                }
            }
        };

        Dexter.withContext(this)
                .withPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(multiplePermissionsListener)
                .check();
    }

    private void initialize() {
        logger.d("initialize()");

        // The click handlers are given by name as strings, so renaming onClickYes or onClickNo
        // also means changing these strings.
        dialogHelper.id(R.id.btYes).clicked(this, "onClickYes");
        dialogHelper.id(R.id.btNo).clicked(this, "onClickNo");

        this.downloadUrl = this.getIntent().getStringExtra("url");
        String info = this.getIntent().getStringExtra("info");
        String html = "";
        // Without this, string concatenation would insert the text "null" into the page body.
        if (info == null) {
            info = "";
        }
        html += " <!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\"> ";
        html += " <html xmlns=\"http://www.w3.org/1999/xhtml\" lang=\"ko\" xml:lang=\"ko\"> ";
        html += " <head> ";
        html += " <meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" /> ";
        html += " <meta name=\"viewport\" content=\"user-scalable=no, initial-scale=1.0, maximum-scale=1.0, width=device-width, height=device-height\"/> ";
        html += " </head> ";
        html += " <body> ";
        html += info;
        html += " </body> ";
        html += " </html> ";

        // Info
        WebView webView = dialogHelper.id(R.id.wvInfo).getWebView();
        // The HTML gets a local http base URL, and JavaScript is turned on for the loaded notes.
        webView.loadDataWithBaseURL("http://localhost/", html, "text/html", "utf-8", null);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setWebViewClient(new WebViewClient() {

            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url != null && url.startsWith("http://")) {
                    view.getContext().startActivity(
                            new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                } else {
                    view.loadUrl(url);
                    return false;
                }
            }

            // This is the overload used from API level N on. It applies the same rule as the
            // deprecated one above.
            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                if (url != null && url.startsWith("http://")) {
                    view.getContext().startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse(url)));
                    return true;
                } else {
                    view.loadUrl(url);
                    return false;
                }
            }

        });
    }

    /**
     * Builds the install path from the external storage directory plus the same
     * "/Android/data/<package>" folder and "britevio.apk" name that startUpdate gives the
     * downloader. The two must stay in step.
     */
    public final void installApk2() {
        logger.d("installApk()");

        final String directory = Environment.getExternalStorageDirectory() + "/" +
                "/Android/data/{1}".replace("{1}", getPackageName());
        ApkInstaller.installApk(context, directory + "/britevio.apk", getString(R.string.install));
    }

    public final void startUpdate() {
        if (this.downloadUrl != null && this.downloadUrl.startsWith("market://")) {
            String packageName = getPackageName();
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(this.downloadUrl)));
            } catch (android.content.ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri
                        .parse("https://play.google.com/store/apps/details?id=" + packageName)));
            }
            this.finish();
            return;
        }

        this.progressDialog2 = new ProgressDialog(this.context);
        this.progressDialog2.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        this.progressDialog2.setMessage(getString(R.string.downloading));
        // The dialog is not cancelable, so it stays up until a complete or error message or
        // onDestroy dismisses it. Its default maximum of 100 matches the percentage from
        // onDownload.
        this.progressDialog2.setCancelable(false);
        this.progressDialog2.show();
        // This is the folder relative path passed to FileDownloader. The callbacks go to this
        // activity's OnDownloadListener methods.
        final String path = "/Android/data/{1}".replace("{1}", this.getPackageName());
        FileDownloader downloader = new FileDownloader(this.downloadUrl, path, "britevio.apk");
        downloader.setOnDownloadListener(this);
        downloader.start();
    }

    @Override
    public void onBegin(int contentLength) {
        logger.d("onBegin(%d)", contentLength);

        this.totalBytes = contentLength;
    }

    public void onClickNo(View view) {
        startClickAnimation(view);
        this.finish();
    }

    public void onClickYes(View view) {
        startClickAnimation(view);
        this.checkPermission();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.update_activity);

        this.initialize();
    }

    @Override
    public void onDestroy() {
        // Dismissing before super.onDestroy keeps a still-visible dialog from outliving its
        // window.
        if (progressDialog2 != null && progressDialog2.isShowing()) {
            progressDialog2.dismiss();
            progressDialog2 = null;
        }

        super.onDestroy();
    }

    @Override
    public void onDownload(int downloadedBytes) {
        logger.d("onDownload(%d/%d)", downloadedBytes , this.totalBytes);

        // Example: 512 bytes of 2048 gives 51200 / 2048f = 25.0, which rounds to 25. If totalBytes
        // is 0, the float division gives infinity or NaN, which Math.round turns into
        // Integer.MAX_VALUE or 0.
        int percent = Math.round(downloadedBytes * 100 / (float) this.totalBytes);
        MessageHandler message = new MessageHandler(this.messageHandler, actionProgress);
        message.putInt("progress", percent);
        message.sendMessage();
    }

    @Override
    public void onEnd(FileDownloader downloader) {
        logger.d("onEnd()");

        // Sends no payload beyond the action. processMessage then dismisses the dialog and calls
        // installApk2.
        MessageHandler message = new MessageHandler(this.messageHandler, actionComplete);
        message.sendMessage();
    }

    @Override
    public void onError(int code, String message) {
        if (message != null) {
            logger.e("onError: %s", message);
        }

        // Codes 1 and 2 replace the text with localized storage messages. Any other code keeps the
        // incoming message unchanged.
        if (code == 1) {
            message = getString(R.string.error_sdcard_readonly);
        } else if (code == 2) {
            message = getString(R.string.error_sdcard_not_available);
        }

        MessageHandler handler = new MessageHandler(this.messageHandler, actionError);
        handler.putString("message", message);
        handler.sendMessage();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            this.finish();
        }
        // Returns false even after handling home and finishing.
        return false;
    }

}
