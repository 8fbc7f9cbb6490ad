package common;

/**
 * Boolean resources that depend on the screen.
 */
public abstract class CommonBoolRes {
    /** True on wide screens and dual-pane layouts. */
    public static int wide = R.bool.wide;
}
