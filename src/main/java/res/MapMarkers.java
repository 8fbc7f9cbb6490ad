/*
 * Exposes the drawable ids of one whole-world tile and of four quadrant tiles named by compass
 * corner.
 */
package res;

import com.miberen.mapapp.R;

/**
 * The 64-px world and quadrant tiles behind the location thumbnail (TileRenderer).
 */
public abstract class MapMarkers {
    public static int worldTile = R.drawable.map_tile_world;
    public static int tileNE = R.drawable.map_tile_ne;
    public static int tileNW = R.drawable.map_tile_nw;
    public static int tileSE = R.drawable.map_tile_se;
    public static int tileSW = R.drawable.map_tile_sw;
}
