package mapobjects

import app.map.overlay.MapItem

/**
 * The map items (drawn features) shown together, e.g. the one highlighted with a track.
 */
class Track : ArrayList<MapItem>()
