/*
 * Binds the check_box_row_quaternary layout: a LinearLayout root holding a MaterialCheckBox and a
 * MaterialTextView. inflate creates the tree and delegates to bind, which finds both children by
 * ID and throws a NullPointerException naming the first one not found.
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

public final class CheckBoxRowQuaternaryBinding {
    @NonNull
    public final LinearLayout rootView;
    
    @NonNull
    public final MaterialCheckBox checkBox;
    
    @NonNull
    public final MaterialTextView text;

    public CheckBoxRowQuaternaryBinding(@NonNull LinearLayout rootView,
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
    public static CheckBoxRowQuaternaryBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The root is inflated detached, so the parent only supplies layout params, and it is
        // added afterwards only on request. That addView needs a non-null parent.
        final View root = inflater.inflate(R.layout.check_box_row_quaternary, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static CheckBoxRowQuaternaryBinding bind(@NonNull View rootView) {
        // id is reassigned before each lookup, so after a break it names the missing view; if
        // checkBox is absent, text is never looked up.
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
            // A root that is not a LinearLayout makes this cast throw.
            return new CheckBoxRowQuaternaryBinding((LinearLayout) rootView, checkBox, text);
        }
        final String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
