/*
 * Checks the profile image editor on a real bitmap. A 200 x 100 PNG, red on its left 100 x 100
 * square and blue elsewhere, is written to the cache directory and opened in
 * ImageEditDialogFragmentView. The test crops, rotates and saves, then decodes the saved file to
 * check its size and colours. NATIVE graphics mode makes Robolectric draw and encode bitmaps for
 * real, so pixels can be read back.
 */
package com.naver.plug.cafe.ui.profile.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import com.naver.glink.android.sdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageEditTest {

    @Test
    public void showsRotatesCropsAndSavesTheCroppedImage() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Bitmap image = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.BLUE);
        for (int x = 0; x < 100; x++) for (int y = 0; y < 100; y++) image.setPixel(x, y, Color.RED);
        File file = new File(activity.getCacheDir(), "edit.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        String[] saved = new String[1];
        ImageEditDialogFragmentView editor = ImageEditDialogFragmentView.newInstance(activity, file.getPath(),
                new ImageEditDialogFragmentView.ResultListener() {
                    public void onSaved(String path) { saved[0] = path; }
                    public void onCancelled() { saved[0] = "cancelled"; }
                });
        editor.attach("imageEdit");
        // Idles the main looper for one second of clock time so the image is loaded before
        // readiness is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(editor.imageEditView.isImageReady());
        assertEquals(View.VISIBLE, editor.layoutBg.getVisibility());

        editor.findViewById(R.id.tvDoCrop).performClick();      // the frame: the middle 100 x 100
        editor.findViewById(R.id.tvRotate).performClick();
        editor.findViewById(R.id.tvSave).performClick();
        // The save result arrives after the click: polls up to 200 rounds of 10 ms, about 2
        // seconds, idling the looper each round so the listener's callback can run.
        for (int i = 0; i < 200 && saved[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The edited image is written back over the source path.
        assertEquals(file.getPath(), saved[0]);
        Bitmap result = BitmapFactory.decodeFile(saved[0]);
        // Cropping x 50 to 150 keeps 50 red columns on the left and 50 blue on the right. A
        // clockwise quarter turn puts red in rows 0 to 49 and blue in rows 50 to 99, so row 10 is
        // red and row 90 blue.
        assertEquals(100, result.getWidth());
        assertEquals(100, result.getHeight());
        assertEquals(Color.RED, result.getPixel(50, 10));         // the left half turned to the top
        assertEquals(Color.BLUE, result.getPixel(50, 90));
    }
}
