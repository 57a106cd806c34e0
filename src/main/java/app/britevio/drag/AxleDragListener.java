/*
 * Drag listener for container layouts that each hold an ivAxle image. It highlights a target while
 * a dragged view hovers and uses canDrop to decide whether a drop is allowed. Allowed drops and
 * the end of the drag are passed to an optional callback. canDrop finds the Axle whose image name
 * matches the target image's tag in a list taken from a string resource. It then checks the source
 * view's id, the container's children, and the axle's type and channel list.
 */
package app.britevio.drag;

import android.content.Context;
import android.view.DragEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zalnozo.britevio.domain.Axle;
import com.zalnozo.britevio.global.Application;
import com.torvalor.util.Logger;

import kr.co.judico.britevio.R;

public class AxleDragListener implements View.OnDragListener {

    public Context context;

    /**
     * Optional; when null, drops and drag end only change the highlight.
     */
    public DragCallback callback;

    public RelativeLayout layout;

    public Logger logger;

    public AxleDragListener(Context context, RelativeLayout layout, DragCallback callback) {
        this.context = context;
        this.layout = layout;
        this.callback = callback;

        // The logger comes from the application singleton, so that instance must exist before this
        // listener is constructed.
        logger = Application.getInstance().logger;
    }

    public interface DragCallback {

        void onDrop(View source, View target);

        void onDragEnd();
    }

    @Override
    public boolean onDrag(View v, DragEvent event) {
        DragEvent dragEvent = event;
        dragEvent.getAction();

        // The listener must be set on a RelativeLayout containing an ivAxle view, because every
        // event casts the target and looks up that child.
        RelativeLayout container = (RelativeLayout) v;
        ImageView ivAxle = (ImageView) container.findViewById(R.id.ivAxle);
        // The local state is the view supplied when the drag began. It is the source that canDrop
        // checks.
        View source = (View) dragEvent.getLocalState();
        boolean canDrop;
        switch (dragEvent.getAction()) {
            case DragEvent.ACTION_DRAG_STARTED:
                break;
            case DragEvent.ACTION_DRAG_ENTERED:
                // The highlight appears only for allowed drops, while EXITED and ENDED clear it
                // unconditionally.
                canDrop = canDrop(source, container);
                if (canDrop) {
                    ivAxle.setImageResource(R.drawable.shape_drop_target); // 드롭 가능 표시
                }
                break;
            case DragEvent.ACTION_DRAG_EXITED:

                ivAxle.setImageDrawable(null);

                break;
            case DragEvent.ACTION_DROP:
                canDrop = canDrop(source, container);
                // A refused drop still returns true, but the callback is not called for it.
                if (!canDrop) {
                    return true;
                }
                if (callback != null) {
                    callback.onDrop(source, container);
                }
                break;
            case DragEvent.ACTION_DRAG_ENDED:
                // Every listener that returned true for STARTED receives ENDED, and this one
                // always does. So each container clears its own highlight, and onDragEnd runs once
                // per container using this listener.
                ivAxle.setImageDrawable(null);

                if (callback != null) {
                    callback.onDragEnd();
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * 드롭 가능 여부 판단
     */
    public final boolean canDrop(View source, RelativeLayout target) {

        ImageView ivAxle = (ImageView) target.findViewById(R.id.ivAxle);

        int ivSensor3 = R.id.ivSensor3;
        int ivSensor4 = R.id.ivSensor4;
        // Sensor 3 or 4 sources are allowed only when the target image has the ivLoadArea id and
        // no child of the container is tagged with an Axle of the matched axle's type.
        if (source.getId() == ivSensor3 || source.getId() == ivSensor4) {
            if (ivAxle.getId() == R.id.ivLoadArea) {
                String imageName = (String) ivAxle.getTag();

                // The tag must equal some axle's image name; otherwise axle is null and reading
                // its type throws NullPointerException.
                Axle axle = findAxleByImage(imageName);

                // 동일한 타입이 있으면 드롭 불가
                if (containsAxleType(target, axle.type)) {
                    return false;
                } else {
                    return true;
                }
            } else {
                return false;
            }
        }

        // For every other source, a target image with the ivLoadArea id is refused, and so is a
        // container with more than one child.
        if (ivAxle.getId() == R.id.ivLoadArea) {
            return false;
        } else {
            int count = target.getChildCount();
            // A container holding only its image has count 1 and passes; any second child makes it
            // 2, and the drop is refused.
            if (count > 1) {
                return false;
            }
            String imageName = (String) ivAxle.getTag();

            logger.d("imageName: %s", imageName);

            Axle axle = findAxleByImage(imageName);
            logger.d("axle.type: %d", axle.type);

            // 이미 센서/축 드롭된 경우 드롭 불가
            if (axle.getChannel() != null && axle.getChannel().size() > 0) {
                return false;
            }

            // Type 1 axles accept only ivSensor2, and ivSensor2 drops only onto type 1. For
            // example, ivSensor2 onto type 1 gives true and onto type 2 gives false. Any other
            // source onto type 1 gives false, and onto type 2 gives true.
            if (source.getId() == R.id.ivSensor2) {
                if (axle.type == 1) {
                    return true;
                } else {
                    return false;
                }
            } else if (axle.type == 1) {
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * 타입이 동일한 축 객체가 있는지 확인
     */
    public final boolean containsAxleType(RelativeLayout target, int type) {
        // Scans direct children only. A child qualifies when its tag's class name contains "Axle",
        // and it matches when that Axle's type equals type.
        int count = target.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = target.getChildAt(i);

            if (child.getTag() != null && child.getTag().getClass().getName().contains("Axle")) {
                Axle axle = (Axle) child.getTag();
                if (axle != null && axle.type == type) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 이미지명으로 축 객체 검색
     */
    public final Axle findAxleByImage(String imageName) {
        // Passes the R.string.axles text to Axle.getListInstance on every call, then returns the
        // first entry whose image equals imageName, or null if none does. A null imageName throws
        // NullPointerException at equals.
        for (Axle axle : Axle.getListInstance(context.getString(R.string.axles))) {
            if (imageName.equals(axle.image)) {
                return axle;
            }
        }
        return null;
    }
}
