package com.naver.plug.cafe.ui.parent.plugfragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A "fragment" that is a view: it holds the view its subclass builds in {@link #onCreateView}.
 * {@link FragmentManagerHolder} adds it to a container (or, for a DialogFragmentView, shows it in
 * its own window) and calls the hooks in this order: onAttach(Context), onCreate(Bundle),
 * onCreateView(LayoutInflater) (the returned view becomes its child), onViewCreated(View, Bundle),
 * onStart(), onResume(); when it is hidden: onPause(), onStop() (onStart(), onResume() again when
 * shown); when it is removed or dismissed: onPause(), onStop() (if still started), onDestroyView().
 */
public abstract class FragmentView extends FrameLayout {

    private Bundle arguments;
    /**
     * Makes onDestroyView run once per created view.
     */
    private boolean viewCreated;
    /**
     * These flags make start/resume and pause/stop idempotent: showing a page twice calls onStart
     * and onResume only once.
     */
    private boolean started;
    private boolean resumed;

    public FragmentView(Context context) {
        super(context);
    }

    public void setArguments(Bundle arguments) {
        this.arguments = arguments;
    }

    public Bundle getArguments() {
        return arguments;
    }

    public boolean isResumed() {
        return resumed;
    }

    public String getString(int resId) {
        return getContext().getString(resId);
    }

    public String getString(int resId, Object... formatArgs) {
        return getContext().getString(resId, formatArgs);
    }

    // ---- hooks -------------------------------------------------------------------------------

    public void onAttach(Context context) {
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public View onCreateView(LayoutInflater inflater) {
        return null;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroyView() {
    }

    // ---- lifecycle driving (FragmentManagerHolder and DialogFragmentView) --------------------

    /** onAttach, onCreate, onCreateView (its view added as this view's child). */
    void performCreateView() {
        onAttach(getContext());
        // Always null: no saved state is ever restored.
        onCreate(null);
        createViewOnly();
    }

    /** onCreateView only (its view added as this view's child). */
    void createViewOnly() {
        View view = onCreateView(LayoutInflater.from(getContext()));
        // Nothing is added for null or for this view itself. getContentView then falls back to
        // this view when it has no child.
        if (view != null && view != this) {
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        viewCreated = true;
    }

    View getContentView() {
        // The first child is the content view; with no child, the fragment itself.
        return getChildCount() > 0 ? getChildAt(0) : this;
    }

    void performViewCreated() {
        onViewCreated(getContentView(), null);
    }

    void performStartAndResume() {
        if (!started) {
            started = true;
            onStart();
        }
        if (!resumed) {
            resumed = true;
            onResume();
        }
    }

    void performPauseAndStop() {
        if (resumed) {
            resumed = false;
            onPause();
        }
        if (started) {
            started = false;
            onStop();
        }
    }

    void performDestroyView() {
        // Pause and stop come before onDestroyView. The children are removed after the hook, so
        // the hook still sees its views.
        performPauseAndStop();
        if (viewCreated) {
            viewCreated = false;
            onDestroyView();
            removeAllViews();
        }
    }
}
