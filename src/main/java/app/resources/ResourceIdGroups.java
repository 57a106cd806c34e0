/*
 * Two index constants and two three-element int arrays; because both arrays have three entries,
 * indexes 0 through 2 are valid in each.
 */
package app.resources;

public abstract class ResourceIdGroups {
    public static final int INDEX_ZERO = 0;
    public static final int INDEX_ONE = 1;
    public static final int[] LABEL_IDS = {2130968795, 2130969177, 2130969178};
    public static final int[] ICON_IDS = {2130968733, 2130968869, 2130969576};
}
