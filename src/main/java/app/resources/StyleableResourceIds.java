/*
 * Holds two kinds of static lookup data and no behavior: a long set of small int constants ranging
 * from 0 to 126, and 28 int arrays of large fixed values. No code here pairs a given constant with
 * a given array, but the numbers limit any pairing by position, since the largest constants exceed
 * the length of every array but one. Every array is strictly ascending, with values from 16842752
 * to 16844165 placed ahead of values from 2130968578 to 2130970077, so no array repeats a value.
 * The same value often recurs in several arrays, at different positions.
 */
package app.resources;

/**
 * Marked final and declaring only static fields, so instances carry no state and every value is
 * read through the class itself.
 */
public final class StyleableResourceIds {
	/**
	 * Each static final int with a literal value is a compile-time constant, so Java copies the
	 * number into every class that reads it when that class is compiled; after a value changes
	 * here, readers keep the old number until they are rebuilt. Values repeat freely, e.g. attrIdA
	 * and attrIdLowerA1 are both 3, so a value alone does not tell which field produced it.
	 */
	public static final int attrIdA = 3;
	public static final int attrIdLowerA0 = 4;
	/**
	 * Lower suffix-1 values climb by one from 3 here to attrIdLowerF1 = 8, restart at
	 * attrIdLowerH1 = 0, and restart again at attrIdLowerR1 = 0 before reaching attrIdLowerZ1 = 8.
	 */
	public static final int attrIdLowerA1 = 3;
	/**
	 * Lower suffix-2 values climb by one from 0 here to attrIdLowerQ2 = 16, then restart at
	 * attrIdLowerS2 = 0 and again at attrIdLowerY2 = 0.
	 */
	public static final int attrIdLowerA2 = 0;
	/**
	 * Lower suffix-3 values start at 0 here, skip 1, then climb by one per letter with no gaps
	 * from attrIdLowerB3 = 2 to attrIdLowerZ3 = 26.
	 */
	public static final int attrIdLowerA3 = 0;
	/**
	 * The capital suffix-0 fields attrIdA0 through attrIdJ0 form the unbroken run 117 to 126, one
	 * step per letter; as positions these fit only styleableAttrsV0, whose entries occupy
	 * positions 0 to 126, because the next longest array, styleableAttrsZ2, ends at position 29.
	 */
	public static final int attrIdA0 = 117;
	/**
	 * Capital suffix-1 values climb by one from 9 here to attrIdN1 = 22, then later letters fall
	 * back to single digits, e.g. attrIdP1 = 1 and attrIdU1 = 0.
	 */
	public static final int attrIdA1 = 9;
	/**
	 * Capital suffix-2 values climb by one from 2 here to attrIdL2 = 13, restart at attrIdN2 = 0,
	 * and climb again to attrIdY2 = 15, jumping from attrIdS2 = 5 to attrIdT2 = 10.
	 */
	public static final int attrIdA2 = 2;
	/**
	 * attrIdA3, attrIdB3 and attrIdC3 take 27, 28 and 29, carrying on past the 26 where the lower
	 * suffix-3 run ends; a position of 29 fits only styleableAttrsZ2 and styleableAttrsV0, since
	 * the 29-entry styleableAttrsMain stops at 28.
	 */
	public static final int attrIdA3 = 27;
	public static final int attrIdB = 4;
	/**
	 * Plain lower-letter values rise with gaps from 0 here to attrIdLowerS = 28, the last position
	 * of styleableAttrsMain, while attrIdLowerU, attrIdLowerW and attrIdLowerY drop back to 0.
	 */
	public static final int attrIdLowerB = 0;
	public static final int attrIdLowerB0 = 5;
	public static final int attrIdLowerB1 = 4;
	public static final int attrIdLowerB2 = 1;
	public static final int attrIdLowerB3 = 2;
	public static final int attrIdB0 = 118;
	public static final int attrIdB1 = 10;
	public static final int attrIdB2 = 3;
	public static final int attrIdB3 = 28;
	public static final int attrIdC = 5;
	public static final int attrIdLowerC = 1;
	public static final int attrIdLowerC0 = 6;
	public static final int attrIdLowerC1 = 5;
	public static final int attrIdLowerC2 = 2;
	public static final int attrIdLowerC3 = 3;
	public static final int attrIdC0 = 119;
	public static final int attrIdC1 = 11;
	public static final int attrIdC2 = 4;
	public static final int attrIdC3 = 29;
	public static final int attrIdD0 = 120;
	public static final int attrIdLowerD1 = 6;
	public static final int attrIdD1 = 12;
	public static final int attrIdLowerD = 2;
	public static final int attrIdLowerD2 = 3;
	public static final int attrIdLowerD3 = 4;
	public static final int attrIdD2 = 5;
	/**
	 * Capital plain values do not follow letter order: attrIdC is 5 yet attrIdE is 0, and the
	 * values restart from 0 again at attrIdR and attrIdW.
	 */
	public static final int attrIdE = 0;
	public static final int attrIdLowerE = 3;
	/**
	 * Lower suffix-0 values are not monotonic by letter: attrIdLowerC0 is 6 but this one is 1, and
	 * from here to attrIdLowerS0 they climb by one to 15.
	 */
	public static final int attrIdLowerE0 = 1;
	public static final int attrIdLowerE1 = 7;
	public static final int attrIdLowerE2 = 4;
	public static final int attrIdLowerE3 = 5;
	public static final int attrIdE0 = 121;
	public static final int attrIdE1 = 13;
	public static final int attrIdE2 = 6;
	/**
	 * Capital suffix-3 values after attrIdC3 stay between 0 and 4, far below the 27 to 29 of
	 * attrIdA3 to attrIdC3, so sharing a suffix does not place values in one range.
	 */
	public static final int attrIdE3 = 0;
	public static final int attrIdF = 1;
	public static final int attrIdLowerF = 7;
	public static final int attrIdLowerF0 = 2;
	public static final int attrIdLowerF1 = 8;
	public static final int attrIdLowerF2 = 5;
	public static final int attrIdLowerF3 = 6;
	public static final int attrIdF0 = 122;
	public static final int attrIdF1 = 14;
	public static final int attrIdF2 = 7;
	public static final int attrIdF3 = 4;
	public static final int attrIdG = 2;
	public static final int attrIdLowerG = 9;
	public static final int attrIdLowerG0 = 3;
	public static final int attrIdLowerG2 = 6;
	public static final int attrIdLowerG3 = 7;
	public static final int attrIdG0 = 123;
	public static final int attrIdG1 = 15;
	public static final int attrIdG2 = 8;
	public static final int attrIdH = 3;
	public static final int attrIdLowerH = 10;
	public static final int attrIdLowerH0 = 4;
	public static final int attrIdLowerH1 = 0;
	public static final int attrIdLowerH2 = 7;
	public static final int attrIdLowerH3 = 8;
	public static final int attrIdH0 = 124;
	public static final int attrIdH1 = 16;
	public static final int attrIdH2 = 9;
	public static final int attrIdH3 = 0;
	public static final int attrIdI = 4;
	public static final int attrIdLowerI = 12;
	public static final int attrIdLowerI0 = 5;
	public static final int attrIdLowerI1 = 1;
	public static final int attrIdLowerI2 = 8;
	public static final int attrIdLowerI3 = 9;
	public static final int attrIdI0 = 125;
	public static final int attrIdI1 = 17;
	public static final int attrIdI2 = 10;
	public static final int attrIdI3 = 1;
	public static final int attrIdJ = 5;
	public static final int attrIdLowerJ = 13;
	public static final int attrIdLowerJ0 = 6;
	public static final int attrIdLowerJ2 = 9;
	public static final int attrIdLowerJ3 = 10;
	public static final int attrIdJ0 = 126;
	public static final int attrIdJ1 = 18;
	public static final int attrIdJ2 = 11;
	public static final int attrIdJ3 = 2;
	public static final int attrIdK = 6;
	public static final int attrIdLowerK = 14;
	public static final int attrIdLowerK0 = 7;
	public static final int attrIdLowerK1 = 0;
	public static final int attrIdLowerK2 = 10;
	public static final int attrIdLowerK3 = 11;
	public static final int attrIdK1 = 19;
	public static final int attrIdK2 = 12;
	public static final int attrIdL = 7;
	public static final int attrIdLowerL = 15;
	public static final int attrIdLowerL0 = 8;
	public static final int attrIdLowerL1 = 1;
	public static final int attrIdLowerL2 = 11;
	public static final int attrIdLowerL3 = 12;
	public static final int attrIdL0 = 0;
	public static final int attrIdL1 = 20;
	public static final int attrIdL2 = 13;
	public static final int attrIdL3 = 0;
	public static final int attrIdM1 = 21;
	public static final int attrIdLowerM = 17;
	public static final int attrIdLowerM0 = 9;
	public static final int attrIdLowerM1 = 2;
	public static final int attrIdLowerM2 = 12;
	public static final int attrIdLowerM3 = 13;
	public static final int attrIdM3 = 1;
	public static final int attrIdN = 1;
	public static final int attrIdLowerN = 20;
	public static final int attrIdLowerN0 = 10;
	public static final int attrIdLowerN1 = 3;
	public static final int attrIdLowerN2 = 13;
	public static final int attrIdLowerN3 = 14;
	public static final int attrIdN0 = 0;
	public static final int attrIdN1 = 22;
	public static final int attrIdN2 = 0;
	public static final int attrIdN3 = 2;
	public static final int attrIdLowerO = 22;
	public static final int attrIdLowerO0 = 11;
	public static final int attrIdLowerO1 = 4;
	public static final int attrIdLowerO2 = 14;
	public static final int attrIdLowerO3 = 15;
	public static final int attrIdO = 2;
	public static final int attrIdO0 = 1;
	public static final int attrIdO2 = 1;
	public static final int attrIdLowerP = 25;
	public static final int attrIdLowerP0 = 12;
	public static final int attrIdLowerP1 = 5;
	public static final int attrIdLowerP2 = 15;
	public static final int attrIdLowerP3 = 16;
	public static final int attrIdP = 3;
	public static final int attrIdP0 = 2;
	public static final int attrIdP1 = 1;
	public static final int attrIdP2 = 2;
	public static final int attrIdLowerQ = 26;
	public static final int attrIdLowerQ0 = 13;
	public static final int attrIdLowerQ2 = 16;
	public static final int attrIdLowerQ3 = 17;
	public static final int attrIdQ0 = 3;
	public static final int attrIdQ1 = 5;
	public static final int attrIdQ2 = 3;
	public static final int attrIdLowerR = 27;
	public static final int attrIdLowerR0 = 14;
	public static final int attrIdLowerR1 = 0;
	public static final int attrIdLowerR3 = 18;
	public static final int attrIdR = 0;
	public static final int attrIdR1 = 7;
	public static final int attrIdR2 = 4;
	public static final int attrIdLowerS = 28;
	public static final int attrIdLowerS0 = 15;
	public static final int attrIdLowerS1 = 1;
	public static final int attrIdLowerS2 = 0;
	public static final int attrIdLowerS3 = 19;
	public static final int attrIdS = 1;
	public static final int attrIdS0 = 0;
	public static final int attrIdS1 = 8;
	public static final int attrIdS2 = 5;
	public static final int attrIdLowerT0 = 18;
	public static final int attrIdLowerT1 = 2;
	public static final int attrIdLowerT2 = 1;
	public static final int attrIdLowerT3 = 20;
	public static final int attrIdT = 2;
	public static final int attrIdT0 = 1;
	public static final int attrIdT2 = 10;
	public static final int attrIdLowerU = 0;
	public static final int attrIdLowerU0 = 19;
	public static final int attrIdLowerU1 = 3;
	public static final int attrIdLowerU2 = 2;
	public static final int attrIdLowerU3 = 21;
	public static final int attrIdU = 3;
	public static final int attrIdU0 = 2;
	public static final int attrIdU1 = 0;
	public static final int attrIdU2 = 11;
	public static final int attrIdLowerV1 = 4;
	public static final int attrIdLowerV2 = 3;
	public static final int attrIdLowerV3 = 22;
	public static final int attrIdV0 = 3;
	public static final int attrIdV1 = 2;
	public static final int attrIdV2 = 12;
	public static final int attrIdLowerW = 0;
	public static final int attrIdLowerW0 = 0;
	public static final int attrIdLowerW1 = 5;
	public static final int attrIdLowerW2 = 4;
	public static final int attrIdLowerW3 = 23;
	public static final int attrIdW = 0;
	public static final int attrIdW2 = 13;
	public static final int attrIdLowerX0 = 1;
	public static final int attrIdLowerX1 = 6;
	public static final int attrIdLowerX3 = 24;
	public static final int attrIdX = 1;
	public static final int attrIdX0 = 0;
	public static final int attrIdX1 = 0;
	public static final int attrIdX2 = 14;
	public static final int attrIdLowerY = 0;
	/**
	 * At 86 this stands far above its suffix-0 neighbours and, like attrIdLowerZ0 = 116, exceeds
	 * the length of every array except styleableAttrsV0.
	 */
	public static final int attrIdLowerY0 = 86;
	public static final int attrIdLowerY1 = 7;
	public static final int attrIdLowerY2 = 0;
	public static final int attrIdLowerY3 = 25;
	public static final int attrIdY = 2;
	public static final int attrIdY0 = 1;
	public static final int attrIdY1 = 1;
	public static final int attrIdY2 = 15;
	public static final int attrIdLowerZ = 2;
	public static final int attrIdLowerZ0 = 116;
	public static final int attrIdLowerZ1 = 8;
	public static final int attrIdLowerZ2 = 1;
	public static final int attrIdLowerZ3 = 26;
	public static final int attrIdZ = 3;
	public static final int attrIdZ0 = 2;
	/**
	 * 29 entries at positions 0 to 28; five of its values also appear in styleableAttrsTertiary
	 * and ten in styleableAttrsZ2, at other positions, e.g. 2130969624 is position 22 here, 17 in
	 * styleableAttrsZ2 and 4 in styleableAttrsR2.
	 */
	public static final int[] styleableAttrsMain = {
		2130968664,
		2130968671,
		2130968672,
		2130968959,
		2130968960,
		2130968961,
		2130968962,
		2130968963,
		2130968964,
		2130969019,
		2130969038,
		2130969039,
		2130969093,
		2130969208,
		2130969215,
		2130969223,
		2130969224,
		2130969229,
		2130969248,
		2130969288,
		2130969421,
		2130969551,
		2130969624,
		2130969632,
		2130969633,
		2130969811,
		2130969815,
		2130969973,
		2130969986
	};
	/**
	 * This and styleableAttrsSecondary each hold one value, so the only valid position in either
	 * is 0.
	 */
	public static final int[] styleableAttrsPrimary = {
		16842931
	};
	public static final int[] styleableAttrsSecondary = {
		16843071
	};
	/**
	 * Six entries, of which only 2130968839 is not in styleableAttrsMain; the shared values sit at
	 * other positions there, e.g. 2130969815 is position 4 here but 26 in styleableAttrsMain, so a
	 * position from one array does not carry over to the other.
	 */
	public static final int[] styleableAttrsTertiary = {
		2130968664,
		2130968671,
		2130968839,
		2130969208,
		2130969815,
		2130969986
	};
	/**
	 * Opens with 16842994, which styleableAttrsK3 also holds at position 1.
	 */
	public static final int[] styleableAttrsD = {
		16842994,
		2130968729,
		2130968730,
		2130969409,
		2130969410,
		2130969547,
		2130969748,
		2130969754
	};
	public static final int[] styleableAttrsM = {
		16843033,
		2130969772,
		2130969971,
		2130969972
	};
	public static final int[] styleableAttrsQ = {
		16843074,
		2130969956,
		2130969957,
		2130969958
	};
	/**
	 * All seven values lie in the lower range; the first, 16842804, also opens styleableAttrsD0.
	 */
	public static final int[] styleableAttrsV = {
		16842804,
		16843117,
		16843118,
		16843119,
		16843120,
		16843666,
		16843667
	};
	/**
	 * 22 entries whose last four, 2130969180, 2130969189, 2130969877 and 2130969932, are also the
	 * last four of styleableAttrsM2, at positions 18 to 21 here and 12 to 15 there.
	 */
	public static final int[] styleableAttrsD0 = {
		16842804,
		2130968657,
		2130968658,
		2130968659,
		2130968660,
		2130968661,
		2130969071,
		2130969072,
		2130969073,
		2130969074,
		2130969076,
		2130969077,
		2130969078,
		2130969079,
		2130969097,
		2130969148,
		2130969180,
		2130969189,
		2130969319,
		2130969402,
		2130969877,
		2130969932
	};
	/**
	 * The longest array, with only its first two values from the lower range; it is the only array
	 * long enough for any position above 29.
	 */
	public static final int[] styleableAttrsV0 = {
		16842839,
		16842926,
		2130968578,
		2130968579,
		2130968580,
		2130968581,
		2130968582,
		2130968583,
		2130968584,
		2130968585,
		2130968586,
		2130968587,
		2130968588,
		2130968589,
		2130968590,
		2130968592,
		2130968593,
		2130968594,
		2130968595,
		2130968596,
		2130968597,
		2130968598,
		2130968599,
		2130968600,
		2130968601,
		2130968602,
		2130968603,
		2130968604,
		2130968605,
		2130968606,
		2130968607,
		2130968608,
		2130968609,
		2130968610,
		2130968614,
		2130968621,
		2130968622,
		2130968623,
		2130968624,
		2130968655,
		2130968703,
		2130968722,
		2130968723,
		2130968724,
		2130968725,
		2130968726,
		2130968732,
		2130968733,
		2130968765,
		2130968774,
		2130968852,
		2130968853,
		2130968854,
		2130968856,
		2130968857,
		2130968858,
		2130968859,
		2130968876,
		2130968878,
		2130968889,
		2130968974,
		2130969035,
		2130969036,
		2130969037,
		2130969041,
		2130969046,
		2130969083,
		2130969084,
		2130969087,
		2130969088,
		2130969089,
		2130969223,
		2130969242,
		2130969405,
		2130969406,
		2130969407,
		2130969408,
		2130969411,
		2130969412,
		2130969413,
		2130969414,
		2130969415,
		2130969416,
		2130969417,
		2130969418,
		2130969419,
		2130969598,
		2130969599,
		2130969600,
		2130969623,
		2130969625,
		2130969640,
		2130969643,
		2130969644,
		2130969645,
		2130969726,
		2130969727,
		2130969728,
		2130969729,
		2130969764,
		2130969765,
		2130969843,
		2130969900,
		2130969902,
		2130969903,
		2130969904,
		2130969906,
		2130969907,
		2130969908,
		2130969909,
		2130969920,
		2130969921,
		2130969988,
		2130969989,
		2130969991,
		2130969992,
		2130970054,
		2130970068,
		2130970069,
		2130970070,
		2130970071,
		2130970072,
		2130970073,
		2130970074,
		2130970075,
		2130970076,
		2130970077
	};
	/**
	 * A single upper-range entry, unlike the single lower-range entries of styleableAttrsPrimary
	 * and styleableAttrsSecondary.
	 */
	public static final int[] styleableAttrsK0 = {
		2130968625
	};
	public static final int[] styleableAttrsM0 = {
		16843016,
		2130968762,
		2130968763,
		2130968764
	};
	public static final int[] styleableAttrsR0 = {
		16843015,
		2130968727,
		2130968734,
		2130968735
	};
	/**
	 * Nine entries; 16842927 also opens styleableAttrsZ2, and 2130969039 is position 5 here but 11
	 * in styleableAttrsMain.
	 */
	public static final int[] styleableAttrsW0 = {
		16842927,
		16842948,
		16843046,
		16843047,
		16843048,
		2130969039,
		2130969044,
		2130969502,
		2130969744
	};
	public static final int[] styleableAttrsG1 = {
		16843436,
		16843437
	};
	/**
	 * All six values are in the lower range; five also appear in styleableAttrsQ1, while 16843232
	 * appears in no other array.
	 */
	public static final int[] styleableAttrsJ1 = {
		16842766,
		16842960,
		16843156,
		16843230,
		16843231,
		16843232
	};
	/**
	 * 23 entries: thirteen from the lower range followed by ten from the upper.
	 */
	public static final int[] styleableAttrsQ1 = {
		16842754,
		16842766,
		16842960,
		16843014,
		16843156,
		16843230,
		16843231,
		16843233,
		16843234,
		16843235,
		16843236,
		16843237,
		16843375,
		2130968591,
		2130968611,
		2130968613,
		2130968627,
		2130968958,
		2130969235,
		2130969236,
		2130969580,
		2130969742,
		2130969994
	};
	/**
	 * Opens with 16842926, which is also position 1 of styleableAttrsV0.
	 */
	public static final int[] styleableAttrsO1 = {
		16842926,
		16843052,
		16843053,
		16843054,
		16843055,
		16843056,
		16843057,
		2130969630,
		2130969805
	};
	/**
	 * 16843126 at position 0 here is position 1 in styleableAttrsR2.
	 */
	public static final int[] styleableAttrsT1 = {
		16843126,
		16843465,
		2130969588
	};
	public static final int[] styleableAttrsW1 = {
		2130969590,
		2130969596
	};
	/**
	 * 17 entries; the first, 16842970, also sits at position 1 of styleableAttrsD3.
	 */
	public static final int[] styleableAttrsZ1 = {
		16842970,
		16843039,
		16843296,
		16843364,
		2130968832,
		2130968949,
		2130969028,
		2130969199,
		2130969237,
		2130969324,
		2130969637,
		2130969638,
		2130969724,
		2130969725,
		2130969810,
		2130969837,
		2130970060
	};
	public static final int[] styleableAttrsR2 = {
		16842930,
		16843126,
		16843131,
		16843362,
		2130969624
	};
	/**
	 * 14 entries; 16843074 at position 2 here also opens styleableAttrsQ.
	 */
	public static final int[] styleableAttrsX2 = {
		16843044,
		16843045,
		16843074,
		2130969747,
		2130969766,
		2130969841,
		2130969842,
		2130969844,
		2130969950,
		2130969951,
		2130969952,
		2130970000,
		2130970007,
		2130970008
	};
	/**
	 * Twelve lower-range values followed by four upper-range ones, for 16 entries in all.
	 */
	public static final int[] styleableAttrsM2 = {
		16842901,
		16842902,
		16842903,
		16842904,
		16842906,
		16842907,
		16843105,
		16843106,
		16843107,
		16843108,
		16843692,
		16844165,
		2130969180,
		2130969189,
		2130969877,
		2130969932
	};
	/**
	 * The second longest array, 30 entries at positions 0 to 29, so besides styleableAttrsV0 it
	 * alone can take a position of 29.
	 */
	public static final int[] styleableAttrsZ2 = {
		16842927,
		16843072,
		2130968728,
		2130968840,
		2130968841,
		2130968959,
		2130968960,
		2130968961,
		2130968962,
		2130968963,
		2130968964,
		2130969421,
		2130969422,
		2130969495,
		2130969503,
		2130969548,
		2130969549,
		2130969624,
		2130969811,
		2130969813,
		2130969814,
		2130969973,
		2130969977,
		2130969978,
		2130969979,
		2130969980,
		2130969981,
		2130969982,
		2130969984,
		2130969985
	};
	/**
	 * Five entries beginning with 16842752, the lowest value held by any array here.
	 */
	public static final int[] styleableAttrsD3 = {
		16842752,
		16842970,
		2130969592,
		2130969595,
		2130969942
	};
	/**
	 * Three entries: one lower-range value, then two upper-range ones.
	 */
	public static final int[] styleableAttrsG3 = {
		16842964,
		2130968673,
		2130968674
	};
	/**
	 * All three are lower-range values; 16842960 also appears in styleableAttrsJ1 and
	 * styleableAttrsQ1.
	 */
	public static final int[] styleableAttrsK3 = {
		16842960,
		16842994,
		16842995
	};
}
