// Stand-in for QuickAction of the QuickAction popup library (net.londatiga.android), which no registry serves:
// a PopupWindow under the anchor with one icon/title per action item; a tap reports the item and closes it.
package net.londatiga.android;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class QuickAction {

    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    public interface OnActionItemClickListener {
        void onItemClick(QuickAction source, int pos, int actionId);
    }

    private final Context context;
    private final PopupWindow window;
    private final LinearLayout track;
    private final List<ActionItem> actionItems = new ArrayList<>();
    private OnActionItemClickListener itemClickListener;

    public QuickAction(Context context, int orientation) {
        this.context = context;
        track = new LinearLayout(context);
        track.setOrientation(orientation == VERTICAL ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        window = new PopupWindow(track, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        window.setOutsideTouchable(true);
    }

    public void setOnActionItemClickListener(OnActionItemClickListener listener) {
        itemClickListener = listener;
    }

    public void addActionItem(final ActionItem action) {
        final int pos = actionItems.size();
        actionItems.add(action);

        TextView item = new TextView(context);
        item.setGravity(Gravity.CENTER);
        item.setPadding(16, 16, 16, 16);
        item.setCompoundDrawablesWithIntrinsicBounds(null, action.getIcon(), null, null);
        item.setText(action.getTitle());
        item.setClickable(true);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(QuickAction.this, pos, action.getActionId());
                }
                // This stub closes the popup after every tap, while the QuickAction library leaves
                // it open when the tapped action item is sticky.
                dismiss();
            }
        });
        track.addView(item);
    }

    public void show(View anchor) {
        // This stub always opens the popup below the anchor, while the QuickAction library places
        // it above the anchor when there is more room there and draws an arrow pointing at the
        // anchor.
        window.showAsDropDown(anchor);
    }

    public void dismiss() {
        window.dismiss();
    }
}
