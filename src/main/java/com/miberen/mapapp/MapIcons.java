/*
 * Holds the drawable ids of the flag icons. They are static fields that are not final, so code can
 * assign another drawable to a flag, and later readers see the new one.
 */
package com.miberen.mapapp;

/**
 * The icons of the map flags (layer kind, compression, scale, legend, overlays, units), read from R;
 * each a disc of its own colour.
 */
public abstract class MapIcons {
    /**
     * Layer kind flags: Mapsforge, feature vector and plain layer.
     */
    public static int mapsforgeIcResId = R.drawable.ic_flag_mapsforge;
    public static int featureVectorLayerIcResId = R.drawable.ic_flag_feature_vector_layer;
    public static int layerIcResId = R.drawable.ic_flag_layer;
    /**
     * Tile compression flags: LZMA, ZIP and raw.
     */
    public static int compressionLzmaIcResId = R.drawable.ic_flag_compression_lzma;
    public static int compressionZipIcResId = R.drawable.ic_flag_compression_zip;
    public static int compressionRawIcResId = R.drawable.ic_flag_compression_raw;
    /**
     * DPI group and fixed DPI flags, then the layer scale flag.
     */
    public static int dpiGroupICResId = R.drawable.ic_flag_dpi_group;
    public static int dpiFixedICResId = R.drawable.ic_flag_dpi_fixed;
    public static int layerScaleICResId = R.drawable.ic_flag_layer_scale;
    /**
     * The offline map flag and the two legend flags.
     */
    public static int mapOfflineIcResId = R.drawable.ic_flag_map_offline;
    public static int mapLegendGLVIcResId = R.drawable.ic_flag_map_legend_g_l_v;
    public static int mapLegendIcResId = R.drawable.ic_flag_map_legend;
    /**
     * Overlay flags: offline, WMS and plain overlays.
     */
    public static int overlaysOfflineResId = R.drawable.ic_flag_overlays_offline;
    public static int overlaysWMSIcResId = R.drawable.ic_flag_overlays_w_m_s;
    public static int overlaysIcResId = R.drawable.ic_flag_overlays;
    /**
     * Unit system flags, from naticalIcResId down to the metric one.
     */
    public static int naticalIcResId = R.drawable.ic_flag_natical;
    public static int imperialIcResId = R.drawable.ic_flag_imperial;
    public static int imperialUkIcResId = R.drawable.ic_flag_imperial_uk;
    public static int metricImperialIcResId = R.drawable.ic_flag_metric_imperial;
    public static int metricIcResId = R.drawable.ic_flag_metric;
}
