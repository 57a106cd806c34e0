/*
 * A failure result whose message comes from the callable, called anew on each getErrorMessage; any
 * exception it throws is rethrown wrapped in a RuntimeException.
 */
package app.verify;

import java.util.concurrent.Callable;

public final class LazyStringResult extends CertificateResult {
    public final Callable<String> callable;

    public LazyStringResult(Callable<String> callable, ResultMarker marker) {
        super(false, ERROR, IMPLEMENTATION_ERROR, null, null);
        this.callable = callable;
    }

    @Override
    public final String getErrorMessage() {
        try {
            return (String) callable.call();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
