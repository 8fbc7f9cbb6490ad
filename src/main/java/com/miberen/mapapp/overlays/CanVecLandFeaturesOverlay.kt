/*
 * Defines the land overlay only through its three OverlayBase constructor arguments.
 */
package com.miberen.mapapp.overlays

import layers.LayerIds
import overlay.OverlayBase

class CanVecLandFeaturesOverlay : OverlayBase(LayerIds.canVecLand, "olCaLand", "land")
