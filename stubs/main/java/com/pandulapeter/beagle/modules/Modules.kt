// Stand-in for the Beagle debug drawer (io.github.pandulapeter.beagle, not served by any registry here):
// the panel rows DebugManager sets: header, device info, divider, log list and text buttons.
package com.pandulapeter.beagle.modules

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.pandulapeter.beagle.Beagle
import com.pandulapeter.beagle.common.configuration.Text
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class HeaderModule(val title: String, val text: String) : Module {
    override fun createView(context: Context): View = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        addView(TextView(context).apply { text = title; setTypeface(typeface, Typeface.BOLD); textSize = 20f })
        addView(TextView(context).apply { text = this@HeaderModule.text })
    }
}

class DeviceInfoModule : Module {
    override fun createView(context: Context): View = TextView(context).apply {
        val metrics = context.resources.displayMetrics
        text = "${Build.MANUFACTURER} ${Build.MODEL}\nAndroid ${Build.VERSION.RELEASE} (API ${Build.VERSION.SDK_INT})\n" +
                "${metrics.widthPixels}x${metrics.heightPixels} px, ${metrics.densityDpi} dpi"
    }
}

class DividerModule : Module {
    override fun createView(context: Context): View = View(context).apply {
        setBackgroundColor(Color.GRAY)
        layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2)
    }
}

/** The newest maxLogEntries entries logged with the label applicationId, oldest first. */
class LogListModule(val label: Text, val maxLogEntries: Int, val applicationId: String) : Module {
    override fun createView(context: Context): View = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        addView(TextView(context).apply { text = label.text; setTypeface(typeface, Typeface.BOLD) })
        val format = SimpleDateFormat("HH:mm:ss", Locale.ENGLISH)
        Beagle.getLogEntries().filter { it.label == applicationId }.takeLast(maxLogEntries).forEach { entry ->
            addView(TextView(context).apply { text = "[${format.format(Date(entry.timestamp))}] ${entry.message}" })
        }
    }
}

class TextModule(val text: String, val type: Type, val onClicked: () -> Unit) : Module {
    enum class Type { NORMAL, BUTTON }

    override fun createView(context: Context): View = when (type) {
        Type.BUTTON -> Button(context).apply { text = this@TextModule.text; setOnClickListener { onClicked() } }
        Type.NORMAL -> TextView(context).apply { text = this@TextModule.text; setOnClickListener { onClicked() } }
    }
}
