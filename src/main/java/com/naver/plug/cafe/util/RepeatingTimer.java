package com.naver.plug.cafe.util;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs tasks again and again on the main thread, each every its own period (the first run one
 * period after schedule), until cancel.
 */
public class RepeatingTimer {
    /**
     * Uses the main looper, so tasks run on the main thread whichever thread called schedule.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Runnable> scheduled = new ArrayList<>();
    /**
     * Never reset once set: a canceled timer still accepts schedule, but the task never runs.
     */
    private boolean canceled;

    public void schedule(final long periodMs, final Runnable task) {
        Runnable repeating = new Runnable() {
            @Override
            public void run() {
                if (canceled) {
                    return;
                }
                task.run();
                // Checked again after the task, because the task itself may call cancel.
                if (!canceled) {
                    handler.postDelayed(this, periodMs);
                }
            }
        };
        // Kept so cancel can remove runs that are still pending.
        scheduled.add(repeating);
        handler.postDelayed(repeating, periodMs);
    }

    public void cancel() {
        canceled = true;
        for (Runnable runnable : scheduled) {
            handler.removeCallbacks(runnable);
        }
        scheduled.clear();
    }
}
