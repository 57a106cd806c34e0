/*
 * Declares three callbacks that take no arguments, so they carry no error detail.
 */
package app.britevio.listener;

public interface ConnectionErrorListener {
    void onReceiveClientConnectionError();

    void onReceivePacketVersionError();

    void onReceiveCheckSumError();
}
