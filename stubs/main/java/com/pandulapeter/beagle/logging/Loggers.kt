// Stand-in for the Beagle debug drawer (io.github.pandulapeter.beagle, not served by any registry here):
// the network logger (an OkHttp interceptor) and the crash logger, both writing into Beagle's log.
package com.pandulapeter.beagle.logging

import com.pandulapeter.beagle.Beagle
import okhttp3.Interceptor
import okhttp3.Response

object BeagleOkHttpLogger : Interceptor {
    const val LABEL = "network"

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        Beagle.log("--> ${request.method()} ${request.url()}", LABEL)
        val response = chain.proceed(request)
        Beagle.log("<-- ${response.code()} ${request.url()}", LABEL)
        return response
    }
}

/** Logs each uncaught exception as a crash entry, then hands it on to the handler set before. */
object BeagleCrashLogger {
    const val LABEL = "crash"

    fun register() {
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread, throwable ->
            Beagle.log("${thread.name}: ${throwable.stackTraceToString()}", LABEL)
            previous?.uncaughtException(thread, throwable)
        }
    }
}
