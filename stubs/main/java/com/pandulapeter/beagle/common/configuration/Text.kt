// Stand-in for the Beagle debug drawer (io.github.pandulapeter.beagle, not served by any registry here):
// text shown in the panel and the bug report.
package com.pandulapeter.beagle.common.configuration

class Text(val text: CharSequence) {
    override fun toString() = text.toString()
}

fun CharSequence.toText() = Text(this)
