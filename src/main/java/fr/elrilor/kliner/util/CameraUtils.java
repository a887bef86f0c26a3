/*
 * Starts the camera on a fresh jpg file and returns that file, so the caller can read the photo
 * when the result for requestCode comes back.
 */
package fr.elrilor.kliner.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;

public class CameraUtils {

    /**
     * Starts the camera writing its photo into a new file of the app's pictures dir (the cache
     * dir when no external storage is mounted) and returns that file; null if it can't be made.
     */
    public static File takeCameraPhoto(Activity activity, int requestCode) {
        File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // getExternalFilesDir gives null when external storage is not available, and falling back
        // to the cache dir keeps the capture going.
        if (dir == null) dir = activity.getCacheDir();
        File file;
        try {
            // The mkdirs result is ignored. An existing dir returns false, and a real failure
            // shows up as the IOException from createTempFile.
            dir.mkdirs();
            file = File.createTempFile("avatar", ".jpg", dir);
        } catch (IOException e) {
            return null;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        activity.startActivityForResult(intent, requestCode);
        return file;
    }
}
