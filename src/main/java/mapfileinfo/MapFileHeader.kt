package mapfileinfo

import org.mapsforge.core.model.BoundingBox

/**
 * What the header of a Mapsforge .map file tells: the area it covers and its comment.
 */
class MapFileHeader(val mapBounds: BoundingBox, val comment: String?)
