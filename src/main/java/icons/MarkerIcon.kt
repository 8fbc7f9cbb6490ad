/*
 * Pairs each end-marker kind with its fill colour as a 32-bit ARGB int; toInt keeps the bits of
 * hex literals that exceed Int's range.
 */
package icons

/**
 * The icons drawn at the ends of tracks, their segments and routes and at a go-to target: each a disc
 * in its own colour (see [com.miberen.mapapp.TrackIcons]).
 */
enum class MarkerIcon(val color: Int) {
    TrackStart(0xFF2E7D32.toInt()),
    TrackEnd(0xFFC62828.toInt()),
    TrackSegmentStart(0xFF81C784.toInt()),
    TrackSegmentEnd(0xFFE57373.toInt())
}
