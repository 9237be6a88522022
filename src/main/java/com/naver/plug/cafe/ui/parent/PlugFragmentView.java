package com.naver.plug.cafe.ui.parent;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.ui.parent.plugfragment.FragmentManagerHolder;
import com.naver.plug.cafe.ui.parent.plugfragment.FragmentView;
import com.naver.plug.cafe.ui.widget.progress.PlugProgressbar;
import com.naver.plug.cafe.util.KeyboardUtils;
import com.naver.plug.cafe.util.bus.BusProvider;
import com.naver.plug.core.api.PlugError;

/**
 * A page of the community screen. It is registered on the bus while resumed (its @Subscribe
 * methods get events between onResume and onPause). Tabs get onShow/onHide when selected or left,
 * and refresh() when their content must be reloaded. It can show a loading spinner over itself
 * (showLoading/hideLoading), errors and messages (a toast), post bus events, and close itself.
 */
public abstract class PlugFragmentView extends FragmentView {

    private PlugProgressbar loadingView;

    public PlugFragmentView(Context context) {
        super(context);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration is paired with unregistering in onPause. Events posted while the page is
        // paused do not reach it.
        BusProvider.register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        BusProvider.unregister(this);
    }

    /** The tab holding it was selected. */
    public void onShow() {
    }

    /** The tab holding it was left. */
    public void onHide() {
    }

    /** Reloads its content. */
    public void refresh() {
    }

    /** Hides the soft keyboard shown for this page's window. */
    public void hideKeyboard() {
        View focused = findFocus();
        // With nothing focused, the page itself supplies the window the keyboard is hidden from.
        KeyboardUtils.hideKeyboard(getContext(), focused != null ? focused : this);
        if (focused != null) {
            focused.clearFocus();
        }
    }

    /** A spinner over the page until hideLoading. */
    public void showLoading() {
        // The spinner is created once and reused. Later calls only bring it back into view.
        if (loadingView == null) {
            loadingView = new PlugProgressbar(getContext());
            addView(loadingView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        // It is brought to the front on every call, so views added after it do not cover it.
        loadingView.bringToFront();
        loadingView.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    /** Ends the loading and tells the error's message (or a general one). */
    public void showError(PlugError error) {
        // A null error gives a null message, which shows the general error text.
        showError(error == null ? null : error.errorMessage);
    }

    /** Ends the loading and tells the message (an empty one: a general error message). */
    public void showError(String message) {
        hideLoading();
        // TextUtils.isEmpty treats null and "" alike, and both show the general error text.
        Toast.makeText(getContext(), TextUtils.isEmpty(message) ? getString(R.string.error_general) : message,
                Toast.LENGTH_SHORT).show();
    }

    public void showMessage(int messageRes) {
        Toast.makeText(getContext(), messageRes, Toast.LENGTH_SHORT).show();
    }

    /** Posts the event on the bus. */
    public void postEvent(Object event) {
        BusProvider.post(event);
    }

    /** getString(res, args). */
    public String formatString(int formatRes, Object... args) {
        return getContext().getString(formatRes, args);
    }

    /**
     * Closes this page: its back-stack entry is popped (with the entries above it) when it was
     * pushed by one, else it is removed.
     */
    public void close() {
        // The keyboard is hidden first, while the page still holds its focus and window.
        hideKeyboard();
        FragmentManagerHolder holder = FragmentManagerHolder.getInstance();
        // popBackStackOf returns false when no back-stack entry pushed this page. In that case
        // only the page itself is removed.
        if (!holder.popBackStackOf(this)) {
            holder.remove(this);
        }
    }
}
