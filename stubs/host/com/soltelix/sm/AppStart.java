/*
 * The app's start (not one of the tests): runs DKActivity under Robolectric with the stand-ins,
 * does what the game engine would (opens the edit box with a text, plays music, starts the store
 * and tries a purchase, opens the community against the web API stand-in), saves the screen to
 * target/screen.png and prints the texts on it and what reached the engine. Run it with: mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
package com.soltelix.sm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.naver.plug.stub.StubApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDKActivity.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        DKActivity activity = Robolectric.buildActivity(DKActivity.class).setup().get();

        activity.mMusicHandler.Play("bgm.wav", 1.0f, 0);
        activity.mIabHelper.StartIab("app-key");
        activity.mIabHelper.Buy("cube_1000", "", "app-key");
        activity.ShowEditBox("Hello", InputType.TYPE_CLASS_TEXT, "Your name", 16);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("edit box texts:");
        printTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        activity.HideEditBox(false);

        StubApiServer.shared();
        activity.OpenCommunity();
        StubApiServer.awaitRequests();
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);                              // pictures load on Glide's threads
            shadowOf(Looper.getMainLooper()).idle();
        }

        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        System.out.println("screen " + screen.getWidth() + "x" + screen.getHeight() + ", texts:");
        printTexts(screen);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                // the community's windows, over the game
                View window = dialog.getWindow().getDecorView();
                window.draw(canvas);
                printTexts(window);
            }
        }
        File png = new File("target/screen.png");
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("music playing: " + activity.mMusicHandler.IsPlaying());
        System.out.println("reached the engine: " + ShadowDKActivity.calls);
        System.out.println("saved " + png.getAbsolutePath());
    }

    private static void printTexts(View view) {
        if (view instanceof TextView && view.isShown()) {
            TextView text = (TextView) view;
            System.out.println("  \"" + text.getText() + "\"" + (text.getHint() != null ? " hint \"" + text.getHint() + "\"" : ""));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
