/*
 * Editor-action handler for the upload screen's title field. The Done key hides the keyboard and
 * returns true to consume the action, while any other action returns false so the field's default
 * handling runs.
 */
package com.naver.plug.cafe.ui.streaming.streamer;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.naver.plug.cafe.util.KeyboardUtils;

final class UploadTitleEditorActionListener implements TextView.OnEditorActionListener {

    private final StreamerUploadFragment streamerUploadFragment;
    private final EditText titleEditText;

    private UploadTitleEditorActionListener(StreamerUploadFragment streamerUploadFragment, EditText titleEditText) {
        this.streamerUploadFragment = streamerUploadFragment;
        // Holds the field itself, because the fragment keeps its title field private.
        this.titleEditText = titleEditText;
    }

    public static TextView.OnEditorActionListener create(StreamerUploadFragment streamerUploadFragment, EditText titleEditText) {
        return new UploadTitleEditorActionListener(streamerUploadFragment, titleEditText);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Done only closes the keyboard and does not trigger an upload, so the user still taps a
        // button.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            KeyboardUtils.hideKeyboard(streamerUploadFragment.getActivity(), titleEditText);
            return true;
        }
        return false;
    }

}
