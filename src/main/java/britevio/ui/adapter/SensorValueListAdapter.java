/*
 * Shows one row per SensorValue, reading rows from its own items list rather than the list handed
 * to ArrayAdapter. getView inflates a row once, keeps a ViewHolder in the row's tag and rebinds it
 * on reuse. The holder remembers the sensor it last bound, so a tap dims the row and posts a
 * SensorEvent for whatever sensor the row shows at that moment.
 */
package britevio.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zalnozo.britevio.domain.SensorValue;

import de.greenrobot.event.EventBus;

import event.SensorEvent;

import java.util.List;
import java.util.Locale;

import kr.co.judico.britevio.R;

/**
 * One row per sensor: channel, serial, ADC and CAN count. Tapping a row posts a SensorEvent for
 * its sensor.
 */
public class SensorValueListAdapter extends ArrayAdapter<SensorValue> {

    public int layoutResId;
    public List<SensorValue> items;

    public SensorValueListAdapter(Context context, int resource, List<SensorValue> objects) {
        super(context, resource, objects);

        layoutResId = resource;
        items = objects;
    }

    /**
     * Replaces the list that getCount and getItem read from, without touching the list held by
     * ArrayAdapter.
     */
    public void setItems(List<SensorValue> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public SensorValue getItem(int position) {
        return items.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        // A recycled row already carries its ViewHolder in the tag, so the findViewById lookups
        // run only once per inflated row.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(layoutResId, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.bind(getItem(position));

        return convertView;
    }

    public class ViewHolder {
        public TextView channelView;
        public TextView serialView;
        public TextView adcView;
        public TextView countView;

        public SensorValue item;

        public ViewHolder(View row) {
            channelView = (TextView) row.findViewById(R.id.tvChannel);
            serialView = (TextView) row.findViewById(R.id.tvSerial);
            adcView = (TextView) row.findViewById(R.id.tvAdc);
            countView = (TextView) row.findViewById(R.id.tvCount);

            // The listener reads item at tap time, so a recycled row posts the sensor it was bound
            // to last, not the one it was created with.
            row.setOnClickListener(v -> onRowClick(v));
        }

        public final void onRowClick(View view) {
            // Alpha from 1.0 to 0.6 dims the row as tap feedback before the event is posted.
            Animation clickAnim = new AlphaAnimation(1.0f, 0.6f);
            view.startAnimation(clickAnim);

            EventBus.getDefault().post(new SensorEvent(item));
        }

        // -1 marks a value not read yet
        public void bind(SensorValue item) {
            this.item = item;

            // Channel is always shown, while serial, ADC and count show empty text for -1; e.g.
            // serial -1 with ADC 512 shows "" and "512".
            channelView.setText(String.format(Locale.getDefault(), "%d", item.getChannel()));
            serialView.setText(item.getSerial() == -1 ? "" : String.format(Locale.getDefault(), "%d", item.getSerial()));
            adcView.setText(item.getAdc() == -1 ? "" : String.format(Locale.getDefault(), "%d", item.getAdc()));
            countView.setText(item.getCount() == -1 ? "" : String.format(Locale.getDefault(), "%d", item.getCount()));
        }
    }
}
