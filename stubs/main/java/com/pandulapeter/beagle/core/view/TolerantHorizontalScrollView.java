// Stand-in for the Beagle debug drawer's TolerantHorizontalScrollView (io.github.pandulapeter.beagle, not served by
// any registry here): a HorizontalScrollView, as the view bindings in app.ui.binding inflate and hold it.
package com.pandulapeter.beagle.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class TolerantHorizontalScrollView extends HorizontalScrollView {

    public TolerantHorizontalScrollView(Context context) {
        super(context);
    }

    public TolerantHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
