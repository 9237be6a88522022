package com.naver.plug.cafe.login;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.naver.glink.android.sdk.Glink;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.ui.AlertDialogFragmentView;
import com.naver.plug.cafe.util.bus.BusProvider;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.Request;
import com.naver.plug.core.api.request.RequestListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Sign-in of the community. The sign-in service is stood in for by the API's POST /login, which
 * signs in a local user (this device's player) and answers its id and nickname. The signed-in
 * user is kept in LoginPreferences and sent with every request in the {@link #USER_HEADER}
 * header. Each sign-in or sign-out posts a {@link LoginEvent} on the bus.
 */
public class LoginHelper {

    public static final String USER_HEADER = "X-Plug-User";
    /** The local player the stand-in signs in. */
    public static final String LOCAL_USER = "player";

    private static final LoginHelper INSTANCE = new LoginHelper();

    /** Bus event: the user signed in (loggedIn) or out. */
    public static class LoginEvent {
        public final boolean loggedIn;

        public LoginEvent(boolean loggedIn) {
            this.loggedIn = loggedIn;
        }
    }

    /** Answer of POST /login. */
    public static class LoginResponse extends Response {
        public String userId;
    }

    public static LoginHelper getInstance() {
        return INSTANCE;
    }

    public boolean isLogin(Context context) {
        // Each call also sets the common header from the saved user, so requests carry it after a
        // restart. When signed out, it is set to null.
        boolean loggedIn = LoginPreferences.getUserId(context) != null;
        Request.setCommonHeader(USER_HEADER, LoginPreferences.getUserId(context));
        return loggedIn;
    }

    public String getUserId(Context context) {
        return LoginPreferences.getUserId(context);
    }

    /** Signs the local user in; the listener (may be null) hears whether it worked. */
    public void login(final Context context, final Glink.OnLoggedInListener listener) {
        Map<String, String> params = new HashMap<>();
        // Always signs in LOCAL_USER; the id saved is the one the answer returns.
        params.put("userId", LOCAL_USER);
        new Request<LoginResponse>(Request.POST, "/login", params, LoginResponse.class)
                .execute(context, new RequestListener<LoginResponse>() {
                    @Override
                    public void onSuccess(@NonNull LoginResponse response) {
                        // Saved and put in the header before the event goes out, so LoginEvent
                        // listeners already see isLogin true and their requests carry the user.
                        LoginPreferences.saveUser(context, response.userId);
                        Request.setCommonHeader(USER_HEADER, response.userId);
                        BusProvider.post(new LoginEvent(true));
                        if (listener != null) {
                            listener.onLoggedIn(true);
                        }
                    }

                    @Override
                    public void onFailure(@NonNull PlugError error) {
                        // A failure posts no LoginEvent and leaves any saved user as it was.
                        Toast.makeText(context, R.string.sign_in_failed, Toast.LENGTH_SHORT).show();
                        if (listener != null) {
                            listener.onLoggedIn(false);
                        }
                    }
                });
    }

    public void logout(Context context) {
        // A null context does nothing: no clear and no event.
        if (context == null) {
            return;
        }
        // Cleared before the event, so listeners of LoginEvent(false) already see isLogin false.
        LoginPreferences.clearUser(context);
        Request.setCommonHeader(USER_HEADER, null);
        BusProvider.post(new LoginEvent(false));
    }

    /** Asks the user to sign in first (a confirm dialog); yes signs in, then tells the listener. */
    public Builder builder(Context context, Glink.OnLoggedInListener listener) {
        return new Builder(context, listener);
    }

    /**
     * Inner class: each Builder signs in through the LoginHelper that made it.
     */
    public class Builder {
        private final Context context;
        private final Glink.OnLoggedInListener listener;
        private String message;
        private AlertDialogFragmentView.AlertDialogListener dialogListener;

        Builder(Context context, Glink.OnLoggedInListener listener) {
            this.context = context;
            this.listener = listener;
        }

        /** The question, and who hears the buttons (may be null). */
        public Builder setMessage(String message, AlertDialogFragmentView.AlertDialogListener dialogListener) {
            this.message = message;
            this.dialogListener = dialogListener;
            return this;
        }

        public AlertDialogFragmentView show() {
            // confirm() gives the Cancel button; a null message hides the message view.
            AlertDialogFragmentView.Builder dialog = AlertDialogFragmentView.confirm(context, message);
            dialog.setPositiveName(context.getString(R.string.dialog_sign_in));
            dialog.setListener(new AlertDialogFragmentView.AlertDialogListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    // The caller's listener hears every click first; a positive click then signs
                    // in. The listener is set with setListener, so the Cancel button reaches it
                    // too.
                    if (dialogListener != null) {
                        dialogListener.onClick(d, which);
                    }
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        login(context, listener);
                    }
                }

                @Override
                public void onCancel(DialogInterface d) {
                    if (dialogListener != null) {
                        dialogListener.onCancel(d);
                    }
                }
            });
            return dialog.show();
        }
    }
}
