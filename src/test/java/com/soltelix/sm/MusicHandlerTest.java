package com.soltelix.sm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MusicHandlerTest.VolumeLog.class)
public class MusicHandlerTest {
    /** Records every volume a player is set to, so a fade is seen step by step. */
    @Implements(MediaPlayer.class)
    public static class VolumeLog extends ShadowMediaPlayer {
        /**
         * The list is synchronized because the fade timer may set volumes while the test thread
         * reads them.
         */
        static final List<Float> volumes = Collections.synchronizedList(new ArrayList<>());

        @Implementation
        @Override
        protected void setVolume(float left, float right) {
            // Only the left volume is logged, since the tests read only the left volume.
            volumes.add(left);
            super.setVolume(left, right);
        }
    }

    private MusicHandler music;

    @Before
    public void setUp() {
        // Every source reports a 1000 ms length and no preparation delay, so the shadow player can
        // load "bgm.wav".
        ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(1000, 0));
        VolumeLog.volumes.clear();
        music = Robolectric.buildActivity(DKActivity.class).setup().get().mMusicHandler;
    }

    private MediaPlayer player() {
        // mMusicPlayer is private and read by reflection. Renaming it breaks these tests.
        return ReflectionHelpers.getField(music, "mMusicPlayer");
    }

    /** Runs the main looper until a player other than previous plays. */
    private MediaPlayer awaitPlayer(MediaPlayer previous) throws InterruptedException {
        // The player starts from a posted task. Poll up to 500 × 5 ms = 2.5 s, idling the main
        // looper between checks.
        for (int i = 0; i < 500 && (player() == null || player() == previous); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(player() != previous && player().isPlaying());
        return player();
    }

    /** Follows the fade timer until the player's volume is to; it may only move one way. */
    private static void fade(MediaPlayer player, float to, boolean up) throws InterruptedException {
        float last = shadowOf(player).getLeftVolume();
        // Poll up to 1000 × 5 ms = 5 s. The target must be reached exactly, since the loop stops
        // only on equality.
        for (int i = 0; i < 1000 && last != to; i++) {
            Thread.sleep(5);
            float volume = shadowOf(player).getLeftVolume();
            assertTrue(up ? volume >= last : volume <= last);
            last = volume;
        }
        assertEquals(to, last, 0f);
    }

    @Test
    public void fadesInAndOutAndStartsTheNextTrackAfterTheFadeOut() throws Exception {
        // A 500 ms fade-in up to volume 0.5.
        music.Play("bgm.wav", 0.5f, 500);
        MediaPlayer first = awaitPlayer(null);
        // starts silent (the fade timer may have taken its first 5 ms steps)
        assertTrue(shadowOf(first).getLeftVolume() < 0.1f);
        // the top of the curve is clamped to 1, then scaled by the volume
        fade(first, 0.5f, true);
        // the volume is applied once: the fade climbs to 0.5 in small steps, with no jump at the end
        List<Float> steps = new ArrayList<>(VolumeLog.volumes);
        for (int i = 1; i < steps.size(); i++) {
            assertTrue(steps.get(i) - steps.get(i - 1) < 0.1f);
        }

        // asked for while the first plays: the first fades out, then the second starts
        music.Play("bgm.wav", 0.8f, 100);
        // The first track must reach 0 before the second one is created.
        fade(first, 0f, false);
        MediaPlayer second = awaitPlayer(first);
        fade(second, 0.8f, true);

        music.Stop(100);
        fade(second, 0f, false);
        // The player is released after the fade-out. Wait up to 100 × 5 ms for the field to clear.
        for (int i = 0; i < 100 && player() != null; i++) {
            Thread.sleep(5);
        }
        assertFalse(music.IsPlaying());
    }

    @Test
    public void aTrackAskedForDuringAFadeOutStartsAfterItAndKeepsPlaying() throws Exception {
        music.Play("bgm.wav", 0.5f, 500);
        MediaPlayer first = awaitPlayer(null);
        // A 1000 ms fade-out, interrupted 200 ms in.
        music.Stop(1000);
        Thread.sleep(200);
        // a second fade-out; the first one's timer must not lower and release the next track
        music.Play("bgm.wav", 0.8f, 500);
        MediaPlayer second = awaitPlayer(first);
        fade(second, 0.8f, true);
        // Idle about 2 s, longer than the 800 ms left of the first fade-out, so a leftover timer
        // would have acted by now.
        for (int i = 0; i < 200; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(player() == second && second.isPlaying());
        assertEquals(0.8f, shadowOf(second).getLeftVolume(), 0f);
    }

    @Test
    public void pausesAndReplays() {
        // A fade time of 0 sets the volume directly, after one looper idle.
        music.Play("bgm.wav", 0.7f, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0.7f, shadowOf(player()).getLeftVolume(), 0f);
        music.Pause();
        assertFalse(music.IsPlaying());
        music.Replay();
        assertTrue(music.IsPlaying());
        // Stop with no fade time releases at once, so the field is null straight away.
        music.Stop();
        assertNull(player());
    }

    @Test
    public void aPausedOrNotYetCreatedTrackIsReleasedWhenAnotherPlays() {
        music.Play("bgm.wav", 0.7f, 0);
        shadowOf(Looper.getMainLooper()).idle();
        MediaPlayer paused = player();
        music.Pause();
        music.Play("bgm.wav", 0.7f);
        music.Play("bgm.wav", 0.7f, 0);
        // Tasks run one at a time, so the player made for the first request is caught before the
        // second takes over.
        shadowOf(Looper.getMainLooper()).runOneTask();
        MediaPlayer pending = player();
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertTrue(player().isPlaying());
        for (MediaPlayer old : new MediaPlayer[] {paused, pending}) {
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(old).getState());
        }
    }
}
