package com.naver.plug.cafe.ui.profile.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Reads and writes the image being edited.
 */
public class ImageFiles {

    /** Longest side a loaded image keeps; larger images are sampled down. */
    static final int MAX_SIDE = 2048;

    /**
     * The image at path, sampled down to at most MAX_SIDE; null when it cannot be decoded.
     */
    public static Bitmap loadBitmap(Context context, String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Writes bitmap over path, as PNG when the path says so, else JPEG; false when it fails.
     */
    public static boolean saveBitmap(String path, Bitmap bitmap) {
        Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        try (FileOutputStream out = new FileOutputStream(path)) {
            return bitmap.compress(format, 90, out);
        } catch (IOException e) {
            return false;
        }
    }
}
