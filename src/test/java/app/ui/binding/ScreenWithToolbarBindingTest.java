/*
 * Inflates ScreenWithToolbarBinding under a themed context and checks that each of its view fields
 * points to the view with the expected id, or at the expected place in the layout.
 */
package app.ui.binding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import res.R;

@RunWith(RobolectricTestRunner.class)
public class ScreenWithToolbarBindingTest {

    @Test
    public void inflatesAndBindsItsViews() {
        // The inflater comes from a ContextThemeWrapper, so the layout inflates with
        // MyMaterialTheme's attributes rather than the bare application's.
        LayoutInflater inflater = LayoutInflater.from(new ContextThemeWrapper(
                RuntimeEnvironment.getApplication(), R.style.MyMaterialTheme));
        ScreenWithToolbarBinding binding = ScreenWithToolbarBinding.inflate(inflater, null, false);

        assertSame(binding.getRoot(), binding.contentLayout);
        assertEquals(R.id.screenCheckBox, binding.checkBox.getId());
        assertEquals(R.id.editText, binding.input.getId());
        assertEquals(R.id.title, binding.title.getId());
        assertEquals(R.id.subtitle, binding.subtitle.getId());
        // toolbar and recycler are checked by where they sit, inside appBar and as frame's first
        // child, not by id alone.
        assertSame(binding.toolbar, binding.appBar.findViewById(R.id.toolbar));
        assertSame(binding.recycler, binding.frame.getChildAt(0));
        assertEquals(R.id.scrollView, binding.scrollView.getId());
        assertEquals(R.id.progress, binding.progress.getId());
    }
}
