package com.selrovo.cutextlight.levels;

public final class IntTables {
	
	public static final int[] tableA = new int[]{};
	
	public static final int[] tableB = new int[]{};

	public static final int[] tableC = new int[]{};
}
