/*
 * Binds the material_text_label layout, which is a single MaterialTextView. inflate creates it and
 * calls bind, which casts the root and passes the same object as both rootView and label, so
 * either field reaches the one view.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.textview.MaterialTextView;

import res.R;

public final class MaterialTextLabelBinding {
    @NonNull
    public final MaterialTextView rootView;
    
    @NonNull
    public final MaterialTextView label;

    public MaterialTextLabelBinding(@NonNull MaterialTextView rootView,
            @NonNull MaterialTextView label) {
        this.rootView = rootView;
        this.label = label;
    }

    @NonNull
    public MaterialTextView getRoot() {
        return rootView;
    }

    @NonNull
    public static MaterialTextLabelBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated detached, so the parent only supplies layout params. The addView below needs a
        // non-null parent when attachToParent is true.
        final View root = inflater.inflate(R.layout.material_text_label, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static MaterialTextLabelBinding bind(@NonNull View rootView) {
        // A null root fails here with the message rootView.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }
        final MaterialTextView androidText = (MaterialTextView) rootView;
        return new MaterialTextLabelBinding((MaterialTextView) rootView, androidText);
    }
}
