/*
 * Single callback taking an Exception, so an Error or other non-Exception throwable cannot be
 * passed.
 */
package app.britevio.listener;

public interface ErrorListener {
    void onError(Exception error);
}
