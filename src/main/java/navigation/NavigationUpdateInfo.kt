/*
 * Holds one flag, displayed, which only markDisplayed can set and nothing here clears again.
 */
package navigation

/**
 * One navigation update for the route-navigation overlay. It is marked displayed once an overlay
 * has shown it.
 */
class NavigationUpdateInfo {

    var displayed = false
        private set

    fun markDisplayed() {
        displayed = true
    }
}
