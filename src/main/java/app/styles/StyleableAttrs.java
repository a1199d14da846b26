/*
 * Holds fixed tables of integer ids, each public static array paired with int constants that give
 * positions inside that array, so a caller can pick one id out of a group by name rather than by a
 * bare number. The class has only static final fields and no methods, so nothing runs here and
 * there is no call order to respect. An index constant only makes sense against the array of its
 * own group, because the same id often sits at different positions in different arrays.
 */
package app.styles;

/**
 * Styleable attribute id arrays, each followed by the indices of its entries
 * within that array.
 */
public final class StyleableAttrs {
	/**
	 * Eight ids in ascending numeric order. The same value 2130969093 also sits in groups 12, 17
	 * and 30, at positions 4, 9 and 6. So attrIndexGroup1_3 (value 3) reads styleableIdsGroup1[3]
	 * = 2130969093 only in this array, and in group 12 that index would give 2130968700.
	 */
	public final static int styleableIdsGroup1[] = { 16842964, 16843919,
			16844096, 2130969093, 2130969117, 2130969399, 2130969400,
			2130969800 };
	/**
	 * Every index constant is a compile-time constant, so Java copies its value into each class
	 * that reads it. A change here takes effect in those classes only after they are recompiled
	 * too.
	 */
	public final static int attrIndexGroup1_0 = 0;
	public final static int attrIndexGroup1_1 = 1;
	public final static int attrIndexGroup1_2 = 2;
	public final static int attrIndexGroup1_3 = 3;
	public final static int attrIndexGroup1_4 = 4;
	public final static int attrIndexGroup1_5 = 5;
	public final static int attrIndexGroup1_6 = 6;
	public final static int attrIndexGroup1_7 = 7;

	/**
	 * Three ids, named by positions 0 to 2. An index of 3 or more used on this array throws
	 * ArrayIndexOutOfBoundsException on read.
	 */
	public final static int styleableIdsGroup2[] = { 2130969393, 2130969394,
			2130969395 };
	public final static int attrIndexGroup2_0 = 0;
	public final static int attrIndexGroup2_1 = 1;
	public final static int attrIndexGroup2_2 = 2;

	/**
	 * Twelve ids, each position named 0 to 11. Inserting an id anywhere but the end shifts every
	 * later entry, so each constant after that point would have to grow by one to keep naming the
	 * same id.
	 */
	public final static int styleableIdsGroup3[] = { 2130968665, 2130968675,
			2130968676, 2130968678, 2130968679, 2130968680, 2130969225,
			2130969226, 2130969496, 2130969578, 2130970051, 2130970052 };
	public final static int attrIndexGroup3_0 = 0;
	public final static int attrIndexGroup3_1 = 1;
	public final static int attrIndexGroup3_2 = 2;
	public final static int attrIndexGroup3_3 = 3;
	public final static int attrIndexGroup3_4 = 4;
	public final static int attrIndexGroup3_5 = 5;
	public final static int attrIndexGroup3_6 = 6;
	public final static int attrIndexGroup3_7 = 7;
	public final static int attrIndexGroup3_8 = 8;
	public final static int attrIndexGroup3_9 = 9;
	public final static int attrIndexGroup3_10 = 10;
	public final static int attrIndexGroup3_11 = 11;

	/**
	 * Nine ids. The constants below name positions 1 to 8, so position 0, which holds 16843065,
	 * has no named index in this class.
	 */
	public final static int styleableIdsGroup4[] = { 16843065, 2130969213,
			2130969249, 2130969508, 2130969741, 2130969743, 2130970001,
			2130970004, 2130970006 };
	public final static int attrIndexGroup4_1 = 1;
	public final static int attrIndexGroup4_2 = 2;
	public final static int attrIndexGroup4_3 = 3;
	public final static int attrIndexGroup4_4 = 4;
	public final static int attrIndexGroup4_5 = 5;
	public final static int attrIndexGroup4_6 = 6;
	public final static int attrIndexGroup4_7 = 7;
	public final static int attrIndexGroup4_8 = 8;

	/**
	 * Nineteen ids with constants for positions 0 to 17. Position 18 holds 2130969738 and has no
	 * named index here. Position 17 holds 2130969735, and that adjacent pair of ids also appears
	 * in groups 6, 12, 17, 23 and 34.
	 */
	public final static int styleableIdsGroup5[] = { 16843039, 16843040,
			16843840, 2130968673, 2130968688, 2130968689, 2130968690,
			2130968691, 2130968692, 2130968694, 2130968695, 2130968696,
			2130969196, 2130969591, 2130969593, 2130969594, 2130969597,
			2130969735, 2130969738 };
	public final static int attrIndexGroup5_0 = 0;
	public final static int attrIndexGroup5_1 = 1;
	public final static int attrIndexGroup5_2 = 2;
	public final static int attrIndexGroup5_3 = 3;
	public final static int attrIndexGroup5_4 = 4;
	public final static int attrIndexGroup5_5 = 5;
	public final static int attrIndexGroup5_6 = 6;
	public final static int attrIndexGroup5_7 = 7;
	public final static int attrIndexGroup5_8 = 8;
	public final static int attrIndexGroup5_9 = 9;
	public final static int attrIndexGroup5_10 = 10;
	public final static int attrIndexGroup5_11 = 11;
	public final static int attrIndexGroup5_12 = 12;
	public final static int attrIndexGroup5_13 = 13;
	public final static int attrIndexGroup5_14 = 14;
	public final static int attrIndexGroup5_15 = 15;
	public final static int attrIndexGroup5_16 = 16;
	public final static int attrIndexGroup5_17 = 17;

	/**
	 * Forty-two ids. Seven values in the 168xxxxx range come first, followed by values from
	 * 2130968768 upward, the same split between a small and a large range that most groups here
	 * show.
	 */
	public final static int styleableIdsGroup6[] = { 16842804, 16842901,
			16842904, 16842923, 16843039, 16843087, 16843237, 2130968768,
			2130968769, 2130968772, 2130968773, 2130968775, 2130968776,
			2130968777, 2130968779, 2130968780, 2130968781, 2130968782,
			2130968783, 2130968784, 2130968785, 2130968790, 2130968791,
			2130968792, 2130968794, 2130968832, 2130968833, 2130968834,
			2130968835, 2130968836, 2130968837, 2130968838, 2130969108,
			2130969214, 2130969230, 2130969234, 2130969661, 2130969735,
			2130969738, 2130969745, 2130969922, 2130969937 };
	public final static int attrIndexGroup6_0 = 0;
	public final static int attrIndexGroup6_1 = 1;
	public final static int attrIndexGroup6_2 = 2;
	public final static int attrIndexGroup6_3 = 3;
	public final static int attrIndexGroup6_4 = 4;
	public final static int attrIndexGroup6_5 = 5;
	public final static int attrIndexGroup6_6 = 6;
	public final static int attrIndexGroup6_7 = 7;
	public final static int attrIndexGroup6_8 = 8;
	public final static int attrIndexGroup6_9 = 9;
	public final static int attrIndexGroup6_10 = 10;
	public final static int attrIndexGroup6_11 = 11;
	public final static int attrIndexGroup6_12 = 12;
	public final static int attrIndexGroup6_13 = 13;
	public final static int attrIndexGroup6_14 = 14;
	public final static int attrIndexGroup6_15 = 15;
	public final static int attrIndexGroup6_16 = 16;
	public final static int attrIndexGroup6_17 = 17;
	public final static int attrIndexGroup6_18 = 18;
	public final static int attrIndexGroup6_19 = 19;
	public final static int attrIndexGroup6_20 = 20;
	public final static int attrIndexGroup6_21 = 21;
	public final static int attrIndexGroup6_22 = 22;
	public final static int attrIndexGroup6_23 = 23;
	public final static int attrIndexGroup6_24 = 24;
	public final static int attrIndexGroup6_25 = 25;
	public final static int attrIndexGroup6_26 = 26;
	public final static int attrIndexGroup6_27 = 27;
	public final static int attrIndexGroup6_28 = 28;
	public final static int attrIndexGroup6_29 = 29;
	public final static int attrIndexGroup6_30 = 30;
	public final static int attrIndexGroup6_31 = 31;
	public final static int attrIndexGroup6_32 = 32;
	public final static int attrIndexGroup6_33 = 33;
	public final static int attrIndexGroup6_34 = 34;
	public final static int attrIndexGroup6_35 = 35;
	public final static int attrIndexGroup6_36 = 36;
	public final static int attrIndexGroup6_37 = 37;
	/**
	 * Named positions jump from 37 to 39. Position 38, which holds 2130969738, has no constant,
	 * while attrIndexGroup6_37 reaches 2130969735 just before it.
	 */
	public final static int attrIndexGroup6_39 = 39;
	public final static int attrIndexGroup6_40 = 40;
	public final static int attrIndexGroup6_41 = 41;

	/**
	 * Seven ids. 2130969730 and 2130969756 also appear in group 18, but here they sit at positions
	 * 4 and 6, and there at positions 1 and 2.
	 */
	public final static int styleableIdsGroup7[] = { 2130968767, 2130968786,
			2130968787, 2130968788, 2130969730, 2130969755, 2130969756 };
	public final static int attrIndexGroup7_0 = 0;
	public final static int attrIndexGroup7_1 = 1;
	public final static int attrIndexGroup7_2 = 2;
	public final static int attrIndexGroup7_3 = 3;
	public final static int attrIndexGroup7_4 = 4;
	public final static int attrIndexGroup7_5 = 5;
	public final static int attrIndexGroup7_6 = 6;

	/**
	 * Three ids in ascending order. Constants 0 to 2 cover every entry, so each element has a
	 * name.
	 */
	public final static int styleableIdsGroup8[] = { 2130969250, 2130969252,
			2130969253 };
	public final static int attrIndexGroup8_0 = 0;
	public final static int attrIndexGroup8_1 = 1;
	public final static int attrIndexGroup8_2 = 2;

	/**
	 * Two-entry group. attrIndexGroup9_1 = 1 is the last valid position, and any index of 2 or
	 * more falls outside the array.
	 */
	public final static int styleableIdsGroup9[] = { 2130968828, 2130968831 };
	public final static int attrIndexGroup9_0 = 0;
	public final static int attrIndexGroup9_1 = 1;

	/**
	 * Its middle id 2130969484 is also the single entry of group 27, where it sits at position 0
	 * rather than 1.
	 */
	public final static int styleableIdsGroup10[] = { 2130968829, 2130969484,
			2130969731 };
	public final static int attrIndexGroup10_0 = 0;
	public final static int attrIndexGroup10_1 = 1;
	public final static int attrIndexGroup10_2 = 2;

	/**
	 * Group 13 holds only this group's first id, 2130968686. So attrIndexGroup11_0 and
	 * attrIndexGroup13_0 both equal 0 and both lead to that same value, each through its own
	 * array.
	 */
	public final static int styleableIdsGroup11[] = { 2130968686, 2130968687 };
	public final static int attrIndexGroup11_0 = 0;
	public final static int attrIndexGroup11_1 = 1;

	/**
	 * Seventeen ids, with constants naming positions 0 to 12 and 15 to 16. Its first entry,
	 * 16842766, also opens group 34.
	 */
	public final static int styleableIdsGroup12[] = { 16842766, 2130968673,
			2130968674, 2130968700, 2130969093, 2130969108, 2130969139,
			2130969140, 2130969214, 2130969228, 2130969498, 2130969631,
			2130969661, 2130969735, 2130969738, 2130969745, 2130970045 };
	public final static int attrIndexGroup12_0 = 0;
	public final static int attrIndexGroup12_1 = 1;
	public final static int attrIndexGroup12_2 = 2;
	public final static int attrIndexGroup12_3 = 3;
	public final static int attrIndexGroup12_4 = 4;
	public final static int attrIndexGroup12_5 = 5;
	public final static int attrIndexGroup12_6 = 6;
	public final static int attrIndexGroup12_7 = 7;
	public final static int attrIndexGroup12_8 = 8;
	public final static int attrIndexGroup12_9 = 9;
	public final static int attrIndexGroup12_10 = 10;
	public final static int attrIndexGroup12_11 = 11;
	public final static int attrIndexGroup12_12 = 12;
	/**
	 * The jump from 12 to 15 leaves positions 13 and 14, which hold 2130969735 and 2130969738,
	 * without constants.
	 */
	public final static int attrIndexGroup12_15 = 15;
	public final static int attrIndexGroup12_16 = 16;

	/**
	 * Single-entry array: position 0 is its only valid index.
	 */
	public final static int styleableIdsGroup13[] = { 2130968686 };
	public final static int attrIndexGroup13_0 = 0;

	/**
	 * Two ids. attrIndexGroup14_1 = 1 picks 2130969403.
	 */
	public final static int styleableIdsGroup14[] = { 2130969302, 2130969403 };
	public final static int attrIndexGroup14_0 = 0;
	public final static int attrIndexGroup14_1 = 1;

	/**
	 * Three ids: two from the lower range and one from the higher. Constants cover all three
	 * positions.
	 */
	public final static int styleableIdsGroup15[] = { 16843017, 16843264,
			2130969192 };
	public final static int attrIndexGroup15_0 = 0;
	public final static int attrIndexGroup15_1 = 1;
	public final static int attrIndexGroup15_2 = 2;

	/**
	 * Single entry 16843296, at position 0.
	 */
	public final static int styleableIdsGroup16[] = { 16843296 };
	public final static int attrIndexGroup16_0 = 0;

	/**
	 * Twenty-one ids. Positions 1 to 4 hold 16843191 through 16843194, the same four values that
	 * open group 20 at positions 0 to 3. An index copied between the two groups would therefore
	 * land one entry off.
	 */
	public final static int styleableIdsGroup17[] = { 16842964, 16843191,
			16843192, 16843193, 16843194, 16843237, 2130968673, 2130968674,
			2130968982, 2130969093, 2130969229, 2130969231, 2130969232,
			2130969233, 2130969235, 2130969236, 2130969661, 2130969735,
			2130969738, 2130969803, 2130969804 };
	public final static int attrIndexGroup17_0 = 0;
	public final static int attrIndexGroup17_1 = 1;
	public final static int attrIndexGroup17_2 = 2;
	public final static int attrIndexGroup17_3 = 3;
	public final static int attrIndexGroup17_4 = 4;
	public final static int attrIndexGroup17_5 = 5;
	public final static int attrIndexGroup17_6 = 6;
	public final static int attrIndexGroup17_7 = 7;
	public final static int attrIndexGroup17_8 = 8;
	public final static int attrIndexGroup17_9 = 9;
	public final static int attrIndexGroup17_10 = 10;
	public final static int attrIndexGroup17_11 = 11;
	public final static int attrIndexGroup17_12 = 12;
	public final static int attrIndexGroup17_13 = 13;
	public final static int attrIndexGroup17_14 = 14;
	public final static int attrIndexGroup17_15 = 15;
	public final static int attrIndexGroup17_16 = 16;
	/**
	 * Named positions skip from 16 to 19. Positions 17 and 18, which hold 2130969735 and
	 * 2130969738, have no constants.
	 */
	public final static int attrIndexGroup17_19 = 19;
	public final static int attrIndexGroup17_20 = 20;

	/**
	 * Three ids at positions 0 to 2. For example, attrIndexGroup18_1 = 1 gives 2130969730.
	 */
	public final static int styleableIdsGroup18[] = { 2130968766, 2130969730,
			2130969756 };
	public final static int attrIndexGroup18_0 = 0;
	public final static int attrIndexGroup18_1 = 1;
	public final static int attrIndexGroup18_2 = 2;

	/**
	 * Ten ids. Constants name positions 1 to 4 and 6 to 9, leaving position 0 (16843277) and
	 * position 5 (2130969556) without a named index.
	 */
	public final static int styleableIdsGroup19[] = { 16843277, 2130969023,
			2130969024, 2130969025, 2130969026, 2130969556, 2130969641,
			2130970078, 2130970079, 2130970080 };
	public final static int attrIndexGroup19_1 = 1;
	public final static int attrIndexGroup19_2 = 2;
	public final static int attrIndexGroup19_3 = 3;
	public final static int attrIndexGroup19_4 = 4;
	public final static int attrIndexGroup19_6 = 6;
	public final static int attrIndexGroup19_7 = 7;
	public final static int attrIndexGroup19_8 = 8;
	public final static int attrIndexGroup19_9 = 9;

	/**
	 * Ten ids, all named. The run 16843191 to 16843194 at positions 0 to 3 sits one position later
	 * in group 17.
	 */
	public final static int styleableIdsGroup20[] = { 16843191, 16843192,
			16843193, 16843194, 2130969279, 2130969294, 2130969295,
			2130969303, 2130969304, 2130969308 };
	public final static int attrIndexGroup20_0 = 0;
	public final static int attrIndexGroup20_1 = 1;
	public final static int attrIndexGroup20_2 = 2;
	public final static int attrIndexGroup20_3 = 3;
	public final static int attrIndexGroup20_4 = 4;
	public final static int attrIndexGroup20_5 = 5;
	public final static int attrIndexGroup20_6 = 6;
	public final static int attrIndexGroup20_7 = 7;
	public final static int attrIndexGroup20_8 = 8;
	public final static int attrIndexGroup20_9 = 9;

	/**
	 * Groups 21 and 22 hold the same two ids in the same order and define matching constants. They
	 * are still separate array objects, so a write into an element of one does not show in the
	 * other.
	 */
	public final static int styleableIdsGroup21[] = { 2130968734, 2130970046 };
	public final static int attrIndexGroup21_0 = 0;
	public final static int attrIndexGroup21_1 = 1;

	/**
	 * Same contents as group 21. Its index constants agree with that group's, so either set of
	 * names reads the same ids.
	 */
	public final static int styleableIdsGroup22[] = { 2130968734, 2130970046 };
	public final static int attrIndexGroup22_0 = 0;
	public final static int attrIndexGroup22_1 = 1;

	/**
	 * Only the pair 2130969735 and 2130969738, here at positions 0 and 1; other groups carry the
	 * same pair at other positions.
	 */
	public final static int styleableIdsGroup23[] = { 2130969735, 2130969738 };
	public final static int attrIndexGroup23_0 = 0;
	public final static int attrIndexGroup23_1 = 1;

	/**
	 * Groups 24 and 25 differ only in their first id: 16843958 here and 16842804 there. Positions
	 * 1 and 2 hold the same values in both.
	 */
	public final static int styleableIdsGroup24[] = { 16843958, 16844159,
			2130969402 };
	public final static int attrIndexGroup24_0 = 0;
	public final static int attrIndexGroup24_1 = 1;
	public final static int attrIndexGroup24_2 = 2;

	/**
	 * Its first id, 16842804, also opens groups 6 and 35.
	 */
	public final static int styleableIdsGroup25[] = { 16842804, 16844159,
			2130969402 };
	public final static int attrIndexGroup25_0 = 0;
	public final static int attrIndexGroup25_1 = 1;
	public final static int attrIndexGroup25_2 = 2;

	/**
	 * Three ids, each position named 0 to 2.
	 */
	public final static int styleableIdsGroup26[] = { 2130969550, 2130969812,
			2130969974 };
	public final static int attrIndexGroup26_0 = 0;
	public final static int attrIndexGroup26_1 = 1;
	public final static int attrIndexGroup26_2 = 2;

	/**
	 * Single entry, reached through attrIndexGroup27_0 = 0.
	 */
	public final static int styleableIdsGroup27[] = { 2130969484 };
	public final static int attrIndexGroup27_0 = 0;

	/**
	 * Single-entry group; position 0 is its only valid index.
	 */
	public final static int styleableIdsGroup28[] = { 2130968693 };
	public final static int attrIndexGroup28_0 = 0;

	/**
	 * Ten ids running from 2130968977 to 2130968987 but skipping 2130968982, which appears in
	 * group 17 at position 8 instead. Because of that gap, attrIndexGroup29_5 = 5 picks
	 * 2130968983, not 2130968982.
	 */
	public final static int styleableIdsGroup29[] = { 2130968977, 2130968978,
			2130968979, 2130968980, 2130968981, 2130968983, 2130968984,
			2130968985, 2130968986, 2130968987 };
	public final static int attrIndexGroup29_0 = 0;
	public final static int attrIndexGroup29_1 = 1;
	public final static int attrIndexGroup29_2 = 2;
	public final static int attrIndexGroup29_3 = 3;
	public final static int attrIndexGroup29_4 = 4;
	public final static int attrIndexGroup29_5 = 5;
	public final static int attrIndexGroup29_6 = 6;
	public final static int attrIndexGroup29_7 = 7;
	public final static int attrIndexGroup29_8 = 8;
	public final static int attrIndexGroup29_9 = 9;

	/**
	 * Eight ids, all named. 2130968673 and 2130968674, at positions 4 and 5, also appear next to
	 * each other in groups 12 and 17, at positions 1–2 and 6–7.
	 */
	public final static int styleableIdsGroup30[] = { 16843039, 2130968612,
			2130968632, 2130968670, 2130968673, 2130968674, 2130969093,
			2130969494 };
	public final static int attrIndexGroup30_0 = 0;
	public final static int attrIndexGroup30_1 = 1;
	public final static int attrIndexGroup30_2 = 2;
	public final static int attrIndexGroup30_3 = 3;
	public final static int attrIndexGroup30_4 = 4;
	public final static int attrIndexGroup30_5 = 5;
	public final static int attrIndexGroup30_6 = 6;
	public final static int attrIndexGroup30_7 = 7;

	/**
	 * Twenty-six ids that climb by one from 2130969845 to 2130969866, then skip 2130969867 and
	 * 2130969869. From position 22 on, a position no longer equals the id minus 2130969845:
	 * position 22 holds 2130969868, not 2130969867.
	 */
	public final static int styleableIdsGroup31[] = { 2130969845, 2130969846,
			2130969847, 2130969848, 2130969849, 2130969850, 2130969851,
			2130969852, 2130969853, 2130969854, 2130969855, 2130969856,
			2130969857, 2130969858, 2130969859, 2130969860, 2130969861,
			2130969862, 2130969863, 2130969864, 2130969865, 2130969866,
			2130969868, 2130969870, 2130969871, 2130969872 };
	public final static int attrIndexGroup31_0 = 0;
	public final static int attrIndexGroup31_1 = 1;
	public final static int attrIndexGroup31_2 = 2;
	public final static int attrIndexGroup31_3 = 3;
	public final static int attrIndexGroup31_4 = 4;
	public final static int attrIndexGroup31_5 = 5;
	public final static int attrIndexGroup31_6 = 6;
	public final static int attrIndexGroup31_7 = 7;
	public final static int attrIndexGroup31_8 = 8;
	public final static int attrIndexGroup31_9 = 9;
	public final static int attrIndexGroup31_10 = 10;
	public final static int attrIndexGroup31_11 = 11;
	public final static int attrIndexGroup31_12 = 12;
	public final static int attrIndexGroup31_13 = 13;
	public final static int attrIndexGroup31_14 = 14;
	public final static int attrIndexGroup31_15 = 15;
	public final static int attrIndexGroup31_16 = 16;
	public final static int attrIndexGroup31_17 = 17;
	public final static int attrIndexGroup31_18 = 18;
	public final static int attrIndexGroup31_19 = 19;
	public final static int attrIndexGroup31_20 = 20;
	public final static int attrIndexGroup31_21 = 21;
	public final static int attrIndexGroup31_22 = 22;
	public final static int attrIndexGroup31_23 = 23;
	public final static int attrIndexGroup31_24 = 24;
	public final static int attrIndexGroup31_25 = 25;

	/**
	 * Sixteen ids. Constants name positions 0 to 10, 12 and 14, leaving positions 11, 13 and 15
	 * (16844165, 2130969189 and 2130969932) without names.
	 */
	public final static int styleableIdsGroup32[] = { 16842901, 16842902,
			16842903, 16842904, 16842906, 16842907, 16843105, 16843106,
			16843107, 16843108, 16843692, 16844165, 2130969180, 2130969189,
			2130969877, 2130969932 };
	public final static int attrIndexGroup32_0 = 0;
	public final static int attrIndexGroup32_1 = 1;
	public final static int attrIndexGroup32_2 = 2;
	public final static int attrIndexGroup32_3 = 3;
	public final static int attrIndexGroup32_4 = 4;
	public final static int attrIndexGroup32_5 = 5;
	public final static int attrIndexGroup32_6 = 6;
	public final static int attrIndexGroup32_7 = 7;
	public final static int attrIndexGroup32_8 = 8;
	public final static int attrIndexGroup32_9 = 9;
	public final static int attrIndexGroup32_10 = 10;
	public final static int attrIndexGroup32_12 = 12;
	public final static int attrIndexGroup32_14 = 14;

	/**
	 * Single entry at position 0.
	 */
	public final static int styleableIdsGroup33[] = { 2130969927 };
	public final static int attrIndexGroup33_0 = 0;

	/**
	 * Sixty-five ids, the largest group. The last valid position is 64, which matches
	 * attrIndexGroup34_64, and any index from 65 upward throws ArrayIndexOutOfBoundsException on
	 * read.
	 */
	public final static int styleableIdsGroup34[] = { 16842766, 16842906,
			16843039, 16843071, 16843088, 2130968709, 2130968710, 2130968711,
			2130968712, 2130968713, 2130968714, 2130968715, 2130968716,
			2130968717, 2130968718, 2130968719, 2130968988, 2130968989,
			2130968990, 2130968991, 2130968992, 2130968993, 2130969100,
			2130969101, 2130969102, 2130969103, 2130969104, 2130969105,
			2130969109, 2130969110, 2130969111, 2130969112, 2130969113,
			2130969114, 2130969115, 2130969118, 2130969209, 2130969210,
			2130969211, 2130969212, 2130969219, 2130969220, 2130969221,
			2130969222, 2130969601, 2130969602, 2130969603, 2130969604,
			2130969605, 2130969614, 2130969615, 2130969616, 2130969627,
			2130969628, 2130969629, 2130969735, 2130969738, 2130969788,
			2130969789, 2130969790, 2130969791, 2130969792, 2130969833,
			2130969834, 2130969835 };
	public final static int attrIndexGroup34_0 = 0;
	public final static int attrIndexGroup34_1 = 1;
	public final static int attrIndexGroup34_2 = 2;
	public final static int attrIndexGroup34_3 = 3;
	public final static int attrIndexGroup34_4 = 4;
	public final static int attrIndexGroup34_5 = 5;
	public final static int attrIndexGroup34_6 = 6;
	public final static int attrIndexGroup34_7 = 7;
	public final static int attrIndexGroup34_8 = 8;
	public final static int attrIndexGroup34_9 = 9;
	public final static int attrIndexGroup34_10 = 10;
	public final static int attrIndexGroup34_11 = 11;
	public final static int attrIndexGroup34_12 = 12;
	public final static int attrIndexGroup34_13 = 13;
	public final static int attrIndexGroup34_14 = 14;
	public final static int attrIndexGroup34_15 = 15;
	public final static int attrIndexGroup34_16 = 16;
	public final static int attrIndexGroup34_17 = 17;
	public final static int attrIndexGroup34_18 = 18;
	public final static int attrIndexGroup34_19 = 19;
	public final static int attrIndexGroup34_20 = 20;
	public final static int attrIndexGroup34_21 = 21;
	public final static int attrIndexGroup34_22 = 22;
	public final static int attrIndexGroup34_23 = 23;
	public final static int attrIndexGroup34_24 = 24;
	public final static int attrIndexGroup34_25 = 25;
	public final static int attrIndexGroup34_26 = 26;
	public final static int attrIndexGroup34_27 = 27;
	public final static int attrIndexGroup34_28 = 28;
	public final static int attrIndexGroup34_29 = 29;
	public final static int attrIndexGroup34_30 = 30;
	public final static int attrIndexGroup34_31 = 31;
	public final static int attrIndexGroup34_32 = 32;
	public final static int attrIndexGroup34_33 = 33;
	public final static int attrIndexGroup34_34 = 34;
	public final static int attrIndexGroup34_35 = 35;
	public final static int attrIndexGroup34_36 = 36;
	public final static int attrIndexGroup34_37 = 37;
	public final static int attrIndexGroup34_38 = 38;
	public final static int attrIndexGroup34_39 = 39;
	public final static int attrIndexGroup34_40 = 40;
	public final static int attrIndexGroup34_41 = 41;
	public final static int attrIndexGroup34_42 = 42;
	public final static int attrIndexGroup34_43 = 43;
	public final static int attrIndexGroup34_44 = 44;
	public final static int attrIndexGroup34_45 = 45;
	public final static int attrIndexGroup34_46 = 46;
	public final static int attrIndexGroup34_47 = 47;
	public final static int attrIndexGroup34_48 = 48;
	public final static int attrIndexGroup34_49 = 49;
	public final static int attrIndexGroup34_50 = 50;
	public final static int attrIndexGroup34_51 = 51;
	public final static int attrIndexGroup34_52 = 52;
	public final static int attrIndexGroup34_53 = 53;
	public final static int attrIndexGroup34_54 = 54;
	/**
	 * Named positions jump from 54 to 57. Positions 55 and 56 hold 2130969735 and 2130969738, the
	 * same pair that groups 12 and 17 also leave without constants.
	 */
	public final static int attrIndexGroup34_57 = 57;
	public final static int attrIndexGroup34_58 = 58;
	public final static int attrIndexGroup34_59 = 59;
	public final static int attrIndexGroup34_60 = 60;
	public final static int attrIndexGroup34_61 = 61;
	public final static int attrIndexGroup34_62 = 62;
	public final static int attrIndexGroup34_63 = 63;
	public final static int attrIndexGroup34_64 = 64;

	/**
	 * Three ids, the last group in the class. Positions 1 and 2 hold 2130969106 and 2130969107,
	 * the two values that fall between 2130969105 and 2130969109 at positions 27 and 28 of group
	 * 34.
	 */
	public final static int styleableIdsGroup35[] = { 16842804, 2130969106,
			2130969107 };
	/**
	 * Constants 0 to 2 cover every entry of this last group.
	 */
	public final static int attrIndexGroup35_0 = 0;
	public final static int attrIndexGroup35_1 = 1;
	public final static int attrIndexGroup35_2 = 2;
}
