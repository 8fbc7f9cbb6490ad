/*
 * Holds resource ids in public static int fields for other classes to read. The first block stores
 * hard-coded decimal literals named res plus the id's hex digits. The later groups, under their
 * own comments, copy ids from R.string when the class is initialized. Because no field is final,
 * none is a compile-time constant: javac reads the field at each use, the fields can't label
 * switch cases, and any code may overwrite one. No initializer reads another field, so declaration
 * order affects no value.
 */
package com.miberen.mapapp;

// Resource id constants.
public abstract class ResourceIdsSecondary {
    /**
     * An Android resource id is laid out as 0xPPTTEEEE: package byte, type byte, then a 16-bit
     * entry index. For this field, 0x7f120000 is 2131886080 and the entry 0x6c adds 108, giving
     * 2131886188, the literal below, so the name's suffix is the literal in hex. Convert the same
     * way when editing. A mismatch leaves the name describing one id and the field holding
     * another, and a lookup with the wrong id returns another resource or throws
     * Resources.NotFoundException.
     */
    public static int res7f12006c = 2131886188;
    public static int res7f12006e = 2131886190;
    public static int res7f12006f = 2131886191;
    public static int res7f120070 = 2131886192;
    public static int res7f120075 = 2131886197;
    public static int res7f120076 = 2131886198;
    public static int res7f120077 = 2131886199;
    public static int res7f120078 = 2131886200;
    public static int res7f12007a = 2131886202;
    public static int res7f12007f = 2131886207;
    public static int res7f120080 = 2131886208;
    public static int res7f120082 = 2131886210;
    public static int res7f120084 = 2131886212;
    public static int res7f120085 = 2131886213;
    public static int res7f120086 = 2131886214;
    public static int res7f120087 = 2131886215;
    public static int res7f120089 = 2131886217;
    public static int res7f12008a = 2131886218;
    public static int res7f12008b = 2131886219;
    public static int res7f12008c = 2131886220;
    public static int res7f12008d = 2131886221;
    public static int res7f12008e = 2131886222;
    public static int res7f12009c = 2131886236;
    public static int res7f12009d = 2131886237;
    public static int res7f12009f = 2131886239;
    /**
     * 0x00a0 is 160, giving 2131886240. This ends the ascending run that began at 0x006c, and a
     * later run picks up at 0x00a1.
     */
    public static int res7f1200a0 = 2131886240;
    /**
     * Order restarts here with a second ascending run, from 0x0001 up to 0x0050. Check: 2131886080
     * + 1 = 2131886081. Because the literals are independent, the two runs being out of numeric
     * order changes nothing.
     */
    public static int res7f120001 = 2131886081;
    public static int res7f120003 = 2131886083;
    public static int res7f120004 = 2131886084;
    public static int res7f120005 = 2131886085;
    public static int res7f120006 = 2131886086;
    public static int res7f120007 = 2131886087;
    public static int res7f120008 = 2131886088;
    /**
     * The run jumps from 0x0008 to 0x0029, so no field in this block holds the entries in between.
     * 0x0029 is 41, and 2131886080 + 41 = 2131886121.
     */
    public static int res7f120029 = 2131886121;
    public static int res7f12002b = 2131886123;
    public static int res7f12002e = 2131886126;
    public static int res7f120032 = 2131886130;
    public static int res7f120034 = 2131886132;
    public static int res7f120035 = 2131886133;
    public static int res7f120036 = 2131886134;
    public static int res7f120037 = 2131886135;
    public static int res7f120038 = 2131886136;
    public static int res7f120039 = 2131886137;
    public static int res7f12003a = 2131886138;
    public static int res7f12003b = 2131886139;
    public static int res7f12003c = 2131886140;
    public static int res7f120047 = 2131886151;
    public static int res7f120048 = 2131886152;
    public static int res7f12004d = 2131886157;
    public static int res7f12004e = 2131886158;
    public static int res7f12004f = 2131886159;
    public static int res7f120050 = 2131886160;
    /**
     * From here on the lines cycle through seven ascending runs, one line from each per round,
     * like a table read row by row. They start at 0x0101, 0x015f, 0x0201, 0x0366, 0x041f, 0x04aa
     * and 0x0535, and the next round continues with 0x0102, 0x0160 and so on. Each run stops just
     * below where the next one starts; for example, the first reaches 0x015d and the second starts
     * at 0x015f. Sorting by id would therefore lay the runs end to end. Check: 0x0101 is 257,
     * giving 2131886337.
     */
    public static int res7f120101 = 2131886337;
    public static int res7f12015f = 2131886431;
    public static int res7f120201 = 2131886593;
    public static int res7f120366 = 2131886950;
    /**
     * 0x041f is 1055, and 2131886080 + 1055 = 2131887135. This run climbs to 0x04a9, just below
     * the 0x04aa run that starts beside it.
     */
    public static int res7f12041f = 2131887135;
    public static int res7f1204aa = 2131887274;
    /**
     * 0x0535 is 1333, giving 2131887413. This run ends at 0x0599 a few rounds before the literal
     * block ends.
     */
    public static int res7f120535 = 2131887413;
    public static int res7f120102 = 2131886338;
    public static int res7f120160 = 2131886432;
    public static int res7f120202 = 2131886594;
    public static int res7f120369 = 2131886953;
    public static int res7f120423 = 2131887139;
    public static int res7f1204ac = 2131887276;
    public static int res7f120538 = 2131887416;
    public static int res7f12010b = 2131886347;
    public static int res7f120161 = 2131886433;
    public static int res7f120204 = 2131886596;
    public static int res7f12036a = 2131886954;
    public static int res7f120443 = 2131887171;
    public static int res7f1204af = 2131887279;
    public static int res7f12053a = 2131887418;
    public static int res7f12010c = 2131886348;
    public static int res7f120169 = 2131886441;
    public static int res7f120207 = 2131886599;
    public static int res7f12036e = 2131886958;
    public static int res7f120447 = 2131887175;
    public static int res7f1204b0 = 2131887280;
    public static int res7f12053e = 2131887422;
    public static int res7f120111 = 2131886353;
    public static int res7f12016a = 2131886442;
    public static int res7f120208 = 2131886600;
    public static int res7f120370 = 2131886960;
    public static int res7f120448 = 2131887176;
    public static int res7f1204b1 = 2131887281;
    public static int res7f12053f = 2131887423;
    public static int res7f120112 = 2131886354;
    public static int res7f12016e = 2131886446;
    public static int res7f12020b = 2131886603;
    public static int res7f120371 = 2131886961;
    public static int res7f12044d = 2131887181;
    public static int res7f1204b5 = 2131887285;
    public static int res7f120543 = 2131887427;
    public static int res7f120113 = 2131886355;
    public static int res7f120176 = 2131886454;
    public static int res7f12020e = 2131886606;
    public static int res7f120381 = 2131886977;
    public static int res7f120450 = 2131887184;
    public static int res7f1204b8 = 2131887288;
    public static int res7f12055f = 2131887455;
    public static int res7f120114 = 2131886356;
    public static int res7f120179 = 2131886457;
    public static int res7f120243 = 2131886659;
    public static int res7f120387 = 2131886983;
    public static int res7f120451 = 2131887185;
    public static int res7f1204bd = 2131887293;
    public static int res7f120565 = 2131887461;
    public static int res7f120115 = 2131886357;
    public static int res7f12017a = 2131886458;
    public static int res7f120244 = 2131886660;
    public static int res7f120388 = 2131886984;
    public static int res7f120452 = 2131887186;
    public static int res7f1204c4 = 2131887300;
    public static int res7f120566 = 2131887462;
    public static int res7f120117 = 2131886359;
    public static int res7f12017c = 2131886460;
    public static int res7f120245 = 2131886661;
    public static int res7f120389 = 2131886985;
    public static int res7f120454 = 2131887188;
    public static int res7f1204c6 = 2131887302;
    public static int res7f120568 = 2131887464;
    public static int res7f12011b = 2131886363;
    public static int res7f12017e = 2131886462;
    public static int res7f120246 = 2131886662;
    public static int res7f12038a = 2131886986;
    public static int res7f120455 = 2131887189;
    public static int res7f1204ca = 2131887306;
    public static int res7f120569 = 2131887465;
    public static int res7f12011d = 2131886365;
    public static int res7f120186 = 2131886470;
    public static int res7f120253 = 2131886675;
    public static int res7f12038e = 2131886990;
    public static int res7f120456 = 2131887190;
    public static int res7f1204cc = 2131887308;
    public static int res7f12056a = 2131887466;
    public static int res7f12011e = 2131886366;
    public static int res7f120189 = 2131886473;
    public static int res7f120254 = 2131886676;
    public static int res7f120390 = 2131886992;
    public static int res7f120457 = 2131887191;
    public static int res7f1204d3 = 2131887315;
    public static int res7f120572 = 2131887474;
    public static int res7f12011f = 2131886367;
    public static int res7f12018a = 2131886474;
    public static int res7f1202a4 = 2131886756;
    public static int res7f120392 = 2131886994;
    public static int res7f120458 = 2131887192;
    public static int res7f1204d5 = 2131887317;
    public static int res7f120573 = 2131887475;
    public static int res7f120120 = 2131886368;
    public static int res7f12018b = 2131886475;
    public static int res7f1202a5 = 2131886757;
    public static int res7f120395 = 2131886997;
    public static int res7f12045a = 2131887194;
    public static int res7f1204e6 = 2131887334;
    public static int res7f120579 = 2131887481;
    public static int res7f120121 = 2131886369;
    public static int res7f12018e = 2131886478;
    public static int res7f1202a6 = 2131886758;
    public static int res7f1203a9 = 2131887017;
    public static int res7f12045b = 2131887195;
    public static int res7f1204e7 = 2131887335;
    public static int res7f12057b = 2131887483;
    public static int res7f120125 = 2131886373;
    public static int res7f12018f = 2131886479;
    public static int res7f1202a8 = 2131886760;
    public static int res7f1203aa = 2131887018;
    public static int res7f120461 = 2131887201;
    public static int res7f1204e8 = 2131887336;
    public static int res7f12057f = 2131887487;
    public static int res7f120127 = 2131886375;
    public static int res7f120193 = 2131886483;
    public static int res7f1202aa = 2131886762;
    public static int res7f1203ac = 2131887020;
    public static int res7f120462 = 2131887202;
    public static int res7f1204e9 = 2131887337;
    public static int res7f120580 = 2131887488;
    public static int res7f12012b = 2131886379;
    public static int res7f120194 = 2131886484;
    public static int res7f1202ab = 2131886763;
    public static int res7f1203ad = 2131887021;
    public static int res7f120463 = 2131887203;
    public static int res7f1204ea = 2131887338;
    public static int res7f120581 = 2131887489;
    public static int res7f12012c = 2131886380;
    public static int res7f1201aa = 2131886506;
    public static int res7f1202ad = 2131886765;
    public static int res7f1203ae = 2131887022;
    public static int res7f120464 = 2131887204;
    public static int res7f1204eb = 2131887339;
    public static int res7f120584 = 2131887492;
    public static int res7f12012d = 2131886381;
    public static int res7f1201b4 = 2131886516;
    public static int res7f1202ae = 2131886766;
    public static int res7f1203b1 = 2131887025;
    public static int res7f120465 = 2131887205;
    public static int res7f1204ed = 2131887341;
    public static int res7f120585 = 2131887493;
    public static int res7f120130 = 2131886384;
    public static int res7f1201ba = 2131886522;
    public static int res7f1202b1 = 2131886769;
    public static int res7f1203ba = 2131887034;
    public static int res7f120467 = 2131887207;
    public static int res7f1204ef = 2131887343;
    public static int res7f120586 = 2131887494;
    public static int res7f120131 = 2131886385;
    public static int res7f1201bd = 2131886525;
    public static int res7f1202b2 = 2131886770;
    public static int res7f1203bb = 2131887035;
    public static int res7f120468 = 2131887208;
    public static int res7f1204f0 = 2131887344;
    public static int res7f120587 = 2131887495;
    public static int res7f120132 = 2131886386;
    public static int res7f1201c6 = 2131886534;
    public static int res7f1202b3 = 2131886771;
    public static int res7f1203bc = 2131887036;
    public static int res7f120469 = 2131887209;
    public static int res7f1204f4 = 2131887348;
    public static int res7f12058d = 2131887501;
    public static int res7f120133 = 2131886387;
    public static int res7f1201c7 = 2131886535;
    public static int res7f1202cc = 2131886796;
    public static int res7f1203bd = 2131887037;
    public static int res7f12046b = 2131887211;
    public static int res7f1204f7 = 2131887351;
    public static int res7f120590 = 2131887504;
    public static int res7f120134 = 2131886388;
    public static int res7f1201cb = 2131886539;
    public static int res7f1202cd = 2131886797;
    public static int res7f1203be = 2131887038;
    public static int res7f12046c = 2131887212;
    public static int res7f1204fc = 2131887356;
    public static int res7f120592 = 2131887506;
    /**
     * A run starting at 0x00a1 joins the rotation here. 0x00a1 is 161, giving 2131886241, and the
     * run fills the space from the 0x006c run's last entry (0x00a0) to 0x00ff, just below 0x0101.
     * This round therefore has eight lines.
     */
    public static int res7f1200a1 = 2131886241;
    public static int res7f120138 = 2131886392;
    public static int res7f1201cc = 2131886540;
    public static int res7f1202ce = 2131886798;
    public static int res7f1203bf = 2131887039;
    public static int res7f12046d = 2131887213;
    public static int res7f120503 = 2131887363;
    /**
     * 0x0599 is 1433, giving 2131887513. It is the last entry of the run that began at 0x0535, so
     * later rounds go back to seven lines.
     */
    public static int res7f120599 = 2131887513;
    public static int res7f1200a6 = 2131886246;
    public static int res7f120139 = 2131886393;
    public static int res7f1201cd = 2131886541;
    public static int res7f1202d2 = 2131886802;
    public static int res7f1203c0 = 2131887040;
    public static int res7f12046e = 2131887214;
    public static int res7f120505 = 2131887365;
    public static int res7f1200a8 = 2131886248;
    public static int res7f12013a = 2131886394;
    public static int res7f1201cf = 2131886543;
    public static int res7f1202d3 = 2131886803;
    public static int res7f1203ca = 2131887050;
    public static int res7f120471 = 2131887217;
    public static int res7f12050c = 2131887372;
    public static int res7f1200a9 = 2131886249;
    public static int res7f12013b = 2131886395;
    public static int res7f1201d0 = 2131886544;
    public static int res7f1202dd = 2131886813;
    public static int res7f1203cc = 2131887052;
    public static int res7f120472 = 2131887218;
    public static int res7f12050e = 2131887374;
    public static int res7f1200ab = 2131886251;
    public static int res7f12013c = 2131886396;
    public static int res7f1201d2 = 2131886546;
    public static int res7f1202de = 2131886814;
    public static int res7f1203cd = 2131887053;
    public static int res7f120473 = 2131887219;
    public static int res7f12050f = 2131887375;
    public static int res7f1200ba = 2131886266;
    public static int res7f12013d = 2131886397;
    public static int res7f1201d8 = 2131886552;
    public static int res7f12031f = 2131886879;
    public static int res7f1203cf = 2131887055;
    public static int res7f120476 = 2131887222;
    public static int res7f120513 = 2131887379;
    public static int res7f1200bc = 2131886268;
    public static int res7f12013e = 2131886398;
    public static int res7f1201d9 = 2131886553;
    public static int res7f120324 = 2131886884;
    public static int res7f1203d0 = 2131887056;
    public static int res7f120477 = 2131887223;
    public static int res7f120514 = 2131887380;
    public static int res7f1200c3 = 2131886275;
    public static int res7f120142 = 2131886402;
    public static int res7f1201dc = 2131886556;
    public static int res7f120326 = 2131886886;
    public static int res7f1203d2 = 2131887058;
    public static int res7f12047b = 2131887227;
    public static int res7f120515 = 2131887381;
    public static int res7f1200c4 = 2131886276;
    public static int res7f120143 = 2131886403;
    public static int res7f1201de = 2131886558;
    public static int res7f120345 = 2131886917;
    public static int res7f1203d3 = 2131887059;
    public static int res7f12047c = 2131887228;
    public static int res7f120518 = 2131887384;
    public static int res7f1200c5 = 2131886277;
    public static int res7f120144 = 2131886404;
    public static int res7f1201df = 2131886559;
    public static int res7f12034c = 2131886924;
    public static int res7f1203d4 = 2131887060;
    public static int res7f12047e = 2131887230;
    public static int res7f120519 = 2131887385;
    public static int res7f1200c6 = 2131886278;
    public static int res7f120145 = 2131886405;
    public static int res7f1201e0 = 2131886560;
    public static int res7f12034d = 2131886925;
    public static int res7f1203d7 = 2131887063;
    public static int res7f120480 = 2131887232;
    public static int res7f12051a = 2131887386;
    public static int res7f1200c8 = 2131886280;
    public static int res7f120148 = 2131886408;
    public static int res7f1201e2 = 2131886562;
    public static int res7f12034e = 2131886926;
    public static int res7f1203d8 = 2131887064;
    public static int res7f120489 = 2131887241;
    public static int res7f12051d = 2131887389;
    public static int res7f1200c9 = 2131886281;
    public static int res7f120149 = 2131886409;
    public static int res7f1201e9 = 2131886569;
    public static int res7f12034f = 2131886927;
    public static int res7f1203d9 = 2131887065;
    public static int res7f12048b = 2131887243;
    public static int res7f12051e = 2131887390;
    public static int res7f1200cc = 2131886284;
    public static int res7f12014a = 2131886410;
    public static int res7f1201ec = 2131886572;
    public static int res7f120353 = 2131886931;
    public static int res7f1203dc = 2131887068;
    public static int res7f12048c = 2131887244;
    public static int res7f120524 = 2131887396;
    public static int res7f1200e3 = 2131886307;
    public static int res7f12014b = 2131886411;
    public static int res7f1201f5 = 2131886581;
    public static int res7f120354 = 2131886932;
    public static int res7f1203dd = 2131887069;
    public static int res7f120491 = 2131887249;
    public static int res7f120525 = 2131887397;
    public static int res7f1200e5 = 2131886309;
    public static int res7f12014c = 2131886412;
    public static int res7f1201f6 = 2131886582;
    public static int res7f120355 = 2131886933;
    public static int res7f1203e1 = 2131887073;
    public static int res7f120493 = 2131887251;
    public static int res7f120526 = 2131887398;
    public static int res7f1200e6 = 2131886310;
    public static int res7f12014f = 2131886415;
    public static int res7f1201f7 = 2131886583;
    public static int res7f120356 = 2131886934;
    public static int res7f1203e3 = 2131887075;
    public static int res7f120495 = 2131887253;
    public static int res7f120528 = 2131887400;
    public static int res7f1200e7 = 2131886311;
    public static int res7f120154 = 2131886420;
    public static int res7f1201f8 = 2131886584;
    public static int res7f120357 = 2131886935;
    public static int res7f1203e4 = 2131887076;
    public static int res7f12049b = 2131887259;
    public static int res7f120529 = 2131887401;
    public static int res7f1200ed = 2131886317;
    public static int res7f120155 = 2131886421;
    public static int res7f1201f9 = 2131886585;
    public static int res7f120358 = 2131886936;
    public static int res7f1203ea = 2131887082;
    public static int res7f12049c = 2131887260;
    public static int res7f12052a = 2131887402;
    public static int res7f1200ee = 2131886318;
    public static int res7f120157 = 2131886423;
    public static int res7f1201fa = 2131886586;
    public static int res7f12035a = 2131886938;
    public static int res7f1203f4 = 2131887092;
    public static int res7f12049e = 2131887262;
    public static int res7f12052c = 2131887404;
    public static int res7f1200ef = 2131886319;
    public static int res7f120158 = 2131886424;
    public static int res7f1201fb = 2131886587;
    public static int res7f12035d = 2131886941;
    public static int res7f1203f8 = 2131887096;
    public static int res7f12049f = 2131887263;
    public static int res7f12052d = 2131887405;
    public static int res7f1200f0 = 2131886320;
    public static int res7f120159 = 2131886425;
    public static int res7f1201fc = 2131886588;
    public static int res7f120361 = 2131886945;
    public static int res7f120407 = 2131887111;
    public static int res7f1204a0 = 2131887264;
    public static int res7f12052e = 2131887406;
    public static int res7f1200f2 = 2131886322;
    public static int res7f12015a = 2131886426;
    public static int res7f1201fd = 2131886589;
    public static int res7f120362 = 2131886946;
    public static int res7f12040d = 2131887117;
    public static int res7f1204a1 = 2131887265;
    public static int res7f12052f = 2131887407;
    public static int res7f1200f7 = 2131886327;
    public static int res7f12015b = 2131886427;
    public static int res7f1201fe = 2131886590;
    public static int res7f120363 = 2131886947;
    public static int res7f12041b = 2131887131;
    public static int res7f1204a3 = 2131887267;
    public static int res7f120531 = 2131887409;
    public static int res7f1200fe = 2131886334;
    public static int res7f12015c = 2131886428;
    public static int res7f1201ff = 2131886591;
    public static int res7f120364 = 2131886948;
    public static int res7f12041c = 2131887132;
    public static int res7f1204a8 = 2131887272;
    public static int res7f120532 = 2131887410;
    public static int res7f1200ff = 2131886335;
    public static int res7f12015d = 2131886429;
    public static int res7f120200 = 2131886592;
    public static int res7f120365 = 2131886949;
    public static int res7f12041e = 2131887134;
    public static int res7f1204a9 = 2131887273;
    /**
     * Last literal: 0x0534 is 1332, and 2131886080 + 1332 = 2131887412. It sits one below 0x0535,
     * where the next run starts, so the runs never overlap.
     */
    public static int res7f120534 = 2131887412;
    /** Start dialogs: low-memory title and message, exit, choose folder, billing unsupported. */
    public static int lowMemoryTitle = R.string.low_memory_title;
    /**
     * From here on the fields copy ids from R.string once, when this class is initialized. They
     * track whatever ids the build assigns, and a later write to one changes only this field, not
     * R.
     */
    public static int lowMemoryMsg = R.string.low_memory_msg;
    /**
     * G1 holds R.string.exit and f2 holds R.string.billing_unsupported under these short names. A
     * search for the R names won't find the readers, and since the fields are public, renaming one
     * means changing each class that refers to it.
     */
    public static int G1 = R.string.exit;
    public static int chooseFolder = R.string.choose_folder;
    public static int f2 = R.string.billing_unsupported;

    // The tracking menu's strings.
    public static int trackingLabel = R.string.tracking;
    /**
     * Several labels here differ from their R names. stopLabel, startLabel and shareLabel map to
     * tracking_stop, tracking_start and tracking_share. trackingSubMenuTitle maps to
     * tracking_options, goToLinksLabel to go_to_link, and killAllLabel to stop_all.
     */
    public static int stopLabel = R.string.tracking_stop;
    public static int startLabel = R.string.tracking_start;
    public static int shareLabel = R.string.tracking_share;
    public static int trackingSubMenuTitle = R.string.tracking_options;
    public static int goToCoordsLabel = R.string.go_to_coords;
    public static int goToLinksLabel = R.string.go_to_link;
    public static int killAllLabel = R.string.stop_all;
    /**
     * The tracking info title and message are separate ids, so a dialog built from them reads both
     * fields.
     */
    public static int trackingInfoTitle = R.string.tracking_info_title;
    public static int trackingInfoMsg = R.string.tracking_info_msg;
    public static int actionDoneMsg = R.string.action_done;

    // The selection dialog's title (the field's label as its argument).
    public static int selectionTitle = R.string.selection_title;

    // The system check's strings.
    public static int sd_card = R.string.sd_card;
    /**
     * Unlike most groups, the system check's fields reuse the R names exactly, so a search by
     * either name finds the same uses.
     */
    public static int internal_storage = R.string.internal_storage;
    public static int location_provider_diagnostics = R.string.location_provider_diagnostics;
    public static int restart_required = R.string.restart_required;
    public static int restart = R.string.restart;
    public static int cache_root_path = R.string.cache_root_path;
    public static int dir_does_not_exist = R.string.dir_does_not_exist;
    public static int cities_database = R.string.cities_database;
    public static int notifications = R.string.notifications;
    public static int notification_permission_missing = R.string.notification_permission_missing;
    public static int background_location = R.string.background_location;
    public static int battery_optimization = R.string.battery_optimization;
    public static int map_data_provider = R.string.map_data_provider;
    public static int no_location_provider = R.string.no_location_provider;
    public static int enable_location_provider = R.string.enable_location_provider;
    public static int location_permission_missing = R.string.location_permission_missing;
    public static int grant_location_permission = R.string.grant_location_permission;
    public static int background_location_permission_missing = R.string.background_location_permission_missing;
    /** The helper's storage rationale, pro reminders and pro message. */
    public static int storagePermissionTitle = R.string.storage_permission_title;
    /**
     * folderBrowseHint and layerSavedMessage also sit in this group and copy R.string ids like the
     * entries around them.
     */
    public static int storagePermissionRationale = R.string.storage_permission_rationale;
    public static int firstReminderMsg = R.string.first_reminder_msg;
    public static int secondReminderMsg = R.string.second_reminder_msg;
    public static int piapMessage = R.string.piap_message;
    public static int folderBrowseHint = R.string.folder_browse_hint;
    public static int layerSavedMessage = R.string.layer_saved_message;
    /** The save-route dialog's titles and its negative button. */
    public static int titleNewRoute = R.string.title_new_route;
    public static int titleExistingRoute = R.string.title_existing_route;
    /**
     * This field holds R.string.discard under a role name. Changing which string the negative
     * button shows means editing only this initializer, and a search for discard won't find the
     * readers of this field.
     */
    public static int negativeButtonText = R.string.discard;
    /** The compare-maps screen's prompt and the group labels of its layer lists. */
    public static int selectCompareMap = R.string.select_compare_map;
    /**
     * The names are shortened from the R entries: base_layers holds
     * R.string.layer_toggle_base_layers and overlays holds R.string.layer_toggle_overlays.
     */
    public static int base_layers = R.string.layer_toggle_base_layers;
    public static int overlays = R.string.layer_toggle_overlays;
}
