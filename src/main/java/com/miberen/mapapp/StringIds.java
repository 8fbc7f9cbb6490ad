/*
 * Holds identifiers for text and colours in two groups: letter-suffixed fields with fixed numbers,
 * and named fields copied from R.string and R.color when the class initializes. The R values are
 * resource identifiers, so text or colours come from resolving them through the Android Resources
 * API. All fields are public, static and not final.
 */
package com.miberen.mapapp;

public abstract class StringIds {
    /**
     * stringIdK and stringIdV are declared first; otherwise the values ascend with the suffix,
     * from A through Z to UpperE.
     */
    public static int stringIdK = 2131099813;
    public static int stringIdV = 2131100552;
    public static int stringIdA = 2131099682;
    public static int stringIdB = 2131099683;
    public static int stringIdC = 2131099684;
    public static int stringIdD = 2131099689;
    public static int stringIdE = 2131099690;
    public static int stringIdF = 2131099691;
    public static int stringIdG = 2131099747;
    public static int stringIdH = 2131099748;
    public static int stringIdI = 2131099749;
    public static int stringIdJ = 2131099792;
    public static int stringIdL = 2131099814;
    public static int stringIdM = 2131099815;
    public static int stringIdN = 2131099816;
    public static int stringIdO = 2131099817;
    public static int stringIdP = 2131099818;
    public static int stringIdQ = 2131099819;
    public static int stringIdR = 2131099820;
    public static int stringIdS = 2131099849;
    public static int stringIdT = 2131100547;
    public static int stringIdU = 2131100549;
    public static int stringIdW = 2131100556;
    public static int stringIdX = 2131100589;
    public static int stringIdY = 2131100592;
    public static int stringIdZ = 2131100593;
    public static int stringIdUpperA = 2131100595;
    public static int stringIdUpperB = 2131100596;
    public static int stringIdUpperC = 2131100598;
    public static int stringIdUpperD = 2131100599;
    public static int stringIdUpperE = 2131100600;
    /** The ads-consent texts. */
    public static int personalized_ads_enabled = R.string.personalized_ads_enabled;
    public static int personalized_ads_disabled = R.string.personalized_ads_disabled;
    public static int consent_info = R.string.consent_info;
    public static int consent_details = R.string.consent_details;
    /** The overlays' labels and the style colours. */
    public static int waypoints = R.string.waypoints;
    public static int tracks = R.string.tracks;
    public static int live_track = R.string.live_track;
    public static int go_to = R.string.go_to;
    public static int route = R.string.route;
    public static int grid = R.string.grid;
    public static int markers = R.string.markers;
    public static int marker_label = R.string.marker_label;
    public static int marker_description = R.string.marker_description;
    public static int marker_hint = R.string.marker_hint;
    /**
     * These four alias R.color, not R.string, so they must be resolved as colours.
     * live_track_color, track_color and route_color point at the same resources as
     * ColorIds.live_track_default, track_default and route_default.
     */
    public static int graticule_line_color = R.color.graticule_line_color;
    public static int live_track_color = R.color.live_track_color;
    public static int track_color = R.color.track_color;
    public static int route_color = R.color.route_color;
}
