/*
 * Single callback reporting a print-out outcome as one boolean.
 */
package app.britevio.listener;

public interface PrintOutListener {
    void onReceivePrintOut(boolean result);
}
