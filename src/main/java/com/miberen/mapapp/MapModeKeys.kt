/*
 * Maps each map mode to a fixed preference key string and uses a caller-supplied fallback for
 * modes that have none.
 */
package com.miberen.mapapp

class MapModeKeys {

    enum class MapMode {
        Undefined, Track, Goto, P2PRouteNavigation, Navigation, LocateMe
    }

    private fun keyFor(mode: MapMode): String? {
        return when (mode) {
            MapMode.Track -> "cb.df.record"
            MapMode.Goto -> "cb.df.goto"
            MapMode.P2PRouteNavigation -> "cb.df.route"
            MapMode.Navigation -> "cb.df.navigation"
            MapMode.LocateMe -> "cb.df.locate_me"
            else -> null
        }
    }

    /**
     * Undefined has no key of its own, so getPreferenceKey(Undefined, "x") returns "x".
     */
    fun getPreferenceKey(mode: MapMode, defKey: String): String {
        return keyFor(mode) ?: defKey
    }
}
