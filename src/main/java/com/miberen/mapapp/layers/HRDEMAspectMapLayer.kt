/*
 * Declares the HRDEM aspect layer by handing AbstractWmsLayer its type, its layer name, the
 * "dtm-aspect" coverage and ASPECT_HILLSHADE.
 */
package com.miberen.mapapp.layers

import app.map.overlay.AbstractWmsLayer
import layertypes.MapLayerTypes

class HRDEMAspectMapLayer : AbstractWmsLayer(
    MapLayerTypes.HRDEM_ASPECT,
    MAP_LAYER_NAME,
    WCS_COVERAGE,
    MapLayerTypes.ASPECT_HILLSHADE
) {


    companion object {
        private const val MAP_LAYER_NAME = "ca_hrdem_aspect"
        private const val WCS_COVERAGE = "dtm-aspect"
    }
}
