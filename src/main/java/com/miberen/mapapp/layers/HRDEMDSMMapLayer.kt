/*
 * Declares the HRDEM DSM layer by handing AbstractWmsLayer its type, its layer name, the
 * "dsm-hillshade" coverage and DSM_HILLSHADE.
 */
package com.miberen.mapapp.layers

import app.map.overlay.AbstractWmsLayer
import layertypes.MapLayerTypes

class HRDEMDSMMapLayer : AbstractWmsLayer(
    MapLayerTypes.HRDEM_DSM,
    MAP_LAYER_NAME,
    WCS_COVERAGE,
    MapLayerTypes.DSM_HILLSHADE
) {


    companion object {
        private const val MAP_LAYER_NAME = "ca_hrdem_dsm"
        private const val WCS_COVERAGE =
            "dsm-hillshade"
    }
}
