package com.selrovo.cutextlight.levels;

public final class IntTables {
	
	// Colour effects of the text colour panel, labelled in step by R.array.colorFxButtons.
	public static final int[] colorFxIds = new int[]{0, 9, 15, 38, 2, 8, 20, 26, 27, 32, 33, 34};
	
	// Text effect flags of the effects panel, labelled in step by R.array.textFxButtons.
	public static final int[] textFxIds = new int[]{5, 13, 18, 39, 41, 10, 11, 25, 14, 36, 7, 37, 12, 1,
			6, 16, 17, 23, 24, 28, 35, 40, 3, 29, 19, 30, 4, 31};

	// Background flags of the background effect icons.
	public static final int[] bgFxIds = new int[]{0, 1, 2, 3, 4, 9, 5, 6, 8, 7, 10, 11, 12, 13, 14, 15, 16, 17, 18};
}
