package com.miberen.mapapp

import android.content.Context
import app.map.overlay.LocationSource

/**
 * The host of the point-to-point routes. Nothing in the app gives it a route, so it draws nothing.
 */
class P2PRouteOverlayHost(ctx: Context) : LocationSource()
