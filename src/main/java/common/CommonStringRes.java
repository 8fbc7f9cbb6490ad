package common;

/**
 * Ids of shared strings.
 */
public abstract class CommonStringRes {
    public static int defaultErrorMessage = R.string.defaultErrorMessage;
    public static int bbox = R.string.bbox;
    public static int overlay = R.string.overlay;
    public static int track = R.string.track;
    public static int location = R.string.location;
}
