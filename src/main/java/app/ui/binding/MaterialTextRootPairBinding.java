/*
 * Wraps material_text_root_pair, whose root is a MaterialTextView. inflate builds it and calls
 * bind, which checks for null, casts the root and uses it for both rootView and label. There is no
 * child to look up, so there is no missing-ID path.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.textview.MaterialTextView;

import res.R;

public final class MaterialTextRootPairBinding {
    @NonNull
    public final MaterialTextView rootView;
    
    @NonNull
    public final MaterialTextView label;

    public MaterialTextRootPairBinding(@NonNull MaterialTextView rootView, @NonNull MaterialTextView label) {
        this.rootView = rootView;
        this.label = label;
    }

    @NonNull
    public MaterialTextView getRoot() {
        return rootView;
    }

    @NonNull
    public static MaterialTextRootPairBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent supplies layout params only. When attachToParent is true the root is added
        // below, which needs parent to be non-null.
        final View root = inflater.inflate(R.layout.material_text_root_pair, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static MaterialTextRootPairBinding bind(@NonNull View rootView) {
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }
        final MaterialTextView androidText = (MaterialTextView) rootView;
        return new MaterialTextRootPairBinding((MaterialTextView) rootView, androidText);
    }
}
