/*
 * Holds three resource ids as raw integer constants, one per field.
 */
package app.resources.ids;

public abstract class ViewResources {

    public static final int VIEW_FIRST = 2131361794;

    public static final int VIEW_SECOND = 2131361832;

    public static final int VIEW_THIRD = 2131361844;
}
