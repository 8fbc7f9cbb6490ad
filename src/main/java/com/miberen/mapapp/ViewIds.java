/*
 * Holds int identifiers as public static fields that other code reads by name. Most are fixed
 * hexadecimal literals, and the rest are copied from the same-named fields of R.id. No field is
 * final, so any code may reassign one, and every later reader then sees the new value. The
 * literals form letter groups: an upper-case run from viewIdA to viewIdZ and a lower-case run from
 * viewIdLowerA to viewIdLowerZ. Each group has a bare name plus suffixes 0 to 9, and 38 of the 52
 * groups also have an a suffix. No two literals are equal.
 */
package com.miberen.mapapp;

public abstract class ViewIds {

	/**
	 * The A group has twelve literals, from 0x7f0900a1 to 0x7f09056f. None of the literals is read
	 * from R.id, so each keeps its value whatever R.id holds. Sort the literals by suffix slot
	 * (bare, 0 to 9, then a), then lower-case group before upper-case, then letter, and they rise
	 * strictly. For example, viewIdLowerZ9 at 0x7f090512 is below viewIdA9 at 0x7f090519, which is
	 * below viewIdLowerAa at 0x7f090538.
	 */
	public static int viewIdA = 0x7f0900a1;

	/**
	 * Every 0-suffix literal, in either case, lies from 0x7f0900c5 to 0x7f09012d, above all bare
	 * names and below all 1-suffix literals.
	 */
	public static int viewIdA0 = 0x7f0900e3;

	/**
	 * The 1-suffix literals span 0x7f09012e to 0x7f0901bc; viewIdA1 at 0x7f090176 is the lowest
	 * upper-case one, one above viewIdLowerZ1.
	 */
	public static int viewIdA1 = 0x7f090176;

	/**
	 * The 2-suffix literals span 0x7f0901bd to 0x7f090231, and viewIdA2 sits two above
	 * viewIdLowerZ2 at 0x7f0901eb.
	 */
	public static int viewIdA2 = 0x7f0901ed;

	/**
	 * The 3-suffix literals span 0x7f090237 to 0x7f09028d, with viewIdA3 directly above
	 * viewIdLowerZ3 at 0x7f090268.
	 */
	public static int viewIdA3 = 0x7f090269;

	/**
	 * The 4-suffix literals span 0x7f09028f to 0x7f090370; at 225 apart end to end, this is the
	 * widest slot.
	 */
	public static int viewIdA4 = 0x7f090328;

	/**
	 * The 5-suffix literals span 0x7f090371 to 0x7f09042e.
	 */
	public static int viewIdA5 = 0x7f0903df;

	/**
	 * The 6-suffix literals span 0x7f090430 to 0x7f09047a; no literal holds 0x7f09042f, which lies
	 * between the 5 and 6 slots.
	 */
	public static int viewIdA6 = 0x7f09045a;

	/**
	 * The 7-suffix literals span 0x7f09047b to 0x7f0904b6, starting one above the top 6-suffix
	 * value, viewIdZ6.
	 */
	public static int viewIdA7 = 0x7f09049a;

	/**
	 * The 8-suffix literals span 0x7f0904b7 to 0x7f0904f5.
	 */
	public static int viewIdA8 = 0x7f0904d7;

	/**
	 * The 9-suffix literals span 0x7f0904f6 to 0x7f090537.
	 */
	public static int viewIdA9 = 0x7f090519;

	/**
	 * The a-suffix literals span 0x7f090538 to 0x7f090581 and exist only in the upper-case A to L
	 * groups and in every lower-case group.
	 */
	public static int viewIdAa = 0x7f09056f;

	/**
	 * The B group has twelve literals, from 0x7f0900a2 to 0x7f090574. Each sits above the A
	 * literal and below the C literal with the same suffix; for example, B4 at 0x7f09032a lies
	 * between A4 at 0x7f090328 and C4 at 0x7f09032b.
	 */
	public static int viewIdB = 0x7f0900a2;

	public static int viewIdB0 = 0x7f0900e4;

	public static int viewIdB1 = 0x7f090177;

	public static int viewIdB2 = 0x7f0901ee;

	public static int viewIdB3 = 0x7f09026a;

	public static int viewIdB4 = 0x7f09032a;

	public static int viewIdB5 = 0x7f0903e1;

	public static int viewIdB6 = 0x7f09045b;

	public static int viewIdB7 = 0x7f09049b;

	public static int viewIdB8 = 0x7f0904d9;

	public static int viewIdB9 = 0x7f09051a;

	public static int viewIdBa = 0x7f090574;

	/**
	 * The C group has twelve literals, from 0x7f0900a3 to 0x7f090575; its bare value is one above
	 * viewIdB and one below viewIdD.
	 */
	public static int viewIdC = 0x7f0900a3;

	public static int viewIdC0 = 0x7f0900e5;

	public static int viewIdC1 = 0x7f090178;

	public static int viewIdC2 = 0x7f0901ef;

	public static int viewIdC3 = 0x7f09026b;

	public static int viewIdC4 = 0x7f09032b;

	public static int viewIdC5 = 0x7f0903e4;

	public static int viewIdC6 = 0x7f09045d;

	public static int viewIdC7 = 0x7f09049c;

	public static int viewIdC8 = 0x7f0904da;

	public static int viewIdC9 = 0x7f09051b;

	public static int viewIdCa = 0x7f090575;

	/**
	 * The D group has twelve literals, from 0x7f0900a4 to 0x7f090576. D0 is 0x7f0900e8, and no
	 * literal in the file takes 0x7f0900e6 or 0x7f0900e7, the two values between C0 and D0.
	 */
	public static int viewIdD = 0x7f0900a4;

	public static int viewIdD0 = 0x7f0900e8;

	public static int viewIdD1 = 0x7f090182;

	public static int viewIdD2 = 0x7f0901f0;

	public static int viewIdD3 = 0x7f09026c;

	public static int viewIdD4 = 0x7f09032d;

	public static int viewIdD5 = 0x7f0903eb;

	public static int viewIdD6 = 0x7f09045e;

	public static int viewIdD7 = 0x7f09049d;

	public static int viewIdD8 = 0x7f0904dd;

	public static int viewIdD9 = 0x7f09051d;

	public static int viewIdDa = 0x7f090576;

	/**
	 * The E group has twelve literals, from 0x7f0900a5 to 0x7f090577, each between the D and F
	 * literals with the same suffix.
	 */
	public static int viewIdE = 0x7f0900a5;

	public static int viewIdE0 = 0x7f0900e9;

	public static int viewIdE1 = 0x7f090183;

	public static int viewIdE2 = 0x7f0901f2;

	public static int viewIdE3 = 0x7f09026d;

	public static int viewIdE4 = 0x7f090330;

	public static int viewIdE5 = 0x7f0903ec;

	public static int viewIdE6 = 0x7f09045f;

	public static int viewIdE7 = 0x7f09049e;

	public static int viewIdE8 = 0x7f0904de;

	public static int viewIdE9 = 0x7f09051e;

	public static int viewIdEa = 0x7f090577;

	/**
	 * The F group has twelve literals, from 0x7f0900a6 to 0x7f090578. F1 at 0x7f090196 is nineteen
	 * above E1 at 0x7f090183, so the step between neighbouring letters is not fixed.
	 */
	public static int viewIdF = 0x7f0900a6;

	public static int viewIdF0 = 0x7f0900ea;

	public static int viewIdF1 = 0x7f090196;

	public static int viewIdF2 = 0x7f0901f4;

	public static int viewIdF3 = 0x7f09026e;

	public static int viewIdF4 = 0x7f090334;

	public static int viewIdF5 = 0x7f0903ed;

	public static int viewIdF6 = 0x7f090460;

	public static int viewIdF7 = 0x7f09049f;

	public static int viewIdF8 = 0x7f0904e0;

	public static int viewIdF9 = 0x7f090522;

	public static int viewIdFa = 0x7f090578;

	/**
	 * The G group has twelve literals, from 0x7f0900a7 to 0x7f09057b; its a-suffix value skips
	 * ahead, from Fa at 0x7f090578 to Ga at 0x7f09057b.
	 */
	public static int viewIdG = 0x7f0900a7;

	public static int viewIdG0 = 0x7f0900ec;

	public static int viewIdG1 = 0x7f090198;

	public static int viewIdG2 = 0x7f0901f5;

	public static int viewIdG3 = 0x7f09026f;

	public static int viewIdG4 = 0x7f09033b;

	public static int viewIdG5 = 0x7f0903ef;

	public static int viewIdG6 = 0x7f090461;

	public static int viewIdG7 = 0x7f0904a0;

	public static int viewIdG8 = 0x7f0904e2;

	public static int viewIdG9 = 0x7f090523;

	public static int viewIdGa = 0x7f09057b;

	/**
	 * The H group has twelve literals, from 0x7f0900a9 to 0x7f09057c; its bare value skips
	 * 0x7f0900a8, which no literal holds.
	 */
	public static int viewIdH = 0x7f0900a9;

	public static int viewIdH0 = 0x7f0900ed;

	public static int viewIdH1 = 0x7f09019f;

	public static int viewIdH2 = 0x7f0901f6;

	public static int viewIdH3 = 0x7f090270;

	public static int viewIdH4 = 0x7f09033c;

	public static int viewIdH5 = 0x7f0903f0;

	public static int viewIdH6 = 0x7f090465;

	public static int viewIdH7 = 0x7f0904a1;

	public static int viewIdH8 = 0x7f0904e3;

	public static int viewIdH9 = 0x7f090524;

	public static int viewIdHa = 0x7f09057c;

	public static int viewIdI = 0x7f0900aa;

	public static int viewIdI0 = 0x7f0900f9;

	public static int viewIdI1 = 0x7f0901a2;

	public static int viewIdI2 = 0x7f0901f7;

	public static int viewIdI3 = 0x7f090271;

	public static int viewIdI4 = 0x7f09033d;

	public static int viewIdI5 = 0x7f0903f1;

	public static int viewIdI6 = 0x7f090466;

	public static int viewIdI7 = 0x7f0904a3;

	public static int viewIdI8 = 0x7f0904e4;

	public static int viewIdI9 = 0x7f090525;

	public static int viewIdIa = 0x7f09057d;

	public static int viewIdJ = 0x7f0900ab;

	public static int viewIdJ0 = 0x7f0900fb;

	public static int viewIdJ1 = 0x7f0901a4;

	public static int viewIdJ2 = 0x7f0901f8;

	public static int viewIdJ3 = 0x7f090272;

	public static int viewIdJ4 = 0x7f090344;

	public static int viewIdJ5 = 0x7f0903f2;

	public static int viewIdJ6 = 0x7f090468;

	public static int viewIdJ7 = 0x7f0904a5;

	public static int viewIdJ8 = 0x7f0904e5;

	public static int viewIdJ9 = 0x7f090526;

	public static int viewIdJa = 0x7f09057e;

	/**
	 * The K group has twelve literals, from 0x7f0900ae to 0x7f09057f; its bare value is three
	 * above viewIdJ.
	 */
	public static int viewIdK = 0x7f0900ae;

	public static int viewIdK0 = 0x7f0900ff;

	public static int viewIdK1 = 0x7f0901a5;

	public static int viewIdK2 = 0x7f0901f9;

	public static int viewIdK3 = 0x7f090273;

	public static int viewIdK4 = 0x7f090346;

	public static int viewIdK5 = 0x7f0903f3;

	public static int viewIdK6 = 0x7f090469;

	public static int viewIdK7 = 0x7f0904a6;

	public static int viewIdK8 = 0x7f0904e6;

	public static int viewIdK9 = 0x7f090527;

	public static int viewIdKa = 0x7f09057f;

	/**
	 * The L group has twelve literals, from 0x7f0900af to 0x7f090581, and is the last upper-case
	 * group with an a suffix; viewIdLa is the largest literal in the file.
	 */
	public static int viewIdL = 0x7f0900af;

	public static int viewIdL0 = 0x7f090100;

	public static int viewIdL1 = 0x7f0901a6;

	public static int viewIdL2 = 0x7f0901fc;

	public static int viewIdL3 = 0x7f090274;

	public static int viewIdL4 = 0x7f09034b;

	public static int viewIdL5 = 0x7f0903f4;

	public static int viewIdL6 = 0x7f09046b;

	public static int viewIdL7 = 0x7f0904a7;

	public static int viewIdL8 = 0x7f0904e7;

	public static int viewIdL9 = 0x7f090528;

	public static int viewIdLa = 0x7f090581;

	/**
	 * The M group has eleven literals, from 0x7f0900b1 to 0x7f090529. From M through Z the
	 * upper-case groups stop at suffix 9, so no field such as viewIdMa exists.
	 */
	public static int viewIdM = 0x7f0900b1;

	public static int viewIdM0 = 0x7f090101;

	public static int viewIdM1 = 0x7f0901a8;

	public static int viewIdM2 = 0x7f0901fd;

	public static int viewIdM3 = 0x7f090275;

	public static int viewIdM4 = 0x7f090355;

	public static int viewIdM5 = 0x7f0903f5;

	public static int viewIdM6 = 0x7f09046c;

	public static int viewIdM7 = 0x7f0904a8;

	public static int viewIdM8 = 0x7f0904e8;

	public static int viewIdM9 = 0x7f090529;

	/**
	 * The N group has eleven literals, from 0x7f0900b2 to 0x7f09052a, ending at N9 with no a
	 * suffix.
	 */
	public static int viewIdN = 0x7f0900b2;

	public static int viewIdN0 = 0x7f090102;

	public static int viewIdN1 = 0x7f0901a9;

	public static int viewIdN2 = 0x7f0901fe;

	public static int viewIdN3 = 0x7f090276;

	public static int viewIdN4 = 0x7f090356;

	public static int viewIdN5 = 0x7f0903f6;

	public static int viewIdN6 = 0x7f09046d;

	public static int viewIdN7 = 0x7f0904a9;

	public static int viewIdN8 = 0x7f0904e9;

	public static int viewIdN9 = 0x7f09052a;

	/**
	 * The O group has eleven literals, from 0x7f0900b3 to 0x7f09052b; O2 at 0x7f090208 is ten
	 * above N2 at 0x7f0901fe.
	 */
	public static int viewIdO = 0x7f0900b3;

	public static int viewIdO0 = 0x7f090104;

	public static int viewIdO1 = 0x7f0901ae;

	public static int viewIdO2 = 0x7f090208;

	public static int viewIdO3 = 0x7f090277;

	public static int viewIdO4 = 0x7f090357;

	public static int viewIdO5 = 0x7f0903f7;

	public static int viewIdO6 = 0x7f09046e;

	public static int viewIdO7 = 0x7f0904aa;

	public static int viewIdO8 = 0x7f0904ea;

	public static int viewIdO9 = 0x7f09052b;

	/**
	 * The P group has eleven literals, from 0x7f0900b4 to 0x7f09052c; P5 at 0x7f09040a is nineteen
	 * above O5 at 0x7f0903f7.
	 */
	public static int viewIdP = 0x7f0900b4;

	public static int viewIdP0 = 0x7f090105;

	public static int viewIdP1 = 0x7f0901b1;

	public static int viewIdP2 = 0x7f090211;

	public static int viewIdP3 = 0x7f090278;

	public static int viewIdP4 = 0x7f090358;

	public static int viewIdP5 = 0x7f09040a;

	public static int viewIdP6 = 0x7f09046f;

	public static int viewIdP7 = 0x7f0904ab;

	public static int viewIdP8 = 0x7f0904eb;

	public static int viewIdP9 = 0x7f09052c;

	/**
	 * The Q group has eleven literals, from 0x7f0900b5 to 0x7f09052d, each above the P literal and
	 * below the R literal with the same suffix.
	 */
	public static int viewIdQ = 0x7f0900b5;

	public static int viewIdQ0 = 0x7f090107;

	public static int viewIdQ1 = 0x7f0901b2;

	public static int viewIdQ2 = 0x7f090212;

	public static int viewIdQ3 = 0x7f09027e;

	public static int viewIdQ4 = 0x7f09035a;

	public static int viewIdQ5 = 0x7f09040b;

	public static int viewIdQ6 = 0x7f090470;

	public static int viewIdQ7 = 0x7f0904ac;

	public static int viewIdQ8 = 0x7f0904ec;

	public static int viewIdQ9 = 0x7f09052d;

	/**
	 * The R group has eleven literals, from 0x7f0900b9 to 0x7f09052e; its bare value is four above
	 * viewIdQ.
	 */
	public static int viewIdR = 0x7f0900b9;

	public static int viewIdR0 = 0x7f090111;

	public static int viewIdR1 = 0x7f0901b3;

	public static int viewIdR2 = 0x7f090213;

	public static int viewIdR3 = 0x7f090283;

	public static int viewIdR4 = 0x7f09035b;

	public static int viewIdR5 = 0x7f09040f;

	public static int viewIdR6 = 0x7f090471;

	public static int viewIdR7 = 0x7f0904ad;

	public static int viewIdR8 = 0x7f0904ed;

	public static int viewIdR9 = 0x7f09052e;

	/**
	 * The S group has eleven literals, from 0x7f0900ba to 0x7f09052f; S2 at 0x7f09021f is twelve
	 * above R2 at 0x7f090213.
	 */
	public static int viewIdS = 0x7f0900ba;

	public static int viewIdS0 = 0x7f090112;

	public static int viewIdS1 = 0x7f0901b5;

	public static int viewIdS2 = 0x7f09021f;

	public static int viewIdS3 = 0x7f090286;

	public static int viewIdS4 = 0x7f09035d;

	public static int viewIdS5 = 0x7f09041e;

	public static int viewIdS6 = 0x7f090472;

	public static int viewIdS7 = 0x7f0904ae;

	public static int viewIdS8 = 0x7f0904ee;

	public static int viewIdS9 = 0x7f09052f;

	/**
	 * The T group has eleven literals, from 0x7f0900bb to 0x7f090530; T9 is one above S9.
	 */
	public static int viewIdT = 0x7f0900bb;

	public static int viewIdT0 = 0x7f090114;

	public static int viewIdT1 = 0x7f0901b6;

	public static int viewIdT2 = 0x7f090226;

	public static int viewIdT3 = 0x7f090287;

	public static int viewIdT4 = 0x7f09035e;

	public static int viewIdT5 = 0x7f09041f;

	public static int viewIdT6 = 0x7f090474;

	public static int viewIdT7 = 0x7f0904af;

	public static int viewIdT8 = 0x7f0904ef;

	public static int viewIdT9 = 0x7f090530;

	/**
	 * The U group has eleven literals, from 0x7f0900bc to 0x7f090531; U0 at 0x7f09011e is ten
	 * above T0 at 0x7f090114.
	 */
	public static int viewIdU = 0x7f0900bc;

	public static int viewIdU0 = 0x7f09011e;

	public static int viewIdU1 = 0x7f0901b7;

	public static int viewIdU2 = 0x7f090228;

	public static int viewIdU3 = 0x7f090288;

	public static int viewIdU4 = 0x7f09035f;

	public static int viewIdU5 = 0x7f090421;

	public static int viewIdU6 = 0x7f090475;

	public static int viewIdU7 = 0x7f0904b0;

	public static int viewIdU8 = 0x7f0904f0;

	public static int viewIdU9 = 0x7f090531;

	/**
	 * The V group has eleven literals, from 0x7f0900bd to 0x7f090532, each between the U and W
	 * literals with the same suffix.
	 */
	public static int viewIdV = 0x7f0900bd;

	public static int viewIdV0 = 0x7f090120;

	public static int viewIdV1 = 0x7f0901b8;

	public static int viewIdV2 = 0x7f090229;

	public static int viewIdV3 = 0x7f090289;

	public static int viewIdV4 = 0x7f090363;

	public static int viewIdV5 = 0x7f090422;

	public static int viewIdV6 = 0x7f090476;

	public static int viewIdV7 = 0x7f0904b1;

	public static int viewIdV8 = 0x7f0904f1;

	public static int viewIdV9 = 0x7f090532;

	/**
	 * The W group has eleven literals, from 0x7f0900bf to 0x7f090534; W4 at 0x7f09036a is seven
	 * above V4 at 0x7f090363.
	 */
	public static int viewIdW = 0x7f0900bf;

	public static int viewIdW0 = 0x7f090123;

	public static int viewIdW1 = 0x7f0901b9;

	public static int viewIdW2 = 0x7f09022a;

	public static int viewIdW3 = 0x7f09028a;

	public static int viewIdW4 = 0x7f09036a;

	public static int viewIdW5 = 0x7f090424;

	public static int viewIdW6 = 0x7f090477;

	public static int viewIdW7 = 0x7f0904b2;

	public static int viewIdW8 = 0x7f0904f2;

	public static int viewIdW9 = 0x7f090534;

	/**
	 * The X group has eleven literals, from 0x7f0900c0 to 0x7f090535; its bare value is one above
	 * viewIdW.
	 */
	public static int viewIdX = 0x7f0900c0;

	public static int viewIdX0 = 0x7f090129;

	public static int viewIdX1 = 0x7f0901ba;

	public static int viewIdX2 = 0x7f09022e;

	public static int viewIdX3 = 0x7f09028b;

	public static int viewIdX4 = 0x7f09036e;

	public static int viewIdX5 = 0x7f090428;

	public static int viewIdX6 = 0x7f090478;

	public static int viewIdX7 = 0x7f0904b3;

	public static int viewIdX8 = 0x7f0904f3;

	public static int viewIdX9 = 0x7f090535;

	/**
	 * The Y group has eleven literals, from 0x7f0900c2 to 0x7f090536; viewIdY skips 0x7f0900c1,
	 * which no literal holds.
	 */
	public static int viewIdY = 0x7f0900c2;

	public static int viewIdY0 = 0x7f09012a;

	public static int viewIdY1 = 0x7f0901bb;

	public static int viewIdY2 = 0x7f09022f;

	public static int viewIdY3 = 0x7f09028c;

	public static int viewIdY4 = 0x7f09036f;

	public static int viewIdY5 = 0x7f090429;

	public static int viewIdY6 = 0x7f090479;

	public static int viewIdY7 = 0x7f0904b5;

	public static int viewIdY8 = 0x7f0904f4;

	public static int viewIdY9 = 0x7f090536;

	/**
	 * The Z group closes the upper-case run with eleven literals, from 0x7f0900c3 to 0x7f090537.
	 * viewIdZ is the largest bare value, and viewIdZ9 sits one below viewIdLowerAa.
	 */
	public static int viewIdZ = 0x7f0900c3;

	public static int viewIdZ0 = 0x7f09012d;

	public static int viewIdZ1 = 0x7f0901bc;

	public static int viewIdZ2 = 0x7f090231;

	public static int viewIdZ3 = 0x7f09028d;

	public static int viewIdZ4 = 0x7f090370;

	public static int viewIdZ5 = 0x7f09042e;

	public static int viewIdZ6 = 0x7f09047a;

	public static int viewIdZ7 = 0x7f0904b6;

	public static int viewIdZ8 = 0x7f0904f5;

	public static int viewIdZ9 = 0x7f090537;

	/**
	 * The lower-case A group has twelve literals, from 0x7f09004c to 0x7f090538. viewIdLowerA is
	 * the smallest literal in the file, and each lower-case literal is below every upper-case
	 * literal with the same suffix.
	 */
	public static int viewIdLowerA = 0x7f09004c;

	public static int viewIdLowerA0 = 0x7f0900c5;

	public static int viewIdLowerA1 = 0x7f09012e;

	public static int viewIdLowerA2 = 0x7f0901bd;

	public static int viewIdLowerA3 = 0x7f090237;

	public static int viewIdLowerA4 = 0x7f09028f;

	public static int viewIdLowerA5 = 0x7f090371;

	public static int viewIdLowerA6 = 0x7f090430;

	public static int viewIdLowerA7 = 0x7f09047b;

	public static int viewIdLowerA8 = 0x7f0904b7;

	public static int viewIdLowerA9 = 0x7f0904f6;

	public static int viewIdLowerAa = 0x7f090538;

	/**
	 * The lower-case B group has twelve literals, from 0x7f09004f to 0x7f09053a; its bare value is
	 * three above viewIdLowerA.
	 */
	public static int viewIdLowerB = 0x7f09004f;

	public static int viewIdLowerB0 = 0x7f0900c6;

	public static int viewIdLowerB1 = 0x7f09012f;

	public static int viewIdLowerB2 = 0x7f0901be;

	public static int viewIdLowerB3 = 0x7f090239;

	public static int viewIdLowerB4 = 0x7f090293;

	public static int viewIdLowerB5 = 0x7f090372;

	public static int viewIdLowerB6 = 0x7f090431;

	public static int viewIdLowerB7 = 0x7f09047c;

	public static int viewIdLowerB8 = 0x7f0904b8;

	public static int viewIdLowerB9 = 0x7f0904f7;

	public static int viewIdLowerBa = 0x7f09053a;

	/**
	 * The lower-case C group has twelve literals, from 0x7f090051 to 0x7f09053b, each between the
	 * lower-case B and D literals with the same suffix.
	 */
	public static int viewIdLowerC = 0x7f090051;

	public static int viewIdLowerC0 = 0x7f0900c7;

	public static int viewIdLowerC1 = 0x7f090130;

	public static int viewIdLowerC2 = 0x7f0901bf;

	public static int viewIdLowerC3 = 0x7f09023d;

	public static int viewIdLowerC4 = 0x7f090294;

	public static int viewIdLowerC5 = 0x7f090373;

	public static int viewIdLowerC6 = 0x7f090432;

	public static int viewIdLowerC7 = 0x7f09047d;

	public static int viewIdLowerC8 = 0x7f0904b9;

	public static int viewIdLowerC9 = 0x7f0904f8;

	public static int viewIdLowerCa = 0x7f09053b;

	/**
	 * The lower-case D group has twelve literals, from 0x7f090057 to 0x7f09053c; viewIdLowerD5 at
	 * 0x7f090379 is six above viewIdLowerC5.
	 */
	public static int viewIdLowerD = 0x7f090057;

	public static int viewIdLowerD0 = 0x7f0900c8;

	public static int viewIdLowerD1 = 0x7f090132;

	public static int viewIdLowerD2 = 0x7f0901c0;

	public static int viewIdLowerD3 = 0x7f09023f;

	public static int viewIdLowerD4 = 0x7f090295;

	public static int viewIdLowerD5 = 0x7f090379;

	public static int viewIdLowerD6 = 0x7f090433;

	public static int viewIdLowerD7 = 0x7f09047e;

	public static int viewIdLowerD8 = 0x7f0904bb;

	public static int viewIdLowerD9 = 0x7f0904f9;

	public static int viewIdLowerDa = 0x7f09053c;

	/**
	 * The lower-case E group has twelve literals, from 0x7f090058 to 0x7f09053d; every member is
	 * exactly one above the lower-case D member with the same suffix.
	 */
	public static int viewIdLowerE = 0x7f090058;

	public static int viewIdLowerE0 = 0x7f0900c9;

	public static int viewIdLowerE1 = 0x7f090133;

	public static int viewIdLowerE2 = 0x7f0901c1;

	public static int viewIdLowerE3 = 0x7f090240;

	public static int viewIdLowerE4 = 0x7f090296;

	public static int viewIdLowerE5 = 0x7f09037a;

	public static int viewIdLowerE6 = 0x7f090434;

	public static int viewIdLowerE7 = 0x7f09047f;

	public static int viewIdLowerE8 = 0x7f0904bc;

	public static int viewIdLowerE9 = 0x7f0904fa;

	public static int viewIdLowerEa = 0x7f09053d;

	/**
	 * The lower-case F group has twelve literals, from 0x7f090072 to 0x7f09053e. Its bare value is
	 * 26 above viewIdLowerE, the widest step between neighbouring lower-case bare names.
	 */
	public static int viewIdLowerF = 0x7f090072;

	public static int viewIdLowerF0 = 0x7f0900ca;

	public static int viewIdLowerF1 = 0x7f090134;

	public static int viewIdLowerF2 = 0x7f0901c2;

	public static int viewIdLowerF3 = 0x7f090242;

	public static int viewIdLowerF4 = 0x7f090297;

	public static int viewIdLowerF5 = 0x7f09037d;

	public static int viewIdLowerF6 = 0x7f090435;

	public static int viewIdLowerF7 = 0x7f090480;

	public static int viewIdLowerF8 = 0x7f0904be;

	public static int viewIdLowerF9 = 0x7f0904fc;

	public static int viewIdLowerFa = 0x7f09053e;

	/**
	 * The lower-case G group has twelve literals, from 0x7f090079 to 0x7f09053f; viewIdLowerG1 at
	 * 0x7f090137 is three above viewIdLowerF1.
	 */
	public static int viewIdLowerG = 0x7f090079;

	public static int viewIdLowerG0 = 0x7f0900cb;

	public static int viewIdLowerG1 = 0x7f090137;

	public static int viewIdLowerG2 = 0x7f0901c3;

	public static int viewIdLowerG3 = 0x7f090248;

	public static int viewIdLowerG4 = 0x7f090299;

	public static int viewIdLowerG5 = 0x7f09037e;

	public static int viewIdLowerG6 = 0x7f090436;

	public static int viewIdLowerG7 = 0x7f090481;

	public static int viewIdLowerG8 = 0x7f0904bf;

	public static int viewIdLowerG9 = 0x7f0904fd;

	public static int viewIdLowerGa = 0x7f09053f;

	/**
	 * The lower-case H group has twelve literals, from 0x7f09007a to 0x7f090540; its bare value is
	 * one above viewIdLowerG.
	 */
	public static int viewIdLowerH = 0x7f09007a;

	public static int viewIdLowerH0 = 0x7f0900cc;

	public static int viewIdLowerH1 = 0x7f09013b;

	public static int viewIdLowerH2 = 0x7f0901c4;

	public static int viewIdLowerH3 = 0x7f090249;

	public static int viewIdLowerH4 = 0x7f09029a;

	public static int viewIdLowerH5 = 0x7f09037f;

	public static int viewIdLowerH6 = 0x7f090437;

	public static int viewIdLowerH7 = 0x7f090482;

	public static int viewIdLowerH8 = 0x7f0904c1;

	public static int viewIdLowerH9 = 0x7f0904fe;

	public static int viewIdLowerHa = 0x7f090540;

	public static int viewIdLowerI = 0x7f090081;

	public static int viewIdLowerI0 = 0x7f0900cd;

	public static int viewIdLowerI1 = 0x7f09013c;

	public static int viewIdLowerI2 = 0x7f0901c5;

	public static int viewIdLowerI3 = 0x7f09024b;

	public static int viewIdLowerI4 = 0x7f09029b;

	public static int viewIdLowerI5 = 0x7f090380;

	public static int viewIdLowerI6 = 0x7f090438;

	public static int viewIdLowerI7 = 0x7f090483;

	public static int viewIdLowerI8 = 0x7f0904c2;

	public static int viewIdLowerI9 = 0x7f0904ff;

	public static int viewIdLowerIa = 0x7f090546;

	public static int viewIdLowerJ = 0x7f090085;

	public static int viewIdLowerJ0 = 0x7f0900d0;

	public static int viewIdLowerJ1 = 0x7f09013e;

	public static int viewIdLowerJ2 = 0x7f0901c6;

	public static int viewIdLowerJ3 = 0x7f09024c;

	public static int viewIdLowerJ4 = 0x7f09029d;

	public static int viewIdLowerJ5 = 0x7f090383;

	public static int viewIdLowerJ6 = 0x7f090439;

	public static int viewIdLowerJ7 = 0x7f090484;

	public static int viewIdLowerJ8 = 0x7f0904c3;

	public static int viewIdLowerJ9 = 0x7f090501;

	public static int viewIdLowerJa = 0x7f090547;

	/**
	 * The lower-case K group has twelve literals, from 0x7f090086 to 0x7f09054a; viewIdLowerKa is
	 * three above viewIdLowerJa.
	 */
	public static int viewIdLowerK = 0x7f090086;

	public static int viewIdLowerK0 = 0x7f0900d1;

	public static int viewIdLowerK1 = 0x7f09013f;

	public static int viewIdLowerK2 = 0x7f0901c7;

	public static int viewIdLowerK3 = 0x7f09024d;

	public static int viewIdLowerK4 = 0x7f09029e;

	public static int viewIdLowerK5 = 0x7f090385;

	public static int viewIdLowerK6 = 0x7f09043a;

	public static int viewIdLowerK7 = 0x7f090485;

	public static int viewIdLowerK8 = 0x7f0904c4;

	public static int viewIdLowerK9 = 0x7f090502;

	public static int viewIdLowerKa = 0x7f09054a;

	/**
	 * The lower-case L group has twelve literals, from 0x7f090087 to 0x7f09054c; viewIdLowerL5 at
	 * 0x7f090398 is nineteen above viewIdLowerK5 at 0x7f090385.
	 */
	public static int viewIdLowerL = 0x7f090087;

	public static int viewIdLowerL0 = 0x7f0900d2;

	public static int viewIdLowerL1 = 0x7f090140;

	public static int viewIdLowerL2 = 0x7f0901c8;

	public static int viewIdLowerL3 = 0x7f09024e;

	public static int viewIdLowerL4 = 0x7f09029f;

	public static int viewIdLowerL5 = 0x7f090398;

	public static int viewIdLowerL6 = 0x7f090448;

	public static int viewIdLowerL7 = 0x7f090487;

	public static int viewIdLowerL8 = 0x7f0904c5;

	public static int viewIdLowerL9 = 0x7f090503;

	public static int viewIdLowerLa = 0x7f09054c;

	/**
	 * The lower-case M group has twelve literals, from 0x7f090092 to 0x7f090553; viewIdLowerM4 at
	 * 0x7f0902bc is 29 above viewIdLowerL4 at 0x7f09029f.
	 */
	public static int viewIdLowerM = 0x7f090092;

	public static int viewIdLowerM0 = 0x7f0900d3;

	public static int viewIdLowerM1 = 0x7f090141;

	public static int viewIdLowerM2 = 0x7f0901c9;

	public static int viewIdLowerM3 = 0x7f09024f;

	public static int viewIdLowerM4 = 0x7f0902bc;

	public static int viewIdLowerM5 = 0x7f09039c;

	public static int viewIdLowerM6 = 0x7f090449;

	public static int viewIdLowerM7 = 0x7f090488;

	public static int viewIdLowerM8 = 0x7f0904c6;

	public static int viewIdLowerM9 = 0x7f090504;

	public static int viewIdLowerMa = 0x7f090553;

	/**
	 * The lower-case N group has twelve literals, from 0x7f090093 to 0x7f090555; viewIdLowerN4 at
	 * 0x7f0902c4 is eight above viewIdLowerM4.
	 */
	public static int viewIdLowerN = 0x7f090093;

	public static int viewIdLowerN0 = 0x7f0900d4;

	public static int viewIdLowerN1 = 0x7f090144;

	public static int viewIdLowerN2 = 0x7f0901ca;

	public static int viewIdLowerN3 = 0x7f090251;

	public static int viewIdLowerN4 = 0x7f0902c4;

	public static int viewIdLowerN5 = 0x7f09039d;

	public static int viewIdLowerN6 = 0x7f09044a;

	public static int viewIdLowerN7 = 0x7f090489;

	public static int viewIdLowerN8 = 0x7f0904c7;

	public static int viewIdLowerN9 = 0x7f090506;

	public static int viewIdLowerNa = 0x7f090555;

	/**
	 * The lower-case O group has twelve literals, from 0x7f090095 to 0x7f090556; viewIdLowerO4 at
	 * 0x7f0902dc is 24 above viewIdLowerN4.
	 */
	public static int viewIdLowerO = 0x7f090095;

	public static int viewIdLowerO0 = 0x7f0900d6;

	public static int viewIdLowerO1 = 0x7f090147;

	public static int viewIdLowerO2 = 0x7f0901cc;

	public static int viewIdLowerO3 = 0x7f090253;

	public static int viewIdLowerO4 = 0x7f0902dc;

	public static int viewIdLowerO5 = 0x7f09039f;

	public static int viewIdLowerO6 = 0x7f09044c;

	public static int viewIdLowerO7 = 0x7f09048a;

	public static int viewIdLowerO8 = 0x7f0904c8;

	public static int viewIdLowerO9 = 0x7f090507;

	public static int viewIdLowerOa = 0x7f090556;

	/**
	 * The lower-case P group has twelve literals, from 0x7f090096 to 0x7f090557, each between the
	 * lower-case O and Q literals with the same suffix.
	 */
	public static int viewIdLowerP = 0x7f090096;

	public static int viewIdLowerP0 = 0x7f0900d7;

	public static int viewIdLowerP1 = 0x7f09014d;

	public static int viewIdLowerP2 = 0x7f0901ce;

	public static int viewIdLowerP3 = 0x7f090254;

	public static int viewIdLowerP4 = 0x7f0902de;

	public static int viewIdLowerP5 = 0x7f0903a1;

	public static int viewIdLowerP6 = 0x7f09044d;

	public static int viewIdLowerP7 = 0x7f09048b;

	public static int viewIdLowerP8 = 0x7f0904c9;

	public static int viewIdLowerP9 = 0x7f090508;

	public static int viewIdLowerPa = 0x7f090557;

	/**
	 * The lower-case Q group has twelve literals, from 0x7f090097 to 0x7f09055b; viewIdLowerQ1 at
	 * 0x7f090159 is twelve above viewIdLowerP1 at 0x7f09014d.
	 */
	public static int viewIdLowerQ = 0x7f090097;

	public static int viewIdLowerQ0 = 0x7f0900d8;

	public static int viewIdLowerQ1 = 0x7f090159;

	public static int viewIdLowerQ2 = 0x7f0901d3;

	public static int viewIdLowerQ3 = 0x7f090257;

	public static int viewIdLowerQ4 = 0x7f0902e1;

	public static int viewIdLowerQ5 = 0x7f0903b1;

	public static int viewIdLowerQ6 = 0x7f09044e;

	public static int viewIdLowerQ7 = 0x7f09048c;

	public static int viewIdLowerQ8 = 0x7f0904ca;

	public static int viewIdLowerQ9 = 0x7f090509;

	public static int viewIdLowerQa = 0x7f09055b;

	/**
	 * The lower-case R group has twelve literals, from 0x7f090098 to 0x7f09055c; its bare value is
	 * one above viewIdLowerQ.
	 */
	public static int viewIdLowerR = 0x7f090098;

	public static int viewIdLowerR0 = 0x7f0900d9;

	public static int viewIdLowerR1 = 0x7f09015b;

	public static int viewIdLowerR2 = 0x7f0901d4;

	public static int viewIdLowerR3 = 0x7f09025b;

	public static int viewIdLowerR4 = 0x7f0902e2;

	public static int viewIdLowerR5 = 0x7f0903b2;

	public static int viewIdLowerR6 = 0x7f090450;

	public static int viewIdLowerR7 = 0x7f09048e;

	public static int viewIdLowerR8 = 0x7f0904cb;

	public static int viewIdLowerR9 = 0x7f09050a;

	public static int viewIdLowerRa = 0x7f09055c;

	/**
	 * The lower-case S group has twelve literals, from 0x7f090099 to 0x7f09055d; viewIdLowerS1 at
	 * 0x7f090165 is ten above viewIdLowerR1.
	 */
	public static int viewIdLowerS = 0x7f090099;

	public static int viewIdLowerS0 = 0x7f0900da;

	public static int viewIdLowerS1 = 0x7f090165;

	public static int viewIdLowerS2 = 0x7f0901d5;

	public static int viewIdLowerS3 = 0x7f09025c;

	public static int viewIdLowerS4 = 0x7f0902e3;

	public static int viewIdLowerS5 = 0x7f0903b3;

	public static int viewIdLowerS6 = 0x7f090451;

	public static int viewIdLowerS7 = 0x7f09048f;

	public static int viewIdLowerS8 = 0x7f0904cc;

	public static int viewIdLowerS9 = 0x7f09050b;

	public static int viewIdLowerSa = 0x7f09055d;

	/**
	 * The lower-case T group has twelve literals, from 0x7f09009a to 0x7f09055e; viewIdLowerT5 at
	 * 0x7f0903ba is seven above viewIdLowerS5.
	 */
	public static int viewIdLowerT = 0x7f09009a;

	public static int viewIdLowerT0 = 0x7f0900db;

	public static int viewIdLowerT1 = 0x7f09016c;

	public static int viewIdLowerT2 = 0x7f0901d6;

	public static int viewIdLowerT3 = 0x7f09025d;

	public static int viewIdLowerT4 = 0x7f0902e6;

	public static int viewIdLowerT5 = 0x7f0903ba;

	public static int viewIdLowerT6 = 0x7f090452;

	public static int viewIdLowerT7 = 0x7f090490;

	public static int viewIdLowerT8 = 0x7f0904ce;

	public static int viewIdLowerT9 = 0x7f09050c;

	public static int viewIdLowerTa = 0x7f09055e;

	/**
	 * The lower-case U group has twelve literals, from 0x7f09009b to 0x7f09055f; viewIdLowerU5 at
	 * 0x7f0903c3 is nine above viewIdLowerT5.
	 */
	public static int viewIdLowerU = 0x7f09009b;

	public static int viewIdLowerU0 = 0x7f0900dc;

	public static int viewIdLowerU1 = 0x7f09016d;

	public static int viewIdLowerU2 = 0x7f0901d7;

	public static int viewIdLowerU3 = 0x7f09025e;

	public static int viewIdLowerU4 = 0x7f0902ea;

	public static int viewIdLowerU5 = 0x7f0903c3;

	public static int viewIdLowerU6 = 0x7f090453;

	public static int viewIdLowerU7 = 0x7f090492;

	public static int viewIdLowerU8 = 0x7f0904cf;

	public static int viewIdLowerU9 = 0x7f09050d;

	public static int viewIdLowerUa = 0x7f09055f;

	/**
	 * The lower-case V group has twelve literals, from 0x7f09009c to 0x7f090560; viewIdLowerV4 at
	 * 0x7f0902f4 is ten above viewIdLowerU4.
	 */
	public static int viewIdLowerV = 0x7f09009c;

	public static int viewIdLowerV0 = 0x7f0900dd;

	public static int viewIdLowerV1 = 0x7f09016f;

	public static int viewIdLowerV2 = 0x7f0901da;

	public static int viewIdLowerV3 = 0x7f090261;

	public static int viewIdLowerV4 = 0x7f0902f4;

	public static int viewIdLowerV5 = 0x7f0903c4;

	public static int viewIdLowerV6 = 0x7f090454;

	public static int viewIdLowerV7 = 0x7f090493;

	public static int viewIdLowerV8 = 0x7f0904d2;

	public static int viewIdLowerV9 = 0x7f09050e;

	public static int viewIdLowerVa = 0x7f090560;

	/**
	 * The lower-case W group has twelve literals, from 0x7f09009d to 0x7f090563, each between the
	 * lower-case V and X literals with the same suffix.
	 */
	public static int viewIdLowerW = 0x7f09009d;

	public static int viewIdLowerW0 = 0x7f0900de;

	public static int viewIdLowerW1 = 0x7f090170;

	public static int viewIdLowerW2 = 0x7f0901dc;

	public static int viewIdLowerW3 = 0x7f090262;

	public static int viewIdLowerW4 = 0x7f0902f5;

	public static int viewIdLowerW5 = 0x7f0903c5;

	public static int viewIdLowerW6 = 0x7f090455;

	public static int viewIdLowerW7 = 0x7f090494;

	public static int viewIdLowerW8 = 0x7f0904d3;

	public static int viewIdLowerW9 = 0x7f09050f;

	public static int viewIdLowerWa = 0x7f090563;

	/**
	 * The lower-case X group has twelve literals, from 0x7f09009e to 0x7f090564; viewIdLowerX4 at
	 * 0x7f0902fe is nine above viewIdLowerW4.
	 */
	public static int viewIdLowerX = 0x7f09009e;

	public static int viewIdLowerX0 = 0x7f0900e0;

	public static int viewIdLowerX1 = 0x7f090171;

	public static int viewIdLowerX2 = 0x7f0901de;

	public static int viewIdLowerX3 = 0x7f090265;

	public static int viewIdLowerX4 = 0x7f0902fe;

	public static int viewIdLowerX5 = 0x7f0903c6;

	public static int viewIdLowerX6 = 0x7f090457;

	public static int viewIdLowerX7 = 0x7f090495;

	public static int viewIdLowerX8 = 0x7f0904d4;

	public static int viewIdLowerX9 = 0x7f090510;

	public static int viewIdLowerXa = 0x7f090564;

	/**
	 * The lower-case Y group has twelve literals, from 0x7f09009f to 0x7f09056d; viewIdLowerYa is
	 * nine above viewIdLowerXa.
	 */
	public static int viewIdLowerY = 0x7f09009f;

	public static int viewIdLowerY0 = 0x7f0900e1;

	public static int viewIdLowerY1 = 0x7f090174;

	public static int viewIdLowerY2 = 0x7f0901e9;

	public static int viewIdLowerY3 = 0x7f090266;

	public static int viewIdLowerY4 = 0x7f09030c;

	public static int viewIdLowerY5 = 0x7f0903c8;

	public static int viewIdLowerY6 = 0x7f090458;

	public static int viewIdLowerY7 = 0x7f090498;

	public static int viewIdLowerY8 = 0x7f0904d5;

	public static int viewIdLowerY9 = 0x7f090511;

	public static int viewIdLowerYa = 0x7f09056d;

	/**
	 * The lower-case Z group has twelve literals, from 0x7f0900a0 to 0x7f09056e. viewIdLowerZ is
	 * one below viewIdA and viewIdLowerZa is one below viewIdAa, which is where the lower-case run
	 * hands over to the upper-case one.
	 */
	public static int viewIdLowerZ = 0x7f0900a0;

	public static int viewIdLowerZ0 = 0x7f0900e2;

	public static int viewIdLowerZ1 = 0x7f090175;

	public static int viewIdLowerZ2 = 0x7f0901eb;

	public static int viewIdLowerZ3 = 0x7f090268;

	public static int viewIdLowerZ4 = 0x7f09031f;

	public static int viewIdLowerZ5 = 0x7f0903de;

	public static int viewIdLowerZ6 = 0x7f090459;

	public static int viewIdLowerZ7 = 0x7f090499;

	public static int viewIdLowerZ8 = 0x7f0904d6;

	public static int viewIdLowerZ9 = 0x7f090512;

	public static int viewIdLowerZa = 0x7f09056e;

	/**
	 * From here to the end, each field copies the int held by the R.id field of the same name,
	 * read once in declaration order when ViewIds is initialized. Assigning to one of these fields
	 * changes only this copy, never R.id. With no import, R is the class named R in this package.
	 */
	public static int tv_track_count = R.id.tv_track_count;

	public static int tv_start_time = R.id.tv_start_time;

	public static int tv_end_time = R.id.tv_end_time;

	public static int tv_total_distance = R.id.tv_total_distance;

	public static int label = R.id.label;

	/**
	 * Code reading R.id.contentLayout and code reading this field see the same number until either
	 * one is reassigned.
	 */
	public static int contentLayout = R.id.contentLayout;

	public static int segmentsTouchIndicator = R.id.segmentsTouchIndicator;

	public static int segmentsSeekbar = R.id.segmentsSeekbar;

	public static int cardContainer = R.id.cardContainer;

	public static int fragmentContainer = R.id.fragmentContainer;

	/**
	 * mapview and the mapView field further down differ only in letter case; Java treats them as
	 * two fields, each copying its own R.id entry.
	 */
	public static int mapview = R.id.mapview;

	public static int zoom_ctrls = R.id.zoom_ctrls;

	public static int tv_text = R.id.tv_text;

	/**
	 * progress_container and the later progress field copy two different R.id fields.
	 */
	public static int progress_container = R.id.progress_container;

	public static int bt_set = R.id.bt_set;

	public static int cb_show_bbox_overlay = R.id.cb_show_bbox_overlay;

	/** The main map's containers of the bottom sheet and of the panels over the map. */
	public static int bottomSheetContainer = R.id.bottomSheetContainer;
	public static int mapFragmentContainer = R.id.mapFragmentContainer;
	public static int layerToggleContainer = R.id.layerToggleContainer;

	/** The compare-maps screen's views. */
	public static int drawerLayout = R.id.drawerLayout;
	public static int rootLayout = R.id.rootLayout;
	public static int fragSelectMaps = R.id.fragSelectMaps;
	public static int mapView = R.id.mapView;
	public static int viewSwitcherOpacity = R.id.viewSwitcherOpacity;
	public static int sbOpacity = R.id.sbOpacity;
	public static int tvLayerBase = R.id.tvLayerBase;
	public static int tvLayerCompare = R.id.tvLayerCompare;
	public static int btSelectCompareMap = R.id.btSelectCompareMap;
	public static int progress = R.id.progress;

}
