package com.naver.plug.cafe.ui.parent.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

/**
 * Base of the streaming screens shown as platform dialog fragments: the dialog's Back key goes to
 * onBackPressed, adjustDialogLayout makes the window fill the screen (also after mini mode), and
 * setWindowBounds moves and sizes the window.
 */
public class BaseDialogFragment extends DialogFragment {

    /** A dialog without a title or frame (the layouts draw their own panels). */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                // Back is routed to the fragment, so subclasses change its handling by overriding
                // onBackPressed there.
                BaseDialogFragment.this.onBackPressed();
            }
        };
        Window window = dialog.getWindow();
        if (window != null) {
            // requestFeature must run before any content is set, which is why it is done here
            // while the dialog is created.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            // The theme's window background is replaced, so only the layout's own panels are
            // drawn.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return dialog;
    }

    /** The dialog's Back key; by default it cancels the dialog. */
    public void onBackPressed() {
        if (getDialog() != null) {
            getDialog().cancel();
        }
    }

    /** The window fills the screen from its top-left corner. */
    protected void adjustDialogLayout() {
        setWindowBounds(0, 0, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }

    /** Moves the window to x, y (from the top-left corner) and sizes it width x height. */
    protected void setWindowBounds(int x, int y, int width, int height) {
        Dialog dialog = getDialog();
        Window window = dialog == null ? null : dialog.getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams params = window.getAttributes();
        // With LEFT | TOP gravity, x and y are offsets from the screen's top-left corner. Under
        // the default centered gravity they would be offsets from the center.
        params.gravity = Gravity.LEFT | Gravity.TOP;
        params.x = x;
        params.y = y;
        params.width = width;
        params.height = height;
        window.setAttributes(params);
    }

    /**
     * Makes the dialog an overlay over the game: no dimming, not cancelable, and the game behind
     * keeps its touches and focus; extraFlags are added to the window's flags.
     */
    protected Dialog overlay(Dialog dialog, int extraFlags) {
        Window window = dialog.getWindow();
        if (window != null) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            // NOT_TOUCH_MODAL passes touches outside the window to the game behind. NOT_FOCUSABLE
            // leaves key input and focus with the game, so this window gets no soft keyboard
            // input.
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                    | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | extraFlags);
        }
        dialog.setCanceledOnTouchOutside(false);
        setCancelable(false);
        return dialog;
    }

    /** The window wraps its content, placed at gravity. */
    protected void wrapAt(int gravity) {
        setWindowBounds(0, 0, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // The gravity set here replaces LEFT | TOP, so the x and y of 0 become offsets from this
        // gravity.
        getDialog().getWindow().setGravity(gravity);
    }
}
