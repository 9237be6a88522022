/*
 * Builds the streaming endpoints' requests on the root builder, RequestBuilders.COMMON, so none of
 * their paths sit under a cafe. Each method except fetchWatchingStreaming only fills a map of
 * string parameters and returns an unexecuted Request for the caller to run.
 * fetchWatchingStreaming runs one of two of these requests itself and turns the answer into a
 * WatchingStreaming for a StreamingCallback. On the broadcaster's side, StartResponse carries a
 * streamingId, the same kind of id that the title, end and vod paths are built from.
 */
package com.naver.plug.cafe.api.streaming;

import android.content.Context;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.api.requests.RequestBuilders;
import com.naver.plug.cafe.ui.streaming.StreamingReportFragment;
import com.naver.plug.cafe.ui.streaming.viewer.WatchingStreaming;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.Request;
import com.naver.plug.core.api.request.RequestListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Requests of the streaming screens: lists, stream and video detail, reports, and the
 * broadcaster's authorize, start, title, end and video upload.
 */
public class StreamingApi {
    /** Rows asked for per page of live streams or videos. */
    public static final int PAGE_SIZE = 4;

    /**
     * Bridges fetchWatchingStreaming to its caller: onLoaded gets the viewer model built from
     * either answer type, and onError gets the request's PlugError unchanged.
     */
    public interface StreamingCallback {
        void onLoaded(@NonNull WatchingStreaming streaming);

        void onError(@NonNull PlugError error);
    }

    /**
     * Answer of startStreaming; its streamingId is what updateTitle, endStreaming and uploadVod
     * put into their paths.
     */
    @Keep
    public static class StartResponse extends Response {
        public String streamingId;
        public String publishUrl;
        public String shareUrl;
    }

    /**
     * Answer of uploadVod, with the video's published flag and its view and like counts.
     */
    @Keep
    public static class VodResponse extends Response {
        public String streamingId;
        public boolean published;
        public int viewCount;
        public int likeCount;
    }

    /**
     * The empty map means no query parameters are added; authorize and agree both sit on the root
     * builder rather than under a cafe.
     */
    public static Request<AuthorizeResponse> authorize() {
        return RequestBuilders.COMMON.get("/streamings/authorize", new HashMap<String, String>(), AuthorizeResponse.class);
    }

    public static Request<Responses.ReportResult> agree() {
        return RequestBuilders.COMMON.post("/streamings/agreement", new HashMap<String, String>(), Responses.ReportResult.class);
    }

    /**
     * The streaming tab's first screen; sort is "newest" or "views" for the videos. With a member
     * id, only that member's streams and videos.
     */
    public static Request<StreamingHomeResponse> getHome(String sort, String memberId) {
        Map<String, String> params = new HashMap<>();
        params.put("sort", sort);
        params.put("count", String.valueOf(PAGE_SIZE));
        // memberId is added only when it is non-empty, so null and "" both leave the list
        // unfiltered rather than sending an empty filter.
        if (!TextUtils.isEmpty(memberId)) {
            params.put("memberId", memberId);
        }
        return RequestBuilders.COMMON.get("/streamings/home", params, StreamingHomeResponse.class);
    }

    public static Request<StreamingsResponse> getLiveStreamings(int page, String memberId) {
        Map<String, String> params = new HashMap<>();
        // page goes out as text; count is always PAGE_SIZE, so page 2 asks for rows 5 to 8 if
        // pages count from 1.
        params.put("page", String.valueOf(page));
        params.put("count", String.valueOf(PAGE_SIZE));
        if (!TextUtils.isEmpty(memberId)) {
            params.put("memberId", memberId);
        }
        return RequestBuilders.COMMON.get("/streamings/live", params, StreamingsResponse.class);
    }

    public static Request<StreamingVideosResponse> getVideos(int page, String sort, String memberId) {
        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(page));
        params.put("count", String.valueOf(PAGE_SIZE));
        // sort is passed through as given, even when null; getHome's comment names "newest" and
        // "views" as its values.
        params.put("sort", sort);
        if (!TextUtils.isEmpty(memberId)) {
            params.put("memberId", memberId);
        }
        return RequestBuilders.COMMON.get("/streamings/videos", params, StreamingVideosResponse.class);
    }

    public static Request<StreamingResponse> requestStreaming(String streamId) {
        return RequestBuilders.COMMON.get("/streamings/" + streamId, new HashMap<String, String>(), StreamingResponse.class);
    }

    public static Request<StreamingVideoResponse> requestVideo(String streamId) {
        return RequestBuilders.COMMON.get("/streamings/" + streamId + "/video", new HashMap<String, String>(), StreamingVideoResponse.class);
    }

    /**
     * Loads a live stream or a video and hands the viewer model to the callback.
     */
    public static void fetchWatchingStreaming(Context context, WatchingStreaming.Type type, final String streamId,
                                              final StreamingCallback callback) {
        // Only STREAMING takes the live path; every other Type value is loaded as a video.
        if (type == WatchingStreaming.Type.STREAMING) {
            requestStreaming(streamId).execute(context, new RequestListener<StreamingResponse>() {
                @Override
                public void onSuccess(@NonNull StreamingResponse response) {
                    // The live model is given the requested streamId along with the answer, while
                    // the video model below is built from the answer alone.
                    callback.onLoaded(new WatchingStreaming(streamId, response));
                }

                @Override
                public void onFailure(@NonNull PlugError error) {
                    // Only onSuccess and onFailure are forwarded; anything a RequestListener does
                    // in onFinally is not passed on to the callback.
                    callback.onError(error);
                }
            });
        } else {
            requestVideo(streamId).execute(context, new RequestListener<StreamingVideoResponse>() {
                @Override
                public void onSuccess(@NonNull StreamingVideoResponse response) {
                    callback.onLoaded(new WatchingStreaming(response));
                }

                @Override
                public void onFailure(@NonNull PlugError error) {
                    callback.onError(error);
                }
            });
        }
    }

    public static Request<StreamingReportTypesResponse> getReportTypes(StreamingReportFragment.Report report) {
        Map<String, String> params = new HashMap<>();
        // With no chat message, the report types are asked for the stream itself; with one, its
        // streamingMessageId narrows them to that message.
        if (report.chattingMessage != null) {
            params.put("messageId", report.chattingMessage.streamingMessageId);
        }
        return RequestBuilders.COMMON.get("/streamings/" + report.streamingId + "/report-types", params, StreamingReportTypesResponse.class);
    }

    public static Request<Responses.ReportResult> report(StreamingReportFragment.Report report, String typeCode, String reason) {
        Map<String, String> params = new HashMap<>();
        params.put("type", typeCode);
        // A null reason is sent as an empty string, so the reason key is present in every report.
        params.put("reason", reason == null ? "" : reason);
        if (report.chattingMessage != null) {
            params.put("messageId", report.chattingMessage.streamingMessageId);
        }
        return RequestBuilders.COMMON.post("/streamings/" + report.streamingId + "/report", params, Responses.ReportResult.class);
    }

    public static Request<StartResponse> startStreaming(String title, String resolution) {
        Map<String, String> params = new HashMap<>();
        params.put("title", title);
        params.put("resolution", resolution);
        // title and resolution go into the map as given, and a null in either is put in unchanged,
        // unlike uploadVod's title.
        return RequestBuilders.COMMON.post("/streamings", params, StartResponse.class);
    }

    public static Request<Responses.ReportResult> updateTitle(String streamingId, String title) {
        Map<String, String> params = new HashMap<>();
        params.put("title", title);
        // This uses POST to a /title sub-path, not PUT, to change the title of the running stream.
        return RequestBuilders.COMMON.post("/streamings/" + streamingId + "/title", params, Responses.ReportResult.class);
    }

    public static Request<Responses.ReportResult> endStreaming(String streamingId) {
        return RequestBuilders.COMMON.post("/streamings/" + streamingId + "/end", new HashMap<String, String>(), Responses.ReportResult.class);
    }

    /**
     * Publishes the ended stream as a video under the title, or discards it when publish is false.
     */
    public static Request<VodResponse> uploadVod(String streamingId, boolean publish, String title) {
        Map<String, String> params = new HashMap<>();
        // String.valueOf turns the flag into "true" or "false" for the form parameter.
        params.put("publish", String.valueOf(publish));
        // A null title becomes "", so publishing with no title still sends the key; the server's
        // choice of a default is not shown here.
        params.put("title", title == null ? "" : title);
        return RequestBuilders.COMMON.post("/streamings/" + streamingId + "/vod", params, VodResponse.class);
    }
}
