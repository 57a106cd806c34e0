/*
 * Lists the enabled channels' empty and full ADC readings with their difference, and turns taps on
 * either reading into events on the default EventBus. The adapter keeps the full list it was given
 * but shows only enabledItems. enabledItems is a channel-ordered subset rebuilt on construction
 * and on each notifyDataSetChanged, so count, lookup and drawing all go through it. Each row's
 * ViewHolder remembers the value it last bound, so its click handlers post an event for the right
 * channel. Rows themselves are not selectable.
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

import com.zalnozo.britevio.domain.EmptyFullValue;
import com.zalnozo.britevio.global.Application;
import com.torvalor.util.Logger;

import event.EmptyFullEvent;

import de.greenrobot.event.EventBus;

import app.britevio.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import kr.co.judico.britevio.R;

public class EmptyFullAdapter extends ArrayAdapter<EmptyFullValue> {

    public int layoutResId;
    public List<EmptyFullValue> items;

    /**
     * Derived from items, and positions passed to getItem refer to this list, not to items.
     */
    public List<EmptyFullValue> enabledItems;
    public Logger logger;

    public EmptyFullAdapter(Context context, int resource, List<EmptyFullValue> objects) {
        // The base adapter also holds objects, but getCount and getItem are overridden, so the
        // base list does not decide what is shown.
        super(context, resource, objects);

        layoutResId = resource;
        this.items = objects;
        logger = Application.getInstance().logger;

        rebuildEnabledItems();
    }

    // keeps only enabled values, ordered by channel
    public final void rebuildEnabledItems() {
        // Built fresh each time, so values that became disabled drop out and newly enabled ones
        // appear.
        enabledItems = new ArrayList<>();
        for (EmptyFullValue item: items) {
            if (item.isEnabled()) {
                enabledItems.add(item);
            }
        }

        // Collections.sort is stable, so values with the same channel keep their order from items.
        Collections.sort(enabledItems, (emptyFullValue1, emptyFullValue2) ->
                Integer.compare(emptyFullValue1.getChannel(), emptyFullValue2.getChannel()));
    }


    @Override
    public int getCount() {
        return enabledItems.size();
    }

    @Override
    public EmptyFullValue getItem(int position) {
        return enabledItems.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        if (convertView == null) {
            // A layout id of 0 falls back to the default row layout. The replacement is stored in
            // the field, so later rows use it too.
            if (layoutResId == 0) layoutResId = R.layout.list_empty_full_value;

            convertView = LayoutInflater.from(getContext()).inflate(layoutResId, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        EmptyFullValue emptyFullValue = getItem(position);
        if (emptyFullValue != null) {
            viewHolder.bind(emptyFullValue);
        }

        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        // Rebuilding before notifying means changes to the enabled flags or channels in items
        // appear on the next draw.
        rebuildEnabledItems();
        super.notifyDataSetChanged();
    }

    @Override
    public boolean isEnabled(int position) {
        // Every row reports itself disabled, so rows take no list clicks or selection. Taps are
        // handled only by the ADC cells' own listeners.
        return false;
    }

    public class ViewHolder {
        public TextView channelView;
        public TextView adcEmptyView;
        public TextView adcFullView;
        public TextView deltaView;

        /**
         * Set by bind. It is null until the holder is first bound, and the click handlers post
         * nothing while it is null.
         */
        public EmptyFullValue item;

        public ViewHolder(View row) {
            channelView = (TextView) row.findViewById(R.id.tvChannel);
            adcEmptyView = (TextView) row.findViewById(R.id.tvAdcEmpty);

            LinearLayout adcEmptyLayout = (LinearLayout) row.findViewById(R.id.llEmptyADC);
            // The ADC cells are optional in the layout, and without them no click listener is set.
            if (adcEmptyLayout != null) {
                adcEmptyLayout.setOnClickListener(v -> onEmptyAdcClick(v));
            }

            adcFullView = (TextView) row.findViewById(R.id.tvAdcFull);

            LinearLayout adcFullLayout = (LinearLayout) row.findViewById(R.id.llFullADC);
            if (adcFullLayout != null) {
                adcFullLayout.setOnClickListener(v -> onFullAdcClick(v));
            }

            deltaView = (TextView) row.findViewById(R.id.tvAdcDelta);
        }

        public final void onEmptyAdcClick(View view) {
            // The fade to 60% opacity is visual feedback only and changes nothing else on the
            // view.
            Animation clickAnim = new AlphaAnimation(1.0f, 0.6f);
            view.startAnimation(clickAnim);

            if (item != null) {
                // The empty handler passes 0 and the full handler passes 1, so subscribers can
                // tell which reading was tapped.
                EmptyFullEvent event = new EmptyFullEvent(item, 0);
                EventBus.getDefault().post(event);
            }
        }

        public final void onFullAdcClick(View view) {
            Animation clickAnim = new AlphaAnimation(1.0f, 0.6f);
            view.startAnimation(clickAnim);

            if (item != null) {
                EmptyFullEvent event = new EmptyFullEvent(item, 1);
                EventBus.getDefault().post(event);
            }
        }

        public void bind(EmptyFullValue item) {
            this.item = item;

            // -1 marks a missing ADC value
            channelView.setText(String.format(Locale.getDefault(), "%d", item.getChannel()));
            adcEmptyView.setText(item.getAdcEmpty() == -1 ? "" : StringUtil.getNumericFormat(item.getAdcEmpty()));
            adcFullView.setText(item.getAdcFull() == -1 ? "" : StringUtil.getNumericFormat(item.getAdcFull()));

            // Delta is shown only when both readings exist. For example, empty 1200 and full 3450
            // give 2250, while an empty reading of -1 leaves both the empty and delta cells blank.
            boolean emptyFullExists = item.getAdcEmpty() != -1
                    && item.getAdcFull() != -1;

            int delta = 0;
            if (emptyFullExists) {
                delta = item.getAdcFull() - item.getAdcEmpty();
            }

            deltaView.setText(emptyFullExists ? StringUtil.getNumericFormat(delta) : "");
        }
    }
}
