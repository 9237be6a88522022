/*
 * Dialog fragment for a streamer's settings, working in two modes picked by
 * streamerSettings.isStreaming(). Before a broadcast it gathers the title, resolution and camera
 * choice, checks runtime permissions, calls checkStreamingAvailable, and then hands the settings
 * to a StreamerFragment to start. During a broadcast it updates the title on the server, flips
 * chat, mic and self-camera, and runs the end flow. The StreamerSettings object read from the
 * arguments is the shared state that the listeners write into and that is passed on at start.
 * Permission requests come back through onRequestPermissionsResult, which rebuilds the camera
 * toggle once the camera is granted.
 */
package com.naver.plug.cafe.ui.streaming.streamer;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.naver.glink.android.sdk.Glink;
import com.naver.glink.android.sdk.GlinkScreenHelper;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.api.requests.ApiRequests;
import com.naver.plug.cafe.api.streaming.StreamingApi;
import com.naver.plug.cafe.ui.AlertDialogFragmentView;
import com.naver.plug.cafe.ui.PermissionDialogFragmentView;
import com.naver.plug.cafe.ui.parent.dialog.BaseDialogFragment;
import com.naver.plug.cafe.ui.parent.plugfragment.ItemsDialogFragmentView;
import com.naver.plug.cafe.ui.streaming.StreamingDialogHelper;
import com.naver.plug.cafe.ui.streaming.publish.PublishService;
import com.naver.plug.cafe.ui.widget.progress.ProgressController;
import com.naver.plug.cafe.ui.write.PermissionRequester;
import com.naver.plug.cafe.util.DebugLogger;
import com.naver.plug.cafe.util.KeyboardUtils;
import com.naver.plug.cafe.util.LinkOpener;
import com.naver.plug.cafe.util.SafeClickListener;
import com.naver.plug.cafe.util.SimpleTextWatcher;
import com.naver.plug.cafe.util.ToggleListener;
import com.naver.plug.cafe.util.bus.BusProvider;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.RequestListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Dialog for the streamer's settings. isBeforeStart() is true before a stream has started, so the screen
 * starts a broadcast; once streaming, it edits the title, toggles chat and mic, and ends the
 * stream.
 */
public class StreamerSettingsFragment extends BaseDialogFragment {

    /**
     * Request code passed to requestPermissions. onRequestPermissionsResult reads only the granted
     * list and does not compare this code.
     */
    private static final int REQUEST_CODE_PERMISSIONS = 100000;

    /**
     * Shared mutable settings, read from the arguments in onCreate. The toggles, the resolution
     * picker and the title update write into it, and saveAndFinish hands it to startStreaming. It
     * is package-visible so ResolutionSelectRunnable can set the resolution.
     */
    StreamerSettings streamerSettings;
    /**
     * Package-visible so TitleEditorActionListener can hide the keyboard for this field. It is
     * assigned in setupTitleField and stays null until the view exists, which is why exitStreamer
     * checks it.
     */
    EditText titleEditText;

    private TextView titleUpdateButton;
    private Button createOrFinishButton;
    /**
     * Fragment that starts and stops the actual broadcast. Before start it is created if needed;
     * while streaming it is only looked up.
     */
    private StreamerFragment streamingController;

    /**
     * Settings and the show-widget flag go into the arguments so they come back when the fragment
     * is recreated. showWidget decides whether exiting before start reopens the widget.
     */
    public static StreamerSettingsFragment newInstance(StreamerSettings settings, boolean showWidget) {
        StreamerSettingsFragment fragment = new StreamerSettingsFragment();

        Bundle args = new Bundle();
        args.putParcelable("com.naver.glink.ARG_STREAMER_SETTINGS", settings);
        args.putBoolean("com.naver.glink.ARG_SHOW_WIDGET", showWidget);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        Window window = dialog.getWindow();
        if (window != null) {
            // A window feature must be requested before content is added, so it is set here on the
            // freshly created dialog.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            // No dimming and a transparent background let the screen behind show around the
            // layout.
            window.setDimAmount(0f);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setWindowAnimations(R.style.multimedia_dialog_anim);
            window.addFlags(
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED |
                    WindowManager.LayoutParams.FLAG_FULLSCREEN
            );
            // OR-ed in so the keyboard starts hidden without clearing the other soft-input bits.
            window.getAttributes().softInputMode |=
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN;
        }

        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        adjustDialogLayout();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before any isBeforeStart() call, which reads streamerSettings.
        streamerSettings = getArguments().getParcelable("com.naver.glink.ARG_STREAMER_SETTINGS");
        // Before start a StreamerFragment may not exist yet, so one is created. While streaming,
        // the running one is only found.
        if (isBeforeStart()) {
            streamingController = StreamingDialogHelper.getOrCreateStreamerFragment(
                    getFragmentManager());
        } else {
            streamingController = StreamingDialogHelper.findStreamerFragment(
                    getFragmentManager());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_streamer_setting, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        DebugLogger.getInstance().log(getClass().getSimpleName() + ": Hi");
        super.onViewCreated(view, savedInstanceState);
        // A tap outside the dialog body exits the same way as back and cancel.
        view.findViewById(R.id.outside_view).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                exitStreamer();
            }
        });

        createOrFinishButton = view.findViewById(R.id.streamer_create_or_finish);
        // Label follows isBeforeStart(): the start text before the stream, the end text during it.
        createOrFinishButton.setText(isBeforeStart()
                                    ? GlinkScreenHelper.getString(R.string.live_broadcast_start)
                                    : GlinkScreenHelper.getString(R.string.live_broadcast_end));
        createOrFinishButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // The mode is checked at click time, while the label was set once when the view
                // was built.
                if (isBeforeStart()) {
                    requestStart();
                } else {
                    endLive();
                }
            }
        });

        // Cancel and share are wired only in portrait, so in landscape these listeners are never
        // set.
        if (GlinkScreenHelper.isPortrait()) {
            view.findViewById(R.id.cancel).setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    exitStreamer();
                }
            });

            // Share is hidden when the share URL is null or empty.
            view.findViewById(R.id.streaming_share).setVisibility(
                    TextUtils.isEmpty(streamerSettings.shareUrl) ? View.GONE : View.VISIBLE);
            view.findViewById(R.id.streaming_share).setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    LinkOpener.share(getActivity(), GlinkScreenHelper.getString(R.string.share_url),
                            streamerSettings.shareUrl);
                }
            });
        }

        // Runs after createOrFinishButton is assigned, because setupTitleField's first
        // updateTitleColor call colours that button before start.
        setupTitleField(view);
        setupMediaControls(view);
        adjustBodyHeight(view);
    }

    private void adjustBodyHeight(View view) {
        LinearLayout layout = view.findViewById(R.id.streming_body_layout);
        if(layout != null){
            ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
            // Leave room for the on-screen navigation bar.
            if(needsSoftNavigation()){
                // 48 dp turned into pixels: at density 2.0 the height grows by 96 px. The compound
                // assignment narrows the float sum back to int.
                layoutParams.height += 48 * getActivity().getResources().getDisplayMetrics().density;
            }
        }
    }

    private void setupMediaControls(View view) {
        // Before start only the resolution picker is shown. The chat and mic toggles appear only
        // once streaming.
        if (isBeforeStart()) {
            view.findViewById(R.id.resolution_layout).setVisibility(View.VISIBLE);
            final TextView resolutionTextView = view.findViewById(R.id.streamer_video_resolution);
            resolutionTextView.setText(streamerSettings.videoResolution.displayName);
            resolutionTextView.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    // The clicked view is passed on so the chosen item can relabel it.
                    showResolutionDialog((TextView) v);
                }
            });
        } else {
            final View chattingLayout = view.findViewById(R.id.chatting_layout);
            chattingLayout.setVisibility(View.VISIBLE);
            // The chat toggle and the layout's activated look start from the saved state.
            chattingLayout.setActivated(streamerSettings.chattingEnabled);
            chattingLayout.setOnClickListener(new ToggleListener(streamerSettings.chattingEnabled) {
                @Override
                public void onToggled(boolean activated) {
                    streamerSettings.chattingEnabled = activated;
                    chattingLayout.setActivated(activated);
                    // Posts a ChattingVisibilityEvent carrying the new state, after the setting
                    // and the layout's look are updated.
                    new StreamerChattingFragment.ChattingVisibilityEvent(activated).post();
                }
            });

            final View micLayout = view.findViewById(R.id.mic_layout);
            micLayout.setVisibility(View.VISIBLE);
            micLayout.setActivated(streamerSettings.micEnabled);
            micLayout.setOnClickListener(new ToggleListener() {
                @Override
                public void onToggled(boolean activated) {
                    streamerSettings.micEnabled = activated;
                    micLayout.setActivated(activated);
                    // Mic on means not muted, so the mute flag is the inverse of activated.
                    setMuted(!activated);
                }

                private void setMuted(boolean muted) {
                    PublishService.setMuted(getActivity(), muted);
                }
            });
        }

        // Runs in both modes, because the camera toggle also works while streaming.
        setupCameraToggle(view);
    }

    private void setupCameraToggle(View view) {
        final View selfCameraLayout = view.findViewById(R.id.self_camera_layout);
        // There are three cases. Camera available and permission granted gives a working toggle.
        // Available but not granted, on Android M or later and before start, shows a disabled
        // toggle and asks for permissions. In any other case the layout is left as inflated.
        if (streamerSettings.cameraAvailable && GlinkScreenHelper.hasPermission(Manifest.permission.CAMERA)) {
            selfCameraLayout.setVisibility(View.VISIBLE);
            selfCameraLayout.setEnabled(true);
            selfCameraLayout.setActivated(streamerSettings.selfCameraEnabled);
            selfCameraLayout.setOnClickListener(new ToggleListener(streamerSettings.selfCameraEnabled) {
                @Override
                public void onToggled(boolean activated) {
                    // Before start the toggle only records the choice. While streaming it also
                    // shows or dismisses the self-camera view.
                    if (!isBeforeStart()) {
                        // If the camera permission is missing, the dialog is shown and the toggle
                        // returns without changing its state or look.
                        if (activated && !checkPermissions(Collections.singletonList(
                                Manifest.permission.CAMERA))) {
                            return;
                        }

                        if (activated) {
                            StreamingDialogHelper.showSelfCamera(getFragmentManager());
                        } else {
                            StreamingDialogHelper.dismissSelfCamera(getFragmentManager());
                        }
                    }

                    streamerSettings.selfCameraEnabled = activated;
                    selfCameraLayout.setActivated(activated);
                }
            });
        } else if (streamerSettings.cameraAvailable && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && isBeforeStart()) {
            // Mic permissions are asked for together with the camera when the mic is enabled, so
            // one request covers both.
            List<String> requestPermissions = new ArrayList<>();
            if(streamerSettings.micEnabled){
                requestPermissions.add(Manifest.permission.RECORD_AUDIO);
                requestPermissions.add(Manifest.permission.MODIFY_AUDIO_SETTINGS);
            }
            requestPermissions.add(Manifest.permission.CAMERA);
            // The result is ignored here. A camera grant arrives in onRequestPermissionsResult,
            // which calls this method again and lands in the first branch.
            checkPermissions(requestPermissions);

            selfCameraLayout.setVisibility(View.VISIBLE);
            selfCameraLayout.setEnabled(false);
            // Kept false so requestStart does not ask for the camera while the toggle is disabled.
            streamerSettings.selfCameraEnabled = false;
        }
    }

    private void showResolutionDialog(TextView resolutionTextView) {
        final ItemsDialogFragmentView.Builder builder = ItemsDialogFragmentView.newBuilder();

        // Items follow the enum's declaration order, so dialog index i matches values()[i] and the
        // current resolution is preselected by that index.
        for (int i = 0; i < StreamerSettings.VideoResolution.values().length; i++) {
            StreamerSettings.VideoResolution r = StreamerSettings.VideoResolution.values()[i];

            builder.addItem(r.displayName, ResolutionSelectRunnable.create(
                    this, r, resolutionTextView));
            if(streamerSettings.videoResolution == r){
                builder.setSelectedIndex(i);
            }
        }
        builder.show(getActivity());
    }

    private boolean isBeforeStart() {
        // Every mode branch in this class goes through this one check of the settings.
        return !streamerSettings.isStreaming();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration is paired with the unregister in onPause.
        BusProvider.register(this);
    }

    @Override
    public void onPause() {
        BusProvider.unregister(this);
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Back behaves the same as the cancel and outside taps.
        exitStreamer();
    }

    private void setupTitleField(View view) {
        titleEditText = view.findViewById(R.id.streaming_title);
        titleUpdateButton = view.findViewById(R.id.streaming_title_update);
        titleEditText.setText(streamerSettings.title);
        // The cursor starts at the end of the saved title.
        titleEditText.setSelection(streamerSettings.title.length());
        // Caps edits at 100 characters. The filter is added after setText, so the saved title is
        // not cut by it.
        titleEditText.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(100)});

        // Colours the button once for the initial text, then again on each change.
        updateTitleColor();
        titleEditText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateTitleColor();
            }
        });
        titleEditText.setOnEditorActionListener(TitleEditorActionListener.create(this));

        // The separate update button exists only while streaming. Before start the title is taken
        // in saveAndFinish.
        if (!isBeforeStart()) {
            titleUpdateButton.setVisibility(View.VISIBLE);
            titleUpdateButton.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    KeyboardUtils.hideKeyboard(getActivity(), titleEditText);
                    // No request is sent when the text is empty or equals the saved title.
                    if (isTitleChanged()) {
                        updateTitle();
                    }
                }
            });
        }
    }

    private void updateTitleColor() {
        // White marks a title that can be acted on and grey marks one that cannot. The colour goes
        // on whichever button uses the title in the current mode.
        int titleColor = isTitleChanged()
                ? Color.WHITE
                : Color.parseColor("#a3a9a9");
        if (isBeforeStart()) {
            createOrFinishButton.setTextColor(titleColor);
        } else {
            titleUpdateButton.setTextColor(titleColor);
        }
    }

    private boolean isTitleChanged() {
        String title = getTitleText();
        boolean changed;
        // Before start, any non-empty title counts. While streaming with saved title "A": the text
        // "A" gives false, "AB" gives true, and "" gives false.
        if (isBeforeStart()) {
            changed = !TextUtils.isEmpty(title);
        } else {
            changed = !TextUtils.isEmpty(title)
                      && !TextUtils.equals(title, streamerSettings.title);
        }
        return changed;
    }

    private void requestStart() {
        // A click with an empty title does nothing.
        if (isTitleChanged()) {
            // Only permissions for enabled features are requested. With mic and camera both off
            // the list is empty, checkPermissions returns true at once, and the availability check
            // runs.
            List<String> permissions = new ArrayList<>();
            if (streamerSettings.micEnabled) {
                permissions.add(Manifest.permission.RECORD_AUDIO);
                permissions.add(Manifest.permission.MODIFY_AUDIO_SETTINGS);
            }
            if (streamerSettings.selfCameraEnabled) {
                permissions.add(Manifest.permission.CAMERA);
            }
            if (checkPermissions(permissions)) {
                // Settings are saved and streaming starts only when this check succeeds.
                ApiRequests.checkStreamingAvailable(getActivity(), new RequestListener<Response>() {
                    @Override
                    public void onSuccess(@NonNull Response response) {
                        saveAndFinish();
                    }
                });
            }
        }
    }

    /**
     * Returns true only when nothing in the list is denied. Otherwise it shows an explanation
     * dialog and returns false. The system request is made only if the user confirms the dialog
     * and the device is on M or later.
     */
    private boolean checkPermissions(List<String> allPermissions) {
        List<String> missing = PermissionRequester.getDeniedPermissions(getActivity(), allPermissions);
        final String[] missingArray = missing.toArray(new String[missing.size()]);
        if (missingArray.length == 0) {
            return true;
        } else {
            // The camera explanation line is added only when self-camera is enabled.
            PermissionDialogFragmentView.newBuilder(getActivity(),
                    getString(R.string.live_require_permission),
                    streamerSettings.selfCameraEnabled ? getString(
                            R.string.live_camera_permission) : null)
                    .setPositiveName(getString(R.string.essential_permission))
                    .setListener(new AlertDialogFragmentView.AlertDialogListener() {
                          @Override
                          public void onClick(DialogInterface dialog, int which) {
                              if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                  // The fragment's own requestPermissions is used, so the result
                                  // is delivered to this fragment's onRequestPermissionsResult.
                                  requestPermissions(missingArray, REQUEST_CODE_PERMISSIONS);
                              }
                          }
                      })
                    .show();
        }
        // Reached when something was missing. The caller stops, and the user must act again after
        // granting.
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only a camera grant matters here. A grant for audio alone leads to no refresh.
        boolean permissionGranted = false;
        for (int i = 0; i < permissions.length; i++) {
            if (Manifest.permission.CAMERA.equals(permissions[i])
                    && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                permissionGranted = true;
                break;
            }
        }

        if (permissionGranted) {
            // Re-runs the camera setup so the now-permitted toggle becomes enabled and clickable.
            setupCameraToggle(getView());
        }
    }

    private void saveAndFinish() {
        // The typed title is copied into the settings before they are handed over, because before
        // start nothing else stores it.
        streamerSettings.title = getTitleText();
        streamingController.startStreaming(streamerSettings);
        // Closes only this dialog after the hand-off, leaving the streamer fragment to run the
        // broadcast.
        dismiss();
    }

    private String getTitleText() {
        return titleEditText.getText().toString();
    }

    private void updateTitle() {
        final String title = getTitleText();
        // The saved title changes only on success. After a failure isTitleChanged stays true, so
        // the button stays white for a retry.
        StreamingApi.updateTitle(streamerSettings.streamingId, title).execute(getActivity(),
                new RequestListener<Responses.ReportResult>() {
                    @Override
                    public void onSuccess(@NonNull Responses.ReportResult response) {
                        streamerSettings.title = title;
                        updateTitleColor();
                        Toast.makeText(getActivity(), R.string.live_title_update,
                                Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onFailure(@NonNull PlugError error) {
                        Toast.makeText(getActivity(), error.errorMessage, Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Ends the current stream.
     */
    public void endLive() {
        new StreamEndFlow().confirmAndEnd();
    }

    private boolean shouldShowWidget() {
        // Set by newInstance and read only when exiting before start.
        return getArguments().getBoolean("com.naver.glink.ARG_SHOW_WIDGET");
    }

    private void exitStreamer() {
        // Guards the case where the view was never created.
        if (titleEditText != null) {
            KeyboardUtils.hideKeyboard(getActivity(), titleEditText);
        }
        // Before start, exiting tears down the streaming fragments, including the one created in
        // onCreate, and may reopen the widget. While streaming it only closes this dialog and the
        // stream goes on.
        if (isBeforeStart()) {
            StreamingDialogHelper.removeStreamingFragments(getFragmentManager());
            if (shouldShowWidget()) {
                Glink.startWidget(getActivity());
            }
        } else {
            dismiss();
        }
    }

    // Devices lacking a hardware back or home key show an on-screen navigation bar.
    public boolean needsSoftNavigation() {
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        boolean hasHomeKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_HOME);
        // True when either key is missing.
        return !hasBackKey || !hasHomeKey;
    }

    /**
     * Ends a live stream along one of two paths chosen by hasMinimumVodTime. widgetRequested
     * records which path ran so onStreamEnded knows where to go next.
     */
    private class StreamEndFlow {
        /**
         * Shown only on the normal path. onStreamEnded and showError both dismiss it.
         */
        private ProgressController progressDialog = new ProgressController();
        private boolean widgetRequested;

        void confirmAndEnd() {
            // Short stream: the user confirms first, then the stream ends on the server and the
            // VOD is sent unpublished with the current title. After that the widget opens instead
            // of the upload screen.
            if (!streamerSettings.hasMinimumVodTime()) {
                AlertDialogFragmentView.newBuilder(getActivity(), getResources().getString(R.string.publish_vod_min_time))
                        .setListener(new AlertDialogFragmentView.AlertDialogListener() {
                            @Override
                            public void onConfirmed(DialogInterface dialog, int which) {
                                finishVodAndExit();
                            }
                        })
                        .show();
            } else {
                // Normal path: end the stream on the server, then onStreamEnded opens the upload
                // screen.
                progressDialog.show(getActivity());
                StreamingApi.endStreaming(streamerSettings.streamingId)
                        .execute(getActivity(), new RequestListener<Responses.ReportResult>() {
                            @Override
                            public void onSuccess(@NonNull Responses.ReportResult response) {
                                onStreamEnded();
                            }

                            @Override
                            public void onFailure(@NonNull PlugError error) {
                                showError(error);
                            }
                        });
            }
        }

        private void finishVodAndExit() {
            // Set before any request so that onStreamEnded opens the widget and not the upload
            // screen.
            widgetRequested = true;

            StreamingApi.endStreaming(streamerSettings.streamingId)
                    .execute(getActivity(), new RequestListener<Responses.ReportResult>() {
                        @Override
                        public void onSuccess(@NonNull Responses.ReportResult response) {
                            // Sent only after the end request succeeds. The false flag keeps the
                            // VOD unpublished.
                            StreamingApi.uploadVod(streamerSettings.streamingId, false, streamerSettings.title)
                                    .execute(getActivity(), new RequestListener<StreamingApi.VodResponse>() {
                                        @Override
                                        public void onFinally(StreamingApi.VodResponse response, PlugError error) {
                                            onStreamEnded();
                                        }
                                    });
                        }

                        @Override
                        public void onFailure(@NonNull PlugError error) {
                            showError(error);
                        }
                    });
        }

        private void onStreamEnded() {
            // The local stop runs only after the server confirms the end. On failure the stream
            // keeps running and only the error is shown.
            streamingController.stopStreaming();
            StreamingDialogHelper.removeStreamingFragments(getFragmentManager());
            if (widgetRequested) {
                Glink.startWidget(getActivity());
            } else {
                StreamingDialogHelper.showStreamingUpload(
                        getActivity(), streamingController.getSettings());
            }
            // On the short path the progress dialog was never shown.
            progressDialog.dismiss();
        }

        private void showError(PlugError error) {
            // The stream is left running, so ending can be tried again.
            Toast.makeText(getActivity(), error.errorMessage, Toast.LENGTH_LONG).show();
            progressDialog.dismiss();
        }
    }
}
