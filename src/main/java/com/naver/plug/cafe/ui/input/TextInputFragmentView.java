/*
 * Shows a text-entry dialog whose layout and window placement depend on the presenter's
 * canceled-on-touch-outside setting: either a full-screen transparent window that closes on a tap
 * outside the input, or a wrap-content strip anchored to the bottom. The presenter must be set
 * through setPresenter before the window params or views are built, because applyWindowParams,
 * onCreateView and onViewCreated all read it. pushToBackStack adds the view to the shared fragment
 * manager, onViewCreated wires the edit field and save button, and onResume starts the presenter
 * and raises the keyboard. Submitting or dismissing removes the fragment and clears the
 * MainActivityHolder text-input flag that onResume set.
 */
package com.naver.plug.cafe.ui.input;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.ui.main.MainActivityHolder;
import com.naver.plug.cafe.ui.parent.plugfragment.DialogFragmentView;
import com.naver.plug.cafe.ui.parent.plugfragment.FragmentManagerHolder;
import com.naver.plug.cafe.ui.widget.PreImeKeyListeningEditText;
import com.naver.plug.cafe.util.CountFormatter;
import com.naver.plug.cafe.util.DebugLogger;
import com.naver.plug.cafe.util.KeyEventUtils;
import com.naver.plug.cafe.util.KeyboardUtils;
import com.naver.plug.cafe.util.SafeClickListener;
import com.naver.plug.cafe.util.SimpleTextWatcher;

/**
 * Dialog view for entering and submitting text.
 */
public class TextInputFragmentView extends DialogFragmentView implements TextInput.TextInputContract {

    /**
     * Name of the back-stack entry; pushToBackStack adds the fragment itself under its class name,
     * which isInBackStack looks up.
     */
    private static final String BACK_STACK_TAG = "com.naver.glink.TEXT_INPUT_BACK_STACK";

    /**
     * Assigned only in onViewCreated, so setInputText and the keyboard helpers must not run before
     * the view exists.
     */
    PreImeKeyListeningEditText editText;
    private Button saveButton;

    /**
     * Injected through setPresenter; the window, layout and view setup below dereference it
     * without a null check.
     */
    private TextInput.TextInputPresenter presenter;

    public TextInputFragmentView(Context context) {
        super(context);
    }

    public static TextInputFragmentView newInstance(Context context) {
        return new TextInputFragmentView(context);
    }

    /**
     * Matches the fragment tag that pushToBackStack passes to add(), which is the class name, not
     * the back-stack entry name.
     */
    public static boolean isInBackStack(FragmentManagerHolder fragmentManagerHolder) {
        return fragmentManagerHolder.findByTag(TextInputFragmentView.class.getName()) != null;
    }

    @Override
    @SuppressLint("RtlHardcoded")
    protected void applyWindowParams(WindowManager.LayoutParams params) {
        if (params == null) {
            return;
        }

        params.x = 0;
        params.y = 0;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // In the cancel-on-outside mode the window fills the screen so that the root view's click
        // listener in onViewCreated can catch taps outside the input area; otherwise only a
        // bottom-left strip of content height is covered.
        if (presenter.isCanceledOnTouchOutside()) {
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.BOTTOM | Gravity.LEFT;
        }
        // Zero dim, a transparent pixel format and a transparent background keep the screen
        // beneath visible around the input.
        params.dimAmount = 0;

        params.format = PixelFormat.TRANSPARENT;
        setBackgroundColor(getResources().getColor(android.R.color.transparent));

        // Override default window values
        params.horizontalMargin = 0;
        params.dimAmount = 0;

        // Let touches outside the window pass through
        params.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        // Resize when the input keyboard is shown, keep it hidden initially
        params.softInputMode |= WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN;
    }

    @Override
    @SuppressLint("InflateParams")
    public View onCreateView(LayoutInflater inflater) {
        View view;
        // The layout choice follows the same flag as applyWindowParams, so the full-screen window
        // gets the layout meant for tap-to-dismiss.
        if (presenter.isCanceledOnTouchOutside()) {
            view = inflater.inflate(R.layout.fragment_input_for_canceled_on_touch_outside,
                    null, false);
        } else {
            view = inflater.inflate(R.layout.fragment_input, null, false);
        }
        return view;
    }


    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        DebugLogger.getInstance().log(this.getClass().getSimpleName() + ": Hi");

        super.onViewCreated(view, savedInstanceState);

        // The root view spans the whole window in this mode, so a click on it that no child
        // consumes closes the dialog.
        if (presenter.isCanceledOnTouchOutside()) {
            view.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    dismiss();
                }
            });
        }

        editText = view.findViewById(R.id.comment_edit);
        editText.setFilters(presenter.getInputFilters());
        editText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The save button is enabled only while the text is not blank by
                // CountFormatter.isBlank; saveButton is looked up at the end of this method,
                // before any typing can fire this listener.
                saveButton.setEnabled(!CountFormatter.isBlank(s.toString()));
            }
        });

        // Back is handled in the pre-IME listener and consumed by returning true, so it closes the
        // whole dialog; every other key returns false and goes on to normal handling.
        editText.setOnKeyPreImeListener((v, keyCode, event) -> {
            if (KeyEventUtils.isBackPressed(event)) {
                dismiss();
                return true;
            }
            return false;
        });
        // Losing focus hides the soft keyboard; hideKeyboard also clears focus, which is harmless
        // once focus is already gone.
        editText.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                hideKeyboard(editText);
            }
        });

        saveButton = view.findViewById(R.id.comment_save);
        saveButton.setOnClickListener(v -> submitText());
    }

    @Override
    public void onResume() {
        super.onResume();
        // The presenter starts before the field is focused and the keyboard is requested.
        presenter.start();

        focusAndShowKeyboard(editText);
    }

    @Override
    public void setPresenter(TextInput.TextInputPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void pushToBackStack() {
        final String tag = this.getClass().getName();
        FragmentManagerHolder.getInstance().beginTransaction().add(this, tag)
                .addToBackStack(BACK_STACK_TAG)
                .commit();
    }

    @Override
    public void setInputText(String text) {
        // A null text leaves the current content untouched; otherwise the cursor goes to the end,
        // so "abc" puts it at index 3.
        if (text != null) {
            editText.setText(text);
            // Move cursor to the end of editText
            editText.setSelection(text.length());
        }
    }

    /**
     * Undoes the showing flag set by focusAndShowKeyboard, so other screens see the input as
     * closed.
     */
    public void dismiss() {
        FragmentManagerHolder.getInstance().remove(TextInputFragmentView.this);
        MainActivityHolder.setTextInputShowing(false);
    }

    final void submitText() {
        String text = editText.getText().toString();
        // Only a zero-length string is skipped here; the dialog is removed first and the text is
        // handed to the presenter afterwards.
        if (!TextUtils.isEmpty(text)) {
            dismiss();
            presenter.submit(this.getContext(), text);
        }
    }

    private void focusAndShowKeyboard(View view) {
        view.requestFocus();
        // Show the keyboard after a short delay
        view.postDelayed(() -> KeyboardUtils.showKeyboard(getContext(), view), 300L);
        // The showing flag is set at once, not after the delayed keyboard call.
        MainActivityHolder.setTextInputShowing(true);
    }

    final void hideKeyboard(View editText) {
        InputMethodManager inputMethodManager = (InputMethodManager)
                getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // If no input method service is returned, hiding is skipped but focus is still cleared.
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }

        editText.clearFocus();
    }
}
