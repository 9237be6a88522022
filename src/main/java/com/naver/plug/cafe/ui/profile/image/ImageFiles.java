package com.naver.plug.cafe.ui.profile.image;

import android.content.Context;
import android.graphics.Bitmap;

import com.naver.plug.cafe.util.ImageHelper;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Reads and writes the image being edited.
 */
public class ImageFiles {

    /** Width a loaded image is sampled down to. */
    static final int MAX_SIDE = 2048;

    /**
     * The image at path, sampled down by its width to about MAX_SIDE and turned by its EXIF
     * orientation; null when it cannot be decoded.
     */
    public static Bitmap loadBitmap(Context context, String path) {
        return ImageHelper.decodeSampledBitmap(path, MAX_SIDE, true);
    }

    /**
     * Writes bitmap over path, as PNG when the path says so, else JPEG; false when it fails.
     */
    public static boolean saveBitmap(String path, Bitmap bitmap) {
        // Only the file extension picks the format: ".png" in any letter case gives PNG, and any
        // other ending (or none) gives JPEG.
        Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        try (FileOutputStream out = new FileOutputStream(path)) {
            // Quality 90 applies only to JPEG, since PNG is lossless and ignores it. The stream is
            // closed on every path, including a failed compress.
            return bitmap.compress(format, 90, out);
        } catch (IOException e) {
            // Also reached when the file cannot be opened for writing.
            return false;
        }
    }
}
