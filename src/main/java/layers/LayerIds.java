/*
 * Collects the string resource ids for the overlay layers' names, and for some a description, as
 * static fields copied from R when the class loads. Callers pass a field to getString; the private
 * constructor keeps the class from being made.
 */
package layers;

import com.miberen.mapapp.R;

/**
 * Labels and descriptions (string resources) of the built-in overlay layers.
 */
public final class LayerIds {
    public static int cbmtLabels = R.string.layer_cbmt_labels;
    public static int canVecElevation = R.string.layer_canvec_elevation;
    public static int canVecHydro = R.string.layer_canvec_hydro;
    public static int canVecLand = R.string.layer_canvec_land;
    public static int canVecManMade = R.string.layer_canvec_man_made;
    public static int canVecResMgmt = R.string.layer_canvec_res_mgmt;
    public static int canVecToponymic = R.string.layer_canvec_toponymic;
    public static int canVecTransport = R.string.layer_canvec_transport;
    public static int nationalHydroNetwork = R.string.layer_national_hydro_network;
    /**
     * A field ending in Info holds the description text for the layer named by the field before
     * it.
     */
    public static int nationalHydroNetworkInfo = R.string.layer_national_hydro_network_info;
    public static int novaScotiaRoads = R.string.layer_nova_scotia_roads;
    public static int yukonTransportation = R.string.layer_yukon_transportation;
    public static int yukonTransportationInfo = R.string.layer_yukon_transportation_info;

    private LayerIds() {
    }
}
