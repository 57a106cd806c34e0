/*
 * Holds one string resource id as a raw integer constant.
 */
package app.resources.ids;

public abstract class StringResources {

    public static final int STRING_RES = 2131689472;
}
