/*
 * Holds the resource ids of the range box's handle size and stroke width in static fields set from
 * R.
 */
package com.miberen.mapapp;

/**
 * Dimensions of the bounding-box picker's range box, read from R.
 */
public abstract class Dimens {
    public static int overlay_handle_size = R.dimen.overlay_handle_size;
    public static int overlay_stroke_width = R.dimen.overlay_stroke_width;
}
