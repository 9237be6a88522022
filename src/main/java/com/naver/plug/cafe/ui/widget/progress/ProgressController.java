/*
 * Owns at most one spinner dialog at a time. show does nothing while one is showing or the
 * activity is finishing. dismiss always drops the reference, so the next show builds a fresh
 * dialog.
 */
package com.naver.plug.cafe.ui.widget.progress;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

/** A modal spinner over an activity while something runs: show, then dismiss. */
public class ProgressController {

    private Dialog dialog;

    public void show(Activity activity) {
        if (activity == null || activity.isFinishing() || (dialog != null && dialog.isShowing())) {
            return;
        }
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so Back does not close the spinner; only dismiss does.
        dialog.setCancelable(false);
        dialog.setContentView(new PlugProgressbar(activity));
        if (dialog.getWindow() != null) {
            // A transparent window background leaves only the spinner visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.show();
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
