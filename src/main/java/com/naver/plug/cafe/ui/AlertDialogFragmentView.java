/*
 * Builds a small centered dialog from a Bundle of texts. A builder stores the title, message and
 * button names as arguments, and onViewCreated binds them, hiding any text that is empty. Button
 * taps go through click. A single clicked flag, set by the first click or cancel, stops onCancel
 * from being reported after a button click and stops it being reported twice. onDismiss is passed
 * on to any set listener.
 */
package com.naver.plug.cafe.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.naver.glink.android.sdk.GlinkScreenHelper;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.ui.parent.plugfragment.DialogFragmentView;
import com.naver.plug.cafe.util.DensityUtils;

/**
 * An alert (message and OK) or confirm (message, OK and Cancel) dialog, with an optional title.
 * The listener hears the button clicked (onClick with BUTTON_POSITIVE or BUTTON_NEGATIVE; a
 * positive click also reaches onConfirmed), a cancel (Back, touch outside: onCancel) and the
 * dialog closing (onDismiss). A click closes the dialog.
 */
public class AlertDialogFragmentView extends DialogFragmentView {

    private static final String ARG_TITLE = "com.naver.glink.ARG_TITLE";
    private static final String ARG_MESSAGE = "com.naver.glink.ARG_MESSAGE";
    private static final String ARG_POSITIVE = "com.naver.glink.ARG_POSITIVE_NAME";
    private static final String ARG_NEGATIVE = "com.naver.glink.ARG_NEGATIVE_NAME";

    /** Hears the dialog's buttons; every method is optional. */
    public abstract static class AlertDialogListener {
        /**
         * By default a positive click is forwarded to onConfirmed, so a subclass overriding only
         * onConfirmed hears just OK. A subclass overriding onClick replaces this forwarding.
         */
        public void onClick(DialogInterface dialog, int which) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                onConfirmed(dialog, which);
            }
        }

        public void onConfirmed(DialogInterface dialog, int which) {
        }

        public void onCancel(DialogInterface dialog) {
        }

        public void onDismiss(DialogInterface dialog) {
        }
    }

    private AlertDialogListener listener;
    /** set by setOnConfirmListener/setOnPositiveListener: the listener hears the OK button only */
    private boolean positiveOnly;
    /**
     * Set by click, cancel or onDismiss before the listener is told. The cancel paths check it, so
     * onCancel fires at most once and never after a click.
     */
    private boolean clicked;

    public AlertDialogFragmentView(Context context) {
        super(context);
    }

    /** An alert with the message and an OK button. */
    public static AlertDialogFragmentView newInstance(Context context, String message) {
        return alert(context, message).build();
    }

    public static Builder alert(Context context, String message) {
        return new Builder(context).setMessage(message);
    }

    public static Builder confirm(Context context, String message) {
        // Differs from alert only by having a Cancel name. Without a negative name, bindText hides
        // the Cancel button.
        return new Builder(context).setMessage(message).setNegativeName(context.getString(R.string.dialog_cancel));
    }

    /** A confirm dialog with the title as its question. */
    public static AlertDialogBuilder newBuilder(Context context, String title) {
        // The message is null, so its view is hidden and the title alone asks the question. The
        // Builder's setTitle returns the Builder, which is returned here as an AlertDialogBuilder.
        return confirm(context, null).setTitle(title);
    }

    public static String getDefaultPositiveName() {
        Context context = GlinkScreenHelper.getContext();
        // Falls back to the literal "OK" when GlinkScreenHelper has no context.
        return context == null ? "OK" : context.getString(R.string.dialog_ok);
    }

    /** Shows it (under its class name as tag). */
    public void show() {
        attach(getClass().getName());
    }

    public void setListener(AlertDialogListener listener) {
        this.listener = listener;
    }

    @Override
    protected void applyWindowParams(WindowManager.LayoutParams params) {
        // 280 dp wide on any screen, with the height following the content.
        params.width = DensityUtils.dpToPx(280);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
    }

    @Override
    public View onCreateView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.alert_dialog, null, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A dialog without arguments gets an empty Bundle, so every text reads null and is hidden,
        // including both buttons.
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        bindText(view.findViewById(R.id.alert_title), args.getString(ARG_TITLE));
        bindText(view.findViewById(R.id.alert_message), args.getString(ARG_MESSAGE));
        TextView positive = view.findViewById(R.id.alert_positive);
        TextView negative = view.findViewById(R.id.alert_negative);
        bindText(positive, args.getString(ARG_POSITIVE));
        bindText(negative, args.getString(ARG_NEGATIVE));
        positive.setTypeface(null, Typeface.BOLD);
        positive.setOnClickListener(v -> click(DialogInterface.BUTTON_POSITIVE));
        negative.setOnClickListener(v -> click(DialogInterface.BUTTON_NEGATIVE));
    }

    private static void bindText(TextView textView, String text) {
        textView.setText(text);
        textView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    private void click(int which) {
        // clicked is set before dismiss, so the onDismiss path does not also report onCancel.
        clicked = true;
        dismiss();
        // With positiveOnly, a Cancel click still closes the dialog and marks it clicked. The
        // listener hears nothing of it, not even onCancel.
        if (listener != null && (!positiveOnly || which == DialogInterface.BUTTON_POSITIVE)) {
            listener.onClick(this, which);
        }
    }

    @Override
    public void cancel() {
        // Reports the cancel only if no click or earlier cancel has already been reported;
        // super.cancel runs either way.
        if (!clicked && listener != null) {
            clicked = true;
            listener.onCancel(this);
        }
        super.cancel();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // A dismiss with no click or cancel before it is reported as a cancel first. onDismiss is
        // then passed on.
        if (!clicked && listener != null) {
            clicked = true;
            listener.onCancel(this);
        }
        if (listener != null) {
            listener.onDismiss(this);
        }
    }

    /** Base of the alert builders: context, listener and the dialog it builds. */
    public abstract static class AlertDialogBuilder {
        protected final Context context;
        protected AlertDialogListener listener;
        protected String title;

        protected AlertDialogBuilder(Context context) {
            this.context = context;
        }

        public AlertDialogBuilder setListener(AlertDialogListener listener) {
            this.listener = listener;
            return this;
        }

        public AlertDialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        /** The message lines (joined by new lines). */
        public abstract AlertDialogBuilder setMessageList(String[] messages);

        public abstract DialogFragmentView build();

        public DialogFragmentView show() {
            DialogFragmentView dialog = build();
            // Attaches under the concrete class name as tag, the same tag
            // AlertDialogFragmentView.show uses.
            dialog.attach(dialog.getClass().getName());
            return dialog;
        }
    }

    public static class Builder extends AlertDialogBuilder {
        private String message;
        private String positiveName;
        private String negativeName;
        private boolean positiveOnly;

        public Builder(Context context) {
            super(context);
            // The default OK name comes from resources, so a Builder needs a working context,
            // unlike getDefaultPositiveName.
            positiveName = context.getString(R.string.dialog_ok);
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        @Override
        public Builder setMessageList(String[] messages) {
            // A null array gives a null message, which is hidden. Otherwise the lines are joined
            // with new lines: {"a","b"} becomes "a\nb".
            return setMessage(messages == null ? null : TextUtils.join("\n", messages));
        }

        @Override
        public Builder setTitle(String title) {
            super.setTitle(title);
            return this;
        }

        public Builder setPositiveName(String positiveName) {
            this.positiveName = positiveName;
            return this;
        }

        public Builder setNegativeName(String negativeName) {
            this.negativeName = negativeName;
            return this;
        }

        @Override
        public Builder setListener(AlertDialogListener listener) {
            super.setListener(listener);
            return this;
        }

        public Builder setOnConfirmListener(AlertDialogListener listener) {
            // The flag is copied onto the dialog in build; setting it after build has no effect on
            // that dialog.
            positiveOnly = true;
            return setListener(listener);
        }

        public Builder setOnPositiveListener(AlertDialogListener listener) {
            // Same as setOnConfirmListener.
            return setOnConfirmListener(listener);
        }

        @Override
        public AlertDialogFragmentView build() {
            AlertDialogFragmentView view = new AlertDialogFragmentView(context);
            Bundle args = new Bundle();
            // The texts go into the arguments Bundle, which onViewCreated reads back. The listener
            // and positiveOnly are set directly on the view and are not part of the Bundle.
            args.putString(ARG_TITLE, title);
            args.putString(ARG_MESSAGE, message);
            args.putString(ARG_POSITIVE, positiveName);
            args.putString(ARG_NEGATIVE, negativeName);
            view.setArguments(args);
            view.setListener(listener);
            view.positiveOnly = positiveOnly;
            return view;
        }

        @Override
        public AlertDialogFragmentView show() {
            // Overrides the base show to return the concrete type. view.show attaches under the
            // same class-name tag.
            AlertDialogFragmentView view = build();
            view.show();
            return view;
        }
    }
}
