package com.zalnozo.britevio.global

import a3.AppState
import android.annotation.SuppressLint
import com.pandulapeter.beagle.common.configuration.Text
import com.pandulapeter.beagle.common.configuration.c_2
import e3.AppModules
import fc.androidContext
import kc.startKoin
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kr.co.judico.britevio.R
import s9.d0_2
import s9.f_2
import s9.g_2
import s9.j_2
import s9.q_2
import t8.e_2
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class DebugManager : e_2 {
    private var debugLogEnabled = true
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
        CoroutineScope(Dispatchers.Default).launch {
            val logs = p8.a_2.b.getLogEntries()

            // Clears only when the count is strictly above application.delayMs. At exactly the
            // limit nothing is removed, and the check runs after this method returns.
            if (logs.size > application.delayMs) {
                p8.a_2.b.clearLogEntries()
            }
        }
    }

    @SuppressLint("SimpleDateFormat")
    fun formatLogEntry(entry: v8.c_2): String {
        // A new formatter is built for each entry, since SimpleDateFormat instances must not be
        // shared across threads.
        return "[${SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date(entry.timestamp))}] ${entry.message}"
    }

    /**
     * 디버그 로그 표시
     */
    fun showDebugView(): Boolean {
        // Panel logging is paused while the panel is visible and resumed on hide. onShown and
        // onHidden keep the same rule when the panel opens or closes by other means.
        stopDebugLog()
        return p8.a_2.b.show()
    }

    /**
     * 디버그 로그 숨김
     */
    fun hideDebugView(): Boolean {
        startDebugLog()
        return p8.a_2.b.hide()
    }

    /**
     * 로그 정보 출력
     */
    fun i(message: String) {
        // The logger always receives the message. Only the copy sent to the debug panel depends on
        // debugLogEnabled.
        application.logger.i(message)

        // debug_log_enabled 확인
        if (debugLogEnabled) {
            p8.a_2.b.log(message, application.appName)

            // 로그 메시지 카운트 확인 후 초기화
            CoroutineScope(Dispatchers.Default).launch {
                val logs = p8.a_2.b.getLogEntries().toMutableList()

                // application.delayMs is also the panel's maxLogEntries, so reaching it empties
                // the whole list rather than trimming it. With a limit of 100, the 100th entry
                // clears all 100.
                if (logs.size >= application.delayMs) {
                    p8.a_2.b.clearLogEntries()
                }
            }
        }
    }

    /**
     * 로그 정보 출력
     */
    fun i(message: String?, vararg args: Any?) {
        if (message != null) {
            // A null message is dropped silently. Specifiers that do not match args make
            // String.format throw before anything is logged.
            this.i(java.lang.String.format(message, *args))
        }
    }

    /**
     * 로그 디버그 출력
     */
    fun d(message: String) {
        // Debug messages go to the logger only and never reach the debug panel.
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
        application.logger.e(message)

        // debug_log_enabled 확인
        if (debugLogEnabled) {
            p8.a_2.b.log(message, application.appName)

            // 로그 메시지 카운트 확인 후 초기화
            CoroutineScope(Dispatchers.Default).launch {
                val debugList = p8.a_2.b.getLogEntries().toMutableList()

                if (debugList.size >= application.delayMs) {
                    p8.a_2.b.clearLogEntries()
                }
            }
        }
    }

    /**
     * 로그 에러 출력
     */
    fun e(message: String?, vararg args: Any?) {
        if (message != null) {
            this.e(java.lang.String.format(message, *args))
        }
    }

    fun initialize(application: Application) {
        // This must run before any logging method, because application is lateinit and reading it
        // earlier throws.
        this.application = application

        // Koin 초기화
        startKoin {
            androidContext(application)
            modules(AppModules.modules)
        }

        // Initialize Beagle
        p8.a_2.b.initialize(
            application,
            com.pandulapeter.beagle.common.configuration.a_2(R.style.MyMaterialTheme),
            com.pandulapeter.beagle.common.configuration.b_2(
                networkLogBehavior = com.pandulapeter.beagle.common.configuration.b_2.d_2(
                    networkLoggers = listOf(p9.a_2.b),
                ),
                bugReportingBehavior = com.pandulapeter.beagle.common.configuration.b_2.a_2(
                    modules = listOf(q9.a_2.a),
                    reportInfo = { androidApp -> buildReportInfo(application, androidApp) },
                    filenameProvider = { timeStamp -> bugReportFileName(timeStamp) },
                ),
            )
        )

        // Configure Beagle UI
        p8.a_2.b.set(
            j_2(
                title = "DEBUG",
                text = "release v2.2.122 (${application.userType.name})",
            ),
            f_2(),
            g_2(),
            q_2(
                label = c_2.toText("Logs"),
                maxLogEntries = application.delayMs,
                applicationId = application.appName,
            ),
            g_2(),
            d0_2(
                text = application.resources.getString(R.string.debug_log_share),
                type = d0_2.b_2.BUTTON,
                onClicked = { launchShareBugReport() },
            ),
            d0_2(
                text = application.resources.getString(R.string.debug_log_clear),
                type = d0_2.b_2.BUTTON,
                onClicked = { clearLogsAndRefresh() },
            ),
        )

        // Register a visibility listener
        p8.a_2.b.addVisibilityListener(this)
    }

    override fun onShown() {
        // 디버그 뷰가 보일 때 debug log 비활성화
        stopDebugLog()
    }

    override fun onHidden() {
        // 디버그 뷰가 닫힐 때 debug log 활성화
        startDebugLog()
    }

    private fun launchShareBugReport() {
        // Runs on the IO dispatcher because every entry is formatted and joined into one string.
        CoroutineScope(Dispatchers.IO).launch {
            val logs = p8.a_2.b.getLogEntries().map { entry ->
                formatLogEntry(entry)
            }.joinToString(separator = "\n")

            p8.a_2.b.shareBugReport(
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
        p8.a_2.b.apply {
            // Clear the existing logs
            clearLogEntries()

            // And refresh the display
            refresh()
        }
    }

    /**
     * Every exclusion filter returns false, so the report keeps all files, attachments, metadata,
     * log entries and custom data.
     */
    private fun isFileExcluded(file: File) = false

    private fun isAttachmentExcluded(attachment: v8.a_2) = false

    private fun isMetadataExcluded(metadata: v8.d_2) = false

    private fun isLogEntryExcluded(entry: v8.c_2) = false

    private fun isCustomDataExcluded(entry: v8.b_2) = false

    /**
     * App info shown in the bug report
     */
    private fun buildReportInfo(
        application: Application,
        androidApplication: android.app.Application
    ): List<Pair<Text, String>> {
        // The version values are fixed literals, so they must be updated by hand together with the
        // panel title text.
        return listOf(
            c_2.toText("Version name") to "2.2.122",
            c_2.toText("Version code") to "122",
            c_2.toText("Application ID") to "com.example.britevio",
            c_2.toText("User Type") to application.userType.name,
            c_2.toText("Network Type") to AppState.networkType.toString(),
        )
    }

    /**
     * Bug report file name
     */
    private fun bugReportFileName(timeStamp: Long): String {
        // Locale.ENGLISH keeps the digits ASCII on any device. Milliseconds keep reports made in
        // the same second apart, and dashes keep colons out of file names.
        val dateformat = SimpleDateFormat("yyyy-MM-dd_HH-mm-ss_SSS", Locale.ENGLISH)
        val date = dateformat.format(timeStamp)
        return "britevio-bug-report_$date"
    }
}
