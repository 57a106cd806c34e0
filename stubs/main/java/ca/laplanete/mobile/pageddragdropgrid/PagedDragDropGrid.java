// Stand-in for PagedDragDropGrid (ca.laplanete.mobile.pageddragdropgrid), which no registry serves: lays out the
// views of its source page by page; after a long press an item drops on another to swap or on the remove zone.
package ca.laplanete.mobile.pageddragdropgrid;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.pagegrid.PagedGridSource;

public class PagedDragDropGrid extends LinearLayout {

    public static final int TOP = 1;

    private PagedGridSource adapter;
    private final LinearLayout pages;
    private final TextView deleteZone;
    private int dragPage = -1;
    private int dragIndex = -1;

    public PagedDragDropGrid(Context context) {
        this(context, null);
    }

    public PagedDragDropGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        pages = new LinearLayout(context);
        pages.setOrientation(HORIZONTAL);
        addView(pages);
        deleteZone = new TextView(context);
        deleteZone.setText("\u2715");
        deleteZone.setGravity(Gravity.CENTER);
        deleteZone.setTextColor(Color.WHITE);
        deleteZone.setBackgroundColor(0xFFC62828);
        deleteZone.setVisibility(GONE);
        addView(deleteZone, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setAdapter(PagedGridSource adapter) {
        this.adapter = adapter;
        notifyDataSetChanged();
    }

    public void notifyDataSetChanged() {
        dragPage = -1;
        dragIndex = -1;
        deleteZone.setVisibility(GONE);
        removeView(deleteZone);
        addView(deleteZone, adapter.deleteDropZoneLocation() == TOP ? 0 : getChildCount());

        pages.removeAllViews();
        for (int page = 0; page < adapter.pageCount(); page++) {
            LinearLayout pageLayout = new LinearLayout(getContext());
            pageLayout.setOrientation(VERTICAL);
            int count = adapter.itemCountInPage(page);
            int columns = adapter.columnCount() > 0 ? adapter.columnCount() : Math.max(count, 1);
            LinearLayout row = null;
            for (int index = 0; index < count; index++) {
                if (index % columns == 0) {
                    row = new LinearLayout(getContext());
                    row.setOrientation(HORIZONTAL);
                    pageLayout.addView(row);
                }
                final int itemPage = page;
                final int itemIndex = index;
                View item = adapter.view(page, index);
                item.setOnLongClickListener(v -> startDrag(itemPage, itemIndex, v));
                row.addView(item);
            }
            pages.addView(pageLayout);
        }
    }

    private boolean startDrag(int page, int index, View item) {
        dragPage = page;
        dragIndex = index;
        item.setAlpha(0.5f);
        if (adapter.showRemoveDropZone()) {
            deleteZone.setVisibility(VISIBLE);
        }
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (dragIndex < 0) {
            return super.dispatchTouchEvent(ev);
        }
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.dispatchTouchEvent(cancel);
            cancel.recycle();
            if (action == MotionEvent.ACTION_UP) {
                drop(ev.getX(), ev.getY());
            }
            notifyDataSetChanged();
        }
        return true;
    }

    private void drop(float x, float y) {
        if (deleteZone.getVisibility() == VISIBLE && contains(deleteZone, x, y)) {
            adapter.deleteItem(dragPage, dragIndex);
            return;
        }
        ViewGroup pageLayout = (ViewGroup) pages.getChildAt(dragPage);
        int index = 0;
        for (int r = 0; r < pageLayout.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) pageLayout.getChildAt(r);
            for (int c = 0; c < row.getChildCount(); c++, index++) {
                if (index != dragIndex && contains(row.getChildAt(c), x, y)) {
                    adapter.swapItems(dragPage, dragIndex, index);
                    return;
                }
            }
        }
    }

    private boolean contains(View view, float x, float y) {
        Rect rect = new Rect();
        view.getDrawingRect(rect);
        offsetDescendantRectToMyCoords(view, rect);
        return rect.contains((int) x, (int) y);
    }
}
