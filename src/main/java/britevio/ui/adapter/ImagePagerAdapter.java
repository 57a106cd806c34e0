/*
 * Pages through a list of drawable ids, inflating a new page for each position that shows the
 * image with a fade-in and a "position/total" counter. Pages are added to and removed from the
 * ViewPager container directly, and the page view itself is the key object. No state is saved.
 * Every page is reported as changed, so a data refresh rebuilds all of them.
 */
package britevio.ui.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.androidquery.AQuery;

import java.util.List;
import java.util.Locale;

import kr.co.judico.britevio.R;

public class ImagePagerAdapter extends PagerAdapter {

    public List<Integer> items;
    public int layoutResId;

    public Context context;

    public ImagePagerAdapter(Context context, List<Integer> items, int layoutResId) {
        this(context);
        this.items = items;
        this.layoutResId = layoutResId;
    }

    /**
     * This constructor leaves items null and layoutResId 0, so getCount is 0 and no page is
     * requested.
     */
    public ImagePagerAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View pageView = ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(layoutResId, null);

        if (items != null) {
            Integer index = items.get(position);
            // An id of 0 gives a page with no image and no counter, but that page is still tagged
            // and added.
            if (index != 0) {
                AQuery viewQuery = new AQuery(pageView);
                viewQuery.id(R.id.ivCar).image(index).animate(R.anim.fadein);

                if (items.size() == 0) {
                    viewQuery.id(R.id.tvNotFound).visible();
                } else {
                    viewQuery.id(R.id.tvNotFound).invisible();
                }

                // The counter is 1-based, so position 0 of 4 items shows "1/4".
                viewQuery.id(R.id.tvCount).text(String.format(Locale.getDefault(), "%d/%d", position + 1, items.size()));
            }

            pageView.setTag(index);
        }

        // Index 0 puts the page first among the container's children, and the pager positions each
        // page itself.
        container.addView(pageView, 0);
        return pageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // -2 is PagerAdapter.POSITION_NONE, so after notifyDataSetChanged every page is destroyed
        // and rebuilt from the current items.
        return -2;
    }



}
