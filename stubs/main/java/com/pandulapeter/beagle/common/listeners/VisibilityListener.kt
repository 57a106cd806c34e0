// Stand-in for the Beagle debug drawer (io.github.pandulapeter.beagle, not served by any registry here):
// told when the debug panel opens and closes.
package com.pandulapeter.beagle.common.listeners

interface VisibilityListener {
    fun onShown()

    fun onHidden()
}
