/*
 * Holds layout resource ids in static int fields that other classes read in place of the generated
 * R class. Most fields hold a hard-coded decimal literal whose hex form is spelled in the field's
 * name. The last four copy their values from R.layout when this class is initialized. The fields
 * are public, static and not final, so they are not compile-time constants: javac reads the field
 * at each use instead of inlining it, they can't label switch cases, and any code may overwrite
 * one, which changes what every later reader gets.
 */
package com.miberen.mapapp;

// Resource id constants.
public abstract class LayoutRes {
    /**
     * An Android resource id is laid out as 0xPPTTEEEE: a package byte, a type byte, then a 16-bit
     * entry index. Here 0x7f0c0000 is 2131492864 and the entry 0x1c adds 28, giving 2131492892, so
     * the literal is the name's hex suffix written in decimal. When a literal changes, convert it
     * the same way. If the build gives this layout another id, the literal still names the old
     * number, and inflating by it picks another resource or throws Resources.NotFoundException.
     */
    public static int layout7f0c001c = 2131492892;
    public static int layout7f0c0026 = 2131492902;
    public static int layout7f0c0027 = 2131492903;
    public static int layout7f0c0029 = 2131492905;
    public static int layout7f0c002b = 2131492907;
    public static int layout7f0c002d = 2131492909;
    public static int layout7f0c002f = 2131492911;
    public static int layout7f0c0032 = 2131492914;
    public static int layout7f0c0033 = 2131492915;
    public static int layout7f0c0034 = 2131492916;
    public static int layout7f0c0035 = 2131492917;
    public static int layout7f0c0036 = 2131492918;
    public static int layout7f0c0037 = 2131492919;
    public static int layout7f0c0038 = 2131492920;
    public static int layout7f0c0039 = 2131492921;
    public static int layout7f0c003a = 2131492922;
    public static int layout7f0c003b = 2131492923;
    public static int layout7f0c003e = 2131492926;
    public static int layout7f0c0042 = 2131492930;
    public static int layout7f0c0044 = 2131492932;
    public static int layout7f0c0045 = 2131492933;
    public static int layout7f0c0046 = 2131492934;
    public static int layout7f0c0047 = 2131492935;
    public static int layout7f0c0048 = 2131492936;
    public static int layout7f0c0049 = 2131492937;
    public static int layout7f0c004b = 2131492939;
    public static int layout7f0c004c = 2131492940;
    public static int layout7f0c004d = 2131492941;
    public static int layout7f0c004e = 2131492942;
    public static int layout7f0c004f = 2131492943;
    public static int layout7f0c0051 = 2131492945;
    public static int layout7f0c0053 = 2131492947;
    public static int layout7f0c0059 = 2131492953;
    public static int layout7f0c005f = 2131492959;
    public static int layout7f0c0064 = 2131492964;
    public static int layout7f0c0068 = 2131492968;
    public static int layout7f0c0069 = 2131492969;
    public static int layout7f0c006b = 2131492971;
    public static int layout7f0c006f = 2131492975;
    public static int layout7f0c0073 = 2131492979;
    public static int layout7f0c0078 = 2131492984;
    public static int layout7f0c0079 = 2131492985;
    public static int layout7f0c007b = 2131492987;
    public static int layout7f0c007c = 2131492988;
    public static int layout7f0c007d = 2131492989;
    /**
     * A second worked case: the entry 0x88 is 136, and 2131492864 + 136 = 2131493000.
     */
    public static int layout7f0c0088 = 2131493000;
    public static int layout7f0c009a = 2131493018;
    public static int layout7f0c009c = 2131493020;
    public static int layout7f0c009d = 2131493021;
    public static int layout7f0c009f = 2131493023;
    public static int layout7f0c00a0 = 2131493024;
    public static int layout7f0c00a2 = 2131493026;
    public static int layout7f0c00a3 = 2131493027;
    /**
     * From here on the lines cycle through three ascending runs, one line from each per round:
     * 0x00f6, then 0x0153, then 0x00a5, and the next round continues at 0x00f7, 0x0154 and 0x00a7.
     * No initializer in this block reads another field; each is a bare literal, so declaration
     * order has no effect on any value. To find an id, search for its hex suffix rather than
     * reading down the list.
     */
    public static int layout7f0c00f6 = 2131493110;
    /**
     * The entry 0x0153 is 339, and 2131492864 + 339 = 2131493203.
     */
    public static int layout7f0c0153 = 2131493203;
    public static int layout7f0c00a5 = 2131493029;
    public static int layout7f0c00f7 = 2131493111;
    public static int layout7f0c0154 = 2131493204;
    public static int layout7f0c00a7 = 2131493031;
    public static int layout7f0c00f8 = 2131493112;
    public static int layout7f0c0155 = 2131493205;
    public static int layout7f0c00a8 = 2131493032;
    public static int layout7f0c00f9 = 2131493113;
    public static int layout7f0c0156 = 2131493206;
    public static int layout7f0c00a9 = 2131493033;
    public static int layout7f0c00fa = 2131493114;
    public static int layout7f0c0157 = 2131493207;
    public static int layout7f0c00ac = 2131493036;
    public static int layout7f0c00fb = 2131493115;
    public static int layout7f0c0159 = 2131493209;
    public static int layout7f0c00ad = 2131493037;
    public static int layout7f0c00fe = 2131493118;
    public static int layout7f0c015a = 2131493210;
    public static int layout7f0c00ae = 2131493038;
    public static int layout7f0c0103 = 2131493123;
    public static int layout7f0c015b = 2131493211;
    public static int layout7f0c00af = 2131493039;
    public static int layout7f0c0105 = 2131493125;
    public static int layout7f0c015c = 2131493212;
    public static int layout7f0c00b3 = 2131493043;
    public static int layout7f0c0106 = 2131493126;
    public static int layout7f0c015d = 2131493213;
    public static int layout7f0c00b4 = 2131493044;
    public static int layout7f0c0107 = 2131493127;
    public static int layout7f0c015e = 2131493214;
    public static int layout7f0c00b5 = 2131493045;
    public static int layout7f0c010a = 2131493130;
    public static int layout7f0c015f = 2131493215;
    public static int layout7f0c00b6 = 2131493046;
    public static int layout7f0c010b = 2131493131;
    public static int layout7f0c0165 = 2131493221;
    public static int layout7f0c00b7 = 2131493047;
    public static int layout7f0c010c = 2131493132;
    public static int layout7f0c0166 = 2131493222;
    public static int layout7f0c00ba = 2131493050;
    public static int layout7f0c010d = 2131493133;
    public static int layout7f0c0169 = 2131493225;
    public static int layout7f0c00c1 = 2131493057;
    public static int layout7f0c010f = 2131493135;
    public static int layout7f0c016b = 2131493227;
    public static int layout7f0c00c2 = 2131493058;
    public static int layout7f0c0110 = 2131493136;
    public static int layout7f0c016e = 2131493230;
    public static int layout7f0c00c3 = 2131493059;
    public static int layout7f0c0114 = 2131493140;
    public static int layout7f0c016f = 2131493231;
    public static int layout7f0c00c4 = 2131493060;
    public static int layout7f0c0116 = 2131493142;
    public static int layout7f0c0172 = 2131493234;
    public static int layout7f0c00c5 = 2131493061;
    public static int layout7f0c0119 = 2131493145;
    public static int layout7f0c0173 = 2131493235;
    public static int layout7f0c00c6 = 2131493062;
    public static int layout7f0c011d = 2131493149;
    public static int layout7f0c0175 = 2131493237;
    public static int layout7f0c00c7 = 2131493063;
    public static int layout7f0c011f = 2131493151;
    public static int layout7f0c0176 = 2131493238;
    public static int layout7f0c00c8 = 2131493064;
    public static int layout7f0c0120 = 2131493152;
    /**
     * Entries skip freely within a run, from 0x0176 to 0x01b2 here. 0x01b2 is 434, giving
     * 2131493298.
     */
    public static int layout7f0c01b2 = 2131493298;
    public static int layout7f0c00ca = 2131493066;
    public static int layout7f0c0121 = 2131493153;
    public static int layout7f0c01b9 = 2131493305;
    public static int layout7f0c00cc = 2131493068;
    public static int layout7f0c0122 = 2131493154;
    public static int layout7f0c01c1 = 2131493313;
    public static int layout7f0c00cd = 2131493069;
    public static int layout7f0c0124 = 2131493156;
    public static int layout7f0c01d8 = 2131493336;
    public static int layout7f0c00ce = 2131493070;
    public static int layout7f0c0126 = 2131493158;
    public static int layout7f0c01da = 2131493338;
    public static int layout7f0c00d2 = 2131493074;
    public static int layout7f0c0127 = 2131493159;
    public static int layout7f0c01dd = 2131493341;
    public static int layout7f0c00d4 = 2131493076;
    public static int layout7f0c0128 = 2131493160;
    public static int layout7f0c01e1 = 2131493345;
    public static int layout7f0c00d5 = 2131493077;
    public static int layout7f0c012b = 2131493163;
    public static int layout7f0c01e4 = 2131493348;
    public static int layout7f0c00d6 = 2131493078;
    public static int layout7f0c0131 = 2131493169;
    public static int layout7f0c01e5 = 2131493349;
    public static int layout7f0c00d7 = 2131493079;
    public static int layout7f0c0132 = 2131493170;
    public static int layout7f0c01e7 = 2131493351;
    public static int layout7f0c00d8 = 2131493080;
    public static int layout7f0c0133 = 2131493171;
    public static int layout7f0c01ee = 2131493358;
    public static int layout7f0c00d9 = 2131493081;
    public static int layout7f0c0136 = 2131493174;
    public static int layout7f0c01ef = 2131493359;
    public static int layout7f0c00da = 2131493082;
    public static int layout7f0c0137 = 2131493175;
    public static int layout7f0c01f0 = 2131493360;
    public static int layout7f0c00dd = 2131493085;
    public static int layout7f0c0139 = 2131493177;
    public static int layout7f0c01f1 = 2131493361;
    public static int layout7f0c00de = 2131493086;
    public static int layout7f0c013b = 2131493179;
    public static int layout7f0c01f4 = 2131493364;
    public static int layout7f0c00e0 = 2131493088;
    public static int layout7f0c013c = 2131493180;
    public static int layout7f0c01f7 = 2131493367;
    public static int layout7f0c00e1 = 2131493089;
    public static int layout7f0c013d = 2131493181;
    public static int layout7f0c01fb = 2131493371;
    public static int layout7f0c00e2 = 2131493090;
    public static int layout7f0c013e = 2131493182;
    public static int layout7f0c01fc = 2131493372;
    public static int layout7f0c00e3 = 2131493091;
    public static int layout7f0c013f = 2131493183;
    public static int layout7f0c01fd = 2131493373;
    public static int layout7f0c00e6 = 2131493094;
    public static int layout7f0c0141 = 2131493185;
    public static int layout7f0c01fe = 2131493374;
    public static int layout7f0c00e9 = 2131493097;
    public static int layout7f0c0142 = 2131493186;
    public static int layout7f0c01ff = 2131493375;
    public static int layout7f0c00ea = 2131493098;
    public static int layout7f0c0144 = 2131493188;
    public static int layout7f0c0204 = 2131493380;
    public static int layout7f0c00eb = 2131493099;
    public static int layout7f0c0147 = 2131493191;
    public static int layout7f0c0205 = 2131493381;
    public static int layout7f0c00ec = 2131493100;
    public static int layout7f0c0148 = 2131493192;
    public static int layout7f0c0206 = 2131493382;
    /**
     * The run that reached 0x0206 ends in the round before this one. From here only two runs
     * alternate: 0x00ee up to 0x00f5, and 0x014b up to 0x0152.
     */
    public static int layout7f0c00ee = 2131493102;
    public static int layout7f0c014b = 2131493195;
    public static int layout7f0c00ef = 2131493103;
    public static int layout7f0c014c = 2131493196;
    public static int layout7f0c00f1 = 2131493105;
    public static int layout7f0c014d = 2131493197;
    public static int layout7f0c00f3 = 2131493107;
    public static int layout7f0c014e = 2131493198;
    public static int layout7f0c00f4 = 2131493108;
    public static int layout7f0c014f = 2131493199;
    public static int layout7f0c00f5 = 2131493109;
    public static int layout7f0c0152 = 2131493202;
    /**
     * These four fields copy ids from R.layout instead of holding literals, so they follow
     * whatever ids the build assigns. The copy happens once, when this class is initialized, and a
     * later write to one of these fields changes only that field, not R.
     */
    public static int frag_ad_consent = R.layout.frag_ad_consent;
    public static int activity_system_check = R.layout.activity_system_check;
    public static int system_check_list_item = R.layout.system_check_list_item;
    /**
     * Unlike the three fields above it, this field's name differs from the R entry,
     * fragment_add_cache_layer. A search for the R name won't find code that reads this field.
     */
    public static int fragmentAddCacheLayer = R.layout.fragment_add_cache_layer;
}
