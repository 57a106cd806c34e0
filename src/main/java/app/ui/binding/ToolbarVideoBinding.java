/*
 * Wraps the toolbar_video layout as a LinearLayout root with an ImageView, a MaterialToolbar and a
 * VideoView. inflate builds the tree and passes it to bind. bind looks up the three children by ID
 * in the order image, toolbar, video and throws a NullPointerException naming the first that is
 * absent.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;

import res.R;

public final class ToolbarVideoBinding {
    @NonNull
    public final LinearLayout rootView;
    
    @NonNull
    public final ImageView image;
    
    @NonNull
    public final MaterialToolbar toolbar;
    
    @NonNull
    public final VideoView video;

    public ToolbarVideoBinding(@NonNull LinearLayout rootView, @NonNull ImageView image, @NonNull MaterialToolbar toolbar, @NonNull VideoView video) {
        this.rootView = rootView;
        this.image = image;
        this.toolbar = toolbar;
        this.video = video;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ToolbarVideoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot false lets the parent supply layout params without adding the root; the
        // addView below needs a non-null parent.
        final View root = inflater.inflate(R.layout.toolbar_video, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ToolbarVideoBinding bind(@NonNull View rootView) {
        int id;
        // id is set before each lookup, so a break leaves it at the missing view's ID; if image
        // and toolbar are found but video is not, the message names video.
        missingId: {
            id = R.id.image;
            final ImageView image = ViewBindings.findChildViewById(rootView, id);
            if (image == null) {
                break missingId;
            }
            id = R.id.toolbar;
            final MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }
            id = R.id.video;
            final VideoView video = ViewBindings.findChildViewById(rootView, id);
            if (video == null) {
                break missingId;
            }
            // Reached only when all three were found; the root must be a LinearLayout or the cast
            // throws.
            return new ToolbarVideoBinding((LinearLayout) rootView, image, toolbar, video);
        }
        final String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
