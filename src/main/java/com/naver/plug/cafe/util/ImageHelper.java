/*
 * Static bitmap helpers built on BitmapFactory, ExifInterface and MediaStore: they read an image's
 * size and EXIF rotation, decode it downsampled, scale and rotate it with a Matrix, compress it to
 * a JPEG file, and judge whether it looks dark. Decoding follows a two-pass pattern: a bounds-only
 * decode fills outWidth/outHeight, calculateInSampleSize turns that into a power-of-two factor,
 * and a second decode loads the reduced pixels, after which scaleBitmapToAxis scales to the exact
 * target and rotates. EXIF reads go through a reflected constructor and getAttributeInt method
 * cached in two static fields, filled by whichever of getExifRotation or getExifImageSize runs
 * first. Most failures are logged and turned into null or zero rather than thrown.
 */
package com.naver.plug.cafe.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import com.naver.glink.android.sdk.GlinkScreenHelper;
import com.naver.plug.cafe.util.storage.CacheStorage;
import com.naver.plug.cafe.util.storage.CacheStorageType;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ImageHelper {
    /**
     * One logger shared by every static method here; all caught exceptions and the size-lookup
     * debug traces go through it.
     */
    private static Logger logger = Logger.getLogger("ImageHelper");

    /**
     * Quality values on the 0–100 scale that Bitmap.compress takes, suitable as the quality
     * argument of saveBitmap.
     */
    public static final int JPEG_QUALITY_MEDIUM = 75;
    public static final int JPEG_QUALITY_HIGH = 85;

    /**
     * Modes steer the axis choice in resizeBitmap and decodeScaledBitmap: DEFAULT and FIT match
     * the longer side, PORTRAIT forces the height, and LANDSCAPE, like any other value, keeps the
     * width. FIT also changes axis and target for very elongated images.
     */
    private static final int MODE_DEFAULT = 0;
    private static final int MODE_LANDSCAPE = 1;
    private static final int MODE_PORTRAIT = 2;
    private static final int MODE_FIT = 3;

    /**
     * The side scaleBitmapToAxis matches to the target size; it tests only for HORIZONTAL, so
     * every other constant scales by height.
     */
    private enum Axis {
        HORIZONTAL, LinearLayoutManager, VERTICAL
    }

    /**
     * Null-tolerant close that swallows IOException, so cleanup of cursors and streams can run
     * unconditionally without its own try block.
     */
    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
            // Do nothing.
        }
    }

    /**
     * Returns the downsampling factor for decoding an image whose side is imageSize toward
     * targetSize; a non-positive target means no downsampling. Because both the floor and
     * highestOneBit round down, the decoded side stays at or above the target, so later scaling
     * only ever shrinks. An imageSize of 0 from a failed bounds decode also ends up as 1.
     */
    public static int calculateInSampleSize(double imageSize, double targetSize) {
        int inSampleSize;
        if (targetSize <= 0) {
            inSampleSize = 1;
        } else {
            // Rounds the ratio down to a power of two, since the decoder only honours powers of
            // two. Example: a 4000-wide image with a 900 target gives floor(4.44) = 4, and
            // highestOneBit(4) = 4. A ratio below 1 floors to 0, which becomes 1, so the image
            // is never upscaled.
            inSampleSize = Integer.highestOneBit((int) Math.floor(imageSize / targetSize));
            if (inSampleSize == 0) {
                inSampleSize = 1;
            }
        }

        return inSampleSize;
    }
    
    /**
     * Measures the micro thumbnail with a bounds-only call, then fetches it again downsampled
     * toward resultWidth. Only the second fetch is guarded; any Throwable there, including
     * OutOfMemoryError, yields null.
     */
    @SuppressWarnings("deprecation")
    public static Bitmap getVideoThumbnail(ContentResolver crThumb, long videoId, int resultWidth) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        android.provider.MediaStore.Video.Thumbnails.getThumbnail(crThumb,
                videoId, MediaStore.Video.Thumbnails.MICRO_KIND, opts);

        opts.inSampleSize = calculateInSampleSize(opts.outWidth, resultWidth);
        opts.inJustDecodeBounds = false;
        Bitmap bitmap = null;

        try {
            bitmap = MediaStore.Video.Thumbnails.getThumbnail(
                crThumb, videoId, MediaStore.Video.Thumbnails.MICRO_KIND, opts);
        } catch (Throwable t) {
            // empty. 
        }
        
        return bitmap;
    }

    /**
     * gallery에서 받은 imageId를 이용해 미디어 형식으로 가져온다.
     */
    public static InputStream getImageInputStream(ContentResolver contentResolver, long imageId) {
        // Both DATA columns are requested, but only the thumbnail's file path is read from the
        // cursor below.
        final String[] projection = {
            MediaStore.Images.Thumbnails._ID,
            MediaStore.Images.Thumbnails.DATA,
            MediaStore.Images.Media.DATA,
        };

        // The original image's path is looked up first so its EXIF metadata can be copied onto the
        // mini thumbnail file.
        String imagePath = getImagePath(contentResolver, imageId);
        
        Cursor cursor = MediaStore.Images.Thumbnails.queryMiniThumbnail(
                contentResolver, imageId, MediaStore.Images.Thumbnails.MINI_KIND, projection);
 
        String data = "";
        // Only the first row is used; with no rows or a null cursor, data keeps its initial value.
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            data = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Thumbnails.DATA));
 
        }
        // Closed right after reading because only the path string is needed afterwards;
        // closeQuietly also accepts a null cursor.
        closeQuietly(cursor);
 
        // Copies the original's EXIF tags into the thumbnail file and saves them in place, so the
        // thumbnail carries fields such as orientation while keeping its own width and length. A
        // failure here is only logged; the stream is still opened.
        try {
            ExifInterface exif = new ExifInterface(imagePath);
            ExifInterface out = new ExifInterface(data);
            copyExifAttributes(exif, out);
            out.saveAttributes();
        } catch (IOException e) {
            logger.error(e);
        }
 
        // The returned 32 KB buffered stream belongs to the caller, who must close it; it is null
        // when the thumbnail file cannot be opened.
        InputStream is = null;
        try {
            is = new BufferedInputStream(new FileInputStream(data), 32 * 1024);
        } catch (FileNotFoundException e) {
            logger.error(e);
        } catch (Exception e) {
            logger.error(e);
        }
 
        return is;
    }

    /**
     * Resolves a MediaStore image id to its file path. The selection is built by concatenating the
     * id, which as a long can only contribute digits and a sign; with several rows the newest by
     * DATE_TAKEN is used, and with none an empty string is returned.
     */
    private static String getImagePath(ContentResolver contentResolver, long imageId) {
        final String[] projection = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA };
        final String selection = MediaStore.Images.Media._ID + "=" + imageId;

        Cursor cursor = MediaStore.Images.Media.query(contentResolver,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, null,
                MediaStore.Images.Media.DATE_TAKEN + " desc");
        String imagePath = "";

        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            imagePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
        }
        closeQuietly(cursor);
        return imagePath;
    }

    /**
     * Reads the EXIF width and length tags through the cached reflected methods; a missing tag
     * gives 0 for that side. Returns null when the methods cannot be looked up or reading the file
     * throws.
     */
    public static Point getExifImageSize(String path) {
        Integer width = 0;
        Integer height = 0;

        // Lazy one-time lookup shared with getExifRotation; both fields are assigned in the same
        // try block.
        if (exifConstructor == null) {
            try {
                exifConstructor = ExifInterface.class.getConstructor(String.class);

                exifAttributeIntMethod = ExifInterface.class.getMethod("getAttributeInt", String.class, int.class);
            } catch (NoSuchMethodException e) {
                logger.error(e);
                return null;
            }
        }

        try {
            // newInstance wraps constructor failures such as an unreadable file, and invoke
            // returns the int boxed, hence the Integer casts; all of these land in the catch
            // below.
            Object exif = exifConstructor.newInstance(path);

            width = (Integer) exifAttributeIntMethod.invoke(exif, ExifInterface.TAG_IMAGE_WIDTH, 0);
            height = (Integer) exifAttributeIntMethod.invoke(exif, ExifInterface.TAG_IMAGE_LENGTH, 0);

        } catch (Exception e) {
            logger.error(e);
            return null;
        }

        Point point = new Point(width, height);

        return point;
    }

    /**
     * Reflection cache filled on first use by getExifImageSize or getExifRotation and reused by
     * both afterwards.
     */
    private static Constructor<?> exifConstructor = null;
    private static Method exifAttributeIntMethod = null;

    /**
     * Tries three sources in turn: a bounds-only decode, a ContentResolver decode treating the
     * path as a URI, then EXIF tags. Sides are swapped for 90 and 270 degree EXIF rotation so the
     * result is the upright size; for example, a 4000x3000 file tagged ROTATE_90 gives 3000x4000.
     */
    public static Point getImageSize(String path) {

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        Point point = null;
        int exifRotation = getExifRotation(path);

        // Both sides zero means the decoder could not read the header, so the fallbacks are
        // consulted.
        if (options.outWidth == 0 && options.outHeight == 0) {
            point = getImageSizeFromResolver(GlinkScreenHelper.getContext(), path);
            // A 0x0 result from the resolver counts as a failure, just like null.
            if (point == null || point.x == 0 && point.y == 0) {
                point = getExifImageSize(path);
                logger.debug("PhotoUploadWorker::getImageSize::Image exist but cannot decodeScale[%s],[%d,%d]",
                        path, point == null ? -1 : point.x, point == null ? -1 : point.y);
            }

            // When every fallback returns null, control falls through to the end and returns the
            // 0x0 size from the options.
            if (point != null) {
                if (exifRotation == 90 || exifRotation == 270) {
                    return new Point(point.y, point.x);
                }

                return point;
            }
        } else {
            if (exifRotation == 90 || exifRotation == 270) {
                return new Point(options.outHeight, options.outWidth);
            }
        }

        // Reached for decodable images without a 90/270 rotation, and when all fallbacks failed.
        point = new Point(options.outWidth, options.outHeight);
        return point;

    }

    /**
     * Parses the string as a Uri and bounds-decodes it through the ContentResolver, returning the
     * reported size. Only FileNotFoundException is caught and mapped to null; the stream is closed
     * in every case.
     */
    public static Point getImageSizeFromResolver(Context context, String uriString) {
        Point point = null;
        InputStream is = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            is = context.getContentResolver().openInputStream(Uri.parse(uriString));
            BitmapFactory.decodeStream(is, null, options);
            logger.debug("PhotoUploadWorker::getImageSize::using ContentResolver[%s],[%d,%d]",
                    uriString, options.outWidth, options.outHeight);
            point = new Point(options.outWidth, options.outHeight);
        } catch (FileNotFoundException e) {
            logger.debug("PhotoUploadWorker::getImageSize::fail on ContentResolver[%s]", uriString);
            point = null;
        } finally {
            closeQuietly(is);
        }
        return point;
    }

    /**
     * Maps the EXIF orientation tag to clockwise degrees. Only the three pure rotation values are
     * recognised; a missing tag, mirrored orientations and any reflection or read failure all give
     * 0.
     */
    public static int getExifRotation(String path) {
        int degree = 0;

        if (exifConstructor == null) {
            try {
                exifConstructor = ExifInterface.class.getConstructor(String.class);
                exifAttributeIntMethod = ExifInterface.class.getMethod("getAttributeInt", String.class, int.class);
            } catch (NoSuchMethodException e) {
                logger.error(e);
                return degree;
            }
        }

        Integer orientation = 0;
        try {

            Object exif = exifConstructor.newInstance(path);
            orientation = (Integer) exifAttributeIntMethod.invoke(exif, ExifInterface.TAG_ORIENTATION, 0);

        } catch (Exception e) {
            logger.error(e);
            return degree;
        }

        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                degree = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                degree = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                degree = 270;
                break;
            default:
                degree = 0;
                break;
        }

        return degree;
    }

    /**
     * Always writes JPEG. A name starting with '/' is used as an absolute path; anything else is
     * placed in the image cache directory. An existing file is deleted first so the new output
     * fully replaces it. Returns the absolute path, or null when nothing was written.
     */
    public static String saveBitmap(Bitmap bitmap, String filename, int quality) {
        Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;

        File file;
        if (filename.startsWith("/")) {
            file = new File(filename);
        } else {
            File cacheDir = CacheStorage.getInstance().getDirectory(CacheStorageType.IMAGE);
            file = new File(cacheDir, filename);
        }

        if (file.exists()) {
            file.delete();
        }

        return saveBitmapToFile(bitmap, file, format, quality);
    }

    /**
     * A null bitmap returns null without touching the file system. Otherwise the parent directory
     * is derived from the text before the last '/' and created when missing, then the bitmap is
     * compressed into the file; any exception resets the result to null.
     */
    private static String saveBitmapToFile(Bitmap bitmap, File file, Bitmap.CompressFormat format, int quality) {
        String absolutePath = null;

        if (bitmap != null) {
            FileOutputStream fos = null;
            try {
                absolutePath = file.getAbsolutePath();
                File dir = new File(absolutePath.substring(0, absolutePath.lastIndexOf('/')));
                if (!dir.exists()) {
                    dir.mkdirs();
                }

                fos = new FileOutputStream(file);
                bitmap.compress(format, quality, fos);
                fos.flush();
            } catch (Exception e) {
                logger.error(e);
                absolutePath = null;
            } finally {
                // Closed in finally so the file handle is released even after a failed compress; a
                // close failure is only logged and does not change the returned path.
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e1) {
                        logger.error(e1);
                    }
                }
            }
        }

        return absolutePath;
    }

    /**
     * A BitmapDrawable hands back its own bitmap, ignoring width and height. A nine-patch is
     * mutated before setBounds so the stretch does not alter a shared drawable state, then painted
     * into a new width x height bitmap; other drawables are drawn using whatever bounds they
     * already have. Allocation failure, including OutOfMemoryError, returns null.
     */
    public static Bitmap drawableToBitmap(Drawable sourceDrawable, int width, int height) {
        if ((sourceDrawable instanceof NinePatchDrawable)) {
            sourceDrawable = sourceDrawable.mutate();
            sourceDrawable.setBounds(0, 0, width, height);
        } else if ((sourceDrawable instanceof BitmapDrawable)) {
            return ((BitmapDrawable) sourceDrawable).getBitmap();
        }

        Bitmap bitmap = null;
        try {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (Exception e) {
            logger.error(e);
            return null;
        } catch (Error e) {
            logger.error(e);
            return null;
        }
        Canvas canvas = new Canvas(bitmap);
        sourceDrawable.draw(canvas);

        return bitmap;
    }

    /**
     * Decodes with the caller's options and no rotation. With inJustDecodeBounds set it returns
     * null but still fills the options' out sizes.
     */
    public static Bitmap decodeBitmap(String path, BitmapFactory.Options opts) {
        return decodeBitmapWithOptions(path, opts, false);
    }

    /**
     * A non-positive requestWidth decodes at full size; otherwise the width is measured first and
     * the decode is downsampled. For example, a 3264-wide image requested at 800 gives floor(4.08)
     * = 4, so the bitmap decodes 816 wide. resize applies EXIF rotation afterwards.
     */
    public static Bitmap decodeSampledBitmap(String path, int requestWidth, boolean resize) {
        Bitmap retBitmap;

        if (requestWidth <= 0) {
            final BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inDither = true;
            opts.inPurgeable = true;
            opts.inInputShareable = true;
            opts.inScaled = false;

            retBitmap = decodeBitmap(path, opts);
        } else {
            final BitmapFactory.Options opts1 = new BitmapFactory.Options();
            opts1.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, opts1);

            int imageWidth = opts1.outWidth;

            final BitmapFactory.Options opts2 = new BitmapFactory.Options();
            int inSampleSize = calculateInSampleSize(imageWidth, requestWidth);
            opts2.inJustDecodeBounds = false;
            opts2.inSampleSize = inSampleSize;
            opts2.inDither = true;
            opts2.inPurgeable = true;
            opts2.inInputShareable = true;
            opts2.inScaled = false;
            retBitmap = decodeBitmapWithOptions(path, opts2, resize);
        }

        return retBitmap;
    }

    /**
     * Catching Error covers OutOfMemoryError on large images, so a failed decode returns null
     * instead of crashing.
     */
    public static Bitmap decodeBitmapWithOptions(String path, BitmapFactory.Options opts, boolean resize) {
        InputStream stream = null;
        Bitmap bitmap = null;

        try {
            bitmap = BitmapFactory.decodeFile(path, opts);
        } catch (Exception e) {
            logger.error(e);
        } catch (Error e) {
            logger.error(e);
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                }
            }
        }

        if (bitmap == null) {
            return null;
        }

        // Only rotated images are passed through resizeBitmap, using the shorter side as target in
        // MODE_DEFAULT. Traced for an 800x600 decode tagged 90: the width is the longer side, so
        // it becomes 600x450 and is then rotated to 450 wide by 600 tall.
        if (resize) {
            int rotation = getExifRotation(path);
            int resizeVal = Math.min(bitmap.getWidth(), bitmap.getHeight());
            if (rotation != 0) {
                bitmap = resizeBitmap(bitmap, resizeVal, rotation, MODE_DEFAULT);
            }
        }
        return bitmap;
    }

    /**
     * Enumerates the public TAG_ constants by reflection, so it covers whatever tags the running
     * platform defines. Any constant whose value is not a String fails the cast and is skipped,
     * width and length are left out, and only tags present in the source are written.
     */
    private static void copyExifAttributes(ExifInterface in, ExifInterface out) {
         for (Field field : ExifInterface.class.getFields()) {
             if (field.getName().startsWith("TAG_")) {
                 String tag = null;
                 try {
                     tag = (String) field.get(null);
                 } catch (Exception e1) {
                     continue;
                 }
                 if (tag == null || tag.equals(ExifInterface.TAG_IMAGE_LENGTH) ||
                         tag.equals(ExifInterface.TAG_IMAGE_WIDTH)) {
                     continue;
                 }
                 String value = in.getAttribute(tag);
                 if (value != null)
                     out.setAttribute(tag, value);
             }
         }

    }

    /**
     * Matches the chosen side to min(targetSize, current), so it never upscales, and derives the
     * other side from the aspect ratio with truncation. For example, 1600x1200 horizontal with
     * target 800 gives 800x600 at scale 0.5. Rotation is appended to the same matrix, so it
     * happens after scaling in one filtered copy.
     */
    private static Bitmap scaleBitmapToAxis(Bitmap bitmap, int targetSize, Axis axis, int rotation) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        int toWidth, toHeight;
        if (axis == Axis.HORIZONTAL) {
            toWidth = Math.min(targetSize, width);
            toHeight = (int)(toWidth * ((float)height / width));
        } else {
            toHeight = Math.min(targetSize, height);
            toWidth = (int)(toHeight * ((float)width / height));
        }

        float scaleX = (float)toWidth / width;
        float scaleY = (float)toHeight / height;

        Matrix matrix = new Matrix();
        matrix.postScale(scaleX, scaleY);
        if (rotation != 0) {
            matrix.postRotate(rotation);
        }

        Bitmap resizeBitmap = null;
        try {
            resizeBitmap = Bitmap.createBitmap(
                    bitmap, 0, 0, width, height, matrix, true);

            // createBitmap can return the source itself when nothing changes, so the input is
            // recycled only when a new bitmap was made; callers must not use the input after a
            // successful call. On failure null is returned and the input is left intact.
            if (bitmap != resizeBitmap) {
                bitmap.recycle();
            }
        } catch (Exception e) {
            logger.error(e);
        } catch (Error e) {
            logger.error(e);
        }

        return resizeBitmap;

    }

    /**
     * Picks the axis from the mode, then the target. A non-positive target becomes the longer
     * side, which leaves the size unchanged. In FIT mode, an image at least twice as long as wide
     * is handled specially: beyond 8:1 the long side gets four times the target, otherwise the
     * short side gets half. Example: 2000x500 with target 1000 switches to vertical with 500,
     * giving 2000x500 unchanged.
     */
    private static Bitmap resizeBitmap(Bitmap bitmap, int targetSize, int rotation, int mode) {

        Axis axis = Axis.HORIZONTAL;
        if (mode == MODE_DEFAULT || mode == MODE_FIT) {
            if (bitmap.getWidth() > bitmap.getHeight()) {
                axis = Axis.HORIZONTAL;
            } else {
                axis = Axis.VERTICAL;
            }
        } else if (mode == MODE_PORTRAIT) {
            axis = Axis.VERTICAL;
        }

        if (targetSize <= 0) {
            if (bitmap.getWidth() > bitmap.getHeight()) {
                targetSize = bitmap.getWidth();
            } else {
                targetSize = bitmap.getHeight();
            }
        } else {
            if (mode == MODE_FIT) {
                if (axis == Axis.HORIZONTAL && bitmap.getWidth() >= bitmap.getHeight() * 2) {
                    if (bitmap.getWidth() > bitmap.getHeight() * 8) {
                        axis = Axis.HORIZONTAL;
                        targetSize *= 4;
                    } else {
                        axis = Axis.VERTICAL;
                        targetSize /= 2;
                    }
                } else if (axis == Axis.VERTICAL && bitmap.getHeight() >= bitmap.getWidth() * 2) {
                    if (bitmap.getHeight() > bitmap.getWidth() * 8) {
                        axis = Axis.VERTICAL;
                        targetSize *= 4;
                    } else {
                        axis = Axis.HORIZONTAL;
                        targetSize /= 2;
                    }
                }
            }
        }

        bitmap = scaleBitmapToAxis(bitmap, targetSize, axis, rotation);

        return bitmap;
    }


    /**
     * Mirrors resizeBitmap's axis and FIT rules, but on header sizes before decoding, so the
     * sample factor can be computed for the same side that will later be matched. Example:
     * 4000x3000 in DEFAULT with target 1000 uses the width, samples by 4 to 1000x750, and scales
     * by 1.0.
     */
    private static Bitmap decodeScaledBitmap(String path, int targetSize, int rotation, int mode) {
        final BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        // Bounds-only, so no pixels are loaded; this call exists to fill opts.outWidth and
        // opts.outHeight.
        Bitmap myBitmap = decodeBitmap(path, opts);

        Axis axis = Axis.HORIZONTAL;
        if (mode == MODE_DEFAULT || mode == MODE_FIT) {
            if (opts.outWidth > opts.outHeight) {
                axis = Axis.HORIZONTAL;
            } else {
                axis = Axis.VERTICAL;
            }
        } else if (mode == MODE_PORTRAIT) {
            axis = Axis.VERTICAL;
        }

        // imageSize always tracks the side along the final axis, keeping the sample factor
        // consistent with the target it is compared to.
        int imageSize, targetSize1;
        if (targetSize <= 0) {
            targetSize1 = (opts.outWidth > opts.outHeight) ? opts.outWidth : opts.outHeight;
            imageSize = (axis == Axis.VERTICAL) ? opts.outHeight : opts.outWidth;
        } else {
            targetSize1 = targetSize;
            if (mode == MODE_FIT) {
                if (axis == Axis.HORIZONTAL && opts.outWidth >= opts.outHeight * 2) {
                    if (opts.outWidth > opts.outHeight * 8) {
                        axis = Axis.HORIZONTAL;
                        targetSize1 *= 4;
                        imageSize = opts.outWidth;
                    } else {
                        axis = Axis.VERTICAL;
                        targetSize1 /= 2;
                        imageSize = opts.outHeight;
                    }
                } else if (axis == Axis.VERTICAL && opts.outHeight >= opts.outWidth * 2) {
                    if (opts.outHeight > opts.outWidth * 8) {
                        axis = Axis.VERTICAL;
                        targetSize1 *= 4;
                        imageSize = opts.outHeight;
                    } else {
                        axis = Axis.HORIZONTAL;
                        targetSize1 /= 2;
                        imageSize = opts.outWidth;
                    }
                } else {
                    imageSize = (axis == Axis.VERTICAL) ? opts.outHeight : opts.outWidth;
                }
            } else {
                imageSize = (axis == Axis.VERTICAL) ? opts.outHeight : opts.outWidth;
            }
        }

        // The same options object is reused with inJustDecodeBounds turned off, so the second
        // decode loads pixels at the computed sample size.
        int inSampleSize = calculateInSampleSize(imageSize, targetSize1);
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = inSampleSize;
        try {
            myBitmap = BitmapFactory.decodeFile(path, opts);
            if (myBitmap != null) {
                return scaleBitmapToAxis(myBitmap, targetSize1, axis, rotation);
            }
        } catch (Exception e) {
            myBitmap = null;
            logger.error("Bitmap decode Exception", e);
        } catch (Error e) {
            myBitmap = null;
            logger.error("Bitmap decode Exception", e);
        }

        // Reached when the decode returned null or threw, including OutOfMemoryError.
        return null;
    }

    /**
     * Majority vote over sampled pixels; a tie counts as light, and a zero-sized bitmap has no
     * samples and so returns false. A 100x100 bitmap yields 10 x 10 = 100 samples.
     */
    public static boolean isDarkImage(Bitmap bitmap){
        // Sample every tenth pixel in each direction
        int darkPixels = 0;
        int lightPixels = 0;
        for(int y=0; y<bitmap.getHeight(); y+=10)    {
            for(int x=0; x<bitmap.getWidth(); x+=10)    {
                int pixel = bitmap.getPixel(x, y);
                if(isDarkColor(pixel))  {
                    darkPixels++;
                } else  {
                    lightPixels++;
                }
            }
        }

        final boolean isDarkImage;
        if(darkPixels > lightPixels)    {
            isDarkImage = true;
        } else {
            isDarkImage = false;
        }

        return isDarkImage;
    }

    public static boolean isDarkColor(int color) {

        // Uses the Rec. 601 luma weights, ignoring alpha: black gives 1 and white gives 0. The 0.5
        // threshold makes a grey of 127 dark (about 0.502) and 128 light (about 0.498).
        double darkness = 1 - (0.299*Color.red(color) + 0.587*Color.green(color) + 0.114*Color.blue(color))/255;
        if(darkness<0.5) {
            return false; // It's a light color
        }
        return true; // It's a dark color
    }
    
}
