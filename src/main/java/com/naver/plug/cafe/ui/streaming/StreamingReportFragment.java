/*
 * A dialog for reporting a live stream or one of its chat messages. newInstance puts a Report into
 * the arguments, and onViewCreated reads it back and wires up the views. loadReportTypes fetches
 * the report types once, caches them, and then calls itself again to fill in the target details
 * and build one tappable item per type. Tapping a type selects it and turns the reason field on or
 * off. The submit button is enabled only when a type is chosen and, if that type needs a reason,
 * some reason text has been entered. A successful submit shows a toast and closes the dialog.
 */
package com.naver.plug.cafe.ui.streaming;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.naver.glink.android.sdk.GlinkScreenHelper;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.api.streaming.ChattingMessage;
import com.naver.plug.cafe.api.streaming.StreamingApi;
import com.naver.plug.cafe.api.streaming.StreamingReportTypesResponse;
import com.naver.plug.cafe.util.DebugLogger;
import com.naver.plug.cafe.util.KeyboardUtils;
import com.naver.plug.cafe.util.SafeClickListener;
import com.naver.plug.cafe.util.SimpleTextWatcher;
import com.naver.plug.core.model.BaseModel;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.RequestListener;

public class StreamingReportFragment extends com.naver.plug.cafe.ui.parent.dialog.BaseDialogFragment {
    private Report report;
    private TextView targetUser;
    private TextView targetMessage;
    private EditText reasonInput;
    private View submitButton;

    /**
     * Stays null until the first fetch succeeds. Once it is set, loadReportTypes builds the views
     * instead of fetching again.
     */
    private StreamingReportTypesResponse reportTypesResponse;
    /**
     * Stays null until a type is tapped, which keeps submitting disabled until then.
     */
    private StreamingReportTypesResponse.ReportType selectedType;

    public static StreamingReportFragment newInstance(final Report report) {
        final StreamingReportFragment fragment = new StreamingReportFragment();
        final Bundle arguments = new Bundle();
        arguments.putParcelable("com.naver.glink.ARG_STREAMING_REPORT", report);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();

        adjustDialogLayout();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_streaming_report, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        DebugLogger.getInstance().log(getClass().getSimpleName() + ": Hi");


        super.onViewCreated(view, savedInstanceState);

        final Bundle arguments = getArguments();
        // The fragment must be created through newInstance, or there are no arguments and no
        // report.
        report = arguments.getParcelable("com.naver.glink.ARG_STREAMING_REPORT");

        final TextView title = view.findViewById(R.id.title);
        title.setText(report.getTitle());

        // targetUser and targetMessage are assigned only for chat reports, and loadReportTypes
        // touches them only under the same condition.
        if (report.requestType == Report.RequestType.CHATTING) {
            view.findViewById(R.id.chatting_message_detail_layout).setVisibility(View.VISIBLE);
            targetUser = view.findViewById(R.id.target_user);
            targetMessage = view.findViewById(R.id.target_message);
        }

        reasonInput = view.findViewById(R.id.report_reason);
        // Caps the reason at 20 characters; further input is dropped.
        reasonInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        reasonInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateSubmitButton();
            }
        });

        view.findViewById(R.id.cancel).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                dismiss();
            }
        });

        submitButton = view.findViewById(R.id.report);
        submitButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                submitReport();
            }
        });

        loadReportTypes(view);
        // Runs after the listeners are set up. Because no type is selected yet, the button starts
        // out disabled.
        updateSubmitButton();
    }

    // Fetches the report types once, then fills in the target details and the type list.
    private void loadReportTypes(final View view) {
        // First pass: fetch and cache. The success handler re-enters this method, which then takes
        // the else branch.
        if (reportTypesResponse == null) {
            StreamingApi.getReportTypes(report).execute(getActivity(), new RequestListener() {
                @Override
                public void onSuccess(@NonNull Response response) {
                    handleResponse((StreamingReportTypesResponse) response);
                }

                public void handleResponse(@NonNull final StreamingReportTypesResponse response) {
                    reportTypesResponse = response;
                    // A dialog closed before the answer came has nothing left to fill in.
                    if (isAdded()) {
                        loadReportTypes(view);
                    }
                }
            });
        } else {
            if (report.requestType == Report.RequestType.CHATTING) {
                // Shows the nickname followed by the masked id in parentheses, for example
                // "nick(ab***)".
                final String writer = report.chattingMessage.nickName + "(" + reportTypesResponse.maskedUserId + ")";
                targetUser.setText(getResources().getString(R.string.live_report_chatting_writer, writer));
                targetMessage.setText(getResources().getString(R.string.live_report_chatting_message, report.chattingMessage.contents));
            }

            populateReportTypes(view);
        }
    }

    private void populateReportTypes(final View view) {
        final ViewGroup reportTypesContainer = view.findViewById(R.id.report_types);
        final LayoutInflater inflater = LayoutInflater.from(getActivity());

        // Stream reports list reportTypes, and chat reports list messageReportTypes.
        for (final StreamingReportTypesResponse.ReportType reportType : report.requestType == Report.RequestType.STREAMING ?
                reportTypesResponse.reportTypes : reportTypesResponse.messageReportTypes) {
            final TextView item = (TextView) inflater.inflate(R.layout.item_streaming_report, reportTypesContainer, false);
            item.setText(reportType.text);
            item.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View view) {
                    // Each listener keeps its own reportType and item from this iteration.
                    selectedType = reportType;
                    updateSelection(reportTypesContainer, item);

                    // Switching to a type without a reason disables the field but leaves its text
                    // in place, and submitReport still sends that text.
                    if (reportType.reason) {
                        reasonInput.setEnabled(true);
                        KeyboardUtils.showKeyboard(getActivity(), reasonInput);
                    } else {
                        reasonInput.setEnabled(false);
                    }

                    updateSubmitButton();
                }
            });

            reportTypesContainer.addView(item);
        }
    }

    /**
     * Marks only the tapped child as activated. This relies on the container holding only type
     * items.
     */
    private void updateSelection(final ViewGroup container, final View selected) {
        for (int i = 0; i < container.getChildCount(); ++i) {
            final View item = container.getChildAt(i);
            item.setActivated(item == selected);
        }
    }

    private void updateSubmitButton() {
        submitButton.setEnabled(isSubmittable());
    }

    private boolean isSubmittable() {
        // A type with reason false can be submitted at once. A type with reason true needs
        // non-empty text, so empty text returns false.
        return selectedType != null && (!selectedType.reason || !TextUtils.isEmpty(reasonInput.getText()));
    }

    private void submitReport() {
        // Checked again here because a click may arrive before the button state is refreshed.
        if (isSubmittable()) {
            final String type = selectedType.code;
            final String reason = reasonInput.getText().toString();

            StreamingApi.report(report, type, reason).execute(getActivity(), new RequestListener() {
                @Override
                public void onSuccess(@NonNull Response response) {
                    handleReportResult((Responses.ReportResult) response);
                }

                public void handleReportResult(@NonNull Responses.ReportResult result) {
                    Toast.makeText(submitButton.getContext(), R.string.report_completed, Toast.LENGTH_LONG).show();
                    dismiss();
                }

                @Override
                public void onFailure(@NonNull PlugError error) {
                    // On failure the dialog stays open so the user can try again.
                    Toast.makeText(submitButton.getContext(), error.errorMessage, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * The report target, which is carried to the fragment as a Parcelable. A stream report has a
     * null chattingMessage.
     */
    public static class Report extends BaseModel implements Parcelable {
        public enum RequestType {
            STREAMING, CHATTING
        }

        public final RequestType requestType;
        public final String streamingId;
        public final ChattingMessage chattingMessage;

        private Report(RequestType requestType, String streamingId, ChattingMessage chattingMessage) {
            this.requestType = requestType;
            this.streamingId = streamingId;
            this.chattingMessage = chattingMessage;
        }

        public static Report newStreamingReport(String streamingId) {
            return new Report(RequestType.STREAMING, streamingId, null);
        }

        public static Report newChattingReport(String streamingId, ChattingMessage chattingMessage) {
            return new Report(RequestType.CHATTING, streamingId, chattingMessage);
        }

        String getTitle() {
            String title = "";
            switch (requestType) {
                case STREAMING:
                    title = GlinkScreenHelper.getString(R.string.live_broadcast_report_message);
                    break;
                case CHATTING:
                    title = GlinkScreenHelper.getString(R.string.live_chat_report_message);
                    break;
            }
            return title;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Fields are written as requestType, streamingId, chattingMessage; Report(Parcel) must
         * read them back in this same order.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeSerializable(this.requestType);
            dest.writeString(this.streamingId);
            dest.writeParcelable(this.chattingMessage, flags);
        }

        Report(Parcel in) {
            this.requestType = (RequestType) in.readSerializable();
            this.streamingId = in.readString();
            this.chattingMessage = in.readParcelable(ChattingMessage.class.getClassLoader());
        }

        /**
         * Parcelable needs this creator so that getParcelable in onViewCreated can rebuild the
         * Report.
         */
        public static final Parcelable.Creator<Report> CREATOR = new Parcelable.Creator<Report>() {
            @Override
            public Report createFromParcel(Parcel parcel) {
                return new Report(parcel);
            }

            @Override
            public Report[] newArray(int size) {
                return new Report[size];
            }
        };
    }
}
