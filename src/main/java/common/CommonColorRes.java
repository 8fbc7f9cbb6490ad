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
}
