/*
 * Two resource ids as ints; each decimal value is its name's hex suffix.
 */
package com.miberen.mapapp;

// Resource id constants.
public abstract class ResourceIdsText {
    public static int textId7f13012a = 2131951914;
    public static int textId7f1304f6 = 2131952886;
}
