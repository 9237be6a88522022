/*
 * Shows a dialog with an optional title, a list of HTML-formatted messages and an optional confirm
 * button. PermissionDialogBuilder collects the messages and button label, and create passes them,
 * with the title and listener it inherits, to the private constructor, which stores them in the
 * argument bundle. onViewCreated sizes the dialog to a share of the screen width, then
 * populateDialog reads the bundle back and builds the views. The listener hears a positive click
 * before dismiss is called, and it hears onDismiss after the parent's handling.
 */
package com.naver.plug.cafe.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.naver.glink.android.sdk.GlinkScreenHelper;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.ui.parent.plugfragment.DialogFragmentView;
import com.naver.plug.cafe.util.DebugLogger;
import com.naver.plug.cafe.util.DensityUtils;
import com.naver.plug.cafe.util.SafeClickListener;

/**
 * The constructor is private, so instances come only from PermissionDialogBuilder; the lint
 * suppression covers the missing standard View constructors.
 */
@SuppressLint("ViewConstructor")
public class PermissionDialogFragmentView extends DialogFragmentView {

    /**
     * Shared by the confirm click and onDismiss; when null, neither event is reported.
     */
    private AlertDialogFragmentView.AlertDialogListener dialogListener;

    /**
     * Messages are varargs, so calling with none yields an empty array and no message views.
     */
    public static PermissionDialogBuilder newBuilder(Context context, String... messages) {
        return new PermissionDialogBuilder(context, messages);
    }

    private PermissionDialogFragmentView(
            Context context,
            String title,
            String[] messages,
            String positiveName,
            AlertDialogFragmentView.AlertDialogListener listener) {
        super(context);
        Bundle args = new Bundle();
        // These keys must match the ones read back in populateDialog.
        args.putStringArray("com.naver.glink.ARG_MESSAGE", messages);
        args.putString("com.naver.glink.ARG_TITLE", title);
        args.putString("com.naver.glink.ARG_POSITIVE_NAME", positiveName);
        setArguments(args);
        setAlertDialogListener(listener);
    }

    public void setAlertDialogListener(AlertDialogFragmentView.AlertDialogListener listener) {
        this.dialogListener = listener;
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.alert_permission_dialog, null, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        DebugLogger.getInstance().debug(getClass().getSimpleName() + ": Hi");

        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        // Without a window manager, size stays at (0,0) and the dialog width computed below
        // becomes 0.
        if (wm != null) {
            wm.getDefaultDisplay().getSize(size);
        }

        // Half the screen width in landscape, 80% in portrait; e.g. 1080 px in portrait gives 864
        // and 2000 px in landscape gives 1000.
        int dialogWidth = (int) (GlinkScreenHelper.isLandscape()
                ? (size.x * 0.5)
                : (size.x * 0.8));
        View dialogLayout = view.findViewById(R.id.dialog_layout);
        dialogLayout.getLayoutParams().width = dialogWidth;

        setCanceledOnTouchOutside(true, dialogLayout);
        populateDialog(view);
    }

    protected void populateDialog(View dialogView) {
        Bundle args = getArguments();
        String messages[] = args.getStringArray("com.naver.glink.ARG_MESSAGE");
        String title = args.getString("com.naver.glink.ARG_TITLE");
        String positiveName = args.getString("com.naver.glink.ARG_POSITIVE_NAME");
        ViewGroup messageLayout = dialogView.findViewById(R.id.dialog_message_layout);

        // set buttons
        TextView confirm = dialogView.findViewById(R.id.dialog_confirm);
        View titleLayout = dialogView.findViewById(R.id.dialog_title_layout);
        TextView titleText = dialogView.findViewById(R.id.dialog_title_text);
        // A null or empty title removes the whole title row, not just its text.
        if (!TextUtils.isEmpty(title)) {
            titleLayout.setVisibility(View.VISIBLE);
            titleText.setText(title);
        } else {
            titleLayout.setVisibility(View.GONE);
        }

        // Each non-empty message gets its own TextView, added in array order; null or empty
        // entries are skipped, and a null array adds nothing.
        if (messages != null) {
            for (String message : messages) {
                if (!TextUtils.isEmpty(message)) {
                    TextView messageText = createMessageView();
                    setMessageHtml(messageText, message);
                    messageLayout.addView(messageText);
                }
            }
        }

        // Through the builder, positiveName is never null because a default is used instead, so
        // the button is hidden only if the label was set to an empty string.
        if (!TextUtils.isEmpty(positiveName)) {
            confirm.setText(positiveName);
            confirm.setVisibility(View.VISIBLE);
            confirm.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    // The listener runs before dismiss, so it gets the positive click first.
                    if (dialogListener != null) {
                        dialogListener.onClick(PermissionDialogFragmentView.this, DialogInterface.BUTTON_POSITIVE);
                    }
                    dismiss();
                }
            });
        } else {
            confirm.setVisibility(View.GONE);
        }
    }

    private TextView createMessageView() {
        TextView messageText = new TextView(getContext());
        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
        // Margins are 20, 15, 15 and 5 dp for left, top, right and bottom.
        layoutParams.setMargins(
                DensityUtils.dpToPx(20.0F),
                DensityUtils.dpToPx(15.0F),
                DensityUtils.dpToPx(15.0F),
                DensityUtils.dpToPx(5.0F));

        messageText.setLayoutParams(layoutParams);
        messageText.setTextColor(getResources().getColor(R.color.black1));
        // The size is given in pixels converted from 15dp, so it does not follow the user's
        // font-scale setting.
        messageText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtils.dpToPx(15.0F));
        return messageText;
    }

    private void setMessageHtml(TextView messageText, String message) {
        // Raw newlines collapse into whitespace when parsed as HTML, so each is turned into a
        // break first; e.g. "a\nb" shows on two lines.
        messageText.setText(Html.fromHtml(message.replaceAll("\n", "<br>")));
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The parent's handling runs before the listener is told.
        super.onDismiss(dialog);
        if (dialogListener != null) {
            dialogListener.onDismiss(dialog);
        }
    }

    /**
     * Overriding setMessageList routes a message array set through the base builder API into this
     * builder's own field, and build returns the specific type from create.
     */
    public static class PermissionDialogBuilder extends AlertDialogFragmentView.AlertDialogBuilder {

        @Override
        public AlertDialogFragmentView.AlertDialogBuilder setMessageList(String[] messages) {
            return setMessages(messages);
        }

        /**
         * Set at construction from the factory varargs and replaced whole by setMessages or
         * setMessageList.
         */
        protected String[] messages;

        /**
         * Left null unless set, in which case create uses the default positive name.
         */
        protected String positiveName;

        private PermissionDialogBuilder(Context context, String...messages) {
            super(context);
            this.messages = messages;
        }

        public PermissionDialogBuilder setPositiveName(String positiveName) {
            this.positiveName = positiveName;
            return this;
        }

        public PermissionDialogBuilder setMessages(String... messages) {
            this.messages = messages;
            return this;
        }

        @Override
        public DialogFragmentView build() {
            return create();
        }

        public PermissionDialogFragmentView create() {
            // Context, title and listener come from the base builder; a null positiveName is
            // replaced with AlertDialogFragmentView's default label.
            return new PermissionDialogFragmentView(context, title, messages,
                    positiveName != null ? positiveName : AlertDialogFragmentView.getDefaultPositiveName(), listener);
        }
    }
}
