package com.vellenia.library.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {
    private static final String TAG = ImageUtils.class.getSimpleName();
    /**
     * The gallery folder that images are saved in.
     */
    public static String saveDir = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + "Coffee";

    /**
     * Writes the bitmap as a PNG file into saveDir and asks the media scanner to add it to the
     * gallery; false when the file cannot be written.
     */
    public static boolean saveImageToGallery(Context context, Bitmap bitmap) {
        File dir = new File(saveDir);
        if (!dir.exists() && !dir.mkdirs()) {
            return false;
        }
        File file = new File(dir, System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                return false;
            }
        } catch (IOException e) {
            Log.e(TAG, e.toString());
            return false;
        }
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        return true;
    }
}
