/*
 * Gives typed access to the check_box_row_quinary layout, whose LinearLayout root contains a
 * MaterialCheckBox and a MaterialTextView. inflate creates the views and forwards the root to
 * bind. bind resolves each child by ID and constructs the binding only when both are present.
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

public final class CheckBoxRowQuinaryBinding {
    @NonNull
    public final LinearLayout rootView;
    
    @NonNull
    public final MaterialCheckBox checkBox;
    
    @NonNull
    public final MaterialTextView text;

    public CheckBoxRowQuinaryBinding(@NonNull LinearLayout rootView,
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
    public static CheckBoxRowQuinaryBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with the parent but attachToRoot false gives the root the parent's layout
        // params without adding it. parent must be non-null whenever attachToParent is true.
        final View root = inflater.inflate(R.layout.check_box_row_quinary, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static CheckBoxRowQuinaryBinding bind(@NonNull View rootView) {
        int id;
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
            return new CheckBoxRowQuinaryBinding((LinearLayout) rootView, checkBox, text);
        }
        // Reached only by a break: id holds the ID whose lookup returned null, and its resource
        // name is appended to the message.
        final String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
