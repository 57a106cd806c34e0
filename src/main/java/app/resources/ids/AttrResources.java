/*
 * Holds four consecutive attribute resource ids as raw integer constants, one per field.
 */
package app.resources.ids;

public abstract class AttrResources {

    public static final int ATTR_FIRST = 2130772010;

    public static final int ATTR_SECOND = 2130772011;

    public static final int ATTR_THIRD = 2130772012;

    public static final int ATTR_FOURTH = 2130772013;
}
