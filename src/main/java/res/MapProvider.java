package res;

import com.miberen.mapapp.R;

/**
 * Ids of the strings of the Canadian map layers and of the tile cache's keys.
 */
public final class MapProvider {

    public static final int labelCanMatrix = R.string.label_can_matrix;
    public static final int descCanMatrix = R.string.desc_can_matrix;
    public static final int labelCanTopo = R.string.label_can_topo;
    public static final int descCanTopo = R.string.desc_can_topo;
    public static final int labelCanadaDem = R.string.label_canada_dem;
    public static final int toporama = R.string.label_toporama;
    public static final int toporamaFrench = R.string.label_toporama_fr;
    public static final int naturalResourcesCanada = R.string.natural_resources_canada;
    public static final int tileCacheKey = R.string.tile_cache_key;
    public static final int tileCacheSecKey = R.string.tile_cache_sec_key;

    private MapProvider() {
    }
}
