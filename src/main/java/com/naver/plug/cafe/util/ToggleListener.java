package com.naver.plug.cafe.util;

import android.view.View;

/**
 * A click listener for an on/off control: each click flips the state and reports the new one.
 * Without an initial state the first click starts from the clicked view's activated state.
 */
public abstract class ToggleListener implements View.OnClickListener {
    /**
     * Null until the first click when no initial state is given. After that only this field
     * counts, not the view.
     */
    private Boolean activated;

    public ToggleListener() {
    }

    public ToggleListener(boolean initialState) {
        this.activated = initialState;
    }

    public abstract void onToggled(boolean activated);

    @Override
    public void onClick(View v) {
        boolean current = activated != null ? activated : v.isActivated();
        activated = !current;
        onToggled(activated);
    }
}
