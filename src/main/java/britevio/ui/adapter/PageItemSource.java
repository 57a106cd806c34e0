/*
 * Supplies a paged icon grid whose drawable ids are held in Page objects. All the given images go
 * into a single page, or no page at all when the list is empty. Grid operations address an item by
 * page index and position and act on those Page objects. Swaps stay within one page, moves take an
 * item out of one page and append it to a neighbor, and deletes go to the owning page. Each grid
 * cell is a new ImageView showing the id at that spot.
 */
package britevio.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.zalnozo.britevio.domain.Page;
import com.zalnozo.britevio.global.Application;
import com.torvalor.util.Logger;

import app.pagegrid.PagedGridSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kr.co.judico.britevio.R;

public class PageItemSource implements PagedGridSource {

	public Context context;
	public Logger logger;

	public List<Page> pages = new ArrayList<>();

	public PageItemSource(Context context, List<Integer> images) {
		this.context = context;
		logger = Application.getInstance().logger;

		if (images.size() > 0) {
			Page page = new Page();
			page.setItems(images);
			pages.add(page);

			for (Integer j: images) {
				logger.d("image: %d", j);
			}
		}
	}

	@Override
	public int pageCount() {
		return pages.size();
	}

	@Override
	public int columnCount() {
		return -1;
	}

	@Override
	public int rowCount() {
		return -1;
	}

	@Override
	public int itemCountInPage(int page) {
		// A page index past the end counts as 0 items rather than failing.
		return getItemsInPage(page).size();
	}

	@Override
	public int getPageWidth(int page) {
		return 0;
	}

	@Override
	public Object getItemAt(int page, int position) {
		// Unlike itemCountInPage, this goes through getPage and fails for a page that does not
		// exist.
		return getPage(page).getItems().get(position);
	}

	@Override
	public View view(int page, int position) {
		ImageView icon = new ImageView(context);

		// image is an Integer and is unboxed by setImageResource.
		Integer image = getImageAt(page, position);
		icon.setImageResource(image);
		logger.d("view(page=%d, index=%d) -> image: %d, tandem: %d", page, position, image, R.drawable.ic_tandem_big);
		return icon;
	}

	@Override
	public int deleteDropZoneLocation() {
		return 2;
	}

	@Override
	public boolean showRemoveDropZone() {
		return true;
	}

	@Override
	public boolean disableZoomAnimationsOnChangePage() {
		return true;
	}

	@Override
	public void swapItems(int page, int posA, int posB) {
		getPage(page).swapItems(posA, posB);
	}

	@Override
	public void moveItemToNextPage(int page, int posCurrent) {
		int nextPage = page + 1;
		// Moving off the last page does nothing because no next page is created. With only the
		// page the constructor builds, this move never happens.
		if (nextPage < pageCount()) {
			Page p1 = getPage(page);
			Page p2 = getPage(nextPage);
			// The item is removed from its page first and then appended to the end of the target
			// page.
			p2.addItem(p1.removeItem(posCurrent));
		}
	}

	@Override
	public void moveItemToPreviousPage(int page, int posCurrent) {
		int previousPage = page - 1;
		// Likewise, moving off page 0 does nothing.
		if (previousPage >= 0) {
			Page p1 = getPage(page);
			Page p2 = getPage(previousPage);
			p2.addItem(p1.removeItem(posCurrent));
		}
	}

	@Override
	public void deleteItem(int page, int position) {
		Page p = getPage(page);
		p.deleteItem(position);
	}

	public final Page getPage(int page) {
		return pages.get(page);
	}

	// pages that do not exist yet are treated as empty
	public final List<Integer> getItemsInPage(int page) {
		// For example, with one page, getItemsInPage(1) is empty, so itemCountInPage(1) returns 0.
		return pages.size() > page ? pages.get(page).getItems() : Collections.<Integer>emptyList();
	}


	public final Integer getImageAt(int page, int position) {
		// An out-of-range position still throws, and so does any position on a missing page.
		return getItemsInPage(page).get(position);
	}
}
