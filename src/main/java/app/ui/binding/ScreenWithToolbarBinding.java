/*
 * Gives typed access to the views of the screen_with_toolbar layout, whose root is a LinearLayout.
 * inflate builds the tree and hands it to bind, which resolves ten child views by ID in a fixed
 * order and throws a NullPointerException naming the first one not found. contentLayout is not
 * looked up: it is the root itself, so it and rootView reference the same object. The
 * constructor's parameter order differs from the field order, so callers building an instance
 * directly must follow the parameter list.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.android.material.textview.MaterialTextView;
import com.pandulapeter.beagle.core.view.ChildRecyclerView;
import com.pandulapeter.beagle.core.view.TolerantHorizontalScrollView;

import res.R;

public final class ScreenWithToolbarBinding {
    @NonNull
    public final LinearLayout rootView;
    
    @NonNull
    public final AppBarLayout appBar;
    
    /**
     * Looked up under the screenCheckBox ID.
     */
    @NonNull
    public final MaterialCheckBox checkBox;
    
    @NonNull
    public final FrameLayout frame;
    
    /**
     * Always the same LinearLayout as rootView when built through bind.
     */
    @NonNull
    public final LinearLayout contentLayout;
    
    @NonNull
    public final CircularProgressIndicator progress;
    
    @NonNull
    public final ChildRecyclerView recycler;
    
    /**
     * Looked up under the editText ID, not under input.
     */
    @NonNull
    public final EditText input;
    
    @NonNull
    public final TolerantHorizontalScrollView scrollView;
    
    @NonNull
    public final MaterialTextView subtitle;
    
    @NonNull
    public final MaterialTextView title;
    
    @NonNull
    public final MaterialToolbar toolbar;

    /**
     * Arguments come in the order appBar, checkBox, scrollView, frame, contentLayout, title,
     * subtitle, progress, recycler, input, toolbar, which is not the field order. Swapping the two
     * MaterialTextView arguments compiles but exchanges title and subtitle.
     */
    public ScreenWithToolbarBinding(@NonNull LinearLayout rootView, @NonNull AppBarLayout appBar,
            @NonNull MaterialCheckBox checkBox, @NonNull TolerantHorizontalScrollView scrollView,
            @NonNull FrameLayout frame, @NonNull LinearLayout contentLayout,
            @NonNull MaterialTextView title, @NonNull MaterialTextView subtitle,
            @NonNull CircularProgressIndicator progress, @NonNull ChildRecyclerView recycler,
            @NonNull EditText input, @NonNull MaterialToolbar toolbar) {
        this.rootView = rootView;
        this.appBar = appBar;
        this.checkBox = checkBox;
        this.frame = frame;
        this.contentLayout = contentLayout;
        this.progress = progress;
        this.recycler = recycler;
        this.input = input;
        this.scrollView = scrollView;
        this.subtitle = subtitle;
        this.title = title;
        this.toolbar = toolbar;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ScreenWithToolbarBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated detached, so the parent supplies only layout params; parent must be non-null
        // when attachToParent is true.
        final View root = inflater.inflate(R.layout.screen_with_toolbar, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ScreenWithToolbarBinding bind(@NonNull View rootView) {
        int id;
        // Each lookup first stores its ID in id, so a break reports the view that stopped the
        // search. For example, if appBar, screenCheckBox and scrollView are found but frame is
        // not, the message names frame and the remaining six lookups never run.
        missingId: {
            id = R.id.appBar;
            final AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
            if (appBar == null) {
                break missingId;
            }
            id = R.id.screenCheckBox;
            final MaterialCheckBox checkBox = ViewBindings.findChildViewById(rootView, id);
            if (checkBox == null) {
                break missingId;
            }
            id = R.id.scrollView;
            final TolerantHorizontalScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
            if (scrollView == null) {
                break missingId;
            }
            id = R.id.frame;
            final FrameLayout frame = ViewBindings.findChildViewById(rootView, id);
            if (frame == null) {
                break missingId;
            }
            // The root doubles as contentLayout. This cast runs before the title lookup, so a root
            // that is not a LinearLayout throws ClassCastException here rather than a missing-view
            // error for a later ID.
            final LinearLayout contentLayout = (LinearLayout) rootView;
            id = R.id.title;
            final MaterialTextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }
            id = R.id.subtitle;
            final MaterialTextView subtitle = ViewBindings.findChildViewById(rootView, id);
            if (subtitle == null) {
                break missingId;
            }
            id = R.id.progress;
            final CircularProgressIndicator progress = ViewBindings.findChildViewById(rootView, id);
            if (progress == null) {
                break missingId;
            }
            id = R.id.recycler;
            final ChildRecyclerView recycler = ViewBindings.findChildViewById(rootView, id);
            if (recycler == null) {
                break missingId;
            }
            id = R.id.editText;
            final EditText input = ViewBindings.findChildViewById(rootView, id);
            if (input == null) {
                break missingId;
            }
            id = R.id.toolbar;
            final MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }
            return new ScreenWithToolbarBinding((LinearLayout) rootView, appBar, checkBox,
                    scrollView, frame, contentLayout, title, subtitle, progress, recycler, input,
                    toolbar);
        }
        // getResourceName turns the numeric id into its resource name for the message.
        final String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
