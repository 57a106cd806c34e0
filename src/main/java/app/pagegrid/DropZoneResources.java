/*
 * Exposes the grid's cancel drawable id as the drop-zone icon constant.
 */
package app.pagegrid;

public abstract class DropZoneResources {

    public static final int DROP_ZONE_ICON = R.drawable.ic_grid_cancel;
}
