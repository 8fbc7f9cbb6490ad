package common;

/**
 * Dimensions shared by the map's drawings.
 */
public abstract class CommonDimenRes {
    public static int dashLength = R.dimen.dash_length;
    public static int markerRadius = R.dimen.marker_radius;
    public static int crosshair_margin = R.dimen.crosshair_margin;
    public static int crosshair_gap = R.dimen.crosshair_gap;
    public static int crosshair_arm_length = R.dimen.crosshair_arm_length;
    public static int bbox_stroke_width = R.dimen.bbox_stroke_width;
    public static int label_text_size = R.dimen.label_text_size;
    public static int outlineStrokeWidth = R.dimen.outline_stroke_width;
    public static int text_size_large = R.dimen.text_size_large;
    public static int text_size_normal = R.dimen.text_size_normal;
    public static int line_width_default = R.dimen.line_width_default;
    public static int default_line_width = R.dimen.line_width_default;
    public static int label_size_small = R.dimen.label_size_small;
    public static int label_size_medium = R.dimen.label_size_medium;
    public static int label_size_large = R.dimen.label_size_large;
    public static int route_edit_width = R.dimen.route_edit_width;
}
