/*
 * Wraps the check_box_row layout as a LinearLayout root with a MaterialCheckBox and a
 * MaterialTextView. inflate builds the tree and passes it to bind, which resolves both children by
 * ID in order and throws on the first one missing, so instances always hold both views.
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

public final class CheckBoxRowBinding {
    @NonNull
    public final LinearLayout rootView;
    
    @NonNull
    public final MaterialCheckBox checkBox;
    
    @NonNull
    public final MaterialTextView text;

    public CheckBoxRowBinding(@NonNull LinearLayout rootView, @NonNull MaterialCheckBox checkBox,
            @NonNull MaterialTextView text) {
        this.rootView = rootView;
        this.checkBox = checkBox;
        this.text = text;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static CheckBoxRowBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false, so the parent only supplies layout params; parent must be
        // non-null when attachToParent is true.
        final View root = inflater.inflate(R.layout.check_box_row, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static CheckBoxRowBinding bind(@NonNull View rootView) {
        int id;
        // Lookups run checkBox then text and stop at the first miss. id then still holds that ID,
        // so if the check box is found but text is not, the message names text.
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
            return new CheckBoxRowBinding((LinearLayout) rootView, checkBox, text);
        }
        final String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
