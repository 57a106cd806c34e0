/*
 * Wraps the card_media_item layout as a MaterialCardView root with one MediaView child. Callers
 * either inflate, which creates the tree and then binds it, or bind an existing tree directly;
 * both paths end in the same ID lookup.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.pandulapeter.beagle.core.view.MediaView;

import res.R;

public final class CardMediaItemBinding {
    @NonNull
    public final MaterialCardView rootView;
    
    @NonNull
    public final MediaView media;

    public CardMediaItemBinding(@NonNull MaterialCardView rootView, @NonNull MediaView media) {
        this.rootView = rootView;
        this.media = media;
    }

    @NonNull
    public MaterialCardView getRoot() {
        return rootView;
    }

    @NonNull
    public static CardMediaItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // parent may be null only when attachToParent is false, because addView is called on it
        // otherwise. Passing it here with attachToRoot false gives the root the parent's layout
        // params.
        final View root = inflater.inflate(R.layout.card_media_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static CardMediaItemBinding bind(@NonNull View rootView) {
        final int id;
        missingId: {
            id = R.id.media;
            final MediaView media = ViewBindings.findChildViewById(rootView, id);
            if (media == null) {
                break missingId;
            }
            // Reached only once media was found; the root must be a MaterialCardView or the cast
            // throws.
            return new CardMediaItemBinding((MaterialCardView) rootView, media);
        }
        final String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
