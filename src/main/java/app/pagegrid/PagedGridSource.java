/*
 * Data source contract for a paged grid. It supplies page and item counts, item views and grid
 * dimensions. It also carries out swaps, moves to adjacent pages and deletions, each addressing an
 * item by page index and position.
 */
package app.pagegrid;

import android.view.View;

public interface PagedGridSource {

    Object getItemAt(int page, int position);

    View view(int page, int position);

    boolean showRemoveDropZone();

    int pageCount();

    void swapItems(int page, int from, int to);

    void moveItemToNextPage(int page, int position);

    void moveItemToPreviousPage(int page, int position);

    void deleteItem(int page, int position);

    int itemCountInPage(int page);

    int getPageWidth(int page);

    int rowCount();

    int columnCount();

    int deleteDropZoneLocation();

    boolean disableZoomAnimationsOnChangePage();
}
