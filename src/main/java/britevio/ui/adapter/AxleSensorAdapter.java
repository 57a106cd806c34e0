/*
 * Feeds a draggable grid with axle-sensor rows, each showing the axle's image with a small "CHnn"
 * label laid over it for each axle position. getView inflates or reuses a row, and its ViewHolder
 * binds the sensor. Binding tags the row with the image's drawable name and the sensor object so
 * the shared drag listener can read them. It then removes labels left by a previous binding and
 * places new labels at the dip offsets stored on the axle's positions. The application singleton
 * supplies the logger and the dip-to-pixel conversion.
 */
package britevio.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnozo.britevio.domain.Axle;
import com.zalnozo.britevio.domain.AxleSensor;
import com.zalnozo.britevio.global.Application;
import com.torvalor.util.Logger;

import app.britevio.drag.AxleDragListener;

import org.askerov.dynamicgrid.BaseDynamicGridAdapter;

import java.util.List;
import java.util.Locale;

import kr.co.judico.britevio.R;

public class AxleSensorAdapter extends BaseDynamicGridAdapter {

    public int layoutResId;
    /**
     * Set as the drag listener on every row that a ViewHolder is built for, so one listener
     * instance serves all rows.
     */
    public AxleDragListener dragListener;

    public Application app;
    public Logger logger;

    /**
     * selectedIndex is passed unchanged to the base grid adapter together with the list.
     */
    public AxleSensorAdapter(Context context, int layoutResId, List<AxleSensor> axleSensorList, int selectedIndex,
                             AxleDragListener dragListener) {
        super(context, axleSensorList, selectedIndex);
        this.layoutResId = layoutResId;
        this.dragListener = dragListener;
        app = Application.getInstance();
        logger = app.logger;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        // Rows are recycled: a new row gets a ViewHolder stored as its tag, and a recycled row
        // hands back the holder made when it was inflated.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(layoutResId, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        AxleSensor axleSensor = (AxleSensor) getItem(position);
        viewHolder.bind(axleSensor);

        return convertView;
    }

    public class ViewHolder {

        public RelativeLayout rowLayout;
        public ImageView imageView;

        public ViewHolder(View row) {
            rowLayout = (RelativeLayout) row.findViewById(R.id.rlAxle);
            rowLayout.setOnDragListener(dragListener);

            imageView = (ImageView) row.findViewById(R.id.ivAxle);
            logger.d("rlAxle: %d, image: %d", rowLayout.getId(), imageView.getId());
        }

        /**
         * Maps a drawable id back to its name by resolving each of six known names and comparing
         * ids. For example, the id of ic_tandem_big returns "ic_tandem_big". Any other id yields
         * null, and that null becomes the tag value.
         */
        public final String getImageName(int imageResourceId) {
            Resources res = getContext().getResources();
            if (res.getIdentifier("ic_single_spring_big", "drawable", getContext().getPackageName()) ==
                    imageResourceId) {
                return "ic_single_spring_big";
            } else if (res.getIdentifier("ic_double_spring_big", "drawable", getContext().getPackageName()) ==
                    imageResourceId) {
                return "ic_double_spring_big";
            } else if (res.getIdentifier("ic_tandem_big", "drawable", getContext().getPackageName()) ==
                    imageResourceId) {
                return "ic_tandem_big";
            } else if (res.getIdentifier("ic_air_big", "drawable", getContext().getPackageName()) ==
                    imageResourceId) {
                return "ic_air_big";
            } else if (res.getIdentifier("ic_4bag_air_big", "drawable", getContext().getPackageName()) ==
                    imageResourceId) {
                return "ic_4bag_air_big";
            } else if (res.getIdentifier("ic_push_axle_big", "drawable", getContext().getPackageName()) ==
                    imageResourceId) {
                return "ic_push_axle_big";
            } else {
                return null;
            }
        }

        public void bind(AxleSensor axleSensor) {
            imageView.setBackgroundResource(axleSensor.getImageResourceId());
            String imageName = getImageName(axleSensor.getImageResourceId());
            // This tag and the two keyed tags on the row are what the drag listener can read from
            // the view being dragged or dropped on.
            imageView.setTag(imageName);

            rowLayout.setTag(R.string.sensor_settings_axle_image, imageName);
            rowLayout.setTag(R.string.sensor_settings_axle_id, axleSensor);

            // Only the first child is kept. Labels added below are appended after it, so a
            // recycled row would otherwise pile up labels from earlier binds.
            if (rowLayout.getChildCount() > 1) {
                rowLayout.removeViews(1, rowLayout.getChildCount() - 1);
            }

            Axle axle = axleSensor.getAxle();
            // With no axle, only the image and tags are set, and the row has no labels.
            if (axle == null) return;

            List<Integer> channel = axle.getChannel();
            if (channel != null && channel.size() != 0) {

                // i counts the labels added and also indexes channel, so the k-th position uses
                // channel entry k.
                int i = 0;
                // stops at the first excluded channel (number <= 0)
                for (Axle.Position pos: axle.pos) {
                    // Positions beyond the end of channel still get a label, numbered 0 through
                    // idx below. For example, channel [3,5] with three positions gives CH03, CH05
                    // and CH00, while channel [3,0,5] gives only CH03.
                    if (i >= channel.size() || channel.get(i) > 0) {
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                        // -1 is RelativeLayout.TRUE, so the label is placed from the row's left
                        // edge.
                        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);

                        // pos.left and pos.top are in dip and become the label's left and top
                        // margins in pixels.
                        int x = (int) app.getPixelFromDip(pos.left);
                        int y = (int) app.getPixelFromDip(pos.top);

                        params.leftMargin = x;
                        params.topMargin = y;

                        // The background is chosen by the axle's sensor number, so sensor 2
                        // resolves bg_channel_2. A name with no matching drawable resolves to 0,
                        // which leaves the label without a background.
                        int bgChannel = getContext().getResources().getIdentifier("bg_channel_" + Integer.toString(axle.sensor),
                                "drawable", getContext().getPackageName());

                        TextView channelTextView = new TextView(getContext());
                        int idx = i < channel.size() ? channel.get(i) : 0;
                        // %02d pads to two digits, so channel 7 shows "CH07" and channel 12 shows
                        // "CH12".
                        String channelText = String.format(Locale.getDefault(), "CH%02d", idx);

                        channelTextView.setText(channelText);
                        channelTextView.setTextColor(0xFFFFFFFF);
                        channelTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10.0f);
                        // This padding is in raw pixels, not dip.
                        channelTextView.setPadding(4, 4, 4, 4);
                        channelTextView.setBackgroundResource(bgChannel);
                        channelTextView.setTag(axle);

                        rowLayout.addView(channelTextView, params);

                        i++;
                    } else {
                        logger.d("사용 제외된 채널이라서 벗어남");
                        break;
                    }
                }
            } else {
                logger.d("채널 번호가 없어서 벗어남");
            }
        }

    }

}
