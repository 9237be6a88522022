package com.naver.plug.cafe.ui.parent.plugfragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * A FragmentView shown in its own Dialog window ({@link #attach(String)} or a transaction's
 * {@code add(fragment, tag)}). Order: onAttach, onCreate,
 * applyWindowParams(the window's own params), onCreateView, onViewCreated, onStart, onResume.
 * The dialog's key events go first to this view's dispatchKeyEvent; what it does not consume
 * gets the dialog's default handling (Back cancels). Dismissing (dismiss(), cancel(), finish(),
 * Back, a touch outside) runs onPause, onStop, onDestroyView, then onDismiss(DialogInterface).
 * It does not register itself on the bus.
 */
public abstract class DialogFragmentView extends FragmentView implements DialogInterface {

    /**
     * Null until showDialog runs. The methods below check for that.
     */
    protected Dialog dialog;

    public DialogFragmentView(Context context) {
        super(context);
    }

    /** Sets the window's params before the view is created; the object is the window's own. */
    protected void applyWindowParams(WindowManager.LayoutParams params) {
    }

    /** Shows it, registered in FragmentManagerHolder under the tag. */
    public void attach(String tag) {
        FragmentManagerHolder.getInstance().beginTransaction().add(this, tag).commit();
    }

    public Dialog getDialog() {
        return dialog;
    }

    public WindowManager.LayoutParams getWindowParam() {
        // With no dialog, fresh default params are returned, and changes to them reach no window.
        return dialog == null ? new WindowManager.LayoutParams() : dialog.getWindow().getAttributes();
    }

    public void setWindowSize(int width, int height) {
        if (dialog != null) {
            dialog.getWindow().setLayout(width, height);
        }
    }

    /** Shows or hides the whole window (it stays open). */
    public void setDialogVisible(boolean visible) {
        if (dialog != null) {
            // Both the window's decor and this view are made INVISIBLE, so the window stays open
            // and keeps its size and place.
            dialog.getWindow().getDecorView().setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
        setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * A touch outside {@code contentView} (on this window's empty area, or outside the window)
     * closes it.
     */
    public void setCanceledOnTouchOutside(final boolean cancel, final View contentView) {
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(cancel);
        }
        if (!cancel) {
            setOnTouchListener(null);
            return;
        }
        setOnTouchListener((v, event) -> {
            // Every touch is consumed, and only the lift decides whether to close.
            if (event.getAction() != MotionEvent.ACTION_UP) {
                return true;
            }
            Rect rect = new Rect();
            // A null contentView, or one not visible on screen, means any lift reaching this view
            // closes the window. Otherwise the lift's screen point is tested against contentView's
            // visible rect.
            if (contentView == null || !contentView.getGlobalVisibleRect(rect)
                    || !rect.contains((int) event.getRawX(), (int) event.getRawY())) {
                cancel();
            }
            return true;
        });
    }

    /** Closes it. */
    public void finish() {
        dismiss();
    }

    @Override
    public void dismiss() {
        FragmentManagerHolder holder = FragmentManagerHolder.getInstance();
        // A view added through FragmentManagerHolder is removed through it, so the holder's
        // records stay in step. Otherwise the window is closed directly.
        if (holder.isAdded(this)) {
            holder.remove(this);
        } else {
            closeDialog();
        }
    }

    @Override
    public void cancel() {
        dismiss();
    }

    /** Called after the window closed. */
    public void onDismiss(DialogInterface dialog) {
    }

    // ---- driven by FragmentManagerHolder -------------------------------------------------------

    void showDialog() {
        // A Dialog subclass, so this view sees key events before the dialog does.
        dialog = new Dialog(getContext(), android.R.style.Theme_DeviceDefault_Dialog_NoActionBar) {
            @Override
            public boolean dispatchKeyEvent(KeyEvent event) {
                if (DialogFragmentView.this.dispatchKeyEvent(event)) {
                    return true;
                }
                // Keys the view does not consume, Back included, get the dialog's default
                // handling.
                return super.dispatchKeyEvent(event);
            }
        };
        Window window = dialog.getWindow();
        // requestFeature must come before the content is set and before the decor is installed
        // below.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setOnDismissListener(d -> {
            // The holder forgets the view first, then the view is destroyed, and only then does
            // onDismiss run.
            FragmentManagerHolder.getInstance().onDialogDismissed(this);
            performDestroyView();
            onDismiss(d);
        });

        onAttach(getContext());
        // Views shown in a dialog have no saved state, so onCreate gets null.
        onCreate(null);
        window.getDecorView();   // installs the decor, which resets a floating window's size
        WindowManager.LayoutParams params = window.getAttributes();
        applyWindowParams(params);
        // applyWindowParams edits the window's own object, but the window applies the change only
        // through setAttributes.
        window.setAttributes(params);
        createViewOnly();
        // A view can have only one parent, and setContentView throws IllegalStateException if this
        // view is still attached elsewhere.
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        dialog.setContentView(this, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // onViewCreated runs before the window shows, and onStart and onResume run after it is
        // showing.
        performViewCreated();
        dialog.show();
        performStartAndResume();
    }

    void closeDialog() {
        performDestroyView();
        // The isShowing check keeps a window that is already gone from being dismissed again.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();   // the dismiss listener then calls onDismiss
        }
    }
}
