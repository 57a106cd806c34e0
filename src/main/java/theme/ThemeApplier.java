package theme;

import android.app.Activity;

/**
 * Called by the base activities right after setContentView. Nothing in the tree says what it
 * changed on the screen; the theme itself comes from the manifest and styles, so it leaves the
 * content view as set.
 */
public final class ThemeApplier {

    private ThemeApplier() {
    }

    public static void apply(Activity activity) {
    }
}
