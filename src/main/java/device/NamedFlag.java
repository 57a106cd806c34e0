/*
 * Immutable pairing of a name with an on/off flag.
 */
package device;

public class NamedFlag
{
    public final String name;
    public final boolean enabled;

    public NamedFlag(String name, boolean enabled) {
        this.name = name;
        this.enabled = enabled;
    }
}
