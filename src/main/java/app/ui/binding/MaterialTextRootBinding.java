/*
 * Wraps material_text_root, a layout consisting of one MaterialTextView. bind performs no ID
 * lookup; it casts the root and stores it in both fields, so label and rootView are the same
 * object.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.textview.MaterialTextView;

import res.R;

public final class MaterialTextRootBinding {
    @NonNull
    public final MaterialTextView rootView;
    
    @NonNull
    public final MaterialTextView label;

    public MaterialTextRootBinding(@NonNull MaterialTextView rootView, @NonNull MaterialTextView label) {
        this.rootView = rootView;
        this.label = label;
    }

    @NonNull
    public MaterialTextView getRoot() {
        return rootView;
    }

    @NonNull
    public static MaterialTextRootBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing the parent with attachToRoot false supplies layout params without adding the
        // root. Attaching happens next and requires parent to be non-null.
        final View root = inflater.inflate(R.layout.material_text_root, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static MaterialTextRootBinding bind(@NonNull View rootView) {
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }
        // Any root that is not a MaterialTextView throws ClassCastException here.
        final MaterialTextView androidText = (MaterialTextView) rootView;
        return new MaterialTextRootBinding((MaterialTextView) rootView, androidText);
    }
}
