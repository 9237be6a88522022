package com.naver.plug.cafe.ui.streaming.publish;

import android.content.Context;

import com.naver.plug.cafe.ui.streaming.StreamingDialogHelper;
import com.naver.plug.cafe.ui.streaming.streamer.StreamerFragment;

/**
 * Controls of the running broadcast's publisher.
 */
public class PublishService {
    /** Mutes or unmutes the microphone of the broadcast running in the context's activity. */
    public static void setMuted(Context context, boolean muted) {
        // When no streamer fragment is found, the call does nothing and the mute state is not kept
        // anywhere.
        StreamerFragment fragment = StreamingDialogHelper.findStreamerFragment(StreamingDialogHelper.fragmentManagerOf(context));
        if (fragment != null) {
            fragment.setMuted(muted);
        }
    }
}
