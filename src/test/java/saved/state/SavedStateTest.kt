/*
 * Checks the Bundle property delegates and two LiveData helpers. A string delegate gives its
 * default until set, and a list delegate reads back what it wrote. On a null Bundle a write
 * changes nothing and a read gives the default.
 */
package saved.state

import android.os.Bundle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

private var Bundle?.truck by BundleProperty.StringProperty("truck", "none")
private var Bundle?.axles by BundleProperty.StringListProperty("axles")

@RunWith(RobolectricTestRunner::class)
class SavedStateTest {

    @Test
    fun delegatesReadAndWriteTheBundle() {
        val bundle = Bundle()
        assertEquals("none", bundle.truck)
        bundle.truck = "BV-7"
        bundle.axles = listOf("front", "rear")
        // The delegate stores the value under its own key, so the plain Bundle getter sees it.
        assertEquals("BV-7", bundle.getString("truck"))
        assertEquals(listOf("front", "rear"), bundle.axles)

        val none: Bundle? = null
        none.truck = "BV-8"
        assertEquals("none", none.truck)
    }

    @Test
    fun liveDataHelpers() {
        assertEquals(4500, mutableLiveDataOf(4500).value)
        var ran = false
        // consume must both run the block and return true.
        assertTrue(consume { ran = true })
        assertTrue(ran)
    }
}
