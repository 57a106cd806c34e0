/*
 * Wraps the card_input layout as a MaterialCardView root plus its TextInputEditText child. inflate
 * builds the tree and hands it to bind, which finds the input by ID and throws a
 * NullPointerException naming the ID if it is absent.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputEditText;

import res.R;

public final class CardInputBinding {
    @NonNull
    public final MaterialCardView rootView;
    
    @NonNull
    public final TextInputEditText input;

    public CardInputBinding(@NonNull MaterialCardView rootView, @NonNull TextInputEditText input) {
        this.rootView = rootView;
        this.input = input;
    }

    @NonNull
    public MaterialCardView getRoot() {
        return rootView;
    }

    @NonNull
    public static CardInputBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is passed only so it can supply layout params. A non-null parent is required
        // when attachToParent is true, since addView is called on it.
        final View root = inflater.inflate(R.layout.card_input, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static CardInputBinding bind(@NonNull View rootView) {
        final int id;
        missingId: {
            id = R.id.textInput;
            final TextInputEditText input = ViewBindings.findChildViewById(rootView, id);
            if (input == null) {
                break missingId;
            }
            // A root that is not a MaterialCardView makes this cast throw.
            return new CardInputBinding((MaterialCardView) rootView, input);
        }
        final String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
