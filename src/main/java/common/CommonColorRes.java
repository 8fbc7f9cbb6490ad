package common;

/**
 * Colours shared by the app's views.
 */
public abstract class CommonColorRes {
    public static int groupHighlight = R.color.group_highlight;
    public static int label_background = R.color.label_background;
    public static int crosshair_color = R.color.crosshair_color;
    public static int marker_color = R.color.marker_color;
    public static int location_overlay_color = R.color.location_overlay_color;
    public static int route_edit_color = R.color.route_edit_color;
}
