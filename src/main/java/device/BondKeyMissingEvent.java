package device;

/**
 * Posted when the bond key for a device is gone: the device address and the message to show.
 */
public class BondKeyMissingEvent {
    public final String address;
    public final String name;

    public BondKeyMissingEvent(String address, String name) {
        this.address = address;
        this.name = name;
    }
}
