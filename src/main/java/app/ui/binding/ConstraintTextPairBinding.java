/*
 * Wraps the constraint_text_pair layout as a ConstraintLayout root with two MaterialTextViews.
 * bind maps the secondaryText ID to the subtitle field and the text ID to title, looking them up
 * in that order. inflate builds the tree and delegates to bind.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textview.MaterialTextView;

import res.R;

public final class ConstraintTextPairBinding {
    @NonNull
    public final ConstraintLayout rootView;
    
    @NonNull
    public final MaterialTextView subtitle;
    
    @NonNull
    public final MaterialTextView title;

    public ConstraintTextPairBinding(@NonNull ConstraintLayout rootView,
            @NonNull MaterialTextView subtitle, @NonNull MaterialTextView title) {
        this.rootView = rootView;
        this.subtitle = subtitle;
        this.title = title;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ConstraintTextPairBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is used only for layout params here. Attaching is done below when asked, and
        // that path needs a non-null parent.
        final View root = inflater.inflate(R.layout.constraint_text_pair, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ConstraintTextPairBinding bind(@NonNull View rootView) {
        int id;
        // id tracks the ID being searched, so if secondaryText is found but text is not, the
        // message names text.
        missingId: {
            id = R.id.secondaryText;
            final MaterialTextView subtitle = ViewBindings.findChildViewById(rootView, id);
            if (subtitle == null) {
                break missingId;
            }
            id = R.id.text;
            final MaterialTextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }
            // The constructor takes subtitle before title, matching the lookup order; the root
            // must be a ConstraintLayout or the cast throws.
            return new ConstraintTextPairBinding((ConstraintLayout) rootView, subtitle, title);
        }
        final String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
