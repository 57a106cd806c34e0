// Stand-in for the Beagle debug drawer's MediaView (io.github.pandulapeter.beagle, not served by any registry here):
// an ImageView, as the view bindings in app.ui.binding inflate and hold it.
package com.pandulapeter.beagle.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class MediaView extends ImageView {

    public MediaView(Context context) {
        super(context);
    }

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
