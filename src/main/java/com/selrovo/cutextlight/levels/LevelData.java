/*
 * Holds each level's look in parallel static arrays indexed by level number, and a list of preset
 * files read from a directory. initLevels must run before any getter. It reloads and sorts the
 * files, sizes every array to 43 slots, fills shared defaults, then writes each level's values.
 * getGridFlags and getPartnerFlags turn a level's stored grid and partner indexes into boolean
 * masks. getLevelCount, isValidLevel and getLevelName work over the sorted file list, where level
 * 2 maps to the first file. All state is static and shared, so calling initLevels again replaces
 * every array.
 */
package com.selrovo.cutextlight.levels;

import com.selrovo.cutextlight.AppSettings;
import com.selrovo.cutextlight.FontManager;
import java.io.File;
import java.io.FilenameFilter;

public final class LevelData {
	/**
	 * Each array below is indexed by level number and stays null until initLevels assigns it; the
	 * color arrays hold 32-bit values written as hex literals.
	 */
	public static int[] textColors;
	public static int[] strokeColors;
	public static int[] backgroundColors;
	/**
	 * Partner slots hold an index or -1 for none; getPartnerFlags uses the index directly in a
	 * 19-slot array, so a stored index must stay within 0 to 18.
	 */
	public static int[] partnerA;
	public static int[] partnerB;
	public static int[] partnerC;
	/**
	 * Grid slots hold an index or -1 for none; getGridFlags uses the index directly in a 42-slot
	 * array, so a stored index must stay within 0 to 41 (the values set below run from 0 to 38).
	 */
	public static int[] gridA;
	public static int[] gridB;
	public static int[] gridC;
	public static int[] gridD;
	public static int[] gridE;
	/**
	 * textAlphas and strokeAlphas are set to 255 for every level, and no per-level block below
	 * changes them.
	 */
	public static int[] textAlphas;
	public static float[] skews;
	public static int[] strokeAlphas;
	public static int[] spacings;
	public static int[] layoutType;
	/**
	 * Holds whatever index FontManager.indexOfFont returned, not the font name; a level with no
	 * font line keeps 0.
	 */
	public static int[] fontNames;
	/**
	 * Holds the ".dat" files of AppSettings.presetDir with the newest first; it stays null if that
	 * directory has never existed when loading ran.
	 */
	public static File[] levelFiles;

	public static void initLevels() {
		// 43 slots let level numbers 1 to 42 be used directly as indexes; slot 0 gets only the
		// shared defaults below.
		int maxLv=42+1;

		// The file list is reloaded on every call, before the arrays are rebuilt.
		loadLevelFiles();

		// New Java arrays start at zero, so any field a level block doesn't set reads 0, for
		// example color 0 or layoutType 0.
		LevelData.textColors=new int[maxLv];
		LevelData.strokeColors=new int[maxLv];
		LevelData.backgroundColors=new int[maxLv];
		LevelData.partnerA=new int[maxLv];
		LevelData.partnerB=new int[maxLv];
		LevelData.partnerC=new int[maxLv];
		LevelData.gridA=new int[maxLv];
		LevelData.gridB=new int[maxLv];
		LevelData.gridC=new int[maxLv];
		LevelData.gridD=new int[maxLv];
		LevelData.gridE=new int[maxLv];
		LevelData.layoutType=new int[maxLv];
		LevelData.fontNames=new int[maxLv];
		LevelData.skews=new float[maxLv];
		LevelData.textAlphas=new int[maxLv];
		LevelData.strokeAlphas=new int[maxLv];
		LevelData.spacings=new int[maxLv];

		//設定
		//まずすべてのレベル共通の設定
		for (int i = 0; i < maxLv; i++) {
			// -1 marks an empty grid or partner slot, which the flag getters skip; left at the
			// array default of 0, each level would wrongly flag index 0.
			LevelData.partnerA[i]=-1;
			LevelData.partnerB[i]=-1;
			LevelData.partnerC[i]=-1;
			LevelData.gridA[i]=-1;
			LevelData.gridB[i]=-1;
			LevelData.gridC[i]=-1;
			LevelData.gridD[i]=-1;
			LevelData.gridE[i]=-1;
			// Zero skew and zero spacing match the array defaults; only levels 5, 6, 7, 10, 11, 12
			// and 23 set a skew, and only 2, 8, 10, 12 and 24 set a spacing.
			LevelData.skews[i]=0;
			LevelData.textAlphas[i]=255;
			LevelData.strokeAlphas[i]=255;
			LevelData.spacings[i]=0;
		}

		// Each block below configures one level. The blocks aren't in numeric order (20 comes
		// after 22, and 8 after 29), but each index from 1 to 42 is written by exactly one block,
		// so moving a block changes nothing.
		LevelData.textColors[1]=0xFFFFFFFF;
		LevelData.strokeColors[1]=0xFF010101;
		LevelData.backgroundColors[1]=0xFF9CBAD7;
		// 1610 is the same number as 0x64A, so levels written with either form share one layout
		// value.
		LevelData.layoutType[1]=1610;
		// The looked-up index is stored as returned, and the lookup runs once per level on every
		// initLevels call.
		LevelData.fontNames[1]= FontManager.indexOfFont("Comfortaa-Bold");

		LevelData.textColors[2]=0xFFFFFFFF;
		LevelData.strokeColors[2]=0xFF010101;
		LevelData.backgroundColors[2]=0xFF818B9D;
		LevelData.gridA[2]=13;
		LevelData.gridB[2]=14;
		LevelData.gridC[2]=10;
		LevelData.layoutType[2]=1610;
		LevelData.fontNames[2]= FontManager.indexOfFont("Comfortaa-Bold");
		// A negative spacing; level 10 and level 12 go further with -10, while levels 8 and 24 use
		// positive values.
		LevelData.spacings[2]=-5;

		LevelData.textColors[3]=0xFF010101;
		LevelData.strokeColors[3]=0xFF010101;
		LevelData.backgroundColors[3]=0xFF7B6369;
		LevelData.gridA[3]=11;
		LevelData.gridB[3]=38;
		LevelData.layoutType[3]=1610;
		LevelData.fontNames[3]= FontManager.indexOfFont("DeliusUnicase-Bold");

		LevelData.textColors[4]=0xFFB4FF00;
		LevelData.strokeColors[4]=0xFF010101;
		LevelData.backgroundColors[4]=0xFFA5CDC1;
		LevelData.gridA[4]=35;
		LevelData.layoutType[4]=1610;
		LevelData.fontNames[4]= FontManager.indexOfFont("DeliusUnicase-Bold");

		LevelData.textColors[5]=0xFF1E90FF;
		LevelData.strokeColors[5]=0xFFFFFFFF;
		LevelData.backgroundColors[5]=0xFF9CBAD7;
		// Skews are small negative fractions, from -0.07f at level 7 to -0.3f at level 23.
		LevelData.skews[5]=-0.1f;
		LevelData.gridA[5]=36;
		LevelData.layoutType[5]=1610;
		LevelData.fontNames[5]= FontManager.indexOfFont("DeliusUnicase-Bold");

		LevelData.textColors[6]=0xFF010101;
		LevelData.strokeColors[6]=0xFF010101;
		LevelData.backgroundColors[6]=0xFF010101;
		LevelData.skews[6]=-0.15f;
		LevelData.gridA[6]=26;
		LevelData.layoutType[6]=1610;
		LevelData.fontNames[6]= FontManager.indexOfFont("DeliusUnicase-Bold");

		LevelData.textColors[7]=0xFF010101;
		LevelData.strokeColors[7]=0xFF010101;
		LevelData.backgroundColors[7]=0xFF010101;
		LevelData.skews[7]=-0.07f;
		LevelData.gridA[7]=26;
		LevelData.gridB[7]=31;
		LevelData.layoutType[7]=1610;
		LevelData.fontNames[7]= FontManager.indexOfFont("DeliusUnicase-Bold");


		//------------------------------------------------------------

		LevelData.textColors[9]=0xFF000000;
		LevelData.strokeColors[9]=0xFF010101;
		LevelData.backgroundColors[9]=0xFFFFC6E4;
		LevelData.gridA[9]=9;
		LevelData.gridB[9]=23;
		LevelData.layoutType[9]=1610;
		LevelData.fontNames[9]= FontManager.indexOfFont("Comfortaa-Bold");

		LevelData.textColors[10]=0xFF000000;
		LevelData.strokeColors[10]=0xFF010101;
		LevelData.backgroundColors[10]=0xFFA5CDC1;
		LevelData.gridA[10]=27;
		LevelData.layoutType[10]=1610;
		LevelData.skews[10]=-0.15f;
		LevelData.spacings[10]=-10;
		LevelData.fontNames[10]= FontManager.indexOfFont("ShortStack-Regular");

		//------------------------------------------------------------

		LevelData.textColors[14]=0xFF000000;
		LevelData.strokeColors[14]=0xFF010101;
		LevelData.backgroundColors[14]=0xFF9CBAD7;
		LevelData.gridA[14]=9;
		LevelData.gridB[14]=13;
		LevelData.gridC[14]=19;
		// Levels 14 to 19 each set partnerA to their own number minus one, for example 14 to 13
		// and 19 to 18.
		LevelData.partnerA[14]=13;
		LevelData.layoutType[14]=1610;
		LevelData.fontNames[14]= FontManager.indexOfFont("Comfortaa-Bold");

		LevelData.textColors[15]=0xFFFBE908;
		LevelData.strokeColors[15]=0xFF010101;
		LevelData.backgroundColors[15]=0xFF9CBAD7;
		LevelData.gridA[15]=19;
		LevelData.gridB[15]=13;
		LevelData.partnerA[15]=14;
		LevelData.layoutType[15]=1610;
		LevelData.fontNames[15] = FontManager.indexOfFont("Bangers");

		LevelData.textColors[16]=0xFF010101;
		LevelData.strokeColors[16]=0xFFFFFFFF;
		LevelData.backgroundColors[16]=0xFF9CBAD7;
		LevelData.gridA[16]=19;
		LevelData.partnerA[16]=15;
		LevelData.layoutType[16] = 0x64A;
		LevelData.fontNames[16] = FontManager.indexOfFont("Chewy");

		LevelData.textColors[17]=0xFFFF4081;
		LevelData.strokeColors[17]=0xFF010101;
		LevelData.backgroundColors[17]=0xFF9CBAD7;
		LevelData.gridA[17]=3;
		LevelData.partnerA[17]=16;
		LevelData.layoutType[17] = 0x64A;
		LevelData.fontNames[17] = FontManager.indexOfFont("Bangers");

		LevelData.textColors[18]=0xFF3339A5;
		LevelData.strokeColors[18]=0xFF3339A5;
		LevelData.backgroundColors[18]=0xFF9CBAD7;
		LevelData.partnerA[18]=17;
		// 0x2B is the layout value of levels 18 and 19 only.
		LevelData.layoutType[18] = 0x2B;
		LevelData.fontNames[18] = FontManager.indexOfFont("Chewy");

		LevelData.textColors[19]=0xFF5B5B5B;
		LevelData.strokeColors[19]=0xFF5B5B5B;
		LevelData.backgroundColors[19]=0xFF9CBAD7;
		LevelData.partnerA[19]=18;
		LevelData.layoutType[19] = 0x2B;
		LevelData.fontNames[19] = FontManager.indexOfFont("Chewy");

		LevelData.textColors[21]=0xFFFBE908;
		LevelData.strokeColors[21]=0xFF010101;
		LevelData.backgroundColors[21]=0xFF010101;
		LevelData.gridA[21]=13;
		LevelData.gridB[21]=17;
		LevelData.layoutType[21] = 0x64A;
		LevelData.fontNames[21] =  FontManager.indexOfFont("Chewy");

		LevelData.textColors[22]=0xFFFBE908;
		LevelData.strokeColors[22]=0xFFFFFFFF;
		LevelData.backgroundColors[22]=0xFF010101;
		// 0 is a real grid index, not "none"; getGridFlags marks slot 0 because its test is >= 0.
		LevelData.gridA[22]=0;
		LevelData.gridB[22]=37;
		LevelData.gridC[22]=11;
		LevelData.layoutType[22] = 0x64A;
		LevelData.fontNames[22] =  FontManager.indexOfFont("Chewy");

		LevelData.textColors[20]=0xFF8A2BE2;
		LevelData.strokeColors[20]=0xFFFFFFFF;
		LevelData.backgroundColors[20]=0xFF010101;
		LevelData.gridA[20]=20;
		LevelData.layoutType[20] = 0x64A;
		LevelData.fontNames[20] =  FontManager.indexOfFont("Lobster-Regular");

		LevelData.textColors[23]=0xFFFFFFFF;
		LevelData.strokeColors[23]=0xFF010101;
		LevelData.backgroundColors[23]=0xFF818B9D;
		LevelData.gridA[23]=5;
		LevelData.skews[23]=-0.3f;
		LevelData.layoutType[23] = 0x64A;
		LevelData.fontNames[23] =  FontManager.indexOfFont("Lobster-Regular");

		LevelData.textColors[11]=0xFFFF4081;
		LevelData.strokeColors[11]=0xFF010101;
		LevelData.backgroundColors[11]=0xFFEDAAB3;
		LevelData.gridA[11]=28;
		LevelData.gridB[11]=5;
		LevelData.skews[11]=-0.15f;
		LevelData.fontNames[11] =  FontManager.indexOfFont("AveriaGruesaLibre-Regular");
		LevelData.layoutType[11] = 0x64A;

		LevelData.textColors[12]=0xFF1E90FF;
		LevelData.strokeColors[12]=0xFF010101;
		LevelData.backgroundColors[12]=0xFFFFDD89;
		LevelData.gridA[12]=28;
		LevelData.gridB[12]=5;
		LevelData.skews[12]=-0.15f;
		LevelData.spacings[12]=-10;
		LevelData.fontNames[12] =  FontManager.indexOfFont("Orbitron-Regular");
		LevelData.layoutType[12] = 0x64A;

		LevelData.textColors[13]=0xFFFFFFFF;
		LevelData.strokeColors[13]=0xFF010101;
		LevelData.backgroundColors[13]=0xFFFFDD89;
		LevelData.gridA[13]=15;
		LevelData.gridB[13]=13;
		LevelData.gridC[13]=19;
		LevelData.gridD[13]=23;
		LevelData.fontNames[13] =  FontManager.indexOfFont("AveriaGruesaLibre-Regular");
		LevelData.layoutType[13] = 0x64A;

		//------------------------------------------------------------

		LevelData.textColors[25]=0xFFFFFFFF;
		LevelData.strokeColors[25]=0xFF010101;
		LevelData.backgroundColors[25]=0xFFEDAAB3;
		LevelData.gridA[25]=0;
		LevelData.gridB[25]=6;
		LevelData.gridC[25]=10;
		LevelData.fontNames[25] =  FontManager.indexOfFont("Comfortaa-Bold");
		LevelData.layoutType[25] = 0x64A;
		//------------------------------------------------------------

		LevelData.textColors[27]=0xFF010101;
		LevelData.strokeColors[27]=0xFFFFFFFF;
		LevelData.backgroundColors[27]=0xFF9CBAD7;
		LevelData.gridA[27]=12;
		LevelData.gridB[27]=3;
		// Level 27 has no font line, so fontNames[27] stays 0 from array creation.
		LevelData.layoutType[27] = 0x64A;

		//---

		LevelData.textColors[28]=0xFFFF0000;
		LevelData.strokeColors[28]=0xFF010101;
		LevelData.backgroundColors[28]=0xFF010101;
		LevelData.gridA[28]=16;
		LevelData.gridB[28]=11;
		LevelData.fontNames[28] =  FontManager.indexOfFont("SigmarOne");
		LevelData.layoutType[28] = 0x64A;

		//───
		LevelData.textColors[29]=0xFFFF0000;
		LevelData.strokeColors[29]=0xFF010101;
		LevelData.backgroundColors[29]=0xFF9CBAD7;
		LevelData.gridA[29]=16;
		LevelData.gridB[29]=11;
		LevelData.fontNames[29] =  FontManager.indexOfFont("SigmarOne");
		LevelData.layoutType[29] = 0x64A;

		//***------------------------------------------------------------
		LevelData.textColors[8]=0xFFFF4081;
		LevelData.strokeColors[8]=0xFFFFFFFF;
		// Level 8 sets no grid or partner slot, so both flag getters return all-false arrays for
		// it.
		LevelData.spacings[8]=15;
		LevelData.backgroundColors[8]=0xFFFFDD89;
		LevelData.layoutType[8] = 0x64A;
		LevelData.fontNames[8] =  FontManager.indexOfFont("Chewy");

		//------------------------------------------------------------
		LevelData.textColors[30]=0xFFFFFFFF;
		LevelData.strokeColors[30]=0xFF010101;
		LevelData.backgroundColors[30]=0xFFFFDD89;
		LevelData.gridA[30]=3;
		LevelData.gridB[30]=13;
		LevelData.gridC[30]=19;
		LevelData.layoutType[30] = 0x64A;
		LevelData.fontNames[30] =  FontManager.indexOfFont("DeliusUnicase-Bold");

		//------------------------------------------------------------
		LevelData.textColors[24]=0xFFFFFFFF;
		LevelData.strokeColors[24]=0xFFFF0000;
		LevelData.backgroundColors[24]=0xFF010101;
		LevelData.gridA[24]=25;
		LevelData.spacings[24]=10;
		LevelData.layoutType[24] = 0x64A;
		LevelData.fontNames[24] =  FontManager.indexOfFont("Comfortaa-Light");


		//------------------------------------------------------------
		LevelData.textColors[31]=0xFFFFFFFF;
		LevelData.strokeColors[31]=0xFF010101;
		LevelData.backgroundColors[31]=0xFF9CBAD7;
		LevelData.gridA[31]=3;
		LevelData.gridB[31]=13;
		LevelData.gridC[31]=0;
		LevelData.gridD[31]=23;
		LevelData.layoutType[31] = 0x64A;
		LevelData.fontNames[31] =  FontManager.indexOfFont("SigmarOne");


		//------------------------------------------------------------
		LevelData.textColors[26]=0xFFFFFFFF;
		LevelData.strokeColors[26]=0xFF010101;
		LevelData.backgroundColors[26]=0xFFFF6600;
		LevelData.gridA[26]=5;
		LevelData.layoutType[26] = 0x64A;
		LevelData.fontNames[26] =  FontManager.indexOfFont("Bangers");


		//------------------------------------------------------------
		LevelData.textColors[32]=0xFFFFFFFF;
		LevelData.strokeColors[32]=0xFF010101;
		// Levels 32 and 33 take their background from ColorUtil.withAlpha with 136 and a literal,
		// instead of a plain literal.
		LevelData.backgroundColors[32]=ColorUtil.withAlpha(136, 0xFF9CBF5F);
		LevelData.gridA[32]=0;
		LevelData.gridB[32]=10;
		LevelData.gridC[32]=3;
		// 0xA9 is the layout value shared by levels 32 to 40.
		LevelData.layoutType[32] = 0xA9;
		LevelData.fontNames[32] =  FontManager.indexOfFont("ShortStack-Regular");

		//------------------------------------------------------------
		LevelData.textColors[33]=0xFF010101;
		LevelData.strokeColors[33]=0xFFFFFFFF;
		LevelData.backgroundColors[33]=ColorUtil.withAlpha(136, 0xFFF7906E);
		LevelData.gridA[33]=10;
		LevelData.gridC[33]=7;
		LevelData.layoutType[33] = 0xA9;
		LevelData.fontNames[33] =  FontManager.indexOfFont("Comfortaa-Bold");

		//------------------------------------------------------------
		LevelData.textColors[34]=0xFFFFFFFF;
		LevelData.strokeColors[34]=0xFF010101;
		LevelData.backgroundColors[34]=0xFFE47886;
		LevelData.gridA[34]=10;
		LevelData.gridC[34]=5;
		LevelData.layoutType[34] = 0xA9;
		LevelData.fontNames[34] =  FontManager.indexOfFont("Comfortaa-Light");

		//------------------------------------------------------------
		LevelData.textColors[35]=0xFFFFFFFF;
		LevelData.strokeColors[35]=0xFF010101;
		LevelData.backgroundColors[35]=0xFF9CBAD7;
		LevelData.gridA[35]=38;
		LevelData.gridB[35]=35;
		LevelData.gridC[35]=3;
		LevelData.layoutType[35] = 0xA9;
		LevelData.fontNames[35] =  FontManager.indexOfFont("Quicksand-Light");

		//------------------------------------------------------------
		LevelData.textColors[36]=0xFF010101;
		LevelData.backgroundColors[36]=0xFFFFCD52;
		LevelData.strokeColors[36]=0xFFFFFFFF;
		LevelData.gridA[36]=10;
		LevelData.partnerA[36]=7;
		LevelData.layoutType[36] = 0xA9;
		LevelData.fontNames[36] =  FontManager.indexOfFont("Comfortaa-Light");

		//------------------------------------------------------------
		LevelData.textColors[37]=0xFFFBE908;
		LevelData.backgroundColors[37]=0xFFA5CDC1;
		LevelData.strokeColors[37]=0xFF010101;
		LevelData.gridA[37]=11;
		LevelData.gridB[37]=23;
		LevelData.layoutType[37] = 0xA9;
		LevelData.fontNames[37] =  FontManager.indexOfFont("DeliusUnicase-Bold");

		//------------------------------------------------------------
		LevelData.textColors[38]=0xFFFBE908;
		LevelData.backgroundColors[38]=0xFF9CBAD7;
		LevelData.strokeColors[38]=0xFF010101;
		LevelData.gridA[38]=10;
		LevelData.layoutType[38] = 0xA9;
		LevelData.fontNames[38] =  FontManager.indexOfFont("GloriaHallelujah");

		//------------------------------------------------------------
		LevelData.textColors[39]=0xFFFF4081;
		LevelData.backgroundColors[39]=0xFF9CBAD7;
		LevelData.strokeColors[39]=0xFF010101;
		LevelData.gridA[39]=13;
		LevelData.gridB[39]=17;
		LevelData.layoutType[39] = 0xA9;
		LevelData.fontNames[39] =  FontManager.indexOfFont("DeliusUnicase-Bold");

		//------------------------------------------------------------
		LevelData.textColors[40]=0xFFFFFDC2;
		LevelData.backgroundColors[40]=0xFF9CBAD7;
		LevelData.strokeColors[40]=0xFFFF4081;
		LevelData.gridA[40]=18;
		LevelData.layoutType[40] = 0xA9;
		LevelData.fontNames[40] =  FontManager.indexOfFont("Lobster-Regular");

		//------------------------------------------------------------
		LevelData.textColors[41]=0xFFFFFFFF;
		LevelData.backgroundColors[41]=0xFFFF6600;
		LevelData.strokeColors[41]=0xFF010101;
		LevelData.gridA[41]=11;
		LevelData.partnerA[41]=6;
		LevelData.fontNames[41] =  FontManager.indexOfFont("Bangers");
		// 0xB is the layout value of levels 41 and 42.
		LevelData.layoutType[41] = 0xB;

		//------------------------------------------------------------
		LevelData.textColors[42]=0xFFFFFFFF;
		LevelData.strokeColors[42]=0xFF010101;
		LevelData.backgroundColors[42]=0xFFA5CDC1;
		// Level 42 is the only level with two partners, and it has no grid or font line;
		// getPartnerFlags(42) marks slots 8 and 7.
		LevelData.partnerA[42]=8;
		LevelData.partnerB[42]=7;
		LevelData.layoutType[42] = 0xB;
	}
	/**
	 * Builds a 42-slot mask with true at each index held in the level's five grid slots. For
	 * example, level 13 holds 15, 13, 19, 23 and -1, so slots 13, 15, 19 and 23 become true and
	 * the -1 is skipped. Two slots holding the same index set one flag. lv must be 0 to 42, and
	 * initLevels must have run.
	 */
	public static boolean[] getGridFlags(int lv) {
		boolean[] gridFlag=new boolean[42];

		for(int i=0;i<42;i++)
		{
			// New boolean arrays already start false; this loop makes that explicit.
			gridFlag[i]=false;
		}

		if(LevelData.gridA[lv]>=0)
		{
			gridFlag[LevelData.gridA[lv]]=true;
		}
		if(LevelData.gridB[lv]>=0)
		{
			gridFlag[LevelData.gridB[lv]]=true;
		}
		if(LevelData.gridC[lv]>=0)
		{
			gridFlag[LevelData.gridC[lv]]=true;
		}
		if(LevelData.gridD[lv]>=0)
		{
			gridFlag[LevelData.gridD[lv]]=true;
		}
		if(LevelData.gridE[lv]>=0)
		{
			gridFlag[LevelData.gridE[lv]]=true;
		}

		return gridFlag;
	}

	public static void loadLevelFiles()
	{
		// The directory path is read from AppSettings at each call, so changing presetDir affects
		// the next load.
		File dir = new File(AppSettings.presetDir);
		if (dir.exists() == false){
			// An early return leaves levelFiles unchanged, which is null if no earlier load
			// succeeded.
			return ;
		}
		File[] files_temp = dir.listFiles(new FilenameFilter() {
					public boolean accept(File dir, String name) {
						// Only names ending in ".dat", so "x.dat.bak" is left out.
						return name.endsWith(".dat");
					}
		});
		// The files are sorted in place below because File.listFiles gives no guaranteed order.
		levelFiles = files_temp;

		//日付順に並べる

		int i,j;
		File file_temp;

		// A bubble sort by lastModified, newest first. Each outer pass i moves the oldest file
		// among the first length-i entries to position length-1-i. For example, timestamps [5, 9,
		// 7] become [9, 5, 7], then [9, 7, 5] on pass 0, and pass 1 swaps nothing. Equal
		// timestamps are never swapped, so they keep the listed order.
		for(i=0;i<levelFiles.length-1;i++)
		{
			for(j=0;j<levelFiles.length-1-i;j++)
			{
				if(levelFiles[j].lastModified()<levelFiles[j+1].lastModified())
				{
					file_temp=levelFiles[j];
					levelFiles[j]=levelFiles[j+1];
					levelFiles[j+1]=file_temp;
				}
			}
		}
	}
	/**
	 * Same scheme as getGridFlags over the three partner slots and a 19-slot mask; level 42 (8 and
	 * 7) gives true at 7 and 8, and levels with every slot at -1 give all false.
	 */
	public static boolean[] getPartnerFlags(int lv) {
		boolean[] partnerFlag=new boolean[19];

		for(int i=0;i<19;i++)
		{
			partnerFlag[i]=false;
		}

		if(LevelData.partnerA[lv]>=0)
		{
			partnerFlag[LevelData.partnerA[lv]]=true;
		}
		if(LevelData.partnerB[lv]>=0)
		{
			partnerFlag[LevelData.partnerB[lv]]=true;
		}
		if(LevelData.partnerC[lv]>=0)
		{
			partnerFlag[LevelData.partnerC[lv]]=true;
		}

		return partnerFlag;
	}
	public static int getLevelCount() {
		// Reports 0 when no load has found the directory, rather than failing on the null array.
		return levelFiles == null ? 0 : levelFiles.length;
	}
	public static boolean isValidLevel(int lv) {
		boolean b=false;

		// Levels for files start at 2. With 3 files, levels 2, 3 and 4 pass, while 1 and 5 fail,
		// and any level fails while levelFiles is null or empty.
		b = lv >= 2 && levelFiles != null && levelFiles.length != 0 && lv < levelFiles.length + 2;

		return b;
	}
	public static String getLevelName(int lv) {
		// Subtracting 2 maps level 2 to the newest file. The result is whatever AppUtil.readFile
		// returns for that file's path. Call this only when isValidLevel(lv) is true, since other
		// values fall outside levelFiles.
		return AppUtil.readFile(levelFiles[lv - 2].toString());
	}
}
