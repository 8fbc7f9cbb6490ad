package common;

/**
 * Ids of shared strings.
 */
public abstract class CommonStringRes {
    public static int defaultErrorMessage = R.string.defaultErrorMessage;
    public static int bbox = R.string.bbox;
}
