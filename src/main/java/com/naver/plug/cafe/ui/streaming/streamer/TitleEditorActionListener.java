/*
 * Editor-action handler for the settings screen's title field. The Done key hides the keyboard and
 * is consumed, and other actions are left to default handling.
 */
package com.naver.plug.cafe.ui.streaming.streamer;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.naver.plug.cafe.util.KeyboardUtils;

final class TitleEditorActionListener implements TextView.OnEditorActionListener {

    private final StreamerSettingsFragment streamer;

    private TitleEditorActionListener(StreamerSettingsFragment streamer) {
        this.streamer = streamer;
    }

    public static TextView.OnEditorActionListener create(StreamerSettingsFragment streamer) {
        return new TitleEditorActionListener(streamer);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            // Reads the field from the fragment when the event fires, so setupTitleField must have
            // assigned it.
            KeyboardUtils.hideKeyboard(streamer.getActivity(), streamer.titleEditText);
            return true;
        }
        return false;
    }

}
