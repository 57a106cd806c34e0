// Stand-in for the Beagle debug drawer (io.github.pandulapeter.beagle, not served by any registry here):
// the network loggers, crash loggers and bug report contents Beagle is set up with.
package com.pandulapeter.beagle.common.configuration

import com.pandulapeter.beagle.logging.BeagleCrashLogger
import okhttp3.Interceptor

class Behavior(
    val networkLogBehavior: NetworkLogBehavior,
    val bugReportingBehavior: BugReportingBehavior,
) {
    class NetworkLogBehavior(val networkLoggers: List<Interceptor>)

    class BugReportingBehavior(
        val modules: List<BeagleCrashLogger>,
        val reportInfo: (android.app.Application) -> List<Pair<Text, String>>,
        val filenameProvider: (Long) -> String,
    )
}
