/*
 * Wraps the check_box_row_tertiary layout: a LinearLayout root, a MaterialCheckBox and a
 * MaterialTextView. inflate builds the tree and calls bind, which finds each child by ID and
 * throws a NullPointerException on the first that is missing. bind can also be called on a tree
 * built elsewhere.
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

public final class CheckBoxRowTertiaryBinding {
    @NonNull
    public final LinearLayout rootView;
    
    @NonNull
    public final MaterialCheckBox checkBox;
    
    @NonNull
    public final MaterialTextView text;

    public CheckBoxRowTertiaryBinding(@NonNull LinearLayout rootView,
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
    public static CheckBoxRowTertiaryBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // With attachToRoot false the root takes the parent's layout params but stays detached
        // until the addView below, which requires a non-null parent.
        final View root = inflater.inflate(R.layout.check_box_row_tertiary, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static CheckBoxRowTertiaryBinding bind(@NonNull View rootView) {
        int id;
        // Each lookup first stores its ID in id, so a break carries the missing ID out: a missing
        // checkBox leaves id at checkBox and skips the text lookup.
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
            return new CheckBoxRowTertiaryBinding((LinearLayout) rootView, checkBox, text);
        }
        final String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
