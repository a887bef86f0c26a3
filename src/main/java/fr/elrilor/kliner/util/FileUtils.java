/*
 * Image-picking helpers: an intent to the gallery, and a way to turn the picked Uri into a file
 * path. getFilePath tries, in order, the file scheme, the MediaStore DATA column and a copy in the
 * cache dir, and returns the first path that works. It returns null when all of them fail.
 */
package fr.elrilor.kliner.util;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    /**
     * Picks one image from the gallery; the result's data is the image's Uri.
     */
    public static Intent createGalleryIntent() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        return intent;
    }

    /**
     * Path of the file behind a file or content Uri. A content Uri whose provider gives no file
     * path is copied into the cache dir and the copy's path is returned; null if it can't be read.
     */
    public static String getFilePath(Context context, Uri uri) {
        // For a file Uri the path part already is the file path.
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        Cursor cursor = null;
        try {
            // Asks only for the DATA column. A provider without it either throws or returns no
            // row, and both cases leave path null.
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
        } catch (Exception e) {
            path = null;
        } finally {
            // Closed in finally, so the cursor is released whether the query succeeded or failed.
            if (cursor != null) cursor.close();
        }
        if (path != null) return path;
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            if (in == null) return null;
            // Each call gets a new temp name, so repeated picks never overwrite each other. The
            // copy always ends in .jpg, whatever the content type.
            File copy = File.createTempFile("picked", ".jpg", context.getCacheDir());
            OutputStream out = new FileOutputStream(copy);
            // Copies in 8192-byte chunks until read returns -1 at the end of the stream.
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.close();
            in.close();
            return copy.getAbsolutePath();
        } catch (IOException e) {
            return null;
        }
    }
}
