/*
 * Holds Android resource ids in public static int fields for other code to read, and has no
 * methods. Most fields are numeric literals in four runs whose value ranges do not overlap, so no
 * two fields in the class share a value. The last three take drawable ids from the generated R
 * class. None of the fields is final, so any code may reassign one at run time and every later
 * reader sees the new value.
 */
package com.miberen.mapapp;

// Android resource ids, kept as raw numbers.
public abstract class MapResources {
    /**
     * Within this run of 26 fields the values rise in declaration order, from 2131231090 at resIdA
     * to 2131231174 at resIdZ, with gaps between some neighbours, such as 2131231090 to 2131231111
     * between resIdA and resIdB.
     */
    public static int resIdA = 2131231090;
    public static int resIdB = 2131231111;
    public static int resIdC = 2131231113;
    public static int resIdD = 2131231114;
    public static int resIdE = 2131231115;
    public static int resIdF = 2131231129;
    public static int resIdG = 2131231131;
    public static int resIdH = 2131231132;
    public static int resIdI = 2131231134;
    public static int resIdJ = 2131231146;
    public static int resIdK = 2131231147;
    public static int resIdL = 2131231148;
    public static int resIdM = 2131231149;
    public static int resIdN = 2131231150;
    public static int resIdO = 2131231151;
    public static int resIdP = 2131231152;
    public static int resIdQ = 2131231153;
    public static int resIdR = 2131231154;
    public static int resIdS = 2131231155;
    public static int resIdT = 2131231156;
    public static int resIdU = 2131231157;
    public static int resIdV = 2131231164;
    public static int resIdW = 2131231169;
    public static int resIdX = 2131231171;
    public static int resIdY = 2131231173;
    public static int resIdZ = 2131231174;

    /**
     * The five 0-suffixed fields run from 2131231215 to 2131231327, so each one lies above every
     * value in the run before it.
     */
    public static int resIdA0 = 2131231215;
    public static int resIdB0 = 2131231216;
    public static int resIdC0 = 2131231218;
    public static int resIdD0 = 2131231297;
    public static int resIdE0 = 2131231327;

    /**
     * The lower-case run holds the smallest values in the class, 2131230945 to 2131231088, all
     * below resIdA's 2131231090.
     */
    public static int resIdLowerA = 2131230945;
    public static int resIdLowerB = 2131230946;
    public static int resIdLowerC = 2131230949;
    public static int resIdLowerD = 2131230983;
    public static int resIdLowerE = 2131230990;
    public static int resIdLowerF = 2131231017;
    public static int resIdLowerG = 2131231021;
    public static int resIdLowerH = 2131231027;
    public static int resIdLowerI = 2131231031;
    public static int resIdLowerJ = 2131231038;
    public static int resIdLowerK = 2131231039;
    public static int resIdLowerL = 2131231048;
    public static int resIdLowerM = 2131231049;
    public static int resIdLowerN = 2131231055;
    public static int resIdLowerO = 2131231060;
    public static int resIdLowerP = 2131231065;
    public static int resIdLowerQ = 2131231067;
    public static int resIdLowerR = 2131231068;
    public static int resIdLowerS = 2131231075;
    public static int resIdLowerT = 2131231081;
    public static int resIdLowerU = 2131231082;
    public static int resIdLowerV = 2131231083;
    public static int resIdLowerW = 2131231084;
    public static int resIdLowerX = 2131231086;
    public static int resIdLowerY = 2131231087;
    public static int resIdLowerZ = 2131231088;

    /**
     * This run, 2131231177 to 2131231214, sits between resIdZ (2131231174) and resIdA0
     * (2131231215), so it collides with neither neighbouring run.
     */
    public static int resIdLowerA0 = 2131231177;
    public static int resIdLowerB0 = 2131231178;
    public static int resIdLowerC0 = 2131231181;
    public static int resIdLowerD0 = 2131231182;
    public static int resIdLowerE0 = 2131231183;
    public static int resIdLowerF0 = 2131231185;
    public static int resIdLowerG0 = 2131231187;
    public static int resIdLowerH0 = 2131231188;
    public static int resIdLowerI0 = 2131231189;
    public static int resIdLowerJ0 = 2131231190;
    public static int resIdLowerK0 = 2131231191;
    public static int resIdLowerL0 = 2131231192;
    public static int resIdLowerM0 = 2131231193;
    public static int resIdLowerN0 = 2131231197;
    public static int resIdLowerO0 = 2131231198;
    public static int resIdLowerP0 = 2131231199;
    public static int resIdLowerQ0 = 2131231201;
    public static int resIdLowerR0 = 2131231204;
    public static int resIdLowerS0 = 2131231207;
    public static int resIdLowerT0 = 2131231208;
    public static int resIdLowerU0 = 2131231209;
    public static int resIdLowerV0 = 2131231210;
    public static int resIdLowerW0 = 2131231211;
    public static int resIdLowerX0 = 2131231212;
    public static int resIdLowerY0 = 2131231213;
    public static int resIdLowerZ0 = 2131231214;

    // The tracking menu's icons.
    public static int icTrackingStart = R.drawable.ic_tracking_start;
    /**
     * Unlike the literals above, these three fields are set from R.drawable when MapResources is
     * first initialised, so they take the ids that the build generates.
     */
    public static int icTrackingStop = R.drawable.ic_tracking_stop;
    /**
     * Because the field is not final, code that assigns another drawable id here changes the icon
     * id that every later reader gets.
     */
    public static int icTrackingEnd = R.drawable.ic_tracking_end;
}
