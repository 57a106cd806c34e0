/*
 * Wraps the card_media layout as a MaterialCardView root and its MediaView child. inflate builds
 * the tree and hands it to bind, which looks up the MediaView by ID before constructing the
 * binding.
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

public final class CardMediaBinding {
    @NonNull
    public final MaterialCardView rootView;
    
    @NonNull
    public final MediaView media;

    public CardMediaBinding(@NonNull MaterialCardView rootView, @NonNull MediaView media) {
        this.rootView = rootView;
        this.media = media;
    }

    @NonNull
    public MaterialCardView getRoot() {
        return rootView;
    }

    @NonNull
    public static CardMediaBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating without attaching lets the parent supply layout params. The optional addView
        // below then attaches the root once, and needs parent to be non-null.
        final View root = inflater.inflate(R.layout.card_media, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static CardMediaBinding bind(@NonNull View rootView) {
        final int id;
        // On a failed lookup the break skips the return, and the ID's resource name goes into the
        // NullPointerException message.
        missingId: {
            id = R.id.media;
            final MediaView media = ViewBindings.findChildViewById(rootView, id);
            if (media == null) {
                break missingId;
            }
            return new CardMediaBinding((MaterialCardView) rootView, media);
        }
        final String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
