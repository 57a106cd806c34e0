// Stand-in for the Beagle debug drawer (io.github.pandulapeter.beagle, not served by any registry here):
// the parts of the log and of a bug report.
package com.pandulapeter.beagle.common.models

import java.io.File

class LogEntry(val message: String, val label: String?, val timestamp: Long)

/** One "name: value" line of the report, from the app's report info or the device. */
class Metadata(val name: String, val value: String)

/** A file sent along with the report. */
class Attachment(val file: File)

/** A key and value the report carries besides the metadata. */
class CustomData(val key: String, val value: String)
