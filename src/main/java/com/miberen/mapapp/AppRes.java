/*
 * Gives the online layers one place to read the string ids of their labels and credits. Each field
 * holds the matching R.string id. Both classes hold only constants and can't be instantiated.
 */
package com.miberen.mapapp;

/**
 * Ids of the app's resources that the online layers read.
 */
public final class AppRes {

    /**
     * Labels and credits of the online layers.
     */
    public static final class StringRes {
        /**
         * Layer labels, one per online layer.
         */
        public static final int label_osm_mapnik = R.string.label_osm_mapnik;
        public static final int label_opencyclemap = R.string.label_opencyclemap;
        public static final int label_tf_landscape = R.string.label_tf_landscape;
        public static final int label_tf_outdoors = R.string.label_tf_outdoors;
        public static final int label_opentopomap = R.string.label_opentopomap;
        public static final int label_contour_lines = R.string.label_contour_lines;
        public static final int label_hillshading = R.string.label_hillshading;
        public static final int label_openseamap = R.string.label_openseamap;
        public static final int label_google_roads = R.string.label_google_roads;
        public static final int label_google_satellite = R.string.label_google_satellite;
        public static final int label_google_terrain = R.string.label_google_terrain;
        public static final int label_bing_roads = R.string.label_bing_roads;
        public static final int label_bing_aerial = R.string.label_bing_aerial;
        public static final int label_earth_at_night = R.string.label_earth_at_night;
        /**
         * Credit and notice texts that layers show with their tiles. bing_credit and
         * earth_at_night_credit are read by the Bing and Earth-at-night layers.
         */
        public static final int legal_terms = R.string.legal_terms;
        public static final int tf_ocm = R.string.tf_ocm;
        public static final int tf_landscape = R.string.tf_landscape;
        public static final int tf_outdoors = R.string.tf_outdoors;
        public static final int opentopomap_notice = R.string.opentopomap_notice;
        public static final int bing_credit = R.string.bing_credit;
        public static final int earth_at_night_credit = R.string.earth_at_night_credit;

        /**
         * Private, so this holder of ids is never instantiated.
         */
        private StringRes() {
        }
    }

    /**
     * Private for the same reason: only the nested constants are used.
     */
    private AppRes() {
    }
}
