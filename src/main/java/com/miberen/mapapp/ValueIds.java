/*
 * Holds eleven dimenId literals and three ids copied from R.plurals when this class is
 * initialized, all as mutable static ints.
 */
package com.miberen.mapapp;

// Resource id constants.
public abstract class ValueIds {
    /**
     * 0x7f100000 is 2131755008; adding the entry 0x01 gives 2131755009, the suffix written in
     * decimal.
     */
    public static int dimenId7f100001 = 2131755009;
    public static int dimenId7f100002 = 2131755010;
    public static int dimenId7f100003 = 2131755011;
    public static int dimenId7f100004 = 2131755012;
    public static int dimenId7f100006 = 2131755014;
    public static int dimenId7f10000a = 2131755018;
    public static int dimenId7f10000b = 2131755019;
    public static int dimenId7f10000d = 2131755021;
    public static int dimenId7f10000f = 2131755023;
    public static int dimenId7f100011 = 2131755025;
    public static int dimenId7f100012 = 2131755026;
    /**
     * Plurals ids resolve by quantity, through Resources.getQuantityString(id, quantity), rather
     * than through getString.
     */
    public static int cities_count = R.plurals.cities_count;
    public static int tracks = R.plurals.tracks;
    public static int waypoints = R.plurals.waypoints;
}
