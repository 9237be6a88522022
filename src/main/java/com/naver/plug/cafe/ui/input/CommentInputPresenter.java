/*
 * Edits a Comment object that the caller passes to show, then submits it through
 * CommentRequests.writeComment. show stores the comment and pushes the input view. start, which
 * runs each time the view shows, copies the comment's text into the field. submit writes the typed
 * text into that same object and sends it. A request that completes with success false and a
 * request that fails both toast a message and post an event with a null response. Listeners can
 * use from to tell which screen asked.
 */
package com.naver.plug.cafe.ui.input;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.InputFilter;
import android.widget.Toast;

import com.naver.plug.cafe.api.requests.CommentRequests;
import com.naver.plug.cafe.api.requests.CommentRequests.CommentResponse;
import com.naver.plug.cafe.model.Comment;
import com.naver.plug.cafe.util.bus.BusProvider;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.request.RequestListener;

/**
 * Writes a new comment or reply, or edits one, through the text input bar. The outcome is posted
 * as a CommentSubmittedEvent.
 */
public class CommentInputPresenter implements TextInput.TextInputPresenter {

    public enum From {
        ARTICLE,
        REPLIES
    }

    public static class CommentSubmittedEvent {
        /** Null when the request failed. */
        public final CommentResponse response;
        public final Comment comment;
        public final From from;

        CommentSubmittedEvent(CommentResponse response, Comment comment, From from) {
            this.response = response;
            this.comment = comment;
            this.from = from;
        }
    }

    /**
     * The length filter cuts typed or pasted text at 3000 characters.
     */
    static final int MAX_LENGTH = 3000;

    private final TextInput.TextInputContract view;
    private final From from;
    private Comment comment;

    public CommentInputPresenter(TextInput.TextInputContract view, From from) {
        this.view = view;
        this.from = from;
        view.setPresenter(this);
    }

    /**
     * Opens the input for the comment: a new one (id -1) starts empty, an edited one with its text.
     */
    public void show(Comment comment, int cafeMemberLevel) {
        // submit reads this field without a null check, so show must run before any submit.
        this.comment = comment;
        view.pushToBackStack();
    }

    @Override
    public boolean isCanceledOnTouchOutside() {
        // A touch outside the input leaves it open.
        return false;
    }

    @Override
    public InputFilter[] getInputFilters() {
        return new InputFilter[]{new InputFilter.LengthFilter(MAX_LENGTH)};
    }

    @Override
    public void start() {
        if (comment != null) {
            // A comment with null content opens with an empty field. When no comment is stored,
            // the field is left as it is.
            view.setInputText(comment.content == null ? "" : comment.content);
        }
    }

    @Override
    public void submit(final Context context, String text) {
        // The stored object itself is changed, not a copy. The final local makes the callbacks
        // post this object even if a later show replaces the field before the reply arrives.
        final Comment submitted = comment;
        submitted.content = text;
        CommentRequests.writeComment(submitted).execute(context, new RequestListener<CommentResponse>() {
            @Override
            public void onSuccess(@NonNull CommentResponse response) {
                // A completed request can still report failure. It gets the server's message in a
                // toast, and the event then carries a null response, as on onFailure.
                if (!response.success) {
                    Toast.makeText(context, response.getErrorMessage(), Toast.LENGTH_LONG).show();
                }
                BusProvider.post(new CommentSubmittedEvent(response.success ? response : null, submitted, from));
            }

            @Override
            public void onFailure(@NonNull PlugError error) {
                Toast.makeText(context, error.errorMessage, Toast.LENGTH_LONG).show();
                BusProvider.post(new CommentSubmittedEvent(null, submitted, from));
            }
        });
    }
}
