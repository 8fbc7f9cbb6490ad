/*
 * Public static int constants and int arrays used to read styled attributes; none are final, so
 * any code can reassign them.
 */
package com.miberen.mapapp;

// Styleable attribute arrays and the index constants into them.
public abstract class StyleAttrs {

	public static int code1 = 1;
	public static int code2 = 2;
	public static int code3 = 3;
	public static int code4 = 0;
	public static int code5 = 0;
	public static int code6 = 1;
	public static int code7 = 0;
	public static int code8 = 2;
	public static int code9 = 0;

	/**
	 * code10 to code16 count 1 to 7; the highest, 7, is a valid index only into attrSet3, the one
	 * array with eight entries.
	 */
	public static int code10 = 1;
	public static int code11 = 2;
	public static int code12 = 3;
	public static int code13 = 4;
	public static int code14 = 5;
	public static int code15 = 6;
	public static int code16 = 7;
	public static int code17 = 0;
	public static int code18 = 0;

	/**
	 * Index 4 needs an array of at least five entries, which only attrSet3 and attrSet5 have.
	 */
	public static int code19 = 1;
	public static int code20 = 2;
	public static int code21 = 3;
	public static int code22 = 4;
	public static int code23 = 0;
	
	/**
	 * Entries are read by position through the index constants, so their order must not change.
	 */
	public static int[] attrSet1 = new int[]{
		2130968912,
		2130969654,
	};
	
	public static int[] attrSet2 = new int[]{
		2130968834,
		2130968835,
		2130969650,
		2130969653,
	};
	
	public static int[] attrSet3 = new int[]{
		2130968692,
		2130968709,
		2130969234,
		2130969235,
		2130969236,
		2130969237,
		2130969457,
		2130969619,
	};
	
	public static int[] attrSet4 = new int[]{
		2130969552,
	};
	
	public static int[] attrSet5 = new int[]{
		2130968661,
		2130968662,
		2130968709,
		2130969114,
		2130969701,
	};
	
	public static int[] attrSet6 = new int[]{
		2130968911,
		2130968988,
		2130968989,
		2130969668,
	};
	
	public static int[] attrSet7 = new int[]{
		2130968963,
		2130969206,
		2130969467,
		2130969482,
	};
	
	public static int[] attrSet8 = new int[]{
		2130969975,
	};
	
	public static int[] attrSet9 = new int[]{
		2130969824,
	};
	
	public static int[] attrSet10 = new int[]{
		2130968711,
		2130968712,
	};
}
