package error;

import android.util.Log;

/**
 * Installs the process-wide handler for uncaught exceptions.
 */
public class ErrorHandling {
    private static final String TAG = "ErrorHandling";

    /**
     * With null, uncaught exceptions are logged and then passed to the handler that was installed
     * before, so the platform still ends the process.
     */
    public static void setExceptionHandler(Thread.UncaughtExceptionHandler handler) {
        if (handler == null) {
            final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
            handler = (thread, e) -> {
                Log.e(TAG, "Uncaught exception in thread " + thread.getName(), e);
                if (previous != null) {
                    previous.uncaughtException(thread, e);
                }
            };
        }
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }
}
