/*
 * Loads images from assets and files, downsampling large files while decoding and turning them
 * upright from their EXIF orientation. It also rescales and rotates bitmaps, converts sizes
 * between aspect ratios, saves bitmaps as compressed files and holds shared drawing state.
 * loadScaledBitmap chains a bounds-only decode, a power-of-two sample size, the full decode,
 * getExifRotation and rotateBitmap. initPaints sets up both Paints and tileShader, and AppUtil
 * treats a null tileShader as the sign that this setup has not run.
 */
package com.selrovo.cutextlight.levels;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.media.ExifInterface;

import com.selrovo.cutextlight.AppSettings;
import com.selrovo.cutextlight.DecorationDrawer;
import com.selrovo.cutextlight.R;
import com.selrovo.cutextlight.StyledTextRenderer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Image load/save/transform utilities and Paint allocation.
 */
public final class BitmapUtil {

    /**
     * Null until initPaints runs; AppUtil.checkResources calls initPaints when it finds this field
     * null.
     */
    public static Shader tileShader;
    public static final Paint bitmapPaint = new Paint();
    public static final Paint strokePaint = new Paint();
    public static DecorationDrawer fullScreenBackground;
    public static StyledTextRenderer fullScreenText;

    public static Bitmap loadAssetBitmap(Context context, String filename) {
        InputStream istr = null;
        AssetManager assetMe = context.getAssets();
        try {
            istr = assetMe.open(filename);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // If opening failed, istr is null and decodeStream yields null, so callers must handle a
        // null result.
        Bitmap bitmap = BitmapFactory.decodeStream(istr);
        try {
            if (istr != null) istr.close();
        } catch (IOException e) {
        }
        return bitmap;
    }

    // Ratio codes: 11 = 1:1, 34 = 3:4, 169 = 16:9 and so on; unknown codes give 0.
    public static int scaleForAspect(int settingsratio, int size) {
        // Float math followed by truncation: code 34 with 1000 gives 750, and 169 with 1000 gives
        // 1777.
        switch (settingsratio) {
            case 11:
                return size;
            case 34:
                return (int) ((float) size * 3 / 4);
            case 43:
                return (int) ((float) size * 4 / 3);
            case 169:
                return (int) ((float) size * 16 / 9);
            case 916:
                return (int) ((float) size * 9 / 16);
            case 1016:
                return (int) ((float) size * 10 / 16);
            case 1610:
                return (int) ((float) size * 16 / 10);
        }
        return 0;
    }

    public static synchronized int getExifRotation(String filePath) {
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(filePath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (exif != null) {
            // Only the three plain rotations map to degrees. Flipped or transposed orientations, a
            // missing tag or an unreadable file all give 0.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
            if (orientation != -1) {
                switch(orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        return 90;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        return 180;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        return 270;
                }
            }
        }
        return 0;
    }

    public static synchronized Bitmap rotateBitmap(Bitmap image, int rotate) {
        if (rotate != 0 && image != null) {
            Matrix matrix = new Matrix();
            // The rotation is about the centre, and createBitmap sizes the result to the rotated
            // bounds, so 90 or 270 swaps width and height.
            matrix.setRotate(rotate, ((float) image.getWidth()) / 2.0f, ((float) image.getHeight()) / 2.0f);
            try {
                Bitmap sphericalBitmap = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, true);
                // The source is recycled only when a new bitmap came back, so callers must stop
                // using the input after a rotation. On OutOfMemoryError the unrotated input is
                // returned.
                if (image != sphericalBitmap) {
                    image.recycle();
                    return sphericalBitmap;
                }
            } catch (OutOfMemoryError e) {
            }
        }
        return image;
    }

    public static Bitmap scaleBitmap(Bitmap rawBitmap, int newWidth, int newHeight) {
        int realWidth = rawBitmap.getWidth();
        int realHeight = rawBitmap.getHeight();

        // A matching size returns the same instance. Otherwise a new unfiltered bitmap is made and
        // the input stays with the caller; for example, 200x100 to 100x100 scales by 0.5 and 1.
        if(realWidth != newWidth || realHeight != newHeight){
            Matrix matrix = new Matrix();
            matrix.postScale(((float)newWidth) / ((float)realWidth),
                    ((float)newHeight)/((float)realHeight));
            return Bitmap.createBitmap(rawBitmap, 0, 0, realWidth, realHeight, matrix, false);
        }
        return rawBitmap;
    }

    public static int scaleByAspect(int numerator, int denominator, int providedSize) {
        // Scales by numerator/denominator in float and then truncates, e.g. (16, 9, 900) gives
        // 1600.
        return (int) ((float) numerator * providedSize / denominator);
    }

    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        // Doubles while both halved sides still exceed the request. For 4000x3000 asked for
        // 1000x1000, the halves 2000x1500 pass at 1 but not at 2, because 1000 is not above 1000.
        // The sample size is therefore 2 and the decode is 2000x1500.
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            while (halfHeight / inSampleSize > reqHeight && halfWidth / inSampleSize > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    public static Bitmap decodeSampledFile(File file, int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass fills only outWidth and outHeight, so the sample size is chosen before
        // any pixels are allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.toString(), options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(file.toString(), options);
    }

    public static synchronized Bitmap loadScaledBitmap(String path, int targetW, int targetH){
        Bitmap bitmap = null;
        try {
            if (new File(path).exists()) {
                // From here on, the larger of the two targets serves as a square limit.
                if (targetW > targetH) {
                    targetH = targetW;
                }
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, options);
                // The exponent is log2 of the longest side over the target, rounded. 4000 against
                // 1000 gives 2 and a sample of 4. 3000 gives 1.58, which rounds to 2, so the
                // sample is also 4 and the longest side 750, under the target. Images with fewer
                // pixels than the target squared decode at full size.
                if (options.outHeight * options.outWidth >= targetH * targetH) {
                    options.inSampleSize = (int) Math.pow(2.0d, (double) ((int) Math.round(Math.log((double) ((double) targetH / ((double) Math.max(options.outHeight, options.outWidth)))) / Math.log(0.5d))));
                }
                options.inJustDecodeBounds = false;
                options.inPurgeable = true;
                options.inDither = true;
                // A missing file, or an OutOfMemoryError during decoding, leaves the result null.
                bitmap = rotateBitmap(BitmapFactory.decodeFile(path, options), getExifRotation(path));
            }
        } catch (OutOfMemoryError qe) {
            qe.printStackTrace();
        }
        return bitmap;
    }

    public static BitmapFactory.Options decodeBounds(File file) {
        BitmapFactory.Options options = null;
        try {
            options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // Only the header is read; on a decode failure BitmapFactory reports outWidth and
            // outHeight as -1 instead of throwing.
            BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        } catch (Exception e) {
            options = null;
        }
        return options;
    }

    public static int scaleForInverseAspect(int settingsratio, int size) {
        // Reciprocal of scaleForAspect for the same code, e.g. 34 with 750 gives 1000. Truncation
        // in both methods can make a round trip lose one pixel.
        switch (settingsratio) {
            case 11:
                return size;
            case 34:
                return (int) ((float) size * 4 / 3);
            case 43:
                return (int) ((float) size * 3 / 4);
            case 169:
                return (int) ((float) size * 9 / 16);
            case 916:
                return (int) ((float) size * 16 / 9);
            case 1016:
                return (int) ((float) size * 16 / 10);
            case 1610:
                return (int) ((float) size * 10 / 16);
        }
        return 0;
    }

    public static int scaleByInverseAspect(int numerator, int denominator, int providedSize) {
        // Inverse of scaleByAspect: (16, 9, 1600) gives 900.
        return (int) ((float) denominator * providedSize / numerator);
    }

    public static void saveBitmap(Bitmap chosenBitmap, String filepath, Bitmap.CompressFormat format) {
        File file = new File(filepath);
        try {
            OutputStream outStream = new FileOutputStream(file);
            // Quality comes from AppSettings.imageQuality and is ignored for PNG. An existing file
            // is overwritten, and I/O errors are only printed.
            chosenBitmap.compress(format, AppSettings.imageQuality, outStream);
            outStream.flush();
            outStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void initPaints(Resources rez) {
        // Reconfigures the same final Paint objects, so repeat calls change nothing but decode the
        // drawable again and replace tileShader.
        bitmapPaint.setFilterBitmap(true);
        bitmapPaint.setAntiAlias(true);
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(5.0f);
        // Mirror mode reflects the drawable at each repeat on both axes.
        tileShader = new BitmapShader(BitmapFactory.decodeResource(rez, R.drawable.milkyway320), Shader.TileMode.MIRROR, Shader.TileMode.MIRROR);
    }

    public static void saveBitmapQuality80(Bitmap chosenBitmap, String filepath, Bitmap.CompressFormat format) {
        File file = new File(filepath);
        try {
            OutputStream outStream = new FileOutputStream(file);
            // Uses a fixed quality of 80 instead of AppSettings.imageQuality, and errors are
            // swallowed without printing.
            chosenBitmap.compress(format, 80, outStream);
            outStream.flush();
            outStream.close();
        } catch (FileNotFoundException e) {
        } catch (IOException e) {}
    }
}
