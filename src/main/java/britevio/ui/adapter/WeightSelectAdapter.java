/*
 * Draws weighing records as single-choice rows. Each row shows a radio mark from the record's
 * selected flag, a type label, a current-weight marker, the date, the location, the total in
 * tonnes and the axle count. The adapter only renders: the selected flags are set elsewhere and
 * appear on the next getView.
 */
package britevio.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnozo.britevio.domain.WeightHistoryInfo;

import java.util.ArrayList;
import java.util.Locale;

import kr.co.judico.britevio.R;

public class WeightSelectAdapter extends ArrayAdapter {

    public int layoutResId;

    public WeightSelectAdapter(Context context, int resource, ArrayList<WeightHistoryInfo> objects) {
        super(context, resource, objects);

        layoutResId = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View featureView;
        // Items are read without a null check, so the list must hold no null records.
        WeightHistoryInfo w = (WeightHistoryInfo) getItem(position);

        if (convertView == null) {
            LinearLayout featureLayout = new LinearLayout(getContext());
            String inflater = Context.LAYOUT_INFLATER_SERVICE;
            LayoutInflater inflate = (LayoutInflater) getContext().getSystemService(inflater);
            inflate.inflate(layoutResId, featureLayout, true);
            featureView = featureLayout;
        } else {
            featureView = (LinearLayout) convertView;
        }

        // seq: 1
        ImageView ivChecked = (ImageView) featureView.findViewById(R.id.ivChecked);
        // Each bind sets the radio image from selected, so a recycled row always shows its current
        // record's state.
        int checkImageId = w.selected ? R.drawable.ic_radio_on : R.drawable.ic_radio_off;
        ivChecked.setImageResource(checkImageId);

        // seq: 2
        TextView tvType = (TextView) featureView.findViewById(R.id.tvType);
        tvType.setText(w.type == 1 ? R.string.empty_weight : R.string.full_weight);

        // seq : 3
        TextView tvState = (TextView) featureView.findViewById(R.id.tvState);
        // Only state 1 shows the current-weight text. Any other state clears the field, which
        // matters for recycled rows.
        String stateText = w.state == 1 ? getContext().getString(R.string.recovery_weight_current) : "";
        tvState.setText(stateText);

        // seq: 4
        TextView tvDate = (TextView) featureView.findViewById(R.id.tvDate);
        // date and location are shown exactly as stored, with no trimming.
        tvDate.setText(w.date);

        // seq: 5
        TextView tvLocation = (TextView) featureView.findViewById(R.id.tvLocation);
        tvLocation.setText(w.location);

        // seq 6
        TextView tvTotalWeight = (TextView) featureView.findViewById(R.id.tvTotalWeight);

        // The total is divided by 1000 with two decimals, so 24680 shows as "24.68".
        double tsum = w.getTotal() / 1000.0;
        String format = String.format(Locale.getDefault(), "%.2f", tsum);
        tvTotalWeight.setText(format);

        // seq 7
        TextView tvAxle = (TextView) featureView.findViewById(R.id.tvAxle);
        StringBuilder axleText = new StringBuilder();
        // An axle count of 0 shows "-", and any other value prints as is, so 3 shows "3".
        if (w.axle == 0) {
            axleText.append("-");
        } else {
            axleText.append(String.format(Locale.getDefault(), "%d", w.axle));
        }
        tvAxle.setText(axleText.toString());

        return featureView;
    }
}
