package com.miberen.mapapp;

// Resource id constants.
public abstract class StyleIds {
    /**
     * Sole entry of type byte 0x0f. Its index is zero, so the value is the bare base 0x7f0f0000 =
     * 2131689472.
     */
    public static int styleId7f0f0000 = 2131689472;
}
