package tileproviders

/**
 * A source of map tiles that the edition offers; the two below are its first and second choice.
 */
interface TileProvider

class FirstTileProvider : TileProvider

class SecondTileProvider : TileProvider
