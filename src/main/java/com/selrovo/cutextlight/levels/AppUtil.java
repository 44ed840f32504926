/*
 * Renders the preview's background and text into an off-screen bitmap and saves it through
 * BitmapUtil, reads and writes whole text files, finds a content URI in a Bundle and extracts
 * digits from strings. checkResources and hasBrokenResources probe the same shared state:
 * AppSettings.autoSaveDir, FontManager.fontCache.names and BitmapUtil.tileShader. checkResources
 * loads whatever is missing, while hasBrokenResources only reports it.
 */
package com.selrovo.cutextlight.levels;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.TypedValue;

import com.selrovo.cutextlight.AppSettings;
import com.selrovo.cutextlight.FontManager;
import com.selrovo.cutextlight.PreViewer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Screenshot, resource validation, file I/O, and misc app utilities.
 */
public final class AppUtil {

    /**
     * The cast truncates, so 10 dp at a density of 2.75 gives 27 px, not 28.
     */
    public static int dpToPx(int dp, Context context){
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Output is computeScaledSize() wide and getImageSize() tall. Text is scaled by that height
     * over the preview box height, so a 500 px box saved at 1000 px gives s = 2. The File is
     * returned even if saving failed, because saveBitmap only prints its errors.
     */
    public static File saveScreenshot(boolean adapt, PreViewer viewer) {
        int scaledSize = AppSettings.getImageSize();
        int saveRatio = AppSettings.computeScaledSize();
        // A background alpha below 255 forces PNG so the transparency is kept, whatever
        // AppSettings.saveFormat is.
        int format = viewer.bgPrinter.alpha < 255 ? 1 : 0;
        Bitmap bitmap_scaled = Bitmap.createBitmap(saveRatio, scaledSize, Bitmap.Config.ARGB_8888);
        Canvas cv = new Canvas(bitmap_scaled);
        double xs = (double) scaledSize;
        double ys = viewer.boxBottom - viewer.boxTop;
        double s = xs / ys;
        File imageChosen;
        viewer.getBgPrinter().cachedBitmap = null;
        viewer.getBgPrinter().draw(cv);
        viewer.getTextPrinter().drawText(cv, new Rect( 0, 0, saveRatio, scaledSize), s);
        if (format != 0) {
            imageChosen = new File(AppSettings.buildFilePath(adapt, Bitmap.CompressFormat.PNG.ordinal(), ""));
            BitmapUtil.saveBitmap(bitmap_scaled, imageChosen.toString(), Bitmap.CompressFormat.PNG);
        } else {
            imageChosen = new File(AppSettings.buildFilePath(adapt, AppSettings.saveFormat.ordinal(), ""));
            BitmapUtil.saveBitmap(bitmap_scaled, imageChosen.toString(), AppSettings.saveFormat);
        }
        return imageChosen;
    }

    public static String findContentUri(Bundle bundle) {
        for (String key : bundle.keySet()) {
            String text = String.valueOf(bundle.get(key));
            if (text.contains("content://")) {
                return text;
            }
        }
        return "";
    }

    public static String readFile(String location) {
        StringBuilder returnString = new StringBuilder();
        File file = new File(location);
        // Every line gets a trailing '\n', so a final newline is always added. A missing file or
        // an IOException yields null, and an empty file yields an empty string.
        if (file.exists()) {
            try {
                BufferedReader fin = new BufferedReader(new FileReader(file));
                while (true) {
                    String temp = fin.readLine();
                    if (temp == null) {
                        break;
                    }
                    returnString.append(temp).append('\n');
                }
                fin.close();
                return returnString.toString();
            } catch (IOException e) {}
        }
        return null;
    }

    // The probing calls throw when the shared state has not been loaded yet.
    public static void checkResources(Context context) {
        // charAt(1) throws when autoSaveDir is null or shorter than two characters, which triggers
        // a settings reload.
        try {
            AppSettings.autoSaveDir.charAt(1);
        } catch (Exception e) {
            AppSettings.loadSettings(context);
        }
        try {
            // Throws when fontCache, its names array or its first entry is null, or when names is
            // empty; fonts are then initialised.
            FontManager.fontCache.names[0].length();
        } catch (Exception e) {
            FontManager.initFonts(context);
        }
        try {
            if (BitmapUtil.tileShader == null) {
                BitmapUtil.initPaints(context.getResources());
            }
        } catch (Exception e) {
        }
    }

    public static void writeFile(String location, String data) {
        try {
            // FileWriter truncates any existing file, and every failure is swallowed, so callers
            // get no signal.
            FileWriter file = new FileWriter(location);
            file.write(data);
            file.flush();
            file.close();
        } catch (Exception e) {
        }
    }

    public static boolean hasBrokenResources() {
        boolean vacant = false;
        try {
            AppSettings.autoSaveDir.charAt(1);
        } catch (Exception e) {
            vacant = true;
        }
        try {
            FontManager.fontCache.names[0].length();
        } catch (Exception e) {
            vacant = true;
        }
        try {
            // A null tileShader alone makes the result true, whatever the first two probes found.
            if (BitmapUtil.tileShader != null) {
                return vacant;
            }
            return true;
        } catch (Exception e3) {
            return vacant;
        }
    }

    public static int parseDigits(String inputstr) {
        String outputstr = "";
        for (int i = 0; i < inputstr.length(); i += 1) {
            try {
                // Each character that parses as a one-digit number is appended and anything else
                // is dropped, so "a1b-2" becomes 12.
                outputstr = new StringBuilder(String.valueOf(outputstr)).append(Integer.parseInt(inputstr.substring(i, i + 1))).toString();
            } catch (Exception e) {
            }
        }
        try {
            // No digits, or more digits than an int holds, gives 0.
            return Integer.parseInt(outputstr);
        } catch (Exception e2) {
            return 0;
        }
    }
}
