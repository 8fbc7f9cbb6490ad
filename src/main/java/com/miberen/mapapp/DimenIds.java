/*
 * Maps names to integer identifiers for dimensions in two groups: letter-suffixed fields holding
 * fixed numbers, and named fields copied from R.dimen when the class initializes. The R.dimen
 * values are resource identifiers, not sizes; a pixel size comes from resolving one through the
 * Android Resources API. Every field is public, static and not final, and the abstract class only
 * holds them and cannot be instantiated.
 */
package com.miberen.mapapp;

public abstract class DimenIds {
    /**
     * The fixed numbers ascend in suffix order: A to Z, UpperA to UpperY, UpperZ, then A0 to G0.
     * dimenIdUpperZ is declared first, but its value falls between dimenIdUpperY and dimenIdA0.
     */
    public static int dimenIdUpperZ = 2131166110;
    public static int dimenIdZ = 2131165412;
    public static int dimenIdA = 2131165331;
    public static int dimenIdB = 2131165332;
    public static int dimenIdC = 2131165333;
    public static int dimenIdD = 2131165334;
    public static int dimenIdE = 2131165335;
    public static int dimenIdF = 2131165337;
    public static int dimenIdG = 2131165339;
    public static int dimenIdH = 2131165340;
    public static int dimenIdI = 2131165342;
    public static int dimenIdJ = 2131165343;
    public static int dimenIdK = 2131165345;
    public static int dimenIdL = 2131165346;
    public static int dimenIdM = 2131165347;
    public static int dimenIdN = 2131165349;
    public static int dimenIdO = 2131165350;
    public static int dimenIdP = 2131165351;
    public static int dimenIdQ = 2131165352;
    public static int dimenIdR = 2131165353;
    public static int dimenIdS = 2131165356;
    public static int dimenIdT = 2131165357;
    public static int dimenIdU = 2131165358;
    public static int dimenIdV = 2131165359;
    public static int dimenIdW = 2131165360;
    public static int dimenIdX = 2131165391;
    public static int dimenIdY = 2131165411;
    public static int dimenIdA0 = 2131166112;
    public static int dimenIdB0 = 2131166113;
    public static int dimenIdC0 = 2131166114;
    public static int dimenIdD0 = 2131166115;
    public static int dimenIdE0 = 2131166116;
    public static int dimenIdF0 = 2131166117;
    public static int dimenIdG0 = 2131166118;
    public static int dimenIdUpperA = 2131165413;
    public static int dimenIdUpperB = 2131165414;
    public static int dimenIdUpperC = 2131165415;
    public static int dimenIdUpperD = 2131165416;
    public static int dimenIdUpperE = 2131165805;
    public static int dimenIdUpperF = 2131166044;
    public static int dimenIdUpperG = 2131166046;
    public static int dimenIdUpperH = 2131166047;
    public static int dimenIdUpperI = 2131166048;
    public static int dimenIdUpperJ = 2131166049;
    public static int dimenIdUpperK = 2131166050;
    public static int dimenIdUpperL = 2131166066;
    public static int dimenIdUpperM = 2131166067;
    public static int dimenIdUpperN = 2131166068;
    public static int dimenIdUpperO = 2131166069;
    public static int dimenIdUpperP = 2131166081;
    public static int dimenIdUpperQ = 2131166082;
    public static int dimenIdUpperR = 2131166083;
    public static int dimenIdUpperS = 2131166084;
    public static int dimenIdUpperT = 2131166085;
    public static int dimenIdUpperU = 2131166090;
    public static int dimenIdUpperV = 2131166095;
    public static int dimenIdUpperW = 2131166099;
    public static int dimenIdUpperX = 2131166108;
    public static int dimenIdUpperY = 2131166109;
    /**
     * lineWidth aliases R.dimen.line_width, a resource separate from the one overlay_line_width
     * points at further down, so changing one leaves the other as it was.
     */
    public static int lineWidth = R.dimen.line_width;
    /** The map's padding: default, narrow (landscape on small screens) and the widths that decide. */
    public static int paddingDefault = R.dimen.padding_default;
    public static int paddingNarrow = R.dimen.padding_narrow;
    public static int paddingMinWidth = R.dimen.padding_min_width;
    public static int mapWidthOffset = R.dimen.map_width_offset;
    /** The bulk download's tile grid. */
    public static int gridStrokeWidth = R.dimen.grid_stroke_width;
    /**
     * textStrokeWidth sits with the grid fields but aliases a resource of its own, distinct from
     * gridStrokeWidth.
     */
    public static int textStrokeWidth = R.dimen.text_stroke_width;
    /** The overlays' sizes and style widths. */
    public static int text_size_small = R.dimen.text_size_small;
    public static int crosshair_size = R.dimen.crosshair_size;
    public static int overlay_offset = R.dimen.overlay_offset;
    public static int overlay_size = R.dimen.overlay_size;
    public static int overlay_size_large = R.dimen.overlay_size_large;
    public static int overlay_line_width = R.dimen.overlay_line_width;
    public static int marker_size = R.dimen.marker_size;
    /**
     * The graticule has two width levels, default and wide, and each aliases its own resource.
     */
    public static int graticule_default_line_width = R.dimen.graticule_default_line_width;
    public static int graticule_wide_line_width = R.dimen.graticule_wide_line_width;
    /**
     * Each style keeps a triple of default width, padding and maximum width. Live track, location,
     * track, route and route navigation follow this pattern in that order.
     */
    public static int live_track_default_width = R.dimen.live_track_default_width;
    /**
     * All five *_default_width_padding fields alias the same R.dimen.style_min_width. Changing
     * that one resource therefore moves the padding of every style together, while each style
     * keeps its own default and maximum widths.
     */
    public static int live_track_default_width_padding = R.dimen.style_min_width;
    public static int live_track_max_width = R.dimen.live_track_max_width;
    public static int location_default_width = R.dimen.location_default_width;
    public static int location_default_width_padding = R.dimen.style_min_width;
    public static int location_max_width = R.dimen.location_max_width;
    public static int track_default_width = R.dimen.track_default_width;
    public static int track_default_width_padding = R.dimen.style_min_width;
    public static int track_max_width = R.dimen.track_max_width;
    public static int route_default_width = R.dimen.route_default_width;
    public static int route_default_width_padding = R.dimen.style_min_width;
    public static int route_max_width = R.dimen.route_max_width;
    public static int route_nav_default_width = R.dimen.route_nav_default_width;
    public static int route_nav_default_width_padding = R.dimen.style_min_width;
    public static int route_nav_max_width = R.dimen.route_nav_max_width;
}
