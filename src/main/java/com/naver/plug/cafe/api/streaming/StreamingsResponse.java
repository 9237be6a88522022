/*
 * Holds one page of live streams. metadata carries the total count, the page number and a
 * last-page flag; streamings holds the rows. Both fields start as non-null objects, and
 * StreamingHomeResponse reads streamings directly.
 */
package com.naver.plug.cafe.api.streaming;

import android.support.annotation.Keep;

import com.naver.plug.core.api.Response;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of live streams.
 */
@Keep
public class StreamingsResponse extends Response {
    public MetaData metadata = new MetaData();
    public List<Streaming> streamings = new ArrayList<>();

    @Keep
    public static class MetaData {
        public int totalCount;
        public int page;
        /**
         * Defaults to true, so an answer without this flag reads as the last page.
         */
        public boolean last = true;
    }

    @Keep
    public static class Streaming {
        public String streamingId;
        public String streamerId;
        public String title;
        public String nickName;
        public String thumbnailUrl;
        public String streamerProfileImageUrl;
        public int viewCount;
        public int likeCount;
        public String createDateTime;
    }
}
