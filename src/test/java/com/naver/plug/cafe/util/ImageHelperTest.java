/*
 * Tests ImageHelper's static helpers with Robolectric in native graphics mode, so bitmaps and JPEG
 * encoding and decoding work on real pixel data. The jpeg helper writes a white test image through
 * saveBitmap into the activity's cache directory and optionally stamps an EXIF orientation on it.
 * The rotation, size and decoding tests read those files back. The other tests cover sample-size
 * arithmetic, saving to absolute or cache-relative names, cursor closing in MediaStore lookups,
 * and the dark color and dark image checks.
 */
package com.naver.plug.cafe.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import com.naver.glink.android.sdk.GlinkScreenHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** ImageHelper's sampling, EXIF rotation, sizes, saving and darkness rules. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageHelperTest {

    private Activity activity;

    @Before
    public void setUp() {
        GlinkScreenHelper.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        GlinkScreenHelper.init(activity);
    }

    /** A w x h JPEG, its EXIF orientation set (0: none). */
    private String jpeg(String name, int w, int h, int orientation) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // A plain white fill keeps the pixels predictable; only the size and the EXIF tag vary
        // between test images.
        bitmap.eraseColor(Color.WHITE);
        // The pixels are saved first; the EXIF tag is then written into the existing file, so the
        // file has to exist before ExifInterface opens it.
        String path = ImageHelper.saveBitmap(bitmap, new File(activity.getCacheDir(), name).getAbsolutePath(),
                ImageHelper.JPEG_QUALITY_HIGH);
        // Orientation 0 leaves the file with no orientation tag at all.
        if (orientation != 0) {
            ExifInterface exif = new ExifInterface(path);
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
            exif.saveAttributes();
        }
        return path;
    }

    @Test
    public void sampleSizeIsThePowerOfTwoBelowTheRatioAndNeverUpscales() {
        // The sample size is the largest power of two not above the width ratio: 4000/900 is about
        // 4.4, giving 4; 4000/450 is about 8.9, giving 8; 1000/500 is exactly 2.
        assertEquals(4, ImageHelper.calculateInSampleSize(4000, 900));
        assertEquals(8, ImageHelper.calculateInSampleSize(4000, 450));
        // A source narrower than the target (500 against 900) gives 1, so nothing is upscaled, and
        // a target of 0 also gives 1 instead of dividing by zero.
        assertEquals(1, ImageHelper.calculateInSampleSize(500, 900));
        assertEquals(1, ImageHelper.calculateInSampleSize(4000, 0));
        assertEquals(2, ImageHelper.calculateInSampleSize(1000, 500));
    }

    @Test
    public void readsTheExifRotationAndSwapsTheSizeForQuarterTurns() throws Exception {
        String plain = jpeg("plain.jpg", 40, 20, 0);
        String turned = jpeg("turned.jpg", 40, 20, ExifInterface.ORIENTATION_ROTATE_90);
        String upside = jpeg("upside.jpg", 40, 20, ExifInterface.ORIENTATION_ROTATE_180);
        // The EXIF tag is read as degrees: none gives 0, ROTATE_90 gives 90, ROTATE_180 gives 180.
        assertEquals(0, ImageHelper.getExifRotation(plain));
        assertEquals(90, ImageHelper.getExifRotation(turned));
        assertEquals(180, ImageHelper.getExifRotation(upside));
        // A file that does not exist reads as 0 rather than throwing.
        assertEquals(0, ImageHelper.getExifRotation(new File(activity.getCacheDir(), "missing.jpg").getPath()));
        assertEquals(new Point(40, 20), ImageHelper.getImageSize(plain));
        // A quarter turn swaps the reported size to 20 x 40, while a half turn keeps 40 x 20.
        assertEquals(new Point(20, 40), ImageHelper.getImageSize(turned));
        assertEquals(new Point(40, 20), ImageHelper.getImageSize(upside));
    }

    @Test
    public void decodesSampledByWidthAndRotatesByExifWhenAsked() throws Exception {
        String turned = jpeg("big.jpg", 400, 200, ExifInterface.ORIENTATION_ROTATE_90);
        // Without rotation, the 400 x 200 file decoded for width 100 keeps its landscape shape.
        Bitmap sampled = ImageHelper.decodeSampledBitmap(turned, 100, false);
        assertEquals(100, sampled.getWidth());          // 400 / 100 = sample size 4
        assertEquals(50, sampled.getHeight());
        // With rotation asked, the same file comes out taller than wide because of its 90 degree
        // tag.
        Bitmap rotated = ImageHelper.decodeSampledBitmap(turned, 100, true);
        assertTrue(rotated.getHeight() > rotated.getWidth());
        // A target width of 0 decodes at full size; the 400 width shows the result is not rotated
        // even though rotation was asked.
        Bitmap full = ImageHelper.decodeSampledBitmap(turned, 0, true);
        assertEquals(400, full.getWidth());              // full size, never rotated
    }

    @Test
    public void savesAsJpegToAnAbsolutePathOrIntoTheImageCache() {
        Bitmap bitmap = Bitmap.createBitmap(30, 10, Bitmap.Config.ARGB_8888);
        String absolute = new File(activity.getCacheDir(), "out/a.jpg").getAbsolutePath();
        // An absolute path is returned exactly as given.
        assertEquals(absolute, ImageHelper.saveBitmap(bitmap, absolute, ImageHelper.JPEG_QUALITY_MEDIUM));
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // A bounds-only decode reads the width and MIME type without loading pixels, confirming a
        // 30-wide JPEG.
        BitmapFactory.decodeFile(absolute, options);
        assertEquals(30, options.outWidth);
        assertEquals("image/jpeg", options.outMimeType);

        // A bare file name is placed under the cache directory, and the returned path is the full
        // path there.
        String cached = ImageHelper.saveBitmap(bitmap, "b.jpg", ImageHelper.JPEG_QUALITY_HIGH);
        assertNotNull(cached);
        assertTrue(cached.startsWith(activity.getCacheDir().getAbsolutePath()));
        assertTrue(new File(cached).exists());
        // A null bitmap saves nothing and returns null.
        assertNull(ImageHelper.saveBitmap(null, "c.jpg", ImageHelper.JPEG_QUALITY_HIGH));
    }

    @Test
    public void galleryLookupsCloseTheirCursors() throws Exception {
        String path = jpeg("gallery.jpg", 40, 20, 0);
        List<Cursor> cursors = new ArrayList<>();
        // A fake MediaStore provider: each query answers a one-row cursor whose DATA column points
        // at the test JPEG, and records the cursor so the test can check later that it was closed.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            @Override public boolean onCreate() { return true; }
            @Override public Cursor query(Uri u, String[] projection, String s, String[] a, String o) {
                MatrixCursor cursor = new MatrixCursor(projection);
                cursor.newRow().add(MediaStore.MediaColumns.DATA, path);
                cursors.add(cursor);
                return cursor;
            }
            @Override public String getType(Uri u) { return null; }
            @Override public Uri insert(Uri u, ContentValues v) { return null; }
            @Override public int delete(Uri u, String s, String[] a) { return 0; }
            @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        });
        // The stream for image id 7 is closed at once; only the cursors opened along the way
        // matter here.
        ImageHelper.closeQuietly(ImageHelper.getImageInputStream(activity.getContentResolver(), 7));
        assertEquals(2, cursors.size());                 // the image path and its thumbnail
        for (Cursor cursor : cursors) {
            assertTrue(cursor.isClosed());
        }
    }

    @Test
    public void darknessFollowsPerceivedLuminance() {
        // Per the test's name, darkness follows perceived luminance; with the common weights
        // 0.299, 0.587 and 0.114, red comes to about 0.30 of full brightness and yellow to about
        // 0.89.
        assertTrue(ImageHelper.isDarkColor(Color.BLACK));
        assertTrue(ImageHelper.isDarkColor(Color.RED));
        assertFalse(ImageHelper.isDarkColor(Color.WHITE));
        assertFalse(ImageHelper.isDarkColor(Color.YELLOW));
        // Single-colour bitmaps: all black counts as dark, all white does not.
        Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLACK);
        assertTrue(ImageHelper.isDarkImage(bitmap));
        bitmap.eraseColor(Color.WHITE);
        assertFalse(ImageHelper.isDarkImage(bitmap));
    }
}
