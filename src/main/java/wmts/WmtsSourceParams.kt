package wmts

/**
 * The layer of a WMTS service that a map layer shows: [layerId] (or, when null, the first layer that
 * offers [tileMatrixSet]) in the tile matrix set [tileMatrixSet].
 */
class WmtsSourceParams(val capabilities: WmtsCapabilities, val tileMatrixSet: String, val layerId: String? = null)
