package common;

/**
 * Colours shared by the app's views.
 */
public abstract class CommonColorRes {
    public static int groupHighlight = R.color.group_highlight;
    public static int label_background = R.color.label_background;
}
