/*
 * Wraps the material_text_label_alt layout, whose root is itself a MaterialTextView. No child
 * lookup happens: bind casts the root and stores it as both rootView and label, so the two fields
 * reference the same view.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.textview.MaterialTextView;

import res.R;

public final class MaterialTextLabelAltBinding {
    @NonNull
    public final MaterialTextView rootView;
    
    @NonNull
    public final MaterialTextView label;

    public MaterialTextLabelAltBinding(@NonNull MaterialTextView rootView,
            @NonNull MaterialTextView label) {
        this.rootView = rootView;
        this.label = label;
    }

    @NonNull
    public MaterialTextView getRoot() {
        return rootView;
    }

    @NonNull
    public static MaterialTextLabelAltBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        final View root = inflater.inflate(R.layout.material_text_label_alt, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static MaterialTextLabelAltBinding bind(@NonNull View rootView) {
        // This explicit check throws a NullPointerException with the message rootView for a null
        // argument, despite the annotation.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }
        // The root must be a MaterialTextView, or the cast throws ClassCastException.
        final MaterialTextView androidText = (MaterialTextView) rootView;
        return new MaterialTextLabelAltBinding((MaterialTextView) rootView, androidText);
    }
}
