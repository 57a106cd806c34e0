// Stand-in for the Beagle debug drawer (io.github.pandulapeter.beagle, not served by any registry here):
// the theme the debug panel is shown with.
package com.pandulapeter.beagle.common.configuration

class Appearance(val themeResourceId: Int)
