/*
 * Registers streaming routes on the StubApiServer, all sharing one Store that store builds from
 * the "streaming" seed on first use; seeded live streams are given a start half an hour before
 * that moment, and seeded messages get ids and rising timestamps. A member the store does not know
 * is created on first call with authority but no agreement, so POST /streamings/agreement must
 * come before the available check or POST /streamings can succeed. A broadcast goes from POST
 * /streamings (ids counting up from 2001) through title changes and end, which marks the stream
 * ended and updates the cafe statuses, to vod, which removes the stream and adds a Video when
 * publish is set. Lists are paged by page and count: live streams most watched first, videos by
 * views or newest first. Chat is read after a timestamp cursor, and deleted messages are left out.
 */
package com.naver.plug.stub;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.naver.kaleido.KaleidoManager;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Streaming calls (live streams, past videos, popular streamers, chat, reports, and the
 * broadcaster's authorize, agreement, start, title, end and video upload). Seed data:
 * api-data.json ("streaming"). Live data: state "streaming.store" (a Store; a test may
 * change it). Starting a stream also publishes a live message on the cafe's streamingPush channel
 * of the real-time stand-in (KaleidoManager) and makes the cafe status live; ending the last live
 * stream makes it not live.
 */
final class StreamingRoutes {

    static final String STORE = "streaming.store";

    static class Member {
        String memberId;
        String nickName;
        boolean authority;
        boolean agree;
    }

    static class Streamer {
        String streamerId;
        String nickName;
        String profileImageUrl;
        boolean popular;
    }

    /** A live stream (ended ones keep their data until published or discarded). */
    static class Stream {
        String streamingId;
        String streamerId;
        String title;
        int viewCount;
        int likeCount;
        String createDateTime;
        long startMillis;
        long endMillis;
        boolean ended;
        String resolution;
    }

    static class Video {
        String streamingId;
        String streamerId;
        String title;
        int viewCount;
        int likeCount;
        long playTime;
        String createDateTime;
    }

    static class Message {
        String streamingMessageId;
        String streamingId;
        String userId;
        String nickName;
        String type;
        String contents;
        long timestamp;
        boolean deleted;
    }

    static class ReportType {
        String code;
        String text;
        boolean reason;
    }

    static class Report {
        String streamingId;
        String messageId;
        String userId;
        String type;
        String reason;
    }

    static class Seed {
        List<Member> members = new ArrayList<>();
        String agreementUrl;
        List<Streamer> streamers = new ArrayList<>();
        List<Stream> live = new ArrayList<>();
        List<Video> videos = new ArrayList<>();
        List<Message> messages = new ArrayList<>();
        List<ReportType> reportTypes = new ArrayList<>();
        List<ReportType> messageReportTypes = new ArrayList<>();
    }

    /** All streaming data of one server. */
    static class Store {
        final Map<String, Member> members = new LinkedHashMap<>();
        String agreementUrl;
        final Map<String, Streamer> streamers = new LinkedHashMap<>();
        final List<Stream> streams = new ArrayList<>();
        final List<Video> videos = new ArrayList<>();
        final List<Message> messages = new ArrayList<>();
        final List<ReportType> reportTypes = new ArrayList<>();
        final List<ReportType> messageReportTypes = new ArrayList<>();
        final List<Report> reports = new ArrayList<>();
        int cafeId;
        int nextStreamingId = 2001;
        int nextMessageId = 1;
        long lastTimestamp;

        /** Strictly increasing message times, so a page boundary never splits equal times. */
        long nextTimestamp() {
            lastTimestamp = Math.max(lastTimestamp + 1, System.currentTimeMillis());
            return lastTimestamp;
        }

        Stream liveStream(String id) {
            for (Stream stream : streams) {
                if (stream.streamingId.equals(id) && !stream.ended) {
                    return stream;
                }
            }
            return null;
        }

        Stream anyStream(String id) {
            for (Stream stream : streams) {
                if (stream.streamingId.equals(id)) {
                    return stream;
                }
            }
            return null;
        }

        Video video(String id) {
            for (Video video : videos) {
                if (video.streamingId.equals(id)) {
                    return video;
                }
            }
            return null;
        }

        List<Stream> liveStreams(String memberId) {
            List<Stream> list = new ArrayList<>();
            for (Stream stream : streams) {
                if (!stream.ended && (memberId == null || memberId.equals(stream.streamerId))) {
                    list.add(stream);
                }
            }
            // the most watched first
            list.sort(Comparator.comparingInt((Stream s) -> s.viewCount).reversed());
            return list;
        }

        List<Video> videos(String memberId, String sort) {
            List<Video> list = new ArrayList<>();
            for (Video video : videos) {
                if (memberId == null || memberId.equals(video.streamerId)) {
                    list.add(video);
                }
            }
            if ("views".equals(sort)) {
                list.sort(Comparator.comparingInt((Video v) -> v.viewCount).reversed());
            } else {
                list.sort(Comparator.comparing((Video v) -> v.createDateTime).reversed());
            }
            return list;
        }

        String nickName(String userId) {
            Member member = members.get(userId);
            if (member != null) {
                return member.nickName;
            }
            Streamer streamer = streamers.get(userId);
            return streamer != null ? streamer.nickName : userId;
        }

        Member member(String userId) {
            Member member = members.get(userId);
            if (member == null) {
                member = new Member();
                member.memberId = userId;
                member.nickName = userId;
                member.authority = true;
                member.agree = false;
                members.put(userId, member);
            }
            return member;
        }
    }

    private StreamingRoutes() {
    }

    static Store store(StubApiServer server) {
        return server.state(STORE, () -> {
            Store store = new Store();
            Seed seed = server.seed("streaming", Seed.class);
            if (seed == null) {
                seed = new Seed();
            }
            for (Member member : seed.members) {
                store.members.put(member.memberId, member);
            }
            store.agreementUrl = seed.agreementUrl;
            for (Streamer streamer : seed.streamers) {
                streamer.profileImageUrl = MediaRoutes.address(server, streamer.profileImageUrl);
                store.streamers.put(streamer.streamerId, streamer);
            }
            long now = System.currentTimeMillis();
            for (Stream stream : seed.live) {
                stream.startMillis = now - 30 * 60 * 1000L;
                store.streams.add(stream);
            }
            store.videos.addAll(seed.videos);
            for (Message message : seed.messages) {
                message.streamingMessageId = "m" + store.nextMessageId++;
                message.timestamp = store.nextTimestamp();
                store.messages.add(message);
            }
            store.reportTypes.addAll(seed.reportTypes);
            store.messageReportTypes.addAll(seed.messageReportTypes);
            JsonObject cafe = server.seed().has("cafe") ? server.seed().getAsJsonObject("cafe") : null;
            store.cafeId = cafe != null && cafe.has("cafeId") ? cafe.get("cafeId").getAsInt() : 0;
            return store;
        });
    }

    static void install(StubApiServer server) {
        // The cafe is live while streams are on air.
        updateCafeLive(server, store(server));

        server.route("GET", "/streamings/authorize", call -> {
            Member member = store(server).member(call.requireUser());
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("authority", member.authority);
            answer.put("agree", member.agree);
            answer.put("agreementUrl", store(server).agreementUrl);
            answer.put("streamerId", member.memberId);
            answer.put("nickName", member.nickName);
            answer.put("title", "");
            return answer;
        });

        server.route("POST", "/streamings/agreement", call -> {
            store(server).member(call.requireUser()).agree = true;
            return null;
        });

        server.route("GET", "/cafes/{cafeId}/streaming/available", call -> {
            Store store = store(server);
            Member member = store.member(call.requireUser());
            if (!member.authority || !member.agree) {
                throw StubApiServer.error(403, "NO_AUTHORITY", "You are not allowed to stream live here.");
            }
            if (!store.liveStreams(member.memberId).isEmpty()) {
                throw StubApiServer.error(409, "ALREADY_LIVE", "You are already live.");
            }
            return null;
        });

        server.route("GET", "/streamings/home", call -> {
            Store store = store(server);
            String memberId = emptyToNull(call.param("memberId"));
            int count = call.intParam("count", 4);
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("live", livePage(store, memberId, 1, count, call.user()));
            answer.put("vod", videoPage(store, memberId, call.param("sort", "newest"), 1, count, call.user()));
            if (memberId == null) {
                List<Map<String, Object>> streamers = new ArrayList<>();
                for (Streamer streamer : store.streamers.values()) {
                    if (streamer.popular) {
                        Map<String, Object> item = new LinkedHashMap<>();
                        item.put("streamerId", streamer.streamerId);
                        item.put("nickName", streamer.nickName);
                        item.put("profileImageUrl", streamer.profileImageUrl);
                        item.put("live", !store.liveStreams(streamer.streamerId).isEmpty());
                        streamers.add(item);
                    }
                }
                Map<String, Object> popular = new LinkedHashMap<>();
                popular.put("streamers", streamers);
                answer.put("popularStreamer", popular);
            }
            return answer;
        });

        server.route("GET", "/streamings/live", call -> livePage(store(server), emptyToNull(call.param("memberId")),
                call.intParam("page", 1), call.intParam("count", 4), call.user()));

        server.route("GET", "/streamings/videos", call -> videoPage(store(server), emptyToNull(call.param("memberId")),
                call.param("sort", "newest"), call.intParam("page", 1), call.intParam("count", 4), call.user()));

        server.route("GET", "/streamings/{streamingId}", call -> {
            Store store = store(server);
            Stream stream = store.liveStream(call.param("streamingId"));
            if (stream == null) {
                throw StubApiServer.error(404, "ENDED", "This stream has ended.");
            }
            stream.viewCount++;
            Map<String, Object> answer = streamItem(store, stream, call.user());
            answer.put("qualities", qualities(stream.streamingId, "live"));
            answer.put("linkUrl", shareUrl(stream.streamingId));
            answer.put("authority", authority(stream.streamerId, call.user()));
            answer.put("liveId", "live-" + stream.streamingId);
            answer.put("status", 1);
            return answer;
        });

        server.route("GET", "/streamings/{streamingId}/video", call -> {
            Store store = store(server);
            Video video = store.video(call.param("streamingId"));
            if (video == null) {
                throw StubApiServer.error(404, "NO_VIDEO", "This video was deleted.");
            }
            video.viewCount++;
            Map<String, Object> answer = videoItem(store, video, call.user());
            answer.put("streamerProfileImageUrl", profileImageUrl(store, video.streamerId));
            answer.put("qualities", qualities(video.streamingId, "vod"));
            answer.put("linkUrl", shareUrl(video.streamingId));
            answer.put("authority", authority(video.streamerId, call.user()));
            answer.put("encoded", true);
            return answer;
        });

        server.route("GET", "/streamings/{streamingId}/report-types", call -> {
            Store store = store(server);
            Map<String, Object> answer = new LinkedHashMap<>();
            String messageId = emptyToNull(call.param("messageId"));
            if (messageId != null) {
                Message message = findMessage(store, call.param("streamingId"), messageId);
                answer.put("maskedUserId", mask(message.userId));
            }
            answer.put("reportTypes", store.reportTypes);
            answer.put("messageReportTypes", store.messageReportTypes);
            return answer;
        });

        server.route("POST", "/streamings/{streamingId}/report", call -> {
            Store store = store(server);
            String user = call.requireUser();
            String streamingId = call.param("streamingId");
            String messageId = emptyToNull(call.param("messageId"));
            if (messageId != null) {
                findMessage(store, streamingId, messageId);
            } else if (store.anyStream(streamingId) == null && store.video(streamingId) == null) {
                throw StubApiServer.error(404, "NO_STREAM", "No such stream.");
            }
            List<ReportType> types = messageId != null ? store.messageReportTypes : store.reportTypes;
            ReportType type = null;
            for (ReportType candidate : types) {
                if (candidate.code.equals(call.param("type"))) {
                    type = candidate;
                }
            }
            if (type == null) {
                throw StubApiServer.error(400, "BAD_TYPE", "Please choose a reason.");
            }
            String reason = call.param("reason", "");
            if (type.reason && reason.trim().isEmpty()) {
                throw StubApiServer.error(400, "NO_REASON", "Please write the reason.");
            }
            Report report = new Report();
            report.streamingId = streamingId;
            report.messageId = messageId;
            report.userId = user;
            report.type = type.code;
            report.reason = reason;
            store.reports.add(report);
            return null;
        });

        server.route("GET", "/streamings/{streamingId}/messages", call -> {
            Store store = store(server);
            String streamingId = call.param("streamingId");
            requireStreamOrVideo(store, streamingId);
            int count = call.intParam("count", 20);
            long after = call.longParam("lastTimeStamp", 0);
            List<Message> newer = new ArrayList<>();
            for (Message message : store.messages) {
                if (message.streamingId.equals(streamingId) && message.timestamp > after && !message.deleted) {
                    newer.add(message);
                }
            }
            List<Map<String, Object>> page = new ArrayList<>();
            long lastTimeStamp = after;
            for (int i = 0; i < newer.size() && i < count; i++) {
                page.add(messageItem(newer.get(i), call.user()));
                lastTimeStamp = newer.get(i).timestamp;
            }
            Map<String, Object> metaData = new LinkedHashMap<>();
            metaData.put("lastTimeStamp", lastTimeStamp == 0 ? null : String.valueOf(lastTimeStamp));
            metaData.put("last", newer.size() <= count);
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("messages", page);
            answer.put("metaData", metaData);
            return answer;
        });

        server.route("POST", "/streamings/{streamingId}/messages", call -> {
            Store store = store(server);
            String user = call.requireUser();
            String streamingId = call.param("streamingId");
            Stream stream = store.liveStream(streamingId);
            if (stream == null) {
                throw StubApiServer.error(400, "ENDED", "The chat of this stream is closed.");
            }
            String type = call.param("type", "text");
            String contents = call.param("contents", "");
            if (!"text".equals(type) && !"reaction".equals(type)) {
                throw StubApiServer.error(400, "BAD_TYPE", "Unknown message type.");
            }
            if ("text".equals(type) && contents.trim().isEmpty()) {
                throw StubApiServer.error(400, "EMPTY", "Please write a message.");
            }
            Message message = new Message();
            message.streamingMessageId = "m" + store.nextMessageId++;
            message.streamingId = streamingId;
            message.userId = user;
            message.nickName = store.nickName(user);
            message.type = type;
            message.contents = contents;
            message.timestamp = store.nextTimestamp();
            store.messages.add(message);
            if ("reaction".equals(type)) {
                stream.likeCount++;
            }
            return messageItem(message, user);
        });

        server.route("DELETE", "/streamings/{streamingId}/messages/{messageId}", call -> {
            Store store = store(server);
            String user = call.requireUser();
            Message message = findMessage(store, call.param("streamingId"), call.param("messageId"));
            if (!user.equals(message.userId)) {
                throw StubApiServer.error(403, "NOT_OWNER", "You can delete only your own messages.");
            }
            message.deleted = true;
            return null;
        });

        server.route("POST", "/streamings", call -> {
            Store store = store(server);
            Member member = store.member(call.requireUser());
            if (!member.authority || !member.agree) {
                throw StubApiServer.error(403, "NO_AUTHORITY", "You are not allowed to stream live here.");
            }
            String title = call.param("title", "").trim();
            if (title.isEmpty() || title.length() > 100) {
                throw StubApiServer.error(400, "BAD_TITLE", "The title needs 1 to 100 characters.");
            }
            if (!store.liveStreams(member.memberId).isEmpty()) {
                throw StubApiServer.error(409, "ALREADY_LIVE", "You are already live.");
            }
            Stream stream = new Stream();
            stream.streamingId = String.valueOf(store.nextStreamingId++);
            stream.streamerId = member.memberId;
            stream.title = title;
            stream.resolution = call.param("resolution");
            stream.startMillis = System.currentTimeMillis();
            stream.createDateTime = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", java.util.Locale.US)
                    .format(new java.util.Date(stream.startMillis));
            store.streams.add(stream);
            updateCafeLive(server, store);
            publishLive(store, stream, member);

            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("streamingId", stream.streamingId);
            answer.put("publishUrl", "rtmp://127.0.0.1/live/" + stream.streamingId);
            answer.put("shareUrl", shareUrl(stream.streamingId));
            return answer;
        });

        server.route("POST", "/streamings/{streamingId}/title", call -> {
            Store store = store(server);
            Stream stream = ownLiveStream(store, call.param("streamingId"), call.requireUser());
            String title = call.param("title", "").trim();
            if (title.isEmpty() || title.length() > 100) {
                throw StubApiServer.error(400, "BAD_TITLE", "The title needs 1 to 100 characters.");
            }
            stream.title = title;
            return null;
        });

        server.route("POST", "/streamings/{streamingId}/end", call -> {
            Store store = store(server);
            Stream stream = ownLiveStream(store, call.param("streamingId"), call.requireUser());
            stream.ended = true;
            stream.endMillis = System.currentTimeMillis();
            updateCafeLive(server, store);
            return null;
        });

        server.route("POST", "/streamings/{streamingId}/vod", call -> {
            Store store = store(server);
            String user = call.requireUser();
            Stream stream = store.anyStream(call.param("streamingId"));
            if (stream == null || !user.equals(stream.streamerId)) {
                throw StubApiServer.error(404, "NO_STREAM", "No such stream of yours.");
            }
            if (!stream.ended) {
                throw StubApiServer.error(400, "STILL_LIVE", "End the stream first.");
            }
            long seconds = (stream.endMillis - stream.startMillis) / 1000;
            boolean publish = call.boolParam("publish", false);
            store.streams.remove(stream);
            if (publish) {
                Video video = new Video();
                video.streamingId = stream.streamingId;
                video.streamerId = stream.streamerId;
                String title = call.param("title", "").trim();
                video.title = title.isEmpty() ? stream.title : title;
                video.viewCount = stream.viewCount;
                video.likeCount = stream.likeCount;
                video.playTime = seconds;
                video.createDateTime = stream.createDateTime;
                store.videos.add(video);
            }
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("streamingId", stream.streamingId);
            answer.put("published", publish);
            answer.put("viewCount", stream.viewCount);
            answer.put("likeCount", stream.likeCount);
            return answer;
        });
    }

    private static Map<String, Object> livePage(Store store, String memberId, int page, int count, String user) {
        List<Stream> all = store.liveStreams(memberId);
        List<Map<String, Object>> items = new ArrayList<>();
        int from = Math.max(0, (page - 1) * count);
        for (int i = from; i < all.size() && i < from + count; i++) {
            items.add(streamItem(store, all.get(i), user));
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("metadata", metadata(all.size(), page, from + count >= all.size()));
        answer.put("streamings", items);
        return answer;
    }

    private static Map<String, Object> videoPage(Store store, String memberId, String sort, int page, int count, String user) {
        List<Video> all = store.videos(memberId, sort);
        List<Map<String, Object>> items = new ArrayList<>();
        int from = Math.max(0, (page - 1) * count);
        for (int i = from; i < all.size() && i < from + count; i++) {
            items.add(videoItem(store, all.get(i), user));
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("metadata", metadata(all.size(), page, from + count >= all.size()));
        answer.put("streamingVideos", items);
        return answer;
    }

    private static Map<String, Object> metadata(int totalCount, int page, boolean last) {
        Map<String, Object> metadata = new LinkedHashMap<>();
        metadata.put("totalCount", totalCount);
        metadata.put("page", page);
        metadata.put("last", last);
        return metadata;
    }

    private static Map<String, Object> streamItem(Store store, Stream stream, String user) {
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("streamingId", stream.streamingId);
        item.put("streamerId", stream.streamerId);
        item.put("own", stream.streamerId.equals(user));
        item.put("title", stream.title);
        item.put("nickName", store.nickName(stream.streamerId));
        item.put("thumbnailUrl", "");
        item.put("streamerProfileImageUrl", profileImageUrl(store, stream.streamerId));
        item.put("viewCount", stream.viewCount);
        item.put("likeCount", stream.likeCount);
        item.put("createDateTime", stream.createDateTime);
        return item;
    }

    private static Map<String, Object> videoItem(Store store, Video video, String user) {
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("streamingId", video.streamingId);
        item.put("streamerId", video.streamerId);
        item.put("own", video.streamerId.equals(user));
        item.put("title", video.title);
        item.put("nickName", store.nickName(video.streamerId));
        item.put("thumbnailUrl", "");
        item.put("viewCount", video.viewCount);
        item.put("likeCount", video.likeCount);
        item.put("playTime", video.playTime);
        item.put("createDateTime", video.createDateTime);
        return item;
    }

    private static Map<String, Object> messageItem(Message message, String user) {
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("streamingMessageId", message.streamingMessageId);
        item.put("streamingMessageType", message.type);
        item.put("userId", message.userId);
        item.put("nickName", message.nickName);
        item.put("profileImageUrl", "");
        item.put("own", message.userId.equals(user));
        item.put("contents", message.contents);
        item.put("deleted", message.deleted);
        return item;
    }

    /** The stream itself is a stand-in: the address names the stream and nothing serves it. */
    private static List<Map<String, Object>> qualities(String streamingId, String kind) {
        List<Map<String, Object>> qualities = new ArrayList<>();
        String[] names = {"480p", "720p"};
        for (String name : names) {
            Map<String, Object> quality = new LinkedHashMap<>();
            quality.put("name", name);
            quality.put("url", "http://127.0.0.1/" + kind + "/" + streamingId + "/" + name + ".m3u8");
            quality.put("defaultVideo", "480p".equals(name));
            qualities.add(quality);
        }
        return qualities;
    }

    private static Map<String, Object> authority(String ownerId, String user) {
        Map<String, Object> authority = new LinkedHashMap<>();
        authority.put("report", user != null && !ownerId.equals(user));
        authority.put("delete", ownerId.equals(user));
        return authority;
    }

    private static String shareUrl(String streamingId) {
        return "https://cafe.example/soltelix/live/" + streamingId;
    }

    private static String profileImageUrl(Store store, String streamerId) {
        Streamer streamer = store.streamers.get(streamerId);
        return streamer == null ? "" : streamer.profileImageUrl;
    }

    private static String mask(String userId) {
        if (userId == null || userId.length() <= 2) {
            return "***";
        }
        return userId.substring(0, 2) + "***";
    }

    private static String emptyToNull(String value) {
        return value == null || value.isEmpty() ? null : value;
    }

    private static void requireStreamOrVideo(Store store, String streamingId) {
        if (store.anyStream(streamingId) == null && store.video(streamingId) == null) {
            throw StubApiServer.error(404, "NO_STREAM", "No such stream.");
        }
    }

    private static Message findMessage(Store store, String streamingId, String messageId) {
        for (Message message : store.messages) {
            if (message.streamingId.equals(streamingId) && message.streamingMessageId.equals(messageId)) {
                return message;
            }
        }
        throw StubApiServer.error(404, "NO_MESSAGE", "No such message.");
    }

    private static Stream ownLiveStream(Store store, String streamingId, String user) {
        Stream stream = store.liveStream(streamingId);
        if (stream == null || !stream.streamerId.equals(user)) {
            throw StubApiServer.error(404, "NO_STREAM", "No live stream of yours.");
        }
        return stream;
    }

    /** Every lounge's status (and the Korean cafe's) is live while a stream is on air. */
    private static void updateCafeLive(StubApiServer server, Store store) {
        boolean live = !store.liveStreams(null).isEmpty();
        for (CafeRoutes.Status status : CafeRoutes.statuses(server).values()) {
            status.live = live;
        }
    }

    /** The live message of the cafe's streamingPush channel, under both brand prefixes. */
    private static void publishLive(Store store, Stream stream, Member member) {
        JsonObject message = new JsonObject();
        message.addProperty("timestamp", String.valueOf(System.currentTimeMillis()));
        message.addProperty("streamingId", stream.streamingId);
        message.addProperty("nickName", member.nickName);
        message.addProperty("title", stream.title);
        message.addProperty("isFirst", true);
        KaleidoManager.publish("glink:streamingPush:" + store.cafeId, message.toString());
        KaleidoManager.publish("plug:streamingPush:" + store.cafeId, message.toString());
    }
}
