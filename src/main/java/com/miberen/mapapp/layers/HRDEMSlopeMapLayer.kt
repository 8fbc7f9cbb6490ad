/*
 * Declares the HRDEM slope layer by handing AbstractWmsLayer its type, its layer name, the
 * "dtm-slope" coverage and DTM_SLOPE_HILLSHADE.
 */
package com.miberen.mapapp.layers

import app.map.overlay.AbstractWmsLayer
import layertypes.MapLayerTypes

class HRDEMSlopeMapLayer : AbstractWmsLayer(
    MapLayerTypes.HRDEM_SLOPE,
    MAP_LAYER_NAME,
    WCS_COVERAGE,
    MapLayerTypes.DTM_SLOPE_HILLSHADE
) {


    companion object {
        private const val MAP_LAYER_NAME = "ca_hrdem_slope"
        private const val WCS_COVERAGE =
            "dtm-slope"
    }
}
