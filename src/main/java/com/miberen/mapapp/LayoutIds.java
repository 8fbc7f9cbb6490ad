package com.miberen.mapapp;

/**
 * Layout ids of the start screens, read from R.
 */
public abstract class LayoutIds {
    /** The launcher's screen: progress bar, status text and the licence container. */
    public static int q2 = R.layout.activity_start;
}
