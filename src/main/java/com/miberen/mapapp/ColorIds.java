/*
 * Holds integer identifiers for colours in two groups. One group is letter-suffixed fields with
 * fixed numbers. The other is named fields copied from R.color when the class initializes. All
 * fields are public, static and not final.
 */
package com.miberen.mapapp;

public abstract class ColorIds {
    public static int colorIdA = 2131034114;
    public static int colorIdH = 2131034127;
    public static int colorIdI = 2131034129;
    public static int colorIdJ = 2131034131;
    public static int colorIdK = 2131034133;
    public static int colorIdL = 2131034135;
    public static int colorIdM = 2131034136;
    public static int colorIdN = 2131034137;
    public static int colorIdO = 2131034138;
    public static int colorIdP = 2131034139;
    public static int colorIdB = 2131034115;
    public static int colorIdC = 2131034116;
    public static int colorIdD = 2131034123;
    public static int colorIdE = 2131034124;
    public static int colorIdF = 2131034125;
    public static int colorIdG = 2131034126;
    /** The overlays' default colours. */
    public static int track_default = R.color.track_color;
    public static int live_track_default = R.color.live_track_color;
    public static int route_default = R.color.route_color;
    public static int location_overlay_default = R.color.location_overlay_color;
    /**
     * The four numbered track colours, 0 to 3, alias resources separate from track_default.
     * StringIds exposes the same R.color.track_color, live_track_color and route_color under other
     * names.
     */
    public static int track_color_0 = R.color.track_color_0;
    public static int track_color_1 = R.color.track_color_1;
    public static int track_color_2 = R.color.track_color_2;
    public static int track_color_3 = R.color.track_color_3;
}
