package com.naver.plug.stub;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The media list of the media tab (MediaListLoader): GET /cafes/{cafeId}/media?type=IMAGES|VIDEOS
 * &page=&perPage=&loungeNo=, one page of the photos or videos of the cafe (loungeNo -1 or absent)
 * or of a Moot lounge, each with the article (cafe article or Moot post) it belongs
 * to. Seed data: api-data.json ("cafeMedia", and "loungeMedia" by lounge number). Live data:
 * state "media.store". Relative file URLs are answered under this server's address.
 */
final class MediaRoutes {

    static final String STORE = "media.store";
    static final int DEFAULT_PER_PAGE = 20;

    /** One photo or video: the fields of ArticleMedia, plus its article's title. */
    static class MediaRec {
        int mediaId;
        int articleId;
        String articleTitle;
        String url;
        String thumbnailUrl;
        boolean video;
    }

    static class MediaSet {
        List<MediaRec> images = new ArrayList<>();
        List<MediaRec> videos = new ArrayList<>();
    }

    static class Store {
        MediaSet cafe = new MediaSet();
        Map<String, MediaSet> lounges = new LinkedHashMap<>();
    }

    /** The answer, read by the app as a MediaListResponse. */
    static class Page {
        List<MediaRec> mediaList;
        int page;
        boolean hasNext;
    }

    private MediaRoutes() {
    }

    static void install(StubApiServer server) {
        server.route("GET", "/cafes/{cafeId}/media", call -> {
            Store store = store(server);
            int loungeNo = call.intParam("loungeNo", -1);
            MediaSet set = loungeNo == -1 ? store.cafe : store.lounges.get(String.valueOf(loungeNo));
            String type = call.param("type", "IMAGES");
            List<MediaRec> all;
            if ("IMAGES".equals(type)) {
                all = set == null ? new ArrayList<>() : set.images;
            } else if ("VIDEOS".equals(type)) {
                all = set == null ? new ArrayList<>() : set.videos;
            } else {
                throw StubApiServer.error(400, "BAD_TYPE", "type must be IMAGES or VIDEOS");
            }
            int page = Math.max(1, call.intParam("page", 1));
            int perPage = Math.max(1, call.intParam("perPage", DEFAULT_PER_PAGE));
            Page answer = new Page();
            answer.page = page;
            answer.mediaList = new ArrayList<>();
            int from = (page - 1) * perPage;
            for (int i = from; i < Math.min(all.size(), from + perPage); i++) {
                answer.mediaList.add(withAddress(server, all.get(i)));
            }
            answer.hasNext = from + perPage < all.size();
            return answer;
        });
    }

    private static Store store(StubApiServer server) {
        return server.state(STORE, () -> {
            Store store = new Store();
            MediaSet cafe = server.seed("cafeMedia", MediaSet.class);
            if (cafe != null) {
                store.cafe = cafe;
            }
            Map<String, MediaSet> lounges = server.seed("loungeMedia", new TypeToken<Map<String, MediaSet>>() {
            }.getType());
            if (lounges != null) {
                store.lounges.putAll(lounges);
            }
            return store;
        });
    }

    private static MediaRec withAddress(StubApiServer server, MediaRec media) {
        MediaRec answer = new MediaRec();
        answer.mediaId = media.mediaId;
        answer.articleId = media.articleId;
        answer.articleTitle = media.articleTitle;
        answer.url = address(server, media.url);
        answer.thumbnailUrl = address(server, media.thumbnailUrl);
        answer.video = media.video;
        return answer;
    }

    static String address(StubApiServer server, String url) {
        return url != null && url.startsWith("/") ? server.getBaseUrl() + url : url;
    }
}
