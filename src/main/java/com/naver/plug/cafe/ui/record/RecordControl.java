package com.naver.plug.cafe.ui.record;

import android.app.Fragment;

/**
 * Screen recording driven by the game's own buttons: start for a host fragment (which receives
 * the capture consent result), stop, state, and the state listener.
 */
public interface RecordControl {
    void startRecording(Fragment parent, RecordSettings settings);

    void stopRecording();

    boolean isRecording();

    /**
     * Takes RecordManager's listener type, so callbacks follow its onStart, onProgress, onStop and
     * onError contract.
     */
    void setRecordListener(RecordManager.RecordStateListener listener);
}
