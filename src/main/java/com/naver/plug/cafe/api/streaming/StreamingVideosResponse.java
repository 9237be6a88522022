/*
 * Holds one page of past streams. metadata tells the total count, the page number and whether this
 * is the last page; streamingVideos holds that page's rows. Both fields start as non-null objects.
 */
package com.naver.plug.cafe.api.streaming;

import android.support.annotation.Keep;

import com.naver.plug.core.api.Response;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of past streams (videos); playTime is in seconds.
 */
@Keep
public class StreamingVideosResponse extends Response {
    public MetaData metadata = new MetaData();
    public List<StreamingVideo> streamingVideos = new ArrayList<>();

    @Keep
    public static class MetaData {
        public int totalCount;
        public int page;
        /**
         * Defaults to true, so metadata that leaves this flag out reads as the last page.
         */
        public boolean last = true;
    }

    @Keep
    public static class StreamingVideo {
        public String streamingId;
        public String streamerId;
        public String title;
        public String nickName;
        public String thumbnailUrl;
        public int viewCount;
        public int likeCount;
        public long playTime;
        public String createDateTime;
    }
}
