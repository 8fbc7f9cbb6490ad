/*
 * Three resource ids stored as public static ints that any code can reassign.
 */
package com.miberen.mapapp;

// Resource id constants.
public abstract class ColorIds2 {
    public static int colorId7f110000 = 2131820544;
    public static int colorId7f110001 = 2131820545;
    public static int colorId7f110006 = 2131820550;
}
