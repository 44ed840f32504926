/*
 * Resolves a picked image Uri to a file path by trying three sources in order. A Uri whose scheme
 * is file gives its own path. Any other Uri is first looked up in the MediaStore DATA column.
 * Failing that, its bytes are copied into AppSettings.tempDir under a name from createTempName.
 */
package com.selrovo.cutextlight.levels;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.selrovo.cutextlight.AppSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns a picked image into a file path that stays valid, since the path is stored in the project.
 */
public final class ImageLoader {

    /**
     * A file Uri gives its path, a content Uri the file behind it. Otherwise the stream is copied
     * to a new file in tempDir. Throws when nothing can be read.
     */
    public static String resolvePath(Context context, Uri uri) throws IOException {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        try {
            Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null) {
                String path = cursor.moveToFirst() ? cursor.getString(0) : null;
                cursor.close();
                // File.length is 0 for a missing file too, so a stale or empty path in the column
                // falls through to the copy.
                if (path != null && new File(path).length() > 0) {
                    return path;
                }
            }
        } catch (Exception e) {
            // Providers without a file column are read as a stream below.
        }
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("No stream for " + uri);
        }
        File copy = new File(AppSettings.tempDir + AppSettings.createTempName());
        OutputStream out = new FileOutputStream(copy);
        try {
            byte[] buffer = new byte[8192];
            int count;
            // Copies in 8 KB chunks until read returns -1 at the end of the stream.
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
        } finally {
            // Both streams are closed even when a read or a write throws.
            out.close();
            in.close();
        }
        return copy.toString();
    }
}
