// Stand-in for the Beagle debug drawer's ChildRecyclerView (io.github.pandulapeter.beagle, not served by any registry
// here): a RecyclerView, as the view bindings in app.ui.binding inflate and hold it.
package com.pandulapeter.beagle.core.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

public class ChildRecyclerView extends RecyclerView {

    public ChildRecyclerView(Context context) {
        super(context);
    }

    public ChildRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
