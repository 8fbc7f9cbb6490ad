/*
 * Holds eleven integer identifiers in public static, non-final fields named by letter. The class
 * is abstract, so it cannot be instantiated and serves only as a holder.
 */
package com.miberen.mapapp;

public abstract class AttributeIds {
    public static int attrIdK = 2130903113;
    public static int attrIdD = 2130903048;
    public static int attrIdE = 2130903049;
    public static int attrIdF = 2130903050;
    public static int attrIdG = 2130903051;
    public static int attrIdH = 2130903055;
    public static int attrIdI = 2130903068;
    public static int attrIdA = 2130903045;
    public static int attrIdB = 2130903046;
    public static int attrIdC = 2130903047;
    public static int attrIdJ = 2130903109;
}
