/*
 * Shows the streaming terms address with accept and cancel buttons before a first stream.
 * Accepting sends the agreement request and, once it succeeds, closes this dialog and goes on with
 * the start through StreamingDialogHelper. Cancelling, by button or by Back, closes the dialog and
 * hands off to the sign-in cancel handling. The logout-on-cancel flag given to newInstance travels
 * in the arguments to whichever of those two paths runs.
 */
package com.naver.plug.cafe.ui.streaming.streamer;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.api.streaming.StreamingApi;
import com.naver.plug.cafe.ui.parent.dialog.BaseDialogFragment;
import com.naver.plug.cafe.ui.streaming.StreamingDialogHelper;
import com.naver.plug.cafe.util.SafeClickListener;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.request.RequestListener;

/**
 * The streaming terms (their address) to accept before the first stream: accepting tells the API
 * and goes on with the start; cancelling or Back ends it like a cancelled sign-in.
 */
public class StreamerAgreeFragment extends BaseDialogFragment {
    /**
     * The address and flag live in the arguments bundle rather than in fields, so they are read
     * back from it wherever they are needed.
     */
    private static final String ARG_URL = "com.naver.glink.ARG_AGREEMENT_URL";
    private static final String ARG_LOGOUT_ON_CANCEL = "com.naver.glink.ARG_LOGOUT_ON_CANCEL";

    /**
     * agreementUrl is only displayed as text; logoutOnCancel is passed on unchanged to
     * startStreaming on accept or to handleLoginCancel on cancel.
     */
    public static StreamerAgreeFragment newInstance(String agreementUrl, boolean logoutOnCancel) {
        StreamerAgreeFragment fragment = new StreamerAgreeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, agreementUrl);
        args.putBoolean(ARG_LOGOUT_ON_CANCEL, logoutOnCancel);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        adjustDialogLayout();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_streamer_agree, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextView) view.findViewById(R.id.agree_url)).setText(getArguments().getString(ARG_URL));
        view.findViewById(R.id.agree_confirm).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                agree();
            }
        });
        view.findViewById(R.id.agree_cancel).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                cancel();
            }
        });
    }

    /**
     * Back counts as a cancel, so the start ends the same way as with the cancel button.
     */
    @Override
    public void onBackPressed() {
        cancel();
    }

    private boolean logoutOnCancel() {
        return getArguments().getBoolean(ARG_LOGOUT_ON_CANCEL);
    }

    /**
     * The activity is captured before the request because the callback may run after this fragment
     * has been dismissed. On failure the dialog stays open so the user can try again or cancel.
     */
    private void agree() {
        final Activity activity = getActivity();
        StreamingApi.agree().execute(activity, new RequestListener<Responses.ReportResult>() {
            @Override
            public void onSuccess(@NonNull Responses.ReportResult response) {
                // dismissAllowingStateLoss is used because the response can arrive after the
                // activity saved its state, when a plain dismiss would throw.
                dismissAllowingStateLoss();
                StreamingDialogHelper.startStreaming(activity, logoutOnCancel());
            }

            @Override
            public void onFailure(@NonNull PlugError error) {
                Toast.makeText(activity, error.errorMessage, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void cancel() {
        dismiss();
        StreamingDialogHelper.handleLoginCancel(logoutOnCancel());
    }
}
