package device;

import lombok.Builder;
import lombok.Getter;

/**
 * What SerialTransport.connect needs: the device node path (e.g. "/dev/ttyHSL3"), the name shown
 * for it and the line speed.
 */
@Builder
@Getter
public class ConnectionParams {
    private final String address;
    private final String deviceName;
    private final int baudRate;
}
