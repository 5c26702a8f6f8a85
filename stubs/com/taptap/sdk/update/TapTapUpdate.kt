// Stand-in for the TapTap update module (an outside service): with no store to ask, there is never
// a forced update, and the check only counts itself.
package com.taptap.sdk.update

object TapTapUpdate {
    @JvmStatic
    var checks = 0
        private set

    @JvmStatic
    fun checkForceUpdate() {
        checks++
    }
}
