/*
 * Holds the outcome of a certificate check: a success flag, a code, and an optional message and
 * cause, with factories for success and failure. logResult writes failures to the debug log,
 * reading getErrorMessage only when it actually logs, so a subclass can supply the message lazily.
 */
package app.verify;

import android.util.Log;

public class CertificateResult {
    static final int ERROR = 1;
    static final int IMPLEMENTATION_ERROR = 5;
    static final int SUCCESS = 3;
    public final boolean success;
    public final int errorCode;
    public final String errorMessage;
    public final Throwable cause;

    /**
     * Shared success instance; its errorCode is SUCCESS, 3.
     */
    public final static CertificateResult SUCCESS_RESULT = new CertificateResult(true, SUCCESS, ERROR, null, null);

    public CertificateResult(boolean success, int errorCode, int errorType, String errorMessage, Throwable cause) {
        this.success = success;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.cause = cause;
    }

    public static CertificateResult getSuccess() {
        return SUCCESS_RESULT;
    }

    /**
     * Failures built here and in failureWithCause carry errorCode ERROR, 1.
     */
    public static CertificateResult failure(String message) {
        return new CertificateResult(false, ERROR, IMPLEMENTATION_ERROR, message, null);
    }

    public static CertificateResult failureWithCause(String message, Throwable cause) {
        return new CertificateResult(false, ERROR, IMPLEMENTATION_ERROR, message, cause);
    }

    public static CertificateResult successWithCode(int successCode) {
        return new CertificateResult(true, successCode, ERROR, null, null);
    }

    /**
     * Always marks failure, whatever errorCode is passed.
     */
    public static CertificateResult create(int errorCode, int errorType, String errorMessage, Throwable cause) {
        return new CertificateResult(false, errorCode, errorType, errorMessage, cause);
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public final void logResult() {
        // Level 3 is Log.DEBUG, so nothing is logged unless debug logging is enabled for this tag;
        // successes are never logged.
        if (!success && Log.isLoggable("GoogleCertificatesRslt", 3)) {
            if (cause != null) {
                Log.d("GoogleCertificatesRslt", getErrorMessage(), cause);
            } else {
                Log.d("GoogleCertificatesRslt", getErrorMessage());
            }
        }
    }

    // Ignores its arguments and always builds a failure without message or cause.
    public CertificateResult(boolean success, int errorCode, int errorType, String errorMessage, Throwable cause, ResultMarker marker) {
        this(false, ERROR, IMPLEMENTATION_ERROR, null, null);
    }
}
