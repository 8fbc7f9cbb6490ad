/*
 * Declares the HRDEM DTM layer by handing AbstractWmsLayer its type, its layer name, the
 * "dtm-hillshade" coverage and DTM_HILLSHADE.
 */
package com.miberen.mapapp.layers

import app.map.overlay.AbstractWmsLayer
import layertypes.MapLayerTypes

class HRDEMDTMMapLayer : AbstractWmsLayer(
    MapLayerTypes.HRDEM_DTM,
    MAP_LAYER_NAME,
    WCS_COVERAGE,
    MapLayerTypes.DTM_HILLSHADE
) {


    companion object {
        private const val MAP_LAYER_NAME = "ca_hrdem_dtm"
        private const val WCS_COVERAGE =
            "dtm-hillshade"
    }

}
