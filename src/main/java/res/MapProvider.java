/*
 * Copies string ids from R into static fields. These are the label and description pairs for the
 * matrix and topo layers, the DEM layer's label, two toporama labels (one of them French), the
 * mapping agency's name and two tile cache key strings.
 */
package res;

import com.miberen.mapapp.R;

/**
 * Ids of the strings of the Canadian map layers and of the tile cache's keys.
 */
public abstract class MapProvider {

    public static int labelCanMatrix = R.string.label_can_matrix;
    public static int descCanMatrix = R.string.desc_can_matrix;
    public static int labelCanTopo = R.string.label_can_topo;
    public static int descCanTopo = R.string.desc_can_topo;
    public static int labelCanadaDem = R.string.label_canada_dem;
    public static int toporama = R.string.label_toporama;
    public static int toporamaFrench = R.string.label_toporama_fr;
    public static int naturalResourcesCanada = R.string.natural_resources_canada;
    public static int tileCacheKey = R.string.tile_cache_key;
    public static int tileCacheSecKey = R.string.tile_cache_sec_key;
}
