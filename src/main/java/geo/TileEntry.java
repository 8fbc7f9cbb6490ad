/*
 * A plain mutable record with public fields: a tile's column, row and zoom, and the offset where
 * it is drawn.
 */
package geo;

/**
 * A tile of the map's zoom level and where its top-left corner is drawn on the map's canvas.
 */
public class TileEntry {

    public long x;
    public long y;
    public int zoom;
    public float left;
    public float top;
}
