/*
 * Shows backup key/value pairs in a list whose section headers stay pinned at the top while
 * scrolling. Items of type 1 are headers, drawn as a colored key with no value. Other items are
 * indented rows that show both key and value. The adapter keeps the caller's list in items but
 * draws from its own copy, which notifyDataSetChanged refreshes.
 */
package britevio.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnozo.britevio.domain.BackupItem;

import de.halfbit.pinnedsection.PinnedSectionListView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import kr.co.judico.britevio.R;

public class BackupListAdapter extends ArrayAdapter implements PinnedSectionListView.PinnedSectionListAdapter {

    public int layoutResId;
    public List<BackupItem> items;

    public BackupListAdapter(Context context, int resource, List<BackupItem> objects) {
        // The base adapter receives a copy, so later changes to the caller's list appear only
        // after notifyDataSetChanged.
        super(context, resource, new ArrayList<>(objects));

        layoutResId = resource;
        items = objects;
    }

    /**
     * The rows are a copy of the caller's list, taken here on the UI thread: the caller fills its list from the
     * device's reader thread, and a ListView must not see its adapter change between notifications.
     */
    @Override
    public void notifyDataSetChanged() {
        // Auto-notify is turned off so that clear and addAll do not each fire their own change
        // event. The single notify comes once the copy is full, and ArrayAdapter's
        // notifyDataSetChanged turns auto-notify back on.
        setNotifyOnChange(false);
        clear();
        addAll(items);
        super.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View featureView;
        BackupItem backupItem = (BackupItem) getItem(position);

        if (convertView == null) {
            // A new row is the inflated layout wrapped in a fresh LinearLayout, and a recycled row
            // is that same wrapper.
            LinearLayout featureLayout = new LinearLayout(getContext());
            String inflater = Context.LAYOUT_INFLATER_SERVICE;
            LayoutInflater li = (LayoutInflater) getContext().getSystemService(inflater);
            li.inflate(layoutResId, featureLayout, true);
            featureView = featureLayout;
        } else {
            featureView = (LinearLayout) convertView;
        }

        // The four leading spaces indent non-header keys under their header.
        String key = (backupItem.getType() == 1 ? "" : "    ") + backupItem.getKey();
        TextView tvKey = (TextView) featureView.findViewById(R.id.tvKey);
        tvKey.setText(key);

        if (backupItem.getType() == 1) {
            tvKey.setTextColor(ContextCompat.getColor(getContext(), R.color.colorSectionHeader));
        } else {
            tvKey.setTextColor(ContextCompat.getColor(getContext(), R.color.list_item));
        }

        TextView tvValue = (TextView) featureView.findViewById(R.id.tvValue);
        // Headers show no value, so a recycled row's old value is cleared.
        tvValue.setText(backupItem.getType() == 1 ? "" : backupItem.getValue());

        return featureView;
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        // Only type 1, the header rows, are pinned.
        return viewType == 1;
    }

    @Override
    public int getViewTypeCount() {
        // With a count of 2, the types returned by getItemViewType must be 0 or 1, so every item's
        // type must be one of those.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the item's own type field, so header rows and other rows are recycled
        // separately.
        return ((BackupItem) getItem(position)).getType();
    }
}
