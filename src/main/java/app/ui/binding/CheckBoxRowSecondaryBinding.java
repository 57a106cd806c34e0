/*
 * Binds the check_box_row_secondary layout, a LinearLayout root with a MaterialCheckBox and a
 * MaterialTextView. inflate creates the tree and passes it to bind. bind looks up the two children
 * by ID and throws naming the first absent one, so a binding never holds a null view.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.textview.MaterialTextView;

import res.R;

public final class CheckBoxRowSecondaryBinding {
    @NonNull
    public final LinearLayout rootView;
    
    @NonNull
    public final MaterialCheckBox checkBox;
    
    @NonNull
    public final MaterialTextView text;

    public CheckBoxRowSecondaryBinding(@NonNull LinearLayout rootView,
            @NonNull MaterialCheckBox checkBox, @NonNull MaterialTextView text) {
        this.rootView = rootView;
        this.checkBox = checkBox;
        this.text = text;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static CheckBoxRowSecondaryBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent supplies layout params here, but the root is attached only if attachToParent
        // is true, which then needs a non-null parent.
        final View root = inflater.inflate(R.layout.check_box_row_secondary, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static CheckBoxRowSecondaryBinding bind(@NonNull View rootView) {
        int id;
        // Lookups go checkBox first, then text; with the check box found and text missing, id ends
        // as text and the message names it.
        missingId: {
            id = R.id.checkBox;
            final MaterialCheckBox checkBox = ViewBindings.findChildViewById(rootView, id);
            if (checkBox == null) {
                break missingId;
            }
            id = R.id.text;
            final MaterialTextView text = ViewBindings.findChildViewById(rootView, id);
            if (text == null) {
                break missingId;
            }
            // The root must be a LinearLayout, or this cast throws.
            return new CheckBoxRowSecondaryBinding((LinearLayout) rootView, checkBox, text);
        }
        final String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
