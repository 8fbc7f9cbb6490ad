package tileproviders

/**
 * A source of map tiles that the edition offers; the two below are its first and second choice.
 */
interface TileProvider

/** The edition's first choice of tile source. */
class FirstTileProvider : TileProvider

/** The edition's second choice of tile source. */
class SecondTileProvider : TileProvider
