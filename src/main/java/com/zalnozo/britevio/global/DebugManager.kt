/*
 * Wraps an application logger and the Beagle debug panel behind one singleton used for app-wide
 * logging. initialize must run first: it stores the Application, starts Koin, configures Beagle
 * and registers this object as a visibility listener. The i and e calls always reach
 * application.logger and also copy messages into Beagle's log list, but only while the debug view
 * is hidden. Each copy launches a background check that empties the whole list once its size
 * reaches application.delayMs, the same value given to the log list as its maximum.
 */
package com.zalnozo.britevio.global

import config.AppState
import android.annotation.SuppressLint
import com.pandulapeter.beagle.Beagle
import com.pandulapeter.beagle.common.configuration.Appearance
import com.pandulapeter.beagle.common.configuration.Behavior
import com.pandulapeter.beagle.common.configuration.Text
import com.pandulapeter.beagle.common.configuration.toText
import com.pandulapeter.beagle.common.listeners.VisibilityListener
import com.pandulapeter.beagle.common.models.Attachment
import com.pandulapeter.beagle.common.models.CustomData
import com.pandulapeter.beagle.common.models.LogEntry
import com.pandulapeter.beagle.common.models.Metadata
import com.pandulapeter.beagle.logging.BeagleCrashLogger
import com.pandulapeter.beagle.logging.BeagleOkHttpLogger
import com.pandulapeter.beagle.modules.DeviceInfoModule
import com.pandulapeter.beagle.modules.DividerModule
import com.pandulapeter.beagle.modules.HeaderModule
import com.pandulapeter.beagle.modules.LogListModule
import com.pandulapeter.beagle.modules.TextModule
import e3.AppModules
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kr.co.judico.britevio.R
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class DebugManager : VisibilityListener {
    /**
     * Starts true. The show/hide methods and the visibility callbacks flip it, and it only
     * controls copying to Beagle in i and e.
     */
    private var debugLogEnabled = true
    /**
     * Assigned in initialize. Calling any logging method earlier throws
     * UninitializedPropertyAccessException, because each one reads this property.
     */
    private lateinit var application: Application

    companion object {
        /**
         * Singleton instance of DebugManager
         */
        val instance = DebugManager()
    }

    /**
     * 디버그 로그 활성화
     */
    fun startDebugLog() {
        debugLogEnabled = true
    }

    /**
     * 디버그 로그 비활성화
     */
    fun stopDebugLog() {
        debugLogEnabled = false
    }

    /**
     * 디버그 로그 초기화
     */
    fun clearDebugLog() {
        // Each call creates a new unparented scope on Dispatchers.Default. Nothing keeps a handle
        // to the job, so it cannot be cancelled or awaited.
        CoroutineScope(Dispatchers.Default).launch {
            val logs = Beagle.getLogEntries()

            // Clears once the count reaches application.delayMs. The check runs after this
            // method returns.
            if (logs.size >= application.delayMs) {
                Beagle.clearLogEntries()
            }
        }
    }

    @SuppressLint("SimpleDateFormat")
    fun formatLogEntry(entry: LogEntry): String {
        // The result is the timestamp as local time in square brackets, then a space, then the
        // message. A new formatter is built on each call, and the date pattern is fixed regardless
        // of locale.
        return "[${SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date(entry.timestamp))}] ${entry.message}"
    }

    /**
     * 디버그 로그 표시
     */
    fun showDebugView(): Boolean {
        // The flag is cleared before the panel opens so that messages logged while it is visible
        // stay out of the list. onShown clears it again when Beagle reports the panel as shown.
        stopDebugLog()
        return Beagle.show()
    }

    /**
     * 디버그 로그 숨김
     */
    fun hideDebugView(): Boolean {
        startDebugLog()
        return Beagle.hide()
    }

    /**
     * 로그 정보 출력
     */
    fun i(message: String) {
        // Runs whatever the flag is set to. Only the Beagle copy below is conditional.
        application.logger.i(message)

        // debug_log_enabled 확인
        if (debugLogEnabled) {
            Beagle.log(message, application.appName)

            // 로그 메시지 카운트 확인 후 초기화
            CoroutineScope(Dispatchers.Default).launch {
                val logs = Beagle.getLogEntries().toMutableList()

                // Reaching the threshold empties the whole list instead of trimming it. For
                // example, with delayMs at 100, the entry that brings the count to 100 causes
                // every entry to be cleared.
                if (logs.size >= application.delayMs) {
                    Beagle.clearLogEntries()
                }
            }
        }
    }

    /**
     * 로그 정보 출력
     */
    fun i(message: String?, vararg args: Any?) {
        if (message != null) {
            // A null message is dropped silently. Formatting uses the default locale, and a
            // pattern whose specifiers don't match args throws from String.format.
            this.i(java.lang.String.format(message, *args))
        }
    }

    fun logInfo(message: String) = i(message)

    fun logInfo(message: String?, vararg args: Any?) = i(message, *args)

    /**
     * 로그 디버그 출력
     */
    fun d(message: String) {
        // Debug messages go only to application.logger. They never reach the Beagle list, whatever
        // the flag is set to.
        application.logger.d(message)
    }

    /**
     * 로그 디버그 출력
     */
    fun d(message: String?, vararg args: Any?) {
        if (message != null) {
            this.d(java.lang.String.format(message, *args))
        }
    }

    /**
     * 로그 에러 출력
     */
    fun e(message: String) {
        // Same flow as i: log locally, copy into Beagle when enabled, then run the size check in
        // the background.
        application.logger.e(message)

        // debug_log_enabled 확인
        if (debugLogEnabled) {
            Beagle.log(message, application.appName)

            // 로그 메시지 카운트 확인 후 초기화
            CoroutineScope(Dispatchers.Default).launch {
                val debugList = Beagle.getLogEntries().toMutableList()

                if (debugList.size >= application.delayMs) {
                    Beagle.clearLogEntries()
                }
            }
        }
    }

    /**
     * 로그 에러 출력
     */
    fun e(message: String?, vararg args: Any?) {
        if (message != null) {
            // Null messages are ignored, the same as in the formatted overload of i.
            this.e(java.lang.String.format(message, *args))
        }
    }

    fun logError(message: String) = e(message)

    fun logError(message: String?, vararg args: Any?) = e(message, *args)

    fun initialize(application: Application) {
        // This has to be assigned first, because the Beagle report lambdas and module settings
        // below read application.
        this.application = application

        // Koin 초기화
        startKoin {
            // startKoin works once per process, so calling initialize a second time fails here.
            androidContext(application)
            modules(AppModules.modules)
        }

        // Initialize Beagle
        Beagle.initialize(
            application,
            Appearance(R.style.MyMaterialTheme),
            Behavior(
                networkLogBehavior = Behavior.NetworkLogBehavior(
                    networkLoggers = listOf(BeagleOkHttpLogger),
                ),
                bugReportingBehavior = Behavior.BugReportingBehavior(
                    modules = listOf(BeagleCrashLogger),
                    reportInfo = { androidApp -> buildReportInfo(application, androidApp) },
                    filenameProvider = { timeStamp -> bugReportFileName(timeStamp) },
                ),
            )
        )

        // Configure Beagle UI
        Beagle.set(
            HeaderModule(
                title = "DEBUG",
                text = "release v2.2.122 (${application.userType.name})",
            ),
            DeviceInfoModule(),
            DividerModule(),
            LogListModule(
                label = "Logs".toText(),
                maxLogEntries = application.delayMs,
                applicationId = application.appName,
            ),
            DividerModule(),
            TextModule(
                text = application.resources.getString(R.string.debug_log_share),
                type = TextModule.Type.BUTTON,
                onClicked = { launchShareBugReport() },
            ),
            TextModule(
                text = application.resources.getString(R.string.debug_log_clear),
                type = TextModule.Type.BUTTON,
                onClicked = { clearLogsAndRefresh() },
            ),
        )

        // Register a visibility listener
        Beagle.addVisibilityListener(this)
    }

    /**
     * Beagle calls this because initialize registered this object as a listener. It keeps the flag
     * right even when the panel is opened without going through showDebugView.
     */
    override fun onShown() {
        // 디버그 뷰가 보일 때 debug log 비활성화
        stopDebugLog()
    }

    /**
     * This is the counterpart of onShown and restores copying to Beagle once the panel closes.
     */
    override fun onHidden() {
        // 디버그 뷰가 닫힐 때 debug log 활성화
        startDebugLog()
    }

    private fun launchShareBugReport() {
        // Reading, formatting and sharing the entries runs on the IO dispatcher, off the caller's
        // thread.
        CoroutineScope(Dispatchers.IO).launch {
            // Each entry becomes one formatLogEntry line, and the lines are joined with newlines
            // into the text passed as the last argument below.
            val logs = Beagle.getLogEntries().map { entry ->
                formatLogEntry(entry)
            }.joinToString(separator = "\n")

            // Each of the five exclusion predicates returns false, so no file, attachment,
            // metadata, log entry or custom data is filtered out of the report.
            Beagle.shareBugReport(
                ::isFileExcluded,
                ::isAttachmentExcluded,
                ::isMetadataExcluded,
                ::isLogEntryExcluded,
                ::isCustomDataExcluded,
                true,
                true,
                logs,
            )
        }
    }

    /**
     * 로그 화면 초기화
     */
    private fun clearLogsAndRefresh() {
        // Unlike the threshold clearing in i and e, this path calls refresh after clearing, so the
        // panel redraws straight away.
        Beagle.apply {
            // Clear the existing logs
            clearLogEntries()

            // And refresh the display
            refresh()
        }
    }

    /**
     * The remaining predicates have the same constant-false shape.
     */
    private fun isFileExcluded(file: File) = false

    private fun isAttachmentExcluded(attachment: Attachment) = false

    private fun isMetadataExcluded(metadata: Metadata) = false

    private fun isLogEntryExcluded(entry: LogEntry) = false

    private fun isCustomDataExcluded(entry: CustomData) = false

    /**
     * App info shown in the bug report
     */
    private fun buildReportInfo(
        application: Application,
        androidApplication: android.app.Application
    ): List<Pair<Text, String>> {
        // User type and network type are read each time a report is built. The other three values
        // are fixed literals.
        return listOf(
            "Version name".toText() to "2.2.122",
            "Version code".toText() to "122",
            "Application ID".toText() to "com.example.britevio",
            "User Type".toText() to application.userType.name,
            "Network Type".toText() to AppState.networkType.toString(),
        )
    }

    /**
     * Bug report file name
     */
    private fun bugReportFileName(timeStamp: Long): String {
        // Locale.ENGLISH keeps the digits the same whatever the device locale is. The SSS
        // milliseconds field keeps reports made within the same second distinct.
        val dateformat = SimpleDateFormat("yyyy-MM-dd_HH-mm-ss_SSS", Locale.ENGLISH)
        // DateFormat.format(Object) accepts a Number as epoch milliseconds, so the Long is passed
        // in directly.
        val date = dateformat.format(timeStamp)
        // The result is the fixed prefix plus the formatted stamp, for example
        // britevio-bug-report_ followed by date_time_millis separated by hyphens and underscores.
        return "britevio-bug-report_$date"
    }
}
