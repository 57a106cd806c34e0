/*
 * Immutable holder for two related strings.
 */
package device;

public class StringPair
{
    public final String first;
    public final String second;

    public StringPair(String first, String second) {
        this.first = first;
        this.second = second;
    }
}
