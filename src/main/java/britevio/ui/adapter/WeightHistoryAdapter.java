/*
 * Lists weighing records as rows with a type label, a date, up to seven per-axle weights in tonnes
 * and a total. Each row's action button posts an AxleSelectEvent carrying that row's position on
 * the default EventBus. getAxleCount decides how many of the seven axle cells are shown. The
 * remaining cells are hidden so that a recycled row does not keep old values.
 */
package britevio.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnozo.britevio.domain.WeightHistoryInfo;

import event.AxleSelectEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Locale;

import kr.co.judico.britevio.R;

public class WeightHistoryAdapter extends ArrayAdapter {

    /**
     * Cell ids for axles 1 to 7 in order. Their count sets how many axles a row can show.
     */
    public static final int[] AXLE_IDS = {
            R.id.tvAxle1,
            R.id.tvAxle2,
            R.id.tvAxle3,
            R.id.tvAxle4,
            R.id.tvAxle5,
            R.id.tvAxle6,
            R.id.tvAxle7,
    };

    public int layoutResId;

    public WeightHistoryAdapter(Context context, int resource, ArrayList<WeightHistoryInfo> objects) {
        super(context, resource, objects);

        layoutResId = resource;
    }

    /**
     * A positive axle field wins, capped at 7. Otherwise the length of weights decides, also
     * capped at 7, and with neither all 7 cells show. For example, axle 3 gives 3, axle 0 with 5
     * weights gives 5, and axle 9 gives 7.
     */
    public final int getAxleCount(WeightHistoryInfo w) {
        if (w.axle > 0) {
            return Math.min(w.axle, 7);
        }

        int maxAxle = 7;
        if (w.weights != null && w.weights.length > 0) {
            maxAxle = Math.min(w.weights.length, 7);
        }

        return maxAxle;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View featureView;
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

        // A null record leaves the row as it was, so a recycled row keeps its old text.
        if (w == null) return featureView;


        TextView tvType = (TextView) featureView.findViewById(R.id.tvType);
        // Type 1 shows the empty-weight label, and any other value shows the full-weight label.
        tvType.setText(w.type == 1 ? R.string.empty_weight : R.string.full_weight);

        TextView tvDate = (TextView) featureView.findViewById(R.id.tvDate);
        tvDate.setText(w.date != null ? w.date.trim() : "");

        int axleCount = getAxleCount(w);
        for (int i = 0; i < AXLE_IDS.length; i++) {
            TextView axle = (TextView) featureView.findViewById(AXLE_IDS[i]);
            // Cells beyond the axle count are hidden. The others are made visible again because
            // the row may have been recycled.
            if (i + 1 > axleCount) {
                axle.setVisibility(View.GONE);
            } else {
                axle.setVisibility(View.VISIBLE);

                double ton = 0.0;
                // A shown axle with no weight entry reads 0.0, as axle 4 does when there are only
                // three weights.
                if (w.weights != null && i < w.weights.length) {
                    // Each weight is divided by 1000 and shown with one decimal, so 12345 shows as
                    // 12.3.
                    ton = (double) w.weights[i] / 1000.0;
                }

                String format = String.format(Locale.getDefault(), "%.1f", ton);
                axle.setText(format);
            }
        }

        TextView totalWeight = (TextView) featureView.findViewById(R.id.tvAxleTotal);

        // The total is divided by 1000 and shown with two decimals, so 24680 shows as 24.68.
        double tsum = w.getTotal() / 1000.0;
        String format = String.format(Locale.getDefault(), "%.2f", tsum);
        totalWeight.setText(format);

        LinearLayout action = (LinearLayout) featureView.findViewById(R.id.btAction);
        // A new listener is set on each bind and captures this call's position, so a recycled row
        // posts its current position.
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Animation clickAnim = new AlphaAnimation(1.0f, 0.6f);
                view.startAnimation(clickAnim);

                AxleSelectEvent axleSelectEvent = new AxleSelectEvent();
                axleSelectEvent.setIntValue(position);
                EventBus.getDefault().post(axleSelectEvent);
            }
        });

        return featureView;
    }
}
