package common;

/**
 * Dimensions shared by the map's drawings.
 */
public abstract class CommonDimenRes {
    public static int dashLength = R.dimen.dash_length;
    public static int markerRadius = R.dimen.marker_radius;
}
