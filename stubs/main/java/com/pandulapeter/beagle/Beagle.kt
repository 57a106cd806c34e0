// Stand-in for the Beagle debug drawer (io.github.pandulapeter.beagle, not served by any registry here):
// keeps log entries, shows a panel with the modules set over the resumed activity, shares a bug report and clears.
package com.pandulapeter.beagle

import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.ScrollView
import com.pandulapeter.beagle.common.configuration.Appearance
import com.pandulapeter.beagle.common.configuration.Behavior
import com.pandulapeter.beagle.common.listeners.VisibilityListener
import com.pandulapeter.beagle.common.models.Attachment
import com.pandulapeter.beagle.common.models.CustomData
import com.pandulapeter.beagle.common.models.LogEntry
import com.pandulapeter.beagle.common.models.Metadata
import com.pandulapeter.beagle.logging.BeagleCrashLogger
import com.pandulapeter.beagle.modules.Module
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList

object Beagle {
    private val logEntries = CopyOnWriteArrayList<LogEntry>()
    private val visibilityListeners = CopyOnWriteArrayList<VisibilityListener>()
    private var modules: List<Module> = emptyList()
    private lateinit var application: Application
    private lateinit var appearance: Appearance
    private lateinit var behavior: Behavior
    private var currentActivity: Activity? = null
    private var panel: Dialog? = null

    fun initialize(application: Application, appearance: Appearance, behavior: Behavior) {
        this.application = application
        this.appearance = appearance
        this.behavior = behavior
        behavior.bugReportingBehavior.modules.forEach { it.register() }
        application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityResumed(activity: Activity) {
                currentActivity = activity
            }

            override fun onActivityPaused(activity: Activity) {
                if (currentActivity == activity) currentActivity = null
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit
            override fun onActivityStarted(activity: Activity) = Unit
            override fun onActivityStopped(activity: Activity) = Unit
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit
            override fun onActivityDestroyed(activity: Activity) = Unit
        })
    }

    /** The panel's rows, top to bottom. */
    fun set(vararg modules: Module) {
        this.modules = modules.toList()
        refresh()
    }

    fun log(message: String, label: String?) {
        logEntries.add(LogEntry(message, label, System.currentTimeMillis()))
    }

    fun getLogEntries(): List<LogEntry> = logEntries.toList()

    fun clearLogEntries() {
        logEntries.clear()
    }

    fun addVisibilityListener(listener: VisibilityListener) {
        visibilityListeners.add(listener)
    }

    /** Opens the panel over the resumed activity; false when there is none or the panel is already open. */
    fun show(): Boolean {
        val activity = currentActivity ?: return false
        if (panel != null) return false
        val dialog = Dialog(activity, appearance.themeResourceId)
        dialog.setContentView(createContent(dialog))
        dialog.setOnDismissListener {
            panel = null
            visibilityListeners.forEach { it.onHidden() }
        }
        panel = dialog
        dialog.show()
        visibilityListeners.forEach { it.onShown() }
        return true
    }

    /** Closes the panel; false when it was not open. */
    fun hide(): Boolean {
        val dialog = panel ?: return false
        dialog.dismiss()
        return true
    }

    /** Rebuilds the open panel from the modules and the current log entries. */
    fun refresh() {
        panel?.let { it.setContentView(createContent(it)) }
    }

    private fun createContent(dialog: Dialog) = ScrollView(dialog.context).apply {
        addView(LinearLayout(dialog.context).apply {
            orientation = LinearLayout.VERTICAL
            modules.forEach { addView(it.createView(dialog.context)) }
        })
    }

    /**
     * Writes a report (the description, then the metadata and the crashes when asked for) to the cache folder
     * under the name from the bug reporting behaviour, and offers it to other apps as text. Items a filter
     * returns true for are left out. This Beagle collects no files, attachments or custom data, so those three
     * filters have nothing to leave out.
     */
    fun shareBugReport(
        isFileExcluded: (File) -> Boolean,
        isAttachmentExcluded: (Attachment) -> Boolean,
        isMetadataExcluded: (Metadata) -> Boolean,
        isLogEntryExcluded: (LogEntry) -> Boolean,
        isCustomDataExcluded: (CustomData) -> Boolean,
        includeMetadata: Boolean,
        includeCrashes: Boolean,
        description: String,
    ) {
        val reporting = behavior.bugReportingBehavior
        val report = StringBuilder(description)
        if (includeMetadata) {
            val metadata = reporting.reportInfo(application).map { Metadata(it.first.toString(), it.second) } + listOf(
                Metadata("Device", "${Build.MANUFACTURER} ${Build.MODEL}"),
                Metadata("Android", "${Build.VERSION.RELEASE} (API ${Build.VERSION.SDK_INT})"),
            )
            report.append("\n\n")
            metadata.filterNot(isMetadataExcluded).forEach { report.append("${it.name}: ${it.value}\n") }
        }
        if (includeCrashes) {
            logEntries.filter { it.label == BeagleCrashLogger.LABEL }.filterNot(isLogEntryExcluded).forEach {
                report.append("\n").append(it.message)
            }
        }
        val name = reporting.filenameProvider(System.currentTimeMillis())
        File(application.cacheDir, "$name.txt").writeText(report.toString())
        val send = Intent(Intent.ACTION_SEND)
            .setType("text/plain")
            .putExtra(Intent.EXTRA_SUBJECT, name)
            .putExtra(Intent.EXTRA_TEXT, report.toString())
        application.startActivity(Intent.createChooser(send, name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
