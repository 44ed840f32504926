/*
 * Builds one list of typefaces and display names, fontCache, which the rest of the app searches by
 * name. initFonts fills it in a fixed order: the default typeface at index 0, then fonts from
 * appDir and the download folder, then bundled asset fonts, then device fonts. The device fonts
 * are either all of them or a deduplicated set kept in a cache file. Folder paths come from
 * AppSettings, so loadSettings must have run first. Load failures are caught and become empty
 * lists or Typeface.DEFAULT entries.
 */
package com.selrovo.cutextlight;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Environment;

import com.selrovo.cutextlight.levels.AppUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class FontManager {

    /**
     * Replaced by each initFonts call; getFontName reads it without checks, while indexOfFont and
     * getTypeface guard against null.
     */
    public static FontEntries fontCache;
    public static Typeface catTypeface;
    public static String[] catNames;

    /**
     * Loads every font file in the first existing system font folder, with no deduplication; used
     * when showSystemFonts is on.
     */
    private static FontEntries loadSystemFonts() {
        FontEntries fontEntries = new FontEntries();

        // Folders are tried in this order and the first that exists is used; if none exists the
        // result is empty.
        File fl = new File("/system/font");
        if (!fl.exists()) fl = new File("/system/fonts");
        if (!fl.exists()) fl = new File("/data/fonts");
        if (!fl.exists()) {
            fontEntries.names = new String[0];
            fontEntries.typefaces = new Typeface[0];
            return fontEntries;
        }

        File[] files = fl.listFiles(new FilenameFilter() {
            public boolean accept(File file, String name) {
                return isFontFile(name);
            }
        });

        // A file that fails to load still takes a slot, holding Typeface.DEFAULT, so indexes keep
        // matching the files.
        fontEntries.typefaces = new Typeface[files.length];
        for (int i = 0; i < fontEntries.typefaces.length; ++i) {
            try {
                fontEntries.typefaces[i] = Typeface.createFromFile(files[i].toString());
            } catch (Exception e) {
                fontEntries.typefaces[i] = Typeface.DEFAULT;
            }
        }

        // 파일명을 가져옴
        fontEntries.names = new String[files.length];
        for (int i = 0; i < files.length; i++) {
            try {
                if (fontEntries.typefaces[i] != null) {
                    // fileBaseName strips only .ttf, so /system/fonts/Roboto.ttf yields Roboto
                    // while Foo.otf keeps its name as Foo.otf.
                    fontEntries.names[i] = fileBaseName(files[i].toString());
                } else {
                    fontEntries.names[i] = "";
                }
            } catch (Exception e) {
                fontEntries.names[i] = "";
            }
            files[i] = null;
        }

        return fontEntries;
    }

    /**
     * Returns device fonts that render the first character of testString1 differently from one
     * another. A non-empty cache file in tempDir, holding one font path per line, is loaded
     * directly. Otherwise the font folder is scanned and filtered, and the kept paths are written
     * to that file so later calls take the fast branch.
     */
    private static FontEntries loadFontCache(String testString1, Context context) {
        FontEntries fontEntries = new FontEntries();
        File fl;
        File flFave = new File(AppSettings.tempDir+ "puretypefacelist2.txt");
        String strPureTypefaceList = AppUtil.readFile(flFave.toString());

        try {
            if ((null != strPureTypefaceList) &&
                    (flFave.length() > 0L)) {
                // split drops trailing empty strings, so a final newline adds no empty entry.
                String[] strPaths = strPureTypefaceList.split("\n");
                fontEntries.names = new String[strPaths.length];
                fontEntries.typefaces = new Typeface[strPaths.length];

                for (int i = 0; i < strPaths.length; i++) {
                    try {
                        fontEntries.names[i] = fileBaseName(strPaths[i]);
                        fontEntries.typefaces[i] = Typeface.createFromFile(strPaths[i]);
                    }  catch (Exception e) {
                        // A path that fails to load keeps its slot with an empty name and
                        // Typeface.DEFAULT.
                        fontEntries.names[i] = "";
                        fontEntries.typefaces[i] = Typeface.DEFAULT;
                    }
                }
                return fontEntries;

            } else {
                fl = new File("/system/font");
                if (!fl.exists()) fl = new File("/system/fonts");
                if (!fl.exists()) fl = new File("/data/fonts");
                if (!fl.exists()) {
                    fontEntries.names = new String[0];
                    fontEntries.typefaces = new Typeface[0];
                    return fontEntries;
                }

                File[] files = fl.listFiles(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String name) {
                        return isFontFile(name);
                    }
                });

                fontEntries.typefaces = new Typeface[files.length];
                for (int i = 0; i < fontEntries.typefaces.length; ++i) {
                    try {
                        fontEntries.typefaces[i] = Typeface.createFromFile(files[i].toString());
                    } catch (Exception e) {
                        fontEntries.typefaces[i] = Typeface.DEFAULT;
                    }
                }

                // Each font draws the first character of testString1 at text size 5, and fonts
                // with equal bounds width and height are treated as duplicates.
                Paint paint = new Paint();
                Rect[] bounds = new Rect[fontEntries.typefaces.length];
                new Rect();
                boolean[] check = new boolean[fontEntries.typefaces.length];

                paint.setColor(Color.BLACK);
                paint.setTextSize(5);
                paint.setStyle(Style.FILL);
                paint.setAntiAlias(true);
                paint.setTextAlign(Align.LEFT);

                for (int index = 0; index < fontEntries.typefaces.length; index++) {
                    if (fontEntries.typefaces[index] != null) {
                        paint.setTypeface(fontEntries.typefaces[index]);

                        bounds[index] = new Rect();
                        paint.getTextBounds(testString1, 0, 1, bounds[index]);
                    }
                }

                // Index 0 is always kept. Each kept i is compared with every later j: j is kept
                // when the bounds differ and its width exceeds 1, left unchanged when they differ
                // but its width is 1 or less, and dropped when they match. A later kept i can
                // overwrite j. Example with widths 3, 3, 4 and equal heights: i 0 drops 1 and
                // keeps 2, i 1 is skipped, giving kept, dropped, kept.
                check[0] = true;

                for (int i = 0; i < fontEntries.typefaces.length - 1; i++) {
                    if (check[i]) {
                        for (int j = i + 1; j < fontEntries.typefaces.length; j++) {
                            if ((fontEntries.typefaces[i] != null) && (fontEntries.typefaces[j] != null) &&
                                    ((bounds[i].width() != bounds[j].width()) ||
                                            (bounds[i].height() != bounds[j].height()))) {
                                if (bounds[j].width() > 1) {
                                    check[j] = true;
                                }
                            } else {
                                check[j] = false;
                            }
                        }
                    }
                }

                // Counts with the same test as the write loop below, so the filtered arrays are
                // sized exactly; paths containing the DroidSansFallback resource string are
                // excluded.
                int numFonts = 0;
                for (int i = 0; i < check.length; i++) {
                    if ((check[i] != false) &&
                            (!files[i].toString().contains(context.getResources().getString(R.string.DroidSansFallback))) &&
                            (fontEntries.typefaces[i] != null)) {
                        numFonts++;
                    }
                }

                FontEntries filtered = new FontEntries();
                filtered.typefaces = new Typeface[numFonts];
                filtered.names = new String[numFonts];

                // The cache file is rewritten with only the kept paths, so the next call skips
                // scanning and measuring.
                FileWriter out = new FileWriter(AppSettings.tempDir + "puretypefacelist2.txt");
                for (int i = 0, index = 0; i < check.length; i++) {
                    try {
                        if ((check[i] != false) &&
                                (!files[i].toString().contains(context.getResources().getString(R.string.DroidSansFallback))) &&
                                (fontEntries.typefaces[i] != null)) {
                            filtered.typefaces[index] = fontEntries.typefaces[i];
                            // 파일명을 가져옴
                            filtered.names[index] = fileBaseName(files[i].toString());
                            // 쓰기
                            out.write(files[i] + "\n");
                            index++;
                        }
                        files[i] = null;
                    } catch (Exception e) {
                    }
                }

                out.flush();
                out.close();

                fontEntries.names = null;
                fontEntries.typefaces = null;

                return filtered;
            }
        } catch (Exception e) {
            // On any failure the result is empty and a non-empty cache file is deleted, so the
            // next call rescans instead of rereading it.
            fontEntries = new FontEntries();
            fontEntries.names = new String[0];
            fontEntries.typefaces = new Typeface[0];
            fl = new File(AppSettings.tempDir + "puretypefacelist2.txt");
            if (fl.length() > 0L) {
                try {
                    fl.delete();
                } catch (Exception e1) {
                }
            }
        }

        return fontEntries;
    }

    /**
     * No null or range check: initFonts must have built fontCache, and position must lie within
     * its names.
     */
    public static String getFontName(int position) {
        return fontCache.names[position];
    }

    /**
     * Walks dir and all its subfolders, collecting files whose full path contains .ttf or .otf;
     * because the whole path is tested, a folder name containing .ttf makes every file inside it
     * match.
     */
    private static List<File> findFontFiles(File dir) {
        List<File> result = new ArrayList<File>();
        // A missing or unreadable folder lists as null and adds nothing.
        File[] files = dir.listFiles();
        if (files == null) {
            return result;
        }

        for (File f : files) {
            if (f.isDirectory()) {
                result.addAll(findFontFiles(f));
            } else {
                String name = f.toString();
                boolean yes = name.contains(".ttf") ? true : (name.contains(".otf") ? true : false);
                if (yes) {
                    result.add(f);
                }
            }
        }
        return result;
    }

    /**
     * Loads the fixed asset font and its name list; isCatName reads catNames, so this must run
     * before it.
     */
    public static void initCatFont(Context context) {
        catTypeface = Typeface.createFromAsset(context.getAssets(), "font/ttf-en/Cat.ttf");
        catNames = context.getResources().getStringArray(R.array.cacat);
    }

    /**
     * Case-sensitive substring match anywhere in the name: a.TTF fails while a.ttf.bak passes.
     */
    static boolean isFontFile(String name) {
        return name.contains(".ttf") ? true : (name.contains(".otf") ? true : false);
    }

    /**
     * Returns the slot of the first name equal to fontName when its typeface is not null. It
     * returns -1 when the cache is not built, and 0, the default font slot, for an unknown name or
     * a null typeface. Example with names Default, A, B: B gives 2, Z gives 0.
     */
    public static int indexOfFont(String fontName) {
        int index = 0;

        if (fontCache==null) return -1;
        else if (fontCache.typefaces==null) return -1;
        else if (fontCache.names==null) return -1;

        for (int i = 0; i < fontCache.names.length; i++) {
            if (fontCache.names[i].equals(fontName)) {
                if (fontCache.typefaces[i] != null) //true font.
                {
                    return i;
                } else {
                    index = 0;
                }
                break;
            }
        }

        return index;
    }

    /**
     * Collects font files directly in appDir, not its subfolders, followed by those anywhere under
     * downloadDir.
     */
    private static FontEntries loadDownloadFonts() {
        FontEntries fontEntries = new FontEntries();
        try {
            File fl = new File(AppSettings.appDir);
            File[] files = fl.listFiles(new FilenameFilter() {
                public boolean accept(File file, String name) {
                    return isFontFile(name);
                }
            });

            // downloadDir stays null if path setup in loadSettings failed; a download folder under
            // external storage is used instead and stored back.
            if (AppSettings.downloadDir == null) {
                AppSettings.downloadDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/download/");
            }

            List<File> downloadList = findFontFiles(AppSettings.downloadDir);
            // Arrays are sized for every file found; a file that fails to load keeps its slot with
            // Typeface.DEFAULT and an empty name.
            int numAll = files.length + downloadList.size();
            fontEntries.typefaces = new Typeface[numAll];
            fontEntries.names = new String[numAll];
            int index = 0;
            for (int i = 0; (i < files.length) && (i < fontEntries.names.length); i++) {
                try {
                    fontEntries.typefaces[index] = Typeface.createFromFile(files[i]);
                    fontEntries.names[index] = fileBaseName(files[i].toString());
                } catch (Exception e) {
                    fontEntries.typefaces[index] = Typeface.DEFAULT;
                    fontEntries.names[index] = "";
                }
                index++;
            }

            for (int i = 0; (i < downloadList.size()) && (index < fontEntries.names.length); i++) {
                try {
                    fontEntries.typefaces[index] = Typeface.createFromFile(downloadList.get(i));
                    fontEntries.names[index] = fileBaseName(downloadList.get(i).toString());
                } catch (Exception e) {
                    fontEntries.typefaces[index] = Typeface.DEFAULT;
                    fontEntries.names[index] = "";
                }
                index++;
            }
        } catch (Exception e) {
            // Any exception, including files being null when appDir cannot be listed, empties both
            // arrays, so download-folder fonts are lost as well.
            fontEntries.typefaces = new Typeface[0];
            fontEntries.names = new String[0];
        }

        return fontEntries;
    }

    /**
     * Rebuilds fontCache; must follow AppSettings.loadSettings, which supplies the folders and the
     * showSystemFonts choice.
     */
    public static void initFonts(Context context) {
        try {
            String testString1 = context.getResources().getString(R.string.compareExample1);
            String testString2 = context.getResources().getString(R.string.compareExample2);

            if (catTypeface == null) {
                initCatFont(context);
            }

            // fontCache is replaced before loading, so an exception later leaves this new,
            // possibly empty or partly filled, object in place.
            fontCache = new FontEntries();
            FontEntries catFonts = new FontEntries();
            FontEntries downloadFonts = new FontEntries();
            FontEntries systemFonts = new FontEntries();
            catFonts = loadAssetFonts(context);
            downloadFonts = loadDownloadFonts();

            //전체 폰트를 불러옴
            if (AppSettings.showSystemFonts) {
                systemFonts = loadSystemFonts();
            } // 정해진 폰트만 불러옴
            else {
                systemFonts = loadFontCache(testString1, context);
            }

            // One extra slot holds the default font at index 0. Example: 2 download, 3 asset and
            // 10 system fonts give 16 slots, with the asset fonts at 3 to 5.
            fontCache.typefaces = new Typeface[systemFonts.typefaces.length + catFonts.typefaces.length + downloadFonts.typefaces.length + 1];
            fontCache.names = new String[fontCache.typefaces.length];

            fontCache.typefaces[0] = Typeface.DEFAULT;
            fontCache.names[0] = context.getResources().getText(R.string.defaultFont).toString();

            int index = 1;
            for (int i = 0; i < downloadFonts.typefaces.length; i++) {
                fontCache.typefaces[index] = downloadFonts.typefaces[i];
                fontCache.names[index] = downloadFonts.names[i];
                index++;
            }

            // Drops the temporary list's references once they are copied.
            downloadFonts.typefaces = null;
            downloadFonts.names = null;

            for (int i = 0; i < catFonts.typefaces.length; i++) {
                fontCache.typefaces[index] = catFonts.typefaces[i];
                fontCache.names[index] = catFonts.names[i];
                index++;
            }

            catFonts.names = null;
            catFonts.typefaces = null;

            for (int i = 0; i < systemFonts.typefaces.length; i++) {
                fontCache.typefaces[index] = systemFonts.typefaces[i];
                fontCache.names[index] = systemFonts.names[i];
                index++;
            }

            systemFonts.typefaces = null;
            systemFonts.names = null;

        } catch (Exception e) {
        }
    }

    /**
     * Counts font files in the asset folder first, then fills arrays of exactly that size; an
     * IOException from listing yields empty arrays.
     */
    private static FontEntries loadAssetFonts(Context context) {
        String ttfSuffix = context.getResources().getString(R.string.ttf);
        String fonts = context.getResources().getString(R.string.fontPath);

        FontEntries fontEntries = new FontEntries();
        try {
            String[] list = context.getAssets().list(fonts);

            int numList = 0;
            for (int i = 0; i < list.length; i++) {
                if (isFontFile(list[i])) {
                    numList++;
                }
            }

            fontEntries.typefaces = new Typeface[numList];
            fontEntries.names = new String[numList];
            int index = 0;
            for (int i = 0; i < list.length; i++) {
                if (isFontFile(list[i])) {
                    try {
                        fontEntries.typefaces[index] = Typeface.createFromAsset(context.getAssets(), fonts + "/" + list[i]);
                        // remove the extension given by R.string.ttf
                        fontEntries.names[index] = list[i].replace(ttfSuffix, "");
                    } catch (Exception e) {
                        fontEntries.typefaces[index] = Typeface.DEFAULT;
                        fontEntries.names[index] = "";
                    }

                    index++;
                }
            }
        } catch (IOException e) {
            fontEntries.typefaces = new Typeface[0];
            fontEntries.names = new String[0];
        }

        return fontEntries;
    }

    /**
     * Needs initCatFont to have set catNames; matches by exact string equality.
     */
    public static boolean isCatName(String fontName) {
        for (int i = 0; i < catNames.length; i++) {
            if (catNames[i].equals(fontName)) {
                return true;
            }
        }

        return false;
    }

    /**
     * fontName must not be null. Names that are not found map to index 0 through indexOfFont, and
     * that slot holds Typeface.DEFAULT after initFonts.
     */
    public static Typeface getTypeface(String fontName) {
        if (fontName.equals(""))
            return Typeface.DEFAULT;
        else if (fontCache==null)
            return Typeface.DEFAULT;
        else if (fontCache.typefaces==null)
            return Typeface.DEFAULT;
        else if (fontCache.names==null)
            return Typeface.DEFAULT;

        int index = indexOfFont(fontName);
        if ((index >= 0) && (index < fontCache.typefaces.length)) {
            try {
                return fontCache.typefaces[index];
            } catch (Exception e) {
                return Typeface.DEFAULT;
            }
        }

        return Typeface.DEFAULT;
    }

    /**
     * Keeps the text after the last slash and removes every .ttf in it, so
     * /system/fonts/NotoSans.ttf becomes NotoSans. A path with no slash gives lastIndexOf -1, so
     * the whole string is kept.
     */
    private static String fileBaseName(String str) {
        String baseName = "";
        try {
            baseName = str.substring(str.lastIndexOf("/") + 1).replace(".ttf", "");
        } catch (Exception e) {
        }
        return baseName;
    }
}
