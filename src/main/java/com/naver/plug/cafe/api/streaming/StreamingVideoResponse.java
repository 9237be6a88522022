/*
 * Holds the answer for one past stream. It reuses StreamingResponse's Quality and Authorities
 * types, so a video's qualities and rights parcel exactly as a live stream's do. It adds playTime
 * and encoded, and has no liveId or status.
 */
package com.naver.plug.cafe.api.streaming;

import android.support.annotation.Keep;

import com.naver.plug.core.api.Response;

import java.util.ArrayList;
import java.util.List;

/**
 * Detail of one past stream (video); playTime is in seconds.
 */
@Keep
public class StreamingVideoResponse extends Response {
    public String streamingId;
    public String streamerId;
    public boolean own;
    public String title;
    public String nickName;
    public String streamerProfileImageUrl;
    public List<StreamingResponse.Quality> qualities = new ArrayList<>();
    public String linkUrl;
    public StreamingResponse.Authorities authority;
    public int viewCount;
    public int likeCount;
    public String createDateTime;
    public long playTime;
    public boolean encoded;
}
