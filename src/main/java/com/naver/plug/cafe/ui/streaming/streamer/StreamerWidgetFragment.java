/*
 * Overlay at the top left during a broadcast, showing the time on air, refreshed once a second
 * while resumed, an ad image when an address was given, and a Settings button. The settings for
 * the time and for the button are looked up through StreamingDialogHelper from the fragment
 * manager each time rather than kept here.
 */
package com.naver.plug.cafe.ui.streaming.streamer;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.ui.parent.dialog.BaseDialogFragment;
import com.naver.plug.cafe.ui.streaming.StreamingDialogHelper;
import com.naver.plug.cafe.util.SafeClickListener;

/**
 * The broadcaster's small window while on air, over the game: LIVE with the time on air, an
 * optional ad image, and Settings, which opens the settings of the running stream (title, chat,
 * mic, camera, end).
 */
public class StreamerWidgetFragment extends BaseDialogFragment {
    private static final String ARG_AD_IMAGE_URL = "com.naver.glink.ARG_AD_IMAGE_URL";

    /**
     * Main-looper handler, so each tick updates the TextView on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private TextView timeView;
    /**
     * Updates and then posts itself again, so the one post from onResume keeps it going every
     * second until onPause removes it.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            updateTime();
            handler.postDelayed(this, 1000);
        }
    };

    public static StreamerWidgetFragment newInstance(String adImageUrl) {
        StreamerWidgetFragment fragment = new StreamerWidgetFragment();
        Bundle args = new Bundle();
        args.putString(ARG_AD_IMAGE_URL, adImageUrl);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // No extra window flag here, whereas the chat overlay passes FLAG_NOT_TOUCHABLE; this
        // window has a Settings button to press.
        return overlay(super.onCreateDialog(savedInstanceState), 0);
    }

    @Override
    public void onStart() {
        super.onStart();
        wrapAt(Gravity.LEFT | Gravity.TOP);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_streamer_widget, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        timeView = view.findViewById(R.id.streamer_widget_time);
        // Arguments may be missing. The ad view is made visible only for a non-empty address;
        // otherwise it stays as the layout sets it.
        String adImageUrl = getArguments() == null ? null : getArguments().getString(ARG_AD_IMAGE_URL);
        if (!TextUtils.isEmpty(adImageUrl)) {
            ImageView adView = view.findViewById(R.id.streamer_widget_ad);
            adView.setVisibility(View.VISIBLE);
            Glide.with(getActivity()).load(adImageUrl).into(adView);
        }
        view.findViewById(R.id.streamer_widget_settings).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Null when no streamer settings are found; the click then does nothing.
                StreamerSettings settings = StreamingDialogHelper.getStreamerSettings(getFragmentManager());
                if (settings != null) {
                    StreamingDialogHelper.showStreamingSettings(getActivity(), settings, false);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        handler.post(tick);
    }

    @Override
    public void onPause() {
        // Removing the tick is what ends the loop; without it the runnable would keep rescheduling
        // itself while paused.
        handler.removeCallbacks(tick);
        super.onPause();
    }

    private void updateTime() {
        StreamerSettings settings = StreamingDialogHelper.getStreamerSettings(getFragmentManager());
        // Before onViewCreated, or with no settings, the text is left as it was.
        if (timeView != null && settings != null) {
            timeView.setText(settings.getPlayTime());
        }
    }
}
