package wms

import com.miberen.mapapp.LegendItem

/**
 * The legend entry of a WMS layer: the service and the layer it shows (the service gives its
 * legend).
 */
class WmsOverlay(val url: String, val layers: String) : LegendItem()
