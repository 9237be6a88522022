package com.naver.plug.moot.util;

import android.content.Context;
import android.text.InputFilter;
import android.widget.Toast;

import com.naver.plug.cafe.ui.input.TextInput;
import com.naver.plug.cafe.ui.input.TextInputFragmentView;
import com.naver.plug.cafe.ui.parent.plugfragment.FragmentManagerHolder;
import com.naver.plug.cafe.util.bus.BusProvider;
import com.naver.plug.moot.api.request.MootApi;
import com.naver.plug.moot.api.response.MootResponses;
import com.naver.plug.moot.model.comment.Comment;

/**
 * Writes a new Moot comment (or a reply mentioning another), or edits one, through the text input
 * bar of a Moot post page. A saved comment is announced as a CommentPostedEvent; a failure shows
 * the error.
 */
public class MootCommentInputPresenter implements TextInput.TextInputPresenter {

    /**
     * Which screen opened the input; it is passed back on CommentPostedEvent so each listener can
     * tell its own.
     */
    public enum From {
        ARTICLE,
        REPLIES
    }

    public static class CommentPostedEvent {
        /** The comment as it was submitted (commentNo 0 when it was a new one). */
        public final Comment comment;
        /** The saved comment. */
        public final MootResponses.MootCommentResponse response;
        public final From from;

        CommentPostedEvent(Comment comment, MootResponses.MootCommentResponse response, From from) {
            this.comment = comment;
            this.response = response;
            this.from = from;
        }
    }

    /**
     * Most characters one comment can take, enforced by the LengthFilter below.
     */
    static final int MAX_LENGTH = 3000;

    private final TextInputFragmentView view;
    private final From from;
    /**
     * Set by show(); submit() reads it without a null check, so show() must run first.
     */
    private Comment comment;

    public MootCommentInputPresenter(TextInputFragmentView view, From from) {
        this.view = view;
        this.from = from;
        view.setPresenter(this);
    }

    /** Opens the input for the comment: a new one starts empty, an edited one with its text. */
    public void show(Comment comment) {
        this.comment = comment;
        // If the input is already on the back stack it is only refilled; otherwise it is pushed
        // first.
        if (TextInputFragmentView.isInBackStack(FragmentManagerHolder.getInstance())) {
            start();
        } else {
            view.pushToBackStack();
        }
    }

    @Override
    public boolean isCanceledOnTouchOutside() {
        // A touch outside never closes the input, so typed text is not dropped.
        return false;
    }

    @Override
    public InputFilter[] getInputFilters() {
        return new InputFilter[]{new InputFilter.LengthFilter(MAX_LENGTH)};
    }

    @Override
    public void start() {
        // With no comment the input keeps its text; a comment without text clears it.
        if (comment != null) {
            view.setInputText(comment.getText() == null ? "" : comment.getText());
        }
    }

    @Override
    public void submit(final Context context, String text) {
        // Held locally, so a later show() with another comment does not change the one this
        // callback reports.
        final Comment submitted = comment;
        // The text is set on the shown comment before the request, so it keeps the new text even
        // if the save fails.
        submitted.setText(text);
        MootApi.writeComment(submitted,
                response -> BusProvider.post(new CommentPostedEvent(submitted, response, from)),
                error -> Toast.makeText(context, error.errorMessage, Toast.LENGTH_LONG).show());
    }
}
