/*
 * Exposes four int constants as public static fields that any code may reassign.
 */
package com.miberen.mapapp;

public abstract class ExtraIds {
    public static int extraIdA = 0x7f0a0030;
    public static int extraIdB = 0x7f0a0048;
    public static int extraIdC = 0x7f0a004a;
    public static int extraIdD = 0x7f0a004c;
}
