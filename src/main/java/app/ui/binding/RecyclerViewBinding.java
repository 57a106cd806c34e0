/*
 * Wraps the recycler_view layout, whose root is a RecyclerView. bind casts that root and stores it
 * as both rootView and list, so the two fields are one view and no child lookup can fail.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import res.R;

public final class RecyclerViewBinding {
    @NonNull
    public final RecyclerView rootView;
    
    @NonNull
    public final RecyclerView list;

    public RecyclerViewBinding(@NonNull RecyclerView rootView, @NonNull RecyclerView list) {
        this.rootView = rootView;
        this.list = list;
    }

    @NonNull
    public RecyclerView getRoot() {
        return rootView;
    }

    @NonNull
    public static RecyclerViewBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent gives layout params only; attaching below needs it to be non-null.
        final View root = inflater.inflate(R.layout.recycler_view, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static RecyclerViewBinding bind(@NonNull View rootView) {
        // A null root throws a NullPointerException with the message rootView; a root of another
        // type fails at the cast below.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }
        final RecyclerView androidList = (RecyclerView) rootView;
        return new RecyclerViewBinding((RecyclerView) rootView, androidList);
    }
}
