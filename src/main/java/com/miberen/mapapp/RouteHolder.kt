/*
 * One process-wide slot for the route; null clears it, and readers get whatever was set last.
 */
package com.miberen.mapapp

import model.RouteInfo

/**
 * Hands the current route to the screens that store or follow it: the save-route dialog and the
 * navigation panel.
 */
object RouteHolder {

    private var route: RouteInfo? = null

    fun setRoute(r: RouteInfo?) {
        route = r
    }

    fun getRoute(): RouteInfo? = route
}
