/*
 * Maps each built-in map layer to the string resource ids of its name and, for some, its source
 * text, copied from R into static fields when the class loads. A field ending in SOURCE follows
 * the name it belongs to; the private constructor keeps the class from being made.
 */
package layertypes;

import com.miberen.mapapp.R;

/**
 * Labels and source descriptions (string resources) of the built-in map layers.
 */
public final class MapLayerTypes {
    public static int BRITISH_COLUMBIA_TOPO = R.string.layer_bc_topo;
    public static int CANADA_BC_ROAD = R.string.layer_bc_roads;
    public static int CANADA_BASEMAP = R.string.layer_canada_basemap;
    public static int CANADA_BASEMAP_SOURCE = R.string.layer_canada_basemap_source;
    public static int CANADA_BASEMAP_FR = R.string.layer_canada_basemap_fr;
    public static int CANADA_BASEMAP_FR_SOURCE = R.string.layer_canada_basemap_fr_source;
    public static int ENC_NAUTICAL = R.string.layer_enc_nautical;
    public static int ENC_NAUTICAL_SOURCE = R.string.layer_enc_nautical_source;
    /**
     * The HRDEM and hillshade layers have a name here but no source text.
     */
    public static int HRDEM_ASPECT = R.string.layer_hrdem_aspect;
    public static int HRDEM_DSM = R.string.layer_hrdem_dsm;
    public static int HRDEM_DTM = R.string.layer_hrdem_dtm;
    public static int HRDEM_SLOPE = R.string.layer_hrdem_slope;
    public static int ASPECT_HILLSHADE = R.string.layer_aspect_hillshade;
    public static int DSM_HILLSHADE = R.string.layer_dsm_hillshade;
    public static int DTM_HILLSHADE = R.string.layer_dtm_hillshade;
    public static int DTM_SLOPE_HILLSHADE = R.string.layer_dtm_slope_hillshade;
    public static int NOVA_SCOTIA_HILLSHADING = R.string.layer_nova_scotia_hillshading;
    public static int NOVA_SCOTIA_HILLSHADING_SOURCE = R.string.layer_nova_scotia_hillshading_source;
    public static int NOVA_SCOTIA_ORTHOPHOTOS = R.string.layer_nova_scotia_orthophotos;
    public static int NOVA_SCOTIA_ORTHO_SOURCE = R.string.layer_nova_scotia_ortho_source;
    public static int ONTARIO_LIO_TOPO = R.string.layer_ontario_lio_topo;
    public static int ONTARIO_LIO_SOURCE = R.string.layer_ontario_lio_source;
    public static int QUEBEC_TOPO = R.string.layer_quebec_topo;
    public static int QUEBEC_SOURCE = R.string.layer_quebec_source;
    public static int SASKATCHEWAN = R.string.layer_saskatchewan;
    public static int SASKATCHEWAN_SOURCE = R.string.layer_saskatchewan_source;

    private MapLayerTypes() {
    }
}
