/*
 * Scales a bitmap and writes it as the only file, avatar.png, in a MyApp folder. The folder is on
 * external storage when that is mounted read-write and in the app's internal files directory
 * otherwise. saveScaledBitmap returns the file's absolute path, or null when any step throws. The
 * two storage flags are instance state: updateStorageState sets them and the save reads them.
 */
package fr.elrilor.kliner.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapSaver {

    boolean externalStorageWritable = false;
    boolean externalStorageReadable = false;
    Context c;
    public BitmapSaver(Context c)
    {
        this.c=c;
    }
    /**
     * Maps the storage state to the flags: mounted means readable and writable, mounted read-only
     * means readable only, and any other state means neither.
     */
    private void updateStorageState()
    {

        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            externalStorageWritable = externalStorageReadable = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            externalStorageReadable = true;
            externalStorageWritable = false;
        } else {
            externalStorageWritable = externalStorageReadable = false;
        }

    }

    public String saveScaledBitmap(Bitmap bitmap, int width, int height, boolean update) {
        FileOutputStream fs = null;
        String dest=null;
        try {
            // The state is refreshed only when update is false. With update true, the flags from
            // the last refresh (or their initial false values) choose the folder.
            if (!update)
                updateStorageState();
            File appPhotoFolder;
            File avatar;

            if (externalStorageReadable && externalStorageWritable)
                appPhotoFolder=new File(Environment.getExternalStorageDirectory().getAbsolutePath() +"/MyApp");
            else appPhotoFolder=new File(c.getApplicationContext().getFilesDir()+"/MyApp");

            // Deletes every file directly inside the folder first, so only the newest avatar
            // remains.
            if (appPhotoFolder.isDirectory()) {
                String[] children = appPhotoFolder.list();
                for (int i = 0; i < children.length; i++) {
                    new File(appPhotoFolder, children[i]).delete();
                }
            }
            appPhotoFolder.mkdirs();

            avatar=new File(appPhotoFolder, "avatar.png");

            fs = new FileOutputStream(avatar);
            Bitmap b = Bitmap.createScaledBitmap(bitmap, width, height, false);
            b.compress(Bitmap.CompressFormat.PNG, 100,fs);
            fs.flush();
           Log.e("File Saved", "File : " + avatar.toString());

            // Set only after the write succeeded, so an exception leaves dest null.
            dest=avatar.getAbsolutePath();


        } catch (Exception e) {
            e.printStackTrace();
        }  finally {
            if (fs != null) {
                try {
                    fs.close();
                } catch (IOException e) {

                    e.printStackTrace();
                }
            }
        }
        return dest;
    }
}
