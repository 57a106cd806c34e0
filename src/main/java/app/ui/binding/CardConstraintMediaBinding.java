/*
 * Wraps the card_constraint_media layout as typed references to its MaterialCardView root,
 * ConstraintLayout and MediaView. inflate builds the tree and passes it to bind. bind looks up
 * each child by ID and throws if one is absent, so every instance holds all three views.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.pandulapeter.beagle.core.view.MediaView;

import res.R;

public final class CardConstraintMediaBinding {
    @NonNull
    public final MaterialCardView rootView;
    
    @NonNull
    public final ConstraintLayout layout;
    
    @NonNull
    public final MediaView media;

    public CardConstraintMediaBinding(@NonNull MaterialCardView rootView,
            @NonNull ConstraintLayout layout, @NonNull MediaView media) {
        this.rootView = rootView;
        this.layout = layout;
        this.media = media;
    }

    @NonNull
    public MaterialCardView getRoot() {
        return rootView;
    }

    @NonNull
    public static CardConstraintMediaBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false here, so the parent only supplies layout params. Attaching is done
        // below, which needs a non-null parent whenever attachToParent is true.
        final View root = inflater.inflate(R.layout.card_constraint_media, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static CardConstraintMediaBinding bind(@NonNull View rootView) {
        int id;
        // id keeps the last ID searched, so a break names the view that was missing: finding
        // constraintLayout but not media leaves id at media.
        missingId: {
            id = R.id.constraintLayout;
            final ConstraintLayout layout = ViewBindings.findChildViewById(rootView, id);
            if (layout == null) {
                break missingId;
            }
            id = R.id.media;
            final MediaView media = ViewBindings.findChildViewById(rootView, id);
            if (media == null) {
                break missingId;
            }
            // The root itself must be a MaterialCardView, or this cast throws.
            return new CardConstraintMediaBinding((MaterialCardView) rootView, layout, media);
        }
        final String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
