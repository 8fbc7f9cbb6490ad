package common;

/**
 * Colours shared by the app's views.
 */
public abstract class CommonColorRes {
    public static int groupHighlight = R.color.group_highlight;
    public static int label_background = R.color.label_background;
    /** The bulk download's tile states. */
    public static int tileQueued = R.color.tile_queued;
    public static int tileLoaded = R.color.tile_loaded;
    public static int tileFailed = R.color.tile_failed;
    public static int crosshair_color = R.color.crosshair_color;
    public static int marker_color = R.color.marker_color;
    public static int location_overlay_color = R.color.location_overlay_color;
    public static int route_edit_color = R.color.route_edit_color;
}
