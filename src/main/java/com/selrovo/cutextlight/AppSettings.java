/*
 * Holds process-wide settings and storage paths as static fields that the rest of the app reads
 * directly. loadSettings fills the fields from the default SharedPreferences, which keep numbers
 * as strings. It then derives folder paths and file-name parts from storage roots and string
 * resources. createDirectories builds the folders those paths name, and buildFilePath and
 * createTempName assemble file paths from the stored parts. loadSettings must therefore run before
 * the others: until then the path and suffix fields are null and the numeric fields hold their
 * initializer defaults.
 */
package com.selrovo.cutextlight;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap.CompressFormat;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.selrovo.cutextlight.levels.BitmapUtil;

import java.io.File;
import java.util.Random;

public final class AppSettings {

    /**
     * These initial values match the defaults loadSettings passes when a preference key is
     * missing.
     */
    public static int imageSize = 480;
    public static int imageRatio = 1610;
    public static int imageQuality = 100;
    public static int textPhotoSize = 1440;
    public static boolean showFontName = true;
    public static boolean showSystemFonts = false;
    /**
     * Both stay null until loadSettings maps the stored format strings, and an unrecognised string
     * leaves them unchanged.
     */
    public static CompressFormat saveFormat;
    public static CompressFormat photoFormat;
    public static String tempDir;
    public static String autoSaveDir;
    public static String appDir;
    public static String msgDir;
    public static String photoDir;
    public static String presetDir;
    public static File downloadDir;
    public static int counter = 0;
    public static boolean ready = false;
    public static int textSize = 1;
    public static boolean busy = false;
    public static String filesDirPath;
    public static String gifSuffix;
    public static String jpgSuffix;
    public static String webpSuffix;
    public static String pngSuffix;
    /**
     * Name parts read from string resources in loadSettings; buildFilePath and createTempName
     * concatenate them as they are, so they are null before that call.
     */
    private static String animatedTempName;
    private static String staticTempName;
    private static String cuPrefix;
    private static String mp4Suffix;
    private static String datSuffix;

    /**
     * Passes the ratio and size settings to BitmapUtil.scaleForAspect and returns its result.
     */
    public static int computeScaledSize() {
        return BitmapUtil.scaleForAspect(imageRatio, imageSize);
    }

    /**
     * Returns a random line from the tip array when the last two letters of the locale's language
     * code are ko, en or ja, otherwise the single example string.
     */
    public static String randomTip(Activity activity) {
        Configuration config = activity.getResources().getConfiguration();
        String lang = config.locale.getLanguage();
        // Only the final two letters decide the branch: a three-letter code such as fil yields il.
        String countryCode = lang.substring(lang.length() - 2);

        String str = "";

        if (countryCode.equals("ko") || countryCode.equals("en") || countryCode.equals("ja")) {
            String[] tips = activity.getResources().getStringArray(R.array.tip);
            Random generator = new Random();
            // nextInt picks each index with equal chance from 0 to tips.length - 1.
            int randIndex = generator.nextInt(tips.length);
            if (randIndex >= tips.length) randIndex = tips.length - 1;
            else if (randIndex < 0) randIndex = 0;
            // Tips store line breaks as the literal text CRLF, which is turned here into newline
            // characters.
            str = tips[randIndex].replace("CRLF", "\n");
        } else {
            str = activity.getResources().getString(R.string.example);
        }

        return str;
    }

    /**
     * Builds directory + name part + fileName + extension. Manual saves go to tempDir with the
     * fixed static name, so they reuse one path per fileName and extension. Auto-saves go to
     * autoSaveDir with a timestamped name from createTempName. For example, isAutoSave true, extId
     * 3 and fileName x give autoSaveDir + cuPrefix + millis + x + gifSuffix.
     */
    public static String buildFilePath(boolean isAutoSave, int extId, String fileName) {
        StringBuilder sb = new StringBuilder();

        if (!isAutoSave) {
            sb.append(AppSettings.tempDir);
        } else {
            sb.append(AppSettings.autoSaveDir);
        }

        if (!isAutoSave) {
            sb.append(AppSettings.staticTempName);
        } else {
            sb.append(AppSettings.createTempName());
        }

        sb.append(fileName);
        // extId 0 to 5 selects jpg, png, webp, gif, mp4 or dat; any other value appends no
        // extension.
        switch (extId) {
            case 0: {
                sb.append(AppSettings.jpgSuffix);
            }
            break;
            case 1: {
                sb.append(AppSettings.pngSuffix);
            }
            break;
            case 2: {
                sb.append(AppSettings.webpSuffix);
            }
            break;
            case 3: {
                sb.append(AppSettings.gifSuffix);
            }
            break;
            case 4: {
                sb.append(AppSettings.mp4Suffix);
            }
            break;
            case 5: {
                sb.append(AppSettings.datSuffix);
            }
            break;
            default:
                break;
        }

        return sb.toString();
    }

    /**
     * Reads preferences, then derives paths and name parts; the name-part block at the end sits
     * outside both try blocks, so it runs even when parsing or path setup throws.
     */
    public static void loadSettings(Context context) {
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            int index = -1;
            // A non-numeric stored string throws NumberFormatException, which skips the remaining
            // reads and jumps to the fallbacks in the catch.
            imageRatio = Integer.parseInt(prefs.getString("imageRatio", "1610"));
            imageQuality = Integer.parseInt(
                    prefs.getString("imageQuality", "100"));
            imageSize = Integer.parseInt(prefs.getString("imageSize", "480"));

            showFontName = prefs.getBoolean("showFontName", true);
            showSystemFonts = prefs.getBoolean("showSystemFontAll", false);
            textPhotoSize = Integer.parseInt(prefs.getString("textOnPhotoSize", "1440"));
            // Values other than 0, 1 or 2 match no case and keep the previous saveFormat, which is
            // null on a first call.
            switch (prefs.getString("messageFormat", "1")) {
                case "0":
                    saveFormat = CompressFormat.JPEG;
                    break;
                case "1":
                    saveFormat = CompressFormat.PNG;
                    break;
                case "2":
                    saveFormat = CompressFormat.WEBP;
                    break;
            }

            // photoFormat maps in two steps, string to index and index to format; any other string
            // leaves index at -1, so photoFormat keeps its previous value.
            switch (prefs.getString("photoFormat", "0")) {
                case "0":
                    index = 0;
                    break;
                case "1":
                    index = 1;
                    break;
                case "2":
                    index = 2;
                    break;
            }

            switch (index) {
                case 0:
                    photoFormat = CompressFormat.JPEG;
                    break;
                case 1:
                    photoFormat = CompressFormat.PNG;
                    break;
                case 2:
                    photoFormat = CompressFormat.WEBP;
                    break;
            }
        } catch (Exception e) {
            // These fallbacks differ from the missing-key defaults: imageRatio becomes 169 rather
            // than 1610, and showFontName becomes false rather than true. imageSize is not reset,
            // so it keeps whatever value it held before the failure.
            imageRatio = 169;
            imageQuality = 100;
            textPhotoSize = 1440;
            showFontName = false;
            showSystemFonts = false;
            saveFormat = CompressFormat.PNG;
            photoFormat = CompressFormat.JPEG;
        }

        // getExternalFilesDir can return null when storage is unavailable; the app's own files
        // folder then takes its place. mkdir creates one level only.
        try {
            File externalFiles = context.getExternalFilesDir(null);
            String strSDCard = (externalFiles != null ? externalFiles : context.getFilesDir()).toString();
            // Auto-saves go under the public DCIM directory, while tempDir sits under app-specific
            // storage; msgDir, photoDir and presetDir are children of appDir and are created later
            // by createDirectories.
            autoSaveDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + context.getResources().getString(R.string.autoSaveFolder);
            tempDir = strSDCard + context.getResources().getString(R.string.tempFolder);
            appDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/cuText/";
            downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            msgDir = appDir + "msg/";
            photoDir = appDir + "photo/";
            presetDir = appDir + "preset/";
            // Each mkdir has its own try, so a failure creating tempDir does not skip creating
            // appDir.
            try
            {
                File dir = new File(tempDir);
                if (!dir.exists())
                    dir.mkdir();
            }
            catch (Exception e)
            {
            }

            try
            {
                File dir = new File(appDir);
                if (!dir.exists())
                    dir.mkdir();
            }
            catch (Exception e)
            {}

        } catch (Exception e) {
        }
        // These assignments sit outside the try blocks, so buildFilePath and createTempName get
        // their parts even if path setup throws.
        filesDirPath = context.getFilesDir().toString() + "/";
        animatedTempName = context.getResources().getString(R.string.animatedTempFileName);
        staticTempName = context.getResources().getString(R.string.staticTempFileName);
        gifSuffix = context.getResources().getString(R.string.gif);
        jpgSuffix = context.getResources().getString(R.string.jpg);
        webpSuffix = context.getResources().getString(R.string.webp);
        cuPrefix = context.getResources().getString(R.string.cu);
        pngSuffix = context.getResources().getString(R.string.png);
        mp4Suffix = context.getResources().getString(R.string.mp4);
        // The dat extension is fixed here rather than read from resources.
        datSuffix = ".dat";
    }

    public static int getImageSize() {
        return imageSize;
    }

    /**
     * Prefix plus the current milliseconds; two calls within the same millisecond return the same
     * name.
     */
    public static String createTempName() {
        return cuPrefix + String.valueOf(System.currentTimeMillis());
    }

    /**
     * Must run after loadSettings, since it reads the path fields; each folder is handled in its
     * own try so one failure does not stop the others.
     */
    public static void createDirectories() {
        try {
            File file = new File(AppSettings.autoSaveDir);
            if (!file.exists()) {
                file.mkdir();
            }

            // If the folder still does not exist after mkdir, autoSaveDir falls back to the DCIM
            // root with a trailing slash, so buildFilePath still gets a directory prefix.
            if (!file.exists()) {
                AppSettings.autoSaveDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + "/";
            }
        } catch (Exception e) {
            AppSettings.autoSaveDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + "/";
        }

        try {
            File file = new File(AppSettings.msgDir);
            if (!file.exists()) {
                file.mkdir();
            }

            // A .nomedia file tells Android's media scanner to skip the folder, keeping message
            // and photo images out of gallery apps; presetDir gets none.
            File noMedia = new File(AppSettings.msgDir + ".nomedia");
            if (!noMedia.exists()) {
                noMedia.createNewFile();
            }
        } catch (Exception e) {
        }

        try {
            File file = new File(AppSettings.photoDir);
            if (!file.exists()) {
                file.mkdir();
            }
            File noMedia = new File(AppSettings.photoDir + ".nomedia");
            if (!noMedia.exists()) {
                noMedia.createNewFile();
            }
        } catch (Exception e) {
        }

        try {
            File file = new File(AppSettings.presetDir);
            if (!file.exists()) {
                file.mkdir();
            }
        } catch (Exception e) {
        }
    }
}
