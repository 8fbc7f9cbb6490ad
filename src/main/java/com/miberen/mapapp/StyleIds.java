/*
 * Holds one styleId literal and twenty-four resIdN ids as public, non-final static ints that any
 * code may overwrite.
 */
package com.miberen.mapapp;

// Resource id constants.
public abstract class StyleIds {
    /**
     * 0x7f0f0000 written in decimal is 2131689472, so the name's suffix matches the value.
     */
    public static int styleId7f0f0000 = 2131689472;

    public static int resId1 = 2132148231;
    public static int resId2 = 2132148232;
    public static int resId3 = 2132148233;
    public static int resId4 = 2132148234;
    public static int resId5 = 2132148235;
    public static int resId6 = 2132148236;
    public static int resId7 = 2132148237;
    public static int resId8 = 2132148238;
    public static int resId9 = 2132148239;
    public static int resId10 = 2132148240;
    public static int resId11 = 2132148241;
    public static int resId12 = 2132148242;
    public static int resId13 = 2132148243;
    public static int resId14 = 2132148244;
    public static int resId15 = 2132148245;
    /**
     * The values rise by one from resId1 to resId15, but resId16 skips 2132148246. From here on,
     * resIdN is resId1 plus N, not N minus 1.
     */
    public static int resId16 = 2132148247;
    public static int resId17 = 2132148248;
    public static int resId18 = 2132148249;
    public static int resId19 = 2132148250;
    public static int resId20 = 2132148251;
    public static int resId21 = 2132148252;
    public static int resId22 = 2132148253;
    public static int resId23 = 2132148254;
    public static int resId24 = 2132148255;
}
