/*
 * Dialog shown after a normal stream end that lets the streamer name the recording and send it
 * either published, with the upload button, or unpublished, with the delete button or back. The
 * title field drives the upload button's colour and gates both actions, so with an empty title no
 * request is sent. On success it updates the record counts, starts the widget, collapses the main
 * view if one exists, and dismisses itself.
 */
package com.naver.plug.cafe.ui.streaming.streamer;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.naver.glink.android.sdk.Glink;
import com.naver.glink.android.sdk.GlinkRecordHelper;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.streaming.StreamingApi;
import com.naver.plug.cafe.ui.main.MainActivityHolder;
import com.naver.plug.cafe.ui.main.MainFragmentView;
import com.naver.plug.cafe.ui.parent.dialog.BaseDialogFragment;
import com.naver.plug.cafe.ui.widget.progress.ProgressController;
import com.naver.plug.cafe.util.DebugLogger;
import com.naver.plug.cafe.util.SafeClickListener;
import com.naver.plug.cafe.util.SimpleTextWatcher;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.request.RequestListener;

public class StreamerUploadFragment extends BaseDialogFragment {

    private EditText titleEditText;
    private StreamerSettings settings;
    private Button uploadButton;

    public static StreamerUploadFragment newInstance(StreamerSettings settings) {
        StreamerUploadFragment fragment = new StreamerUploadFragment();

        Bundle args = new Bundle();
        args.putParcelable("com.naver.glink.ARG_STREAMER_SETTINGS", settings);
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
        return inflater.inflate(R.layout.fragment_streamer_upload, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        DebugLogger.getInstance().log(getClass().getSimpleName() + ": Hi");
        super.onViewCreated(view, savedInstanceState);

        // Read before setupTitleField, which needs settings.title.
        settings = getArguments().getParcelable("com.naver.glink.ARG_STREAMER_SETTINGS");

        TextView playTimeTextView = view.findViewById(R.id.streaming_play_time_message);
        // Fills the notice string with the stream's play time.
        playTimeTextView.setText(getResources().getString(R.string.live_publish_notice_message, settings.getPlayTime()));
        uploadButton = view.findViewById(R.id.upload);
        uploadButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Both buttons use the same upload call and differ only in the publish flag.
                upload(true);
            }
        });
        view.findViewById(R.id.delete).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                upload(false);
            }
        });
        titleEditText = view.findViewById(R.id.streaming_title);
        // Called after uploadButton is assigned, because the first colour update reads it.
        setupTitleField(titleEditText);
    }

    private void setupTitleField(final EditText titleEditText) {
        titleEditText.setText(settings.title);
        titleEditText.setSelection(settings.title.length());
        // Caps edits at 100 characters, as the settings screen does.
        titleEditText.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(100)});

        updateUploadButtonColor();
        titleEditText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateUploadButtonColor();
            }
        });

        titleEditText.setOnEditorActionListener(UploadTitleEditorActionListener.create(this, titleEditText));
    }

    @Override
    public void onBackPressed() {
        // Back counts as the unpublished choice. With an empty title it does nothing, so the
        // dialog stays open.
        upload(false);
    }

    private String getTitleText() {
        return titleEditText.getText().toString();
    }

    private boolean hasTitle() {
        return !TextUtils.isEmpty(getTitleText());
    }

    private void updateUploadButtonColor() {
        int titleColor = hasTitle()
                         ? Color.WHITE
                         : Color.parseColor("#a3a9a9");
        uploadButton.setTextColor(titleColor);
    }

    private void upload(final boolean shouldPublish) {
        // An empty title sends nothing and gives no feedback.
        if (hasTitle()) {
            final ProgressController progressDialog = new ProgressController();
            progressDialog.show(getActivity());

            // The title is stored in the settings before the request, whatever the outcome.
            settings.title = getTitleText();
            StreamingApi
                    .uploadVod(settings.streamingId, shouldPublish, settings.title)
                    .execute(getActivity(), new RequestListener<StreamingApi.VodResponse>() {
                        @Override
                        public void onSuccess(@NonNull StreamingApi.VodResponse response) {
                            onUploadComplete(shouldPublish, response);
                        }

                        @Override
                        public void onFinally(StreamingApi.VodResponse response, PlugError error) {
                            // Runs after the request finishes, so the progress dialog closes on
                            // both success and failure.
                            progressDialog.dismiss();
                        }
                    });
        }
    }

    private void onUploadComplete(boolean shouldPublish, StreamingApi.VodResponse response) {
        // Refreshes the recorded view and like counts from the response before returning to the
        // widget.
        GlinkRecordHelper.updateCounts(response.viewCount, response.likeCount);
        Glink.startWidget(getActivity());

        MainFragmentView mainFragment = MainActivityHolder.getMainFragmentView();
        if (mainFragment != null) {
            mainFragment.collapse();
        }
        dismiss();

        // Only the published choice shows a confirmation toast.
        if (shouldPublish) {
            Toast.makeText(getActivity(), R.string.upload_complete_message, Toast.LENGTH_LONG).show();
        }
    }


}
