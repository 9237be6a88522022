package com.naver.plug.cafe.api.streaming;

import android.support.annotation.Keep;

import com.naver.plug.core.api.Response;

import java.util.ArrayList;
import java.util.List;

/**
 * The streaming tab's first screen (or a member's streams): the first page of live streams, the
 * first page of videos and the popular streamers.
 */
@Keep
public class StreamingHomeResponse extends Response {
    /**
     * Lists start empty so isEmpty() can read an answer that leaves out live or vod.
     * popularStreamer has no default and may be null.
     */
    public StreamingsResponse live = new StreamingsResponse();
    public StreamingVideosResponse vod = new StreamingVideosResponse();
    public StreamingMembers popularStreamer;

    public boolean isEmpty() {
        // Empty only when both lists are empty; popular streamers do not count.
        return live.streamings.isEmpty() && vod.streamingVideos.isEmpty();
    }

    @Keep
    public static class StreamingMembers {
        public List<Streamer> streamers = new ArrayList<>();
    }

    @Keep
    public static class Streamer {
        public String streamerId;
        public String nickName;
        public String profileImageUrl;
        public boolean live;
    }
}
