/*
 * Keeps a list of hearts, each with its own start time, horizontal place and color; showLike
 * appends to it and onDraw works out each heart's height and fade from the time elapsed since its
 * start. onDraw drops finished hearts and asks for another frame while any remain, so the
 * animation drives itself until the list is empty, and a later showLike starts it again with
 * invalidate. Nothing is drawn while stopped, and stop also empties the list so old hearts do not
 * come back on the next start.
 */
package com.naver.plug.cafe.ui.streaming.animation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * Likes rising from the bottom of the view: showLike adds hearts (a few at most per call), each
 * drifts up and fades out over LIKE_DURATION_MS. Drawing runs between start and stop; a minimized
 * view draws smaller hearts.
 */
public class LikeSurfaceView extends View {
    public static final long LIKE_DURATION_MS = 2000;
    private static final int MAX_LIKES_PER_CALL = 5;
    /**
     * Cap on hearts held at once; once reached, showLike adds nothing more, whatever the count.
     */
    private static final int MAX_LIKES = 30;

    private final List<Like> likes = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Random random = new Random();
    private boolean running;
    private boolean minimized;

    private static class Like {
        final long startTime;
        final float xFraction;
        final int color;

        Like(long startTime, float xFraction, int color) {
            this.startTime = startTime;
            this.xFraction = xFraction;
            this.color = color;
        }
    }

    public LikeSurfaceView(Context context) {
        super(context);
    }

    public LikeSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void start() {
        running = true;
        invalidate();
    }

    public void stop() {
        running = false;
        likes.clear();
        invalidate();
    }

    public void setMinimized(boolean minimized) {
        this.minimized = minimized;
        invalidate();
    }

    /** Adds hearts for count likes (at most MAX_LIKES_PER_CALL at once); nothing while stopped. */
    public void showLike(int count) {
        if (!running || count <= 0) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        // Example: count 8 gives 5 hearts starting at now, now+150, +300, +450 and +600 ms, or
        // fewer if the list reaches MAX_LIKES first.
        int n = Math.min(count, MAX_LIKES_PER_CALL);
        for (int i = 0; i < n && likes.size() < MAX_LIKES; i++) {
            // Hue 330 to 389 wrapped by 360, so 330–359 or 0–29, a band of pinks and reds.
            int color = Color.HSVToColor(new float[]{(330 + random.nextInt(60)) % 360, 0.8f, 1f});
            // xFraction lies between 0.3 and 0.7 of the width, keeping hearts in the middle of the
            // view.
            likes.add(new Like(now + i * 150L, 0.3f + random.nextFloat() * 0.4f, color));
        }
        invalidate();
    }

    /** Hearts still rising. */
    public int getActiveLikeCount() {
        // Also counts hearts whose staggered start still lies ahead, since only those older than
        // LIKE_DURATION_MS are dropped.
        dropFinished(SystemClock.uptimeMillis());
        return likes.size();
    }

    private void dropFinished(long now) {
        Iterator<Like> iterator = likes.iterator();
        while (iterator.hasNext()) {
            if (now - iterator.next().startTime > LIKE_DURATION_MS) {
                iterator.remove();
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!running) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        dropFinished(now);
        // Radius is 12 dp, or 6 dp when minimized; at density 2 that is 24 or 12 pixels.
        float radius = (minimized ? 6f : 12f) * getResources().getDisplayMetrics().density;
        for (Like like : likes) {
            // Hearts staggered into the future give a negative time, clamped to 0 so they wait at
            // the bottom fully opaque; after dropFinished t is at most 1, so alpha never goes
            // below 0.
            float t = Math.max(0f, (now - like.startTime) / (float) LIKE_DURATION_MS);
            paint.setColor(like.color);
            paint.setAlpha((int) (255 * (1f - t)));
            float x = getWidth() * like.xFraction;
            // y goes from height−radius at t=0 to radius at t=1; e.g. height 400, radius 24, t=0.5
            // gives 376 − 352·0.5 = 200.
            float y = getHeight() - radius - (getHeight() - 2 * radius) * t;
            // Each heart is three circles of radius/1.5: two side by side and one half a radius
            // lower between them.
            canvas.drawCircle(x - radius / 2, y, radius / 1.5f, paint);
            canvas.drawCircle(x + radius / 2, y, radius / 1.5f, paint);
            canvas.drawCircle(x, y + radius / 2, radius / 1.5f, paint);
        }
        if (!likes.isEmpty()) {
            postInvalidateOnAnimation();
        }
    }
}
