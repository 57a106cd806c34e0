/*
 * Exposes the R.style.Grid style resource id as a single constant.
 */
package app.pagegrid;

public abstract class GridResources {

    public static final int GRID_STYLE = R.style.Grid;
}
