// Stand-in for the Beagle debug drawer (io.github.pandulapeter.beagle, not served by any registry here):
// one row of the debug panel.
package com.pandulapeter.beagle.modules

import android.content.Context
import android.view.View

interface Module {
    fun createView(context: Context): View
}
